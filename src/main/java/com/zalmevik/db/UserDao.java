/*
 * Saves the chat contact list into a users table, which is created on the first save. Every save
 * deletes all rows and inserts the list inside one transaction, so a failure partway rolls back
 * and leaves the old rows.
 */
package com.zalmevik.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.beltevan.bll.DBHelper;
import com.zalmevik.domain.User;

import java.util.List;

/**
 * Chat contacts in the app database's "users" table, keyed by IM username.
 */
public class UserDao {
	private DBHelper dbHelper;

	public UserDao(Context context) {
		dbHelper = new DBHelper(context);
	}

	/** Replaces the stored contact list with the given users. */
	public void saveContactList(List<User> contactList) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL("create table if not exists users(username text primary key, nick text, avatar text, header text)");
		db.beginTransaction();
		try {
			db.delete("users", null, null);
			for (User user : contactList) {
				ContentValues values = new ContentValues();
				values.put("username", user.getUsername());
				values.put("nick", user.getNick());
				values.put("avatar", user.getAvatar());
				values.put("header", user.getHeader());
				// replace keeps the last of any duplicate usernames; an empty list leaves the
				// table empty.
				db.replace("users", null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}
	}
}
