/*
 * Receives an HTTP request's response body, or notice that it failed.
 */
package com.elravik.Util;

public interface SdkHttpListener {
	public void onResponse(String response);
	public void onError();
}
