// Stand-in for Easemob's EMMessage (not served by any registry): a text message value.
package com.easemob.chat;

public class EMMessage {
	public final String from, to, text;

	public EMMessage(String from, String to, String text) {
		this.from = from;
		this.to = to;
		this.text = text;
	}
}
