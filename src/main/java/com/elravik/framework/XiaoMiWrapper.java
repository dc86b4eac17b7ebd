/*
 * Holds one process-wide Mi SDK session. initSDK registers the app keys once and keeps UapiKey and
 * UapiSecret. userLogin asks the SDK to sign in and, on success, records the account's uid. The
 * getters expose that state. Every field is static, so all callers see the same flags. No method
 * here clears mInited, and mLogined stays true until setIsLogined(false).
 */
package com.elravik.framework;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;

import java.util.Hashtable;

/**
 * The Mi SDK state that the user and payment plug-ins share.
 */
public class XiaoMiWrapper {
	private static final String SDK_VERSION = "3.2.0";
	private static final String PLUGIN_ID = "XiaoMi";

	private static boolean mInited = false;
	private static boolean mLogined = false;
	private static String  mUserID = null;
	private static String  mUapiKey = null;
	private static String  mUapiSecret = null;

	/**
	 * False when XiaoMiAppId or XiaoMiAppKey is missing or empty; a second call answers true.
	 */
	public static boolean initSDK(Activity activity, Hashtable<String, String> cpInfo) {
		// Once inited, later calls return true without reading cpInfo, so changed keys take effect
		// only after mInited is cleared.
		if(mInited) {
			return true;
		}
		String appId = cpInfo.get("XiaoMiAppId");
		String appKey = cpInfo.get("XiaoMiAppKey");
		// Empty strings count as missing. On failure nothing is stored, so a later call can try
		// again.
		if(null == appId || appId.length() == 0 || null == appKey || appKey.length() == 0) {
			return false;
		}
		MiAppInfo appInfo = new MiAppInfo();
		appInfo.setAppId(appId);
		appInfo.setAppKey(appKey);
		MiCommplatform.Init(activity, appInfo);
		// These two keys are optional; absent ones are stored as null.
		mUapiKey = cpInfo.get("UapiKey");
		mUapiSecret = cpInfo.get("UapiSecret");
		// This is set last, so an Init that throws leaves mInited false.
		mInited = true;
		return true;
	}

	public static boolean isInited() {
		return mInited;
	}

	public static boolean networkReachable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network, or one not yet connected, counts as unreachable.
		return null != info && info.isConnected();
	}

	public static void userLogin(Activity activity, final ILoginCallback callback) {
		MiCommplatform.getInstance().miLoginAsync(activity, new OnLoginProcessListener() {
			@Override
			public void finishLoginProcess(int code, MiAccountInfo account) {
				// Only code 0 records the login. A failure leaves mLogined and mUserID as they
				// were, so an earlier sign-in stays in effect.
				if(0 == code) {
					mLogined = true;
					// The numeric uid is kept as its decimal string.
					mUserID = String.valueOf(account.getUid());
					callback.onSuccessed(code, "login success");
				} else {
					callback.onFailed(code, "login failed, code=" + code);
				}
			}
		});
	}

	public static boolean isLogined() {
		return mLogined;
	}

	public static void setIsLogined(boolean logined) {
		mLogined = logined;
	}

	public static String getUserID() {
		return mUserID;
	}

	public static String getUapiKey() {
		return mUapiKey;
	}

	public static String getUapiSecret() {
		return mUapiSecret;
	}

	public static String getSDKVersion() {
		return SDK_VERSION;
	}

	public static String getPluginVersion() {
		// A fixed prefix is joined to the SDK version, so 3.2.0 gives 2.0.1_3.2.0.
		return "2.0.1_" + SDK_VERSION;
	}

	public static String getPluginId() {
		return PLUGIN_ID;
	}
}
