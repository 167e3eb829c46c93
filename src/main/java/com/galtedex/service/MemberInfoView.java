/*
 * Receives MemberInfoService's profile row and the gathered blog array.
 */
package com.galtedex.service;

import org.json.JSONArray;
import org.json.JSONObject;

public interface MemberInfoView {
	void setData(JSONObject profile);

	void appendBlog(JSONArray blogs);
}
