/*
 * Payment plug-in contract: buy a product described by a string table, then read the order id.
 */
package com.elravik.framework;

import java.util.Hashtable;

public interface InterfaceIAP {
	public void payForProduct(Hashtable<String, String> info);
	public String getOrderId();
	public void setDebugMode(boolean debug);
	public String getSDKVersion();
	public String getPluginVersion();
	public String getPluginId();
}
