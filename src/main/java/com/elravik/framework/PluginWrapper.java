package com.elravik.framework;

import android.os.Handler;
import android.os.Looper;

public class PluginWrapper {
	/**
	 * Always posts, even on the main thread, so the caller returns before the Runnable runs.
	 */
	public static void runOnMainThread(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
