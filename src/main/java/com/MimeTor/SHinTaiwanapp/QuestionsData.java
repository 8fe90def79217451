/*
 * Holds a question group's id, name and count as strings, defaulting to empty and "0".
 */
package com.MimeTor.SHinTaiwanapp;

class QuestionsData {
	
	public	String	id;
	public  String  name;
	public  String  questions_cnt;
 
		
	public QuestionsData() {
		id = "";
		name = "";
		questions_cnt = "0";
	}
	
}
