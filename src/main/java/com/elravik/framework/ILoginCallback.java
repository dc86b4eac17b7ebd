/*
 * Receives a sign-in's result code and message, on success or failure.
 */
package com.elravik.framework;

public interface ILoginCallback {
	public void onSuccessed(int ret, String msg);
	public void onFailed(int ret, String msg);
}
