// Stand-in for the Volley fork's com.android.volley.StringRequest (not served by any registry): the served toolbox StringRequest.
package com.android.volley;

public class StringRequest extends com.android.volley.toolbox.StringRequest {
	public StringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);
	}
}
