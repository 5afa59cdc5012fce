/*
 * Stores the single saved token through UserDAO and judges whether it is still fresh by comparing
 * its deadlines, held as epoch-second strings, with the current clock. getDeadline turns a
 * relative lifetime in seconds into the absolute deadline string that the later checks parse.
 * isTokenUsable also wipes the stored token and user once the refresh deadline has passed, so
 * later checks see the user as logged out.
 */
package com.soldalix.jmd.util;

import com.soldalix.jmd.bean.TokenBean;
import com.soldalix.jmd.bean.UserBean;
import com.soldalix.jmd.dal.UserDAO;

public class TokenUtil {
	public static boolean JEMP=false;	
	// accesstoken提前提交刷新报警时间，单位秒
	public static long AT_WARNTIME=30*60;	
	// refreshtoken提前提交刷新报警时间，单位秒
	public static long RT_WARNTIME=24*60*60;	
	
	// 写入数据库
	public static void saveToken(TokenBean tokenBean){
		UserDAO.getInstance().insertToken(tokenBean);
	}
	
	// 删除数据库
	public static int removeToken(){
		return UserDAO.getInstance().deleteToken();
	}

	// 从数据库读取数据
	public static TokenBean getToken(){
		return UserDAO.getInstance().selectToken();
	}
	
	/**
	 * Adds the lifetime to the current epoch seconds: with the clock at 1000 and expires "3600",
	 * the result is "4600". Input that is not a number throws NumberFormatException.
	 */
	public static String getDeadline(String expires){
		long d_expires=System.currentTimeMillis()/1000+Long.parseLong(expires);
		return d_expires+"";
	}
	
	// 判断当前的token是可用 (登陆)
	public static boolean isTokenUsable(){
		TokenBean tokenBean=UserDAO.getInstance().selectToken();
		UserBean userBean=UserDAO.getInstance().selectUser();
		boolean isUsable=false;
		// The token counts only if it exists, has a non-empty refresh token and belongs to the
		// stored user, with ids compared ignoring case; the stored user is read without a null
		// check.
		if(tokenBean!=null
				&& !StringUtil.IsStringNull(tokenBean.getRefreshToken())
				&& tokenBean.getUserId().equalsIgnoreCase(userBean.getUserId())){
			String rtDeadline=tokenBean.getRtDeadline();
			if(System.currentTimeMillis()/1000<Long.parseLong(rtDeadline)){
				isUsable=true;
			}else{
				// Once the refresh deadline has passed, both the token row and the user row are
				// deleted.
				removeToken();
				UserDAO.getInstance().deleteUser();
				isUsable=false;
			}

		}
		return isUsable;
	}
	
	// 判断refresh_token是否需要刷新
	public static boolean isRefreshRefreshToken(){
		TokenBean tokenBean=UserDAO.getInstance().selectToken();
		String rtDeadline=tokenBean.getRtDeadline();
		// Returns true when the deadline is empty or falls within RT_WARNTIME of now: a deadline
		// of now+3600 gives now+86400 ≥ now+3600, so it returns true. Both refresh checks read the
		// stored token without a null check.
		return StringUtil.IsStringNull(rtDeadline)||System.currentTimeMillis()/1000+RT_WARNTIME>=Long.parseLong(rtDeadline);
	}
	
	// 判断accessToken是否需要刷新
	public static boolean isRefreshAccessToken(){
		TokenBean tokenBean=UserDAO.getInstance().selectToken();
		String atDeadline=tokenBean.getAtDeadline();
		return StringUtil.IsStringNull(atDeadline)||System.currentTimeMillis()/1000+AT_WARNTIME>=Long.parseLong(atDeadline);
	}
}
