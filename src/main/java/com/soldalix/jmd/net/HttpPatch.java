/*
 * Extends HttpPut so requests carry an entity body but send the PATCH method name.
 */
package com.soldalix.jmd.net;

import org.apache.http.client.methods.HttpPut;

public class HttpPatch extends HttpPut {

	public HttpPatch(String url) {
		super(url);
	}

	/**
	 * @see org.apache.http.client.methods.HttpRequestBase#getMethod()
	 */
	@Override
	public String getMethod() {
		return "PATCH";
	}

}
