/*
 * Gives each service subclass the application context, a DBHelper built with the name and version
 * from ProjectApplication, and a writable database handle opened at construction.
 */
package com.soldalix.jmd.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.soldalix.jmd.application.ProjectApplication;
import com.soldalix.jmd.data.DBHelper;

/**
 * 基础数据
 */
public class BaseService {

	public Context context;
	public DBHelper dbHelper;
	public SQLiteDatabase db;

	public BaseService() {
		context = ProjectApplication.getContext();
		dbHelper = new DBHelper(context, ProjectApplication.DB_NAME, null,
				ProjectApplication.DB_VISION);
		db = dbHelper.getWritableDatabase();
	}
}
