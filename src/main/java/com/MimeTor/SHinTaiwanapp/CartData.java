/*
 * Holds a string id, size and color, plus an int quantity.
 */
package com.MimeTor.SHinTaiwanapp;

class CartData {
    public String id = "";
    public String size = "";
    public String color = "";
    public int quant = 0;
}
