/*
 * Reports a login when the stored refresh token is non-empty and the stored user's id matches the
 * token's user id, ignoring case; neither DAO result is null-checked.
 */
package com.soldalix.jmd.util;

import com.soldalix.jmd.bean.TokenBean;
import com.soldalix.jmd.bean.UserBean;
import com.soldalix.jmd.dal.UserDAO;

public class UserUtil {
	
	// 判断用户是否登陆（refresh_token存在且与当前用户匹配）
	public static boolean isLogin(){
		TokenBean tokenBean=TokenUtil.getToken();
		UserBean userBean=UserDAO.getInstance().selectUser();
		return !StringUtil.IsStringNull(tokenBean.getRefreshToken())
				&&!StringUtil.IsStringNull(userBean.getUserId())
				&& userBean.getUserId().equalsIgnoreCase(tokenBean.getUserId());
	}

}
