/*
 * Stand-in for the Mi game-center SDK's platform (sign-in and billing), which can't be had here.
 * It signs a new account in at once, without a window, and its billing answers unpaid (-18003).
 * Only a test's own call to setLoginCode or setPayCode makes it answer another code.
 */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfoOnline;

public class MiCommplatform {
	private static MiCommplatform mInstance = null;
	private static int mLoginCode = 0;
	private static int mPayCode = -18003;
	private static long mLastUid = 10000;

	private MiAppInfo mAppInfo = null;
	private MiAccountInfo mAccount = null;

	public static void Init(Context context, MiAppInfo appInfo) {
		getInstance().mAppInfo = appInfo;
	}

	public static synchronized MiCommplatform getInstance() {
		if(null == mInstance) {
			mInstance = new MiCommplatform();
		}
		return mInstance;
	}

	/** For tests: the code that the next sign-ins answer (0 signs in). */
	public static void setLoginCode(int code) {
		mLoginCode = code;
	}

	/** For tests: the code that the next payments answer (0 paid). */
	public static void setPayCode(int code) {
		mPayCode = code;
	}

	/** The account signed in, or null. */
	public MiAccountInfo getAccount() {
		return mAccount;
	}

	public void miLoginAsync(Activity activity, OnLoginProcessListener listener) {
		if(0 == mLoginCode) {
			mAccount = new MiAccountInfo(++mLastUid);
		}
		listener.finishLoginProcess(mLoginCode, 0 == mLoginCode ? mAccount : null);
	}

	public void miLogout(OnLoginProcessListener listener) {
		int code = null != mAccount ? -104 : -103;
		mAccount = null;
		listener.finishLoginProcess(code, null);
	}

	public boolean canOpenEntrancePage() {
		return null != mAppInfo;
	}

	public int miUniPayOnline(Activity activity, MiBuyInfoOnline buyInfo, Bundle roleInfo, OnPayProcessListener listener) {
		listener.finishPayProcess(mPayCode);
		return 0;
	}
}
