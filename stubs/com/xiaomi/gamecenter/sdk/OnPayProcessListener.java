/* Stand-in for the Mi game-center SDK's payment listener. */
package com.xiaomi.gamecenter.sdk;

public interface OnPayProcessListener {
	public void finishPayProcess(int code);
}
