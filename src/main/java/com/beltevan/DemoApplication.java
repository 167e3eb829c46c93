/*
 * Keeps process-wide state in public static fields that screens and services read and write
 * directly, and publishes the Application object through getInstance once the framework has run
 * onCreate. LocationBLL writes city, geoLat, geoLng and address on each fix, and DaoHangFirst
 * reads geoLat and geoLng back to measure distances. The instance fields userName, password and
 * contactList are reached only through that object.
 */
package com.beltevan;

import android.app.Activity;
import android.app.Application;

import com.zalmevik.domain.User;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The application object; its static fields hold the state the screens share.
 */
public class DemoApplication extends Application {
	private static DemoApplication instance;

	public static String token;
	public static User loginUser;
	public static JSONObject shopData = new JSONObject();
	public static JSONObject cityData = new JSONObject();
	public static JSONArray certifications = new JSONArray();
	public static JSONArray type = new JSONArray();
	public static JSONArray area = new JSONArray();
	public static String changeCity = "";
	/**
	 * geoLat and geoLng start empty rather than null because DaoHangFirst treats isEmpty as
	 * meaning no fix has arrived yet.
	 */
	public static String geoLat = "";
	public static String geoLng = "";
	public static String city;
	public static String address;
	public static String locationInfo;
	public static String currentUserNick;
	public static Map<String, User> blackMap;
	public static Map<String, User> userList;
	public static Activity loginActivity;

	private String userName;
	private String password;
	private Map<String, User> contactList;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static DemoApplication getInstance() {
		return instance;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setContactList(Map<String, User> contactList) {
		this.contactList = contactList;
	}
}
