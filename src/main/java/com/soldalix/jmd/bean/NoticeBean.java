/*
 * Holds one announcement: id, title, pushed time and content as strings. NoticesActivity lists
 * these from the "notices" result, and NoticesDetailActivity shows the content of the one returned
 * for a read request.
 */
package com.soldalix.jmd.bean;

import com.soldalix.jmd.base.BaseBean;

/**
 * 公告bean
 */
public class NoticeBean extends BaseBean {

	private String noticeId;
	private String title;
	private String pushedTime;
	private String content;

	public String getNoticeId() {
		return noticeId;
	}

	public void setNoticeId(String noticeId) {
		this.noticeId = noticeId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPushedTime() {
		return pushedTime;
	}

	public void setPushedTime(String pushedTime) {
		this.pushedTime = pushedTime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
