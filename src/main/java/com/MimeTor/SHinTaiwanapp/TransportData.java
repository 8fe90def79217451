/*
 * Holds a transport type and its cost as strings, starting blank and "0".
 */
package com.MimeTor.SHinTaiwanapp;

class TransportData {
	public String type;
	public String cost;
	TransportData() {
		type="";
		cost="0";
	}
}
