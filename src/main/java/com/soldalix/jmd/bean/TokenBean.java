/*
 * Holds a login session: access and refresh tokens with their expires-in values, the user id and
 * two deadline strings, all stored without conversion. ServiceActivity reads the access token
 * through TokenUtil and treats a null token as not logged in.
 */
package com.soldalix.jmd.bean;

import com.soldalix.jmd.base.BaseBean;

/**
 * 令牌bean
 */
public class TokenBean extends BaseBean {

	private String accessToken;
	private String accessTokenExpiresIn;
	private String refreshToken;
	private String refreshTokenExpiresIn;
	private String userId;
	/**
	 * The deadline strings are stored apart from the expires-in values. Nothing here derives one
	 * from the other, so a setter that changes one leaves the other as it was.
	 */
	private String atDeadline;
	private String rtDeadline;

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getAccessTokenExpiresIn() {
		return accessTokenExpiresIn;
	}

	public void setAccessTokenExpiresIn(String accessTokenExpiresIn) {
		this.accessTokenExpiresIn = accessTokenExpiresIn;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}

	public String getRefreshTokenExpiresIn() {
		return refreshTokenExpiresIn;
	}

	public void setRefreshTokenExpiresIn(String refreshTokenExpiresIn) {
		this.refreshTokenExpiresIn = refreshTokenExpiresIn;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getAtDeadline() {
		return atDeadline;
	}

	public void setAtDeadline(String atDeadline) {
		this.atDeadline = atDeadline;
	}

	public String getRtDeadline() {
		return rtDeadline;
	}

	public void setRtDeadline(String rtDeadline) {
		this.rtDeadline = rtDeadline;
	}
}
