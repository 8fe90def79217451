/*
 * Plain holder for one shop item as loaded from the server. Counts and prices are kept as digit
 * strings and load states as the strings "true" and "false"; the loaders read and change these
 * public fields directly.
 */
package com.MimeTor.SHinTaiwanapp;

import java.util.ArrayList;
import java.util.HashMap;

class ItemData {
	public String id;
	public String name;
	public String price;

	public String imgs_cnt;
	public ArrayList<String> imgs_items;

	public String stock;
	
	public String size_cnt;
	public ArrayList<String> size;
	public String color_cnt;
	public ArrayList<String> color;
	
	public String content;
	
	//if the data successfully loaded
	public String loaded;
	public String loading;
	
	public String cateId;
	
	public int numQuestions;
	public HashMap<String,QuestionsContentData> m_questionHashMap;
	public String questionLoaded;
	public String questionLoading;
	
	ItemData()
	{
		id="";
		name="";
		price="0";
		imgs_cnt="0";
		stock="0";
		size_cnt="0";
		color_cnt="0";
		loaded="false";
		loading="false";
		// Stays "-1" until a category-detail load finds this item's id and writes that category's
		// id here.
		cateId="-1";
		numQuestions=0;
		m_questionHashMap = new HashMap<String,QuestionsContentData>();
		questionLoaded="false";
		questionLoading="false";
	}
}
