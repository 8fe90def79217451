/*
 * Holds id and name, with load state kept as "true"/"false" strings starting at "false".
 */
package com.MimeTor.SHinTaiwanapp;

class CatesData {
    public String id = "";
    public String name = "";
    public String loaded = "false";
    public String loading = "false";
}
