/* Stand-in for the Mi game-center SDK's sign-in listener. */
package com.xiaomi.gamecenter.sdk;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

public interface OnLoginProcessListener {
	public void finishLoginProcess(int code, MiAccountInfo account);
}
