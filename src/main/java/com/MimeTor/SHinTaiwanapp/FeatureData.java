/*
 * Holds id, name and price strings, with the price defaulting to "0".
 */
package com.MimeTor.SHinTaiwanapp;

class FeatureData {
    public String id = "";
    public String name = "";
    public String price = "0";
}
