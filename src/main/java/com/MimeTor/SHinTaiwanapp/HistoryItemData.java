/*
 * Holds one line of an order record, with its images as a count string plus a list.
 */
package com.MimeTor.SHinTaiwanapp;

import java.util.ArrayList;

class HistoryItemData {
    public String id = "";
    public String size = "";
    public String color = "";
    public String amount = "";
    public String name = "";
    public String price = "0";
    public String imgs_cnt = "0";
    public ArrayList<String> imgs_items;
}
