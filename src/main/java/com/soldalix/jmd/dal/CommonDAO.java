package com.soldalix.jmd.dal;

import android.database.Cursor;

import com.soldalix.jmd.base.BaseService;

/**
 * 公共数据操作类
 * 
 * 
 */
public class CommonDAO extends BaseService {

	/**
	 * Lazily created on first call with no locking; callers are expected to use it from a single
	 * thread.
	 */
	private static CommonDAO instance = null;

	public static CommonDAO getInstance() {
		if (instance == null)
			instance = new CommonDAO();
		return instance;
	}

	private CommonDAO() {
	}

	/**
	 * @fn public int insertOther(String key,String value)
	 * @details 插入其它
	 * @param key
	 * @param value
	 * @return 0
	 */
	public int insertOther(String key, String value) {
		// Deleting first keeps at most one row per key, so this behaves as replace-by-key.
		deleteOther(key);
		db.execSQL("INSERT INTO T_other(key,value) values(?,?)", new Object[] {
				key, value });
		return 0;
	}

	/**
	 * @fn public String selectOther(String key)
	 * @details 查询其它
	 * @param key
	 * @return value（若无数据value为空字符串）
	 */
	public String selectOther(String key) {
		String value = "";
		Cursor cursor = db.rawQuery("SELECT * FROM T_other WHERE key=?",
				new String[] { key });
		// Only the first matching row is read; an absent key yields the empty string, never null.
		if (cursor.moveToNext()) {
			value = cursor.getString(cursor.getColumnIndex("value"));
		}
		cursor.close();
		return value;
	}

	/**
	 * @fn public int deleteOther(String key)
	 * @details 删除其它
	 * @param key
	 * @return 0
	 */
	public int deleteOther(String key) {
		db.execSQL("DELETE FROM T_other WHERE key=?", new String[] { key });
		return 0;
	}

}
