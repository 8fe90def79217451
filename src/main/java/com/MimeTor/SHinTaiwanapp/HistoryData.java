/*
 * Holds one order record: an id, a count with its map of HistoryItemData, and order-level strings
 * for costs, statuses, contact fields and totals.
 */
package com.MimeTor.SHinTaiwanapp;

import java.util.HashMap;

class HistoryData {
    public String id = "";
    /**
     * Must equal the entry count of m_itemHashMap, keyed "0" upward, because CAllData loops on
     * numItem to write them.
     */
    public int numItem = 0;
    public HashMap<String, HistoryItemData> m_itemHashMap = new HashMap<String, HistoryItemData>();
    public String transportCost = "";
    public String transportType = "";
    public String discountsString = "";
    public String storeStatus = "";
    public String userStatus = "";
    public String cashType = "";
    public String cashInfo = "";
    public String name = "";
    public String address = "";
    public String phone = "";
    public String amount = "";
    public String total = "";
    public String created_at = "";
}
