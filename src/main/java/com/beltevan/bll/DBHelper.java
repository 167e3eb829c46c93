/*
 * Keeps the app's local SQLite data. The price table holds one row per item added from a JSON
 * object. The gallery table holds a single Base64-encoded JSON array. Items enter through
 * addPrice, are found and removed by their "id" field through checkPrice and deletePrice, and are
 * read back as a JSONArray by getAllPrice, which updatePrice also returns after its edit.
 * setGallery replaces a table's contents with one encoded array, and getGallery and getP decode it
 * back. The data methods open a database handle per call and close it before returning.
 */
package com.beltevan.bll;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DBHelper extends SQLiteOpenHelper {

	/**
	 * Schema version given to SQLiteOpenHelper; a higher value makes it call onUpgrade on an
	 * existing database instead of onCreate.
	 */
	static final int VERSION = 1;
	static final String DBNAME = "ORDER";

	public DBHelper(Context context) {
		super(context, DBNAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		db.execSQL("drop table if exists gallery");
		// gallery holds only an autoincrement key and one text column, valuedata, which setGallery
		// writes and getGallery reads.
		String sql = "create table if not exists gallery(_id integer primary key autoincrement, valuedata text);";
		db.execSQL(sql);
		// Every item field, prices and count_ included, is stored as text, so readers get strings
		// back and must parse numbers themselves.
		db.execSQL("create table if not exists price(_id integer primary key autoincrement, id text, cid text, title text, cover text, xinhao text, biaojian text, yanse text, caizhi text, danjia text, chuchangjia text, chengbenjia text, descr text, hangye text, type text, count_ text);");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * 添加清单
	 * 
	 * @param jsonObject
	 */
	public void addPrice(JSONObject jsonObject) {
		SQLiteDatabase db = this.getWritableDatabase();

		String sql = "insert into price(id,cid,title,cover,xinhao,biaojian,yanse,caizhi,danjia,chuchangjia,chengbenjia,descr,hangye, type,count_) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";

		// optString yields "" for a missing key, so absent fields are stored as empty strings
		// rather than NULL. count_ always starts at "1". No duplicate check happens here;
		// checkPrice reports whether a row with the same id already exists.
		db.execSQL(sql, new String[] { jsonObject.optString("id"),
				jsonObject.optString("cid"), jsonObject.optString("title"),
				jsonObject.optString("cover"),
				jsonObject.optString("xinhao"),
				jsonObject.optString("biaojian"),
				jsonObject.optString("yanse"),
				jsonObject.optString("caizhi"),
				jsonObject.optString("danjia"),
				jsonObject.optString("chuchangjia"),
				jsonObject.optString("chengbenjia"),
				jsonObject.optString("descr"),
				jsonObject.optString("hangye"), jsonObject.optString("type"),
				"1" });
		db.close();

	}

	/**
	 * Returns true when at least one price row has the same "id" as the given object; a missing
	 * "id" is looked up as "". Both branches close the cursor and the database before returning.
	 */
	public boolean checkPrice(JSONObject jsonObject) {
		boolean exists = false;
		String id = jsonObject.optString("id");
		SQLiteDatabase db = this.getReadableDatabase();
		String sql = "select * from price where id=(?);";

		Cursor cursor = db.rawQuery(sql, new String[] { id });

		int count = cursor.getCount();
		if (count <= 0) {
			exists = false;
			cursor.close();
			db.close();

		} else {
			exists = true;
			cursor.close();
			db.close();
		}

		return exists;
	}

	/**
	 * A plain delete leaves the AUTOINCREMENT sequence in place, so rows added later continue from
	 * the previous highest _id.
	 */
	public void deleteAllPrice() {
		SQLiteDatabase db = this.getWritableDatabase();

		String sql = "delete from price";

		db.execSQL(sql);
		db.close();

	}

	/**
	 * Removes every row whose id column matches the object's "id", so an item added twice is
	 * removed in one call.
	 */
	public void deletePrice(JSONObject jsonObject) {
		String id = jsonObject.optString("id");
		SQLiteDatabase db = this.getWritableDatabase();

		String sql = "delete from price where id =(?);";

		db.execSQL(sql, new String[] { id });
		db.close();

	}

	/**
	 * 修改报价单
	 * 
	 * @param danjia
	 * @param shuliang
	 * @param descr
	 * @param _id
	 * @return
	 */
	public JSONArray updatePrice(String danjia, String shuliang, String descr,
			String _id) {

		SQLiteDatabase db = this.getWritableDatabase();

		// The WHERE clause matches the text column id copied from the item JSON, not the
		// autoincrement _id, whatever the parameter is called; shuliang is written to count_.
		String sql = "update price set danjia=(?),count_ = (?),descr=(?) where id = (?);";

		db.execSQL(sql, new String[] { danjia, shuliang, descr, _id });
		db.close();
		// The handle above is already closed and getAllPrice opens its own, so the caller receives
		// the whole refreshed list, newest first.
		return this.getAllPrice();
	}

	public JSONArray getAllPrice() {
		SQLiteDatabase db = this.getReadableDatabase();
		JSONArray jsonArray = new JSONArray();
		// Descending _id puts the most recently added items first.
		String sql = "select *  from price order by _id desc;";
		Cursor cursor = db.rawQuery(sql, new String[] {});
		while (cursor.moveToNext()) {
			JSONObject jsonObject = new JSONObject();
			int _id = cursor.getInt(cursor.getColumnIndex("_id"));
			String id = cursor.getString(cursor.getColumnIndex("id"));
			String cid = cursor.getString(cursor.getColumnIndex("cid"));
			String title = cursor.getString(cursor.getColumnIndex("title"));
			String cover = cursor.getString(cursor.getColumnIndex("cover"));
			String xinhao = cursor.getString(cursor.getColumnIndex("xinhao"));
			String biaojian = cursor
					.getString(cursor.getColumnIndex("biaojian"));
			String yanse = cursor.getString(cursor.getColumnIndex("yanse"));
			String caizhi = cursor.getString(cursor.getColumnIndex("caizhi"));
			String danjia = cursor.getString(cursor.getColumnIndex("danjia"));
			String chuchangjia = cursor.getString(cursor
					.getColumnIndex("chuchangjia"));
			String chengbenjia = cursor.getString(cursor
					.getColumnIndex("chengbenjia"));
			String descr = cursor.getString(cursor.getColumnIndex("descr"));
			String hangye = cursor.getString(cursor.getColumnIndex("hangye"));
			String type = cursor.getString(cursor.getColumnIndex("type"));
			String count = cursor.getString(cursor.getColumnIndex("count_"));
			try {
				// _id is turned into a string so every value in the object is a string, e.g. row 7
				// gives "_id":"7".
				jsonObject.put("_id", String.valueOf(_id));
				jsonObject.put("id", id);
				jsonObject.put("cid", cid);
				jsonObject.put("title", title);
				jsonObject.put("cover", cover);
				jsonObject.put("xinhao", xinhao);
				jsonObject.put("biaojian", biaojian);
				jsonObject.put("yanse", yanse);
				jsonObject.put("caizhi", caizhi);
				jsonObject.put("danjia", danjia);
				jsonObject.put("chuchangjia", chuchangjia);
				jsonObject.put("chengbenjia", chengbenjia);
				jsonObject.put("descr", descr);
				jsonObject.put("hangye", hangye);
				jsonObject.put("type", type);
				// The count_ column comes back under the key "count", while addPrice and
				// updatePrice write count_.
				jsonObject.put("count", count);
				jsonArray.put(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		cursor.close();
		db.close();
		return jsonArray;
	}

	public void setGallery(String formName, JSONArray ja) {
		SQLiteDatabase db = this.getWritableDatabase();

		// %1s is a string conversion with minimum width 1, so formName is placed in the SQL as is.
		// Deleting first means the table holds only this array after the insert.
		String sql2 = String.format("delete from %1s;", formName);
		db.execSQL(sql2);

		// The array's JSON text is stored Base64-encoded with the DEFAULT flag, and the readers
		// decode with the same flag.
		String valueData = Base64.encodeToString(ja.toString().getBytes(),
				Base64.DEFAULT);
		String sql = String.format(
				"insert into %1s(valuedata) values(?);",
				formName);
		db.execSQL(sql, new String[] { valueData });
		db.close();
	}

	public JSONArray getP(String formName, String pid) {
		JSONArray jsonArray = null;
		SQLiteDatabase db = this.getReadableDatabase();
		String sql = String
				.format("select * from  %1s where pid=?;", formName);
		Cursor cursor = db.rawQuery(sql, new String[] { pid });
		// When several rows match, the last one that parses is returned; with no match the result
		// is null.
		while (cursor.moveToNext()) {
			String vl = cursor.getString(cursor.getColumnIndex("valuedata"));
			try {
				String value = new String(Base64.decode(vl, Base64.DEFAULT));
				jsonArray = new JSONArray(value);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		cursor.close();
		db.close();
		return jsonArray;
	}

	public JSONArray getGallery(String formName) {
		JSONArray jsonArray = null;
		SQLiteDatabase db = this.getReadableDatabase();
		String sql = String.format("select * from %1s ", formName);
		Cursor cursor = db.rawQuery(sql, new String[] {});
		// setGallery leaves one row, so the loop normally runs once. If several rows exist, the
		// last one that parses wins. If the last row fails to parse, the array from an earlier
		// row, or null, is returned. An empty table gives null.
		while (cursor.moveToNext()) {
			String vl = cursor.getString(cursor.getColumnIndex("valuedata"));
			try {
				 String value = new String(Base64.decode(vl, Base64.DEFAULT));
				jsonArray = new JSONArray(value);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		cursor.close();
		db.close();
		return jsonArray;
	}

	public void updateAppData() {

	}

}
