/*
 * Holds one promotion entry as an image URL, a link and a title, all strings;
 * ImageUtil.displayImage accepts such an http image URL.
 */
package com.soldalix.jmd.bean;

import com.soldalix.jmd.base.BaseBean;

/**
 * 推广bean
 */
public class PromotionBean extends BaseBean {

	private String imgUrl;
	private String link;
	private String title;

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
