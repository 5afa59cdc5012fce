/*
 * A checked exception carrying a message plus an optional response body; the body is the empty
 * string when not given.
 */
package com.soldalix.jmd.exceptions;

/**
 * 异常类
 */
public class AppException extends Exception {

	private static final long serialVersionUID = 1L;
	
	private String errorData = "";	//响应数据体

	public AppException(String msg) {
		super(msg);
	}
	
	public AppException(String msg, String errorData) {
		super(msg);
		this.errorData = errorData;
	}
	
	public String getErrorData(){
		return errorData;
	}
}
