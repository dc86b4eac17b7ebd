/*
 * Routes user plug-in action results to one static listener. A new listener replaces the old one,
 * and results that arrive with none set are dropped.
 */
package com.elravik.framework;

public class UserWrapper {
	public interface OnActionResultListener {
		public void onActionResult(InterfaceUser plugin, int ret, String msg);
	}

	private static OnActionResultListener mListener = null;

	public static void setListener(OnActionResultListener listener) {
		mListener = listener;
	}

	public static void onActionResult(InterfaceUser plugin, int ret, String msg) {
		if(null != mListener) {
			mListener.onActionResult(plugin, ret, msg);
		}
	}
}
