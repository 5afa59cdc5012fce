/*
 * Holds one private message with id, title, content and creation time, all as strings.
 * NoticesActivity fills its inbox tab from a list of these, taken from the controller's result map
 * under "inboxs".
 */
package com.soldalix.jmd.bean;

import com.soldalix.jmd.base.BaseBean;

/**
 * 站内信bean
 */
public class InboxBean extends BaseBean {

	private String inboxId;
	private String title;
	private String content;
	private String createdTime;

	public String getInboxId() {
		return inboxId;
	}

	public void setInboxId(String inboxId) {
		this.inboxId = inboxId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(String createdTime) {
		this.createdTime = createdTime;
	}
}
