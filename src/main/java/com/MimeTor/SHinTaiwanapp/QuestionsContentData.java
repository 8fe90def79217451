/*
 * Holds one question's id, poster, time, reply and comment as strings, all initialized to empty
 * rather than null.
 */
package com.MimeTor.SHinTaiwanapp;

class QuestionsContentData {
	public	String	id;
	public  String  user_name;
	public  String  created_at;
	public  String  reply;	
	public	String	comment;

		
	public QuestionsContentData() {
		id = "";
		user_name = "";
		created_at = "";
		reply = "";
		comment = "";
	}
}
