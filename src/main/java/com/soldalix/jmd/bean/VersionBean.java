/*
 * Holds a version-check result: whether an update exists, whether it is forced, and the dialog
 * title, content, version name and download URL. SplashActivity stays on the update dialog only
 * when updateable and forcible are both true; forcible alone does nothing there.
 */
package com.soldalix.jmd.bean;

import com.soldalix.jmd.base.BaseBean;

/**
 * 版本更新bean
 */
public class VersionBean extends BaseBean {

	private boolean updateable;
	private boolean forcible;
	private String title;
	private String content;
	private String version;
	private String url;

	public boolean isUpdateable() {
		return updateable;
	}

	public void setUpdateable(boolean updateable) {
		this.updateable = updateable;
	}

	public boolean isForcible() {
		return forcible;
	}

	public void setForcible(boolean forcible) {
		this.forcible = forcible;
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

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
