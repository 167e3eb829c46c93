/*
 * Plain holder for a user, with getters and setters only. username, nick, avatar and header are
 * what UserDao stores; shopId and shops are filled at login on DemoApplication.loginUser.
 */
package com.zalmevik.domain;

import org.json.JSONArray;

public class User {
	private String username;
	private String nick;
	private String phoneNo;
	private String avatar;
	/**
	 * Holds orgId when the login reply lists no shops, or the shopId of the only shop.
	 */
	private String shopId;
	/**
	 * qhtMembers followed by recommendMembers.
	 */
	private JSONArray shops;
	private String header;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getPhoneNo() {
		return phoneNo;
	}

	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getShopId() {
		return shopId;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	public JSONArray getShops() {
		return shops;
	}

	public void setShops(JSONArray shops) {
		this.shops = shops;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}
}
