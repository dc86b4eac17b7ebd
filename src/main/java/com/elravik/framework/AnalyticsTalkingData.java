/*
 * Forwards analytics calls to the TalkingData TCAgent SDK. The constructor reads developer info
 * through Wrapper, then queues SDK initialisation through PluginWrapper.runOnMainThread. Each
 * later method may write a debug line and then queues its TCAgent call the same way, using the
 * context kept from construction.
 */
package com.elravik.framework;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.tendcloud.tenddata.TCAgent;

import java.util.Hashtable;

public class AnalyticsTalkingData implements InterfaceAnalytics {
	protected static String TAG = "AnalyticsTalkingData";

	/**
	 * Static, so setDebugMode on any instance turns LogD output on or off for all instances.
	 */
	private static boolean isDebug = false;
	private Context mContext = null;
	
	public AnalyticsTalkingData(Context context) {
		mContext = context;
		
		// Must run before getDeveloperInfo is read in the Runnable below, because the Runnable
		// looks up the TalkingDataLog key in that info.
		Wrapper.analysisDeveloperInfo(mContext);
		PluginWrapper.runOnMainThread(new Runnable() {
	    	@Override
            public void run() {
				try {
					// If the key is absent, get returns null and equals throws. The catch swallows
					// that, so TCAgent.init still runs with SDK logging left unchanged. Only the
					// exact string false turns logging off.
					String sTalkingDataLog = Wrapper.getDeveloperInfo().get("TalkingDataLog");
					if(sTalkingDataLog.equals("false")) {
						TCAgent.LOG_ON = false;
					}
				} catch(Exception e) {
					// do nothing
				}
				TCAgent.init(mContext);
	    	}
		});
	}
	
	protected static void LogE(String msg, Exception e){
		Log.e(TAG, msg, e);
		e.printStackTrace();
	}
	
	protected static void LogD(String msg) {
		if(isDebug) {
			Log.d(TAG, msg);
		}	
	}
	 
	@Override
	public void startSession() {
		LogD("startSession invoked!");
		PluginWrapper.runOnMainThread(new Runnable() {
	    	@Override
            public void run() {
				// The context is cast to Activity here, so sessions need the constructor to have
				// been given an Activity. Otherwise the cast throws inside the queued Runnable.
				TCAgent.onResume((Activity)mContext);
	    	} 
		});
	}

	@Override
	public void stopSession() {
		LogD("stopSession invoked!");
		PluginWrapper.runOnMainThread(new Runnable() {
	    	@Override
            public void run() {
				TCAgent.onPause((Activity)mContext);
	    	}
		});
	}
	
	@Override
	public void setSessionContinueMillis(int millis) {
		LogD("setSessionContinueMillis invoked!");
		PluginWrapper.runOnMainThread(new Runnable() {
	    	@Override
            public void run() {
	    		// nothing to do
	    	}
		});
	}

	@Override
	public void setCaptureUncaughtException(boolean isEnabled) {
		LogD("setCaptureUncaughtException invoked!");
	    PluginWrapper.runOnMainThread(new Runnable() {
	    	@Override
            public void run() {
	    		TCAgent.setReportUncaughtExceptions(isEnabled);
	    	}
		});
	}

	@Override
	public void setDebugMode(boolean isDebugMode) {
		isDebug =isDebugMode;
	   	PluginWrapper.runOnMainThread(new Runnable() {
	    	@Override
            public void run() {
				// Unlike isDebug, which changes at once, the SDK log flag changes only when this
				// Runnable runs.
				TCAgent.LOG_ON = isDebugMode;
	    	}
		}); 
	}
	
	@Override
	public void logError(String errorId, String message) {
		LogD("logError invoked!");
	    PluginWrapper.runOnMainThread(new Runnable() {
	    	@Override
            public void run() {
				// Errors are sent as ordinary events: errorId becomes the event id and message
				// becomes its label.
				TCAgent.onEvent(mContext, errorId, message);
	    	}
		});
	}

	@Override
	public void logEvent(String eventId) {  
		LogD("logEvent(eventId) invoked!");	
	    PluginWrapper.runOnMainThread(new Runnable() {
	    	@Override
            public void run() {
	    		TCAgent.onEvent(mContext, eventId);
	    	}
		});
	}
	
	@Override
	public void logEvent(String eventId, Hashtable<String, String> paramMap) {
		LogD("logEvent(eventId, paramMap) invoked!");
	    PluginWrapper.runOnMainThread(new Runnable() {
	    	@Override
            public void run() {
	    		// An empty label is passed so the parameter map can be attached without one.
	    		TCAgent.onEvent(mContext, eventId, "", paramMap);
	    	}
		});
	}

	@Override
	public void logTimedEventBegin(String eventId) {
		LogD("logTimedEventBegin invoked!");	
	    PluginWrapper.runOnMainThread(new Runnable() {
	    	@Override
            public void run() {
	    		// Timed events reuse TCAgent page tracking, so logTimedEventEnd must be given the
	    		// same eventId for the pair to match.
	    		TCAgent.onPageStart(mContext, eventId);
	    	}
		});
	}
	
	@Override
	public void logTimedEventEnd(String eventId) {
		LogD("logTimedEventEnd invoked!");
	    PluginWrapper.runOnMainThread(new Runnable() {
	    	@Override
            public void run() {
	    		TCAgent.onPageEnd(mContext, eventId);
	    	}
		});
	}
	
	@Override
	public String getSDKVersion() {
		return "1.1.0";
	}
	
	@Override
	public String getPluginVersion() {
		return "2.0.1_1.1.0";
	}
	
}
