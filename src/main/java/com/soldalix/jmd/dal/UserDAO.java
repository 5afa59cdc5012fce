/*
 * Stores and reads the signed-in user's token and profile, one row each in T_token and T_user,
 * through the inherited db. A single shared instance keeps the last written beans in memory so
 * repeated reads skip the database. Every insert first deletes the existing row, so each table
 * holds at most the latest record written here. Each delete also clears its cache, so the next
 * select reads the table again. Insert and delete methods catch any exception, print it and return
 * 1; they return 0 on success.
 */
package com.soldalix.jmd.dal;

import android.database.Cursor;

import com.soldalix.jmd.base.BaseService;
import com.soldalix.jmd.bean.TokenBean;
import com.soldalix.jmd.bean.UserBean;

public class UserDAO extends BaseService {
	/**
	 * Created lazily on the first getInstance call and reused afterwards; the constructor is
	 * private, so getInstance is the only way to obtain one.
	 */
	private static UserDAO instance = null;
	/**
	 * Holds the last token saved by insertToken, or null. While it is non-null, selectToken
	 * returns it without querying the table.
	 */
	private TokenBean tokenBean;
	private UserBean userBean;

	public static UserDAO getInstance() {
		if (instance == null)
			instance = new UserDAO();
		return instance;
	}

	private UserDAO() {
	}

	/**
	 * @fn public int insertToken(TokenBean token)
	 * @details 插入Token
	 * @param token
	 * @return 0：成功，1：失败
	 */
	public int insertToken(TokenBean token) {
		// The delete and the insert run as two separate statements. deleteToken catches its own
		// exceptions, so the insert is still attempted if the delete fails.
		try {
			deleteToken();
			db.execSQL(
					"INSERT INTO T_token(access_token,at_expiresin,refresh_token,"
					+ "rt_expiresin,user_id,at_deadline,rt_deadline) values(?,?,?,?,?,?,?)",
					new Object[] { token.getAccessToken(), token.getAccessTokenExpiresIn(),
							token.getRefreshToken(), token.getRefreshTokenExpiresIn(),
							token.getUserId(), token.getAtDeadline(), token.getRtDeadline() });
			// Set only after the insert succeeded. The caller's own object is kept, so later
			// changes to it also show up in selectToken.
			this.tokenBean = token;
		} catch (Exception e) {
			e.printStackTrace();
			return 1;
		}
		return 0;
	}

	/**
	 * @fn public TokenBean selectToken()
	 * @details 查询Token
	 * @return tokenBean（若无数据则为空的TokenBean）
	 */
	public TokenBean selectToken() {
		if (tokenBean != null)
			return this.tokenBean;
		// This local shadows the field, so a row read here is not cached. Each call queries the
		// table again until insertToken fills the cache. If the table is empty, the result is a
		// new bean with no fields set.
		TokenBean tokenBean = new TokenBean();
		// Only the first row is read; insertToken keeps the table to one row.
		Cursor cursor = db.rawQuery("SELECT * FROM T_token", new String[] {});
		if (cursor.moveToNext()) {
			tokenBean.setAccessToken(cursor.getString(cursor
					.getColumnIndex("access_token")));
			tokenBean.setAccessTokenExpiresIn(cursor.getString(cursor
					.getColumnIndex("at_expiresin")));
			tokenBean.setRefreshToken(cursor.getString(cursor
					.getColumnIndex("refresh_token")));
			tokenBean.setRefreshTokenExpiresIn(cursor.getString(cursor
					.getColumnIndex("rt_expiresin")));
			tokenBean.setUserId(cursor.getString(cursor
					.getColumnIndex("user_id")));
			tokenBean.setAtDeadline(cursor.getString(cursor
					.getColumnIndex("at_deadline")));
			tokenBean.setRtDeadline(cursor.getString(cursor
					.getColumnIndex("rt_deadline")));
		}
		cursor.close();
		return tokenBean;
	}

	/**
	 * @fn public int deleteToken()
	 * @details 删除token
	 * @return 0：成功，1：失败
	 */
	public int deleteToken() {
		try {
			db.execSQL("DELETE FROM T_token");
			// Clearing the cache makes the next selectToken read from the table.
			this.tokenBean = null;
		} catch (Exception e) {
			e.printStackTrace();
			return 1;
		}
		return 0;
	}

	/**
	 * @fn public int insertUser(UserBean userBean)
	 * @details 插入user
	 * @param userBean
	 * @return 0：成功；1：失败
	 */
	public int insertUser(UserBean userBean) {
		try {
			// As in insertToken, clearing first leaves only the new row in T_user.
			deleteUser();
			db.execSQL(
					"INSERT INTO T_user(user_id,fullname,telephone,id_card_no,"
					+ "face_url,bankname,bank_card_no,status) values(?,?,?,?,?,?,?,?)",
					new Object[] { userBean.getUserId(),userBean.getFullname(),userBean.getTelephone(),
							userBean.getIdCardNo(),userBean.getFaceIdentificationUrl(),userBean.getBankName(),
							userBean.getBankCardNo(),userBean.getStatus() });
			// Set only when the insert succeeded; on failure the old cache stays null after the
			// delete.
			this.userBean = userBean;
		} catch (Exception e) {
			e.printStackTrace();
			return 1;
		}
		return 0;
	}

	/**
	 * @fn public UserBean selectUser()
	 * @details 查询user
	 * @return UserBean（若无数据则为空的UserBean）
	 */
	public UserBean selectUser() {
		if (userBean != null)
			return this.userBean;
		// This local shadows the field and is never cached, so an empty table yields a new
		// UserBean with no fields set.
		UserBean userBean = new UserBean();
		Cursor cursor = db.rawQuery("SELECT * FROM T_user", new String[] {});
		if (cursor.moveToNext()) {
			userBean.setUserId(cursor.getString(cursor
					.getColumnIndex("user_id")));
			userBean.setFullname(cursor.getString(cursor
					.getColumnIndex("fullname")));
			userBean.setTelephone(cursor.getString(cursor
					.getColumnIndex("telephone")));
			userBean.setIdCardNo(cursor.getString(cursor
					.getColumnIndex("id_card_no")));
			userBean.setFaceIdentificationUrl(cursor.getString(cursor
					.getColumnIndex("face_url")));
			userBean.setBankName(cursor.getString(cursor
					.getColumnIndex("bankname")));
			userBean.setBankCardNo(cursor.getString(cursor
					.getColumnIndex("bank_card_no")));
			userBean.setStatus(cursor.getString(cursor
					.getColumnIndex("status")));
			
		}
		cursor.close();
		return userBean;
	}

	/**
	 * @fn public int deleteUser()
	 * @details 删除user
	 * @return 0：成功，1：失败
	 */
	public int deleteUser() {
		try {
			db.execSQL("DELETE FROM T_user");
			// Cleared so that selectUser reads from the table afterwards.
			this.userBean = null;
		} catch (Exception e) {
			e.printStackTrace();
			return 1;
		}
		return 0;
	}
}
