/*
 * User plug-in contract: sign in, report sign-in state, user id, supported functions and versions.
 */
package com.elravik.framework;

public interface InterfaceUser {
	public void login();
	public boolean isLogined();
	public String getUserID();
	public boolean isSupportFunction(String functionName);
	public void setDebugMode(boolean debug);
	public String getSDKVersion();
	public String getPluginVersion();
	public String getPluginId();
}
