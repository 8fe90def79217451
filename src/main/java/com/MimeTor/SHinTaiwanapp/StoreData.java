/*
 * Holds a store's name, news text, news flag and counts as plain strings, starting as blank text,
 * "N" and "0".
 */
package com.MimeTor.SHinTaiwanapp;

class StoreData {
	public String name;
	public String news;
	public String news_on;
	public String items_cnt;
	public String cates_cnt;
	public String features_cnt;
	public String questions_cnt;
	StoreData() {
		name="";
		news="";
		news_on="N";
		items_cnt="0";
		cates_cnt="0";
		features_cnt="0";
		questions_cnt="0";
	}
}
