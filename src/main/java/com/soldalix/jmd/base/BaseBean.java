/*
 * Marker base that makes every bean subclass Java-serializable.
 */
package com.soldalix.jmd.base;

import java.io.Serializable;

/**
 * APP中存储实体类信息的基类 统一属性方法的声明
 */
public class BaseBean implements Serializable {
	public BaseBean() {
		super();
	}
}
