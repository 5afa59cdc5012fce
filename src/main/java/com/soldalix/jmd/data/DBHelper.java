/*
 * Creates the local cache database: on first creation it builds the T_token and T_user tables that
 * UserDAO reads and writes, with every column stored as text. Each table is dropped before it is
 * created, so initDatabase always starts from empty tables. onUpgrade changes no tables.
 */
package com.soldalix.jmd.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库，需要缓存的数据
 */
public class DBHelper extends SQLiteOpenHelper {

	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		initDatabase(db);
	}

	/**
	 * @fn private void initDatabase(SQLiteDatabase db)
	 * @details 初始化数据库
	 * @param db
	 */
	private void initDatabase(SQLiteDatabase db) {
		// 数据表
		db.execSQL("DROP TABLE IF EXISTS T_token");
		// access_token is the primary key, so a second row with the same token is rejected.
		db.execSQL("CREATE TABLE T_token (access_token text PRIMARY KEY,at_expiresin text,"
				+ "refresh_token text,rt_expiresin text,user_id text,at_deadline text,rt_deadline text)");
		db.execSQL("DROP TABLE IF EXISTS T_user");
		// user_id is the primary key of T_user.
		db.execSQL("CREATE TABLE T_user (user_id text PRIMARY KEY,fullname text,telephone text,"
				+ "id_card_no text,face_url text,bankname text,"
				+ "bank_card_no text,status text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		int version = oldVersion;
		// Each pass switches on oldVersion and case 1 only breaks, so no step of the loop changes
		// the schema.
		while (version <= newVersion) {
			switch (oldVersion) {
			case 1:
				break;
			}
			version += 1;
		}
	}
}
