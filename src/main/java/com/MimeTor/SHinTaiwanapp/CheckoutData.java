/*
 * Holds a single type string; each one is an entry of CAllData's checkout map.
 */
package com.MimeTor.SHinTaiwanapp;

class CheckoutData {
    public String type = "";
}
