/* Stand-in for the Mi game-center SDK's signed-in account. */
package com.xiaomi.gamecenter.sdk.entry;

public class MiAccountInfo {
	private long mUid;

	public MiAccountInfo(long uid) {
		mUid = uid;
	}

	public long getUid() {
		return mUid;
	}
}
