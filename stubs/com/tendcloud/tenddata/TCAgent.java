/*
 * Stand-in for the TalkingData analytics SDK, which can't be had here: in place of the upload, each
 * call is written to the Android log under tag TCAgent, and nothing while LOG_ON is false.
 */
package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.Hashtable;
import java.util.Map;

public class TCAgent {
	public static boolean LOG_ON = true;

	private static long mSessionStart = 0;
	private static Hashtable<String, Long> mPageStarts = new Hashtable<String, Long>();

	private static void log(String msg) {
		if(LOG_ON) {
			Log.i("TCAgent", msg);
		}
	}

	public static void init(Context context) {
		log("init " + context.getPackageName());
	}

	public static void onResume(Activity activity) {
		mSessionStart = SystemClock.elapsedRealtime();
		log("session start " + activity.getLocalClassName());
	}

	public static void onPause(Activity activity) {
		log("session end " + activity.getLocalClassName() + ", length " + (SystemClock.elapsedRealtime() - mSessionStart) + " ms");
	}

	public static void onEvent(Context context, String eventId) {
		onEvent(context, eventId, null, null);
	}

	public static void onEvent(Context context, String eventId, String label) {
		onEvent(context, eventId, label, null);
	}

	public static void onEvent(Context context, String eventId, String label, Map<String, ?> params) {
		log("event " + eventId + " label=" + label + " params=" + params);
	}

	public static void onPageStart(Context context, String pageName) {
		mPageStarts.put(pageName, SystemClock.elapsedRealtime());
		log("page start " + pageName);
	}

	public static void onPageEnd(Context context, String pageName) {
		Long start = mPageStarts.remove(pageName);
		log("page end " + pageName + (null == start ? "" : ", length " + (SystemClock.elapsedRealtime() - start) + " ms"));
	}

	public static void setReportUncaughtExceptions(boolean enabled) {
		log("report uncaught exceptions " + enabled);
	}
}
