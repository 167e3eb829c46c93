/*
 * Wraps org.json parsing so that bad text gives back null instead of throwing. parse builds an
 * object and also returns null for null input, while parses builds an array.
 */
package com.beltevan;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSON {
	public JSON(){
	}
	public JSONObject parse(String resultString){
		JSONObject result=null;
		if(resultString!=null){
			try {
				result=new JSONObject(resultString);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	public JSONArray parses(String resultString){
		JSONArray result=null;
		try {
			result=new JSONArray(resultString);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
