/*
 * Handles Xiaomi account login, logout and the user-center screen, reporting results through
 * UserWrapper.onActionResult. Construction queues SDK initialisation and reports 0 on success or 1
 * on failure. login, logout and enterPlatform each queue their work through
 * PluginWrapper.runOnMainThread, and each first reports 1 if the SDK is not initialised. Login
 * state itself is kept in XiaoMiWrapper, and a successful logout clears it.
 */
package com.elravik.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserXiaoMi implements InterfaceUser {
	/**
	 * All three fields are static, so the most recently constructed instance supplies the activity
	 * and the plugin reported to UserWrapper for every instance.
	 */
	private static UserXiaoMi       mUser = null;
	private static Activity         mActivity = null;	
	private static boolean          mDebug = false;

	private static final String   LOG_TAG = "UserXiaoMi";
	/**
	 * The keys of this JSON are the optional functions that isSupportFunction reports as
	 * available.
	 */
	private static final String   SUPPORTFUNCTION_STRING = "{\"logout\":\"\"," +
													    		"\"enterPlatform\":\"\"" +
												    		"}";
	
	public UserXiaoMi(Context context) {
		mActivity = (Activity) context;
		mUser     = this;
		configDeveloperInfo(Wrapper.getDeveloperInfo());
	}
	
	@Override
	public String getPluginId() {
		return XiaoMiWrapper.getPluginId();
	}
	
	@Override
	public String getPluginVersion()
	{
		return XiaoMiWrapper.getPluginVersion();
	}

	@Override
	public String getSDKVersion() {
		return XiaoMiWrapper.getSDKVersion();
	}

	@Override
	public String getUserID() {
		return XiaoMiWrapper.getUserID();
	}

	@Override
	public boolean isLogined() {
		return XiaoMiWrapper.isLogined();
	}

	@Override
	public boolean isSupportFunction(String functionName) {
		LogD("isSupportFunction:" + functionName);
		try {
			JSONObject functionsObj = new  JSONObject(SUPPORTFUNCTION_STRING);
			// isNull is false only for a key that is present with a non-null value. Both values
			// are empty strings, so logout and enterPlatform give true and any other name gives
			// false.
			if(!functionsObj.isNull(functionName))
				return true;
		} catch (JSONException e) {
			LogE("isSupportFunction()", e);
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public void login() {
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if(!XiaoMiWrapper.isInited()) {
					UserWrapper.onActionResult(mUser, 1, "inited fialed!");
					return;
				}				
				if(isLogined()) {
					// An existing login reports code 2, the same code as a fresh successful login.
					UserWrapper.onActionResult(mUser, 2, "Already logined!");
					return;
				}	
				XiaoMiWrapper.userLogin(mActivity, new ILoginCallback() {
					@Override
					public void onSuccessed(int ret, String msg) {
						UserWrapper.onActionResult(mUser, 2, msg);
					}
					@Override
					public void onFailed(int ret, String msg) {
						// Only -12 maps to 6; -18006, -102 and any other code all report 5.
						switch(ret) {
						case -18006:
							UserWrapper.onActionResult(mUser, 5, msg);
							break;
						case -102:
							UserWrapper.onActionResult(mUser, 5, msg);
							break;
						case -12:
							UserWrapper.onActionResult(mUser, 6, msg);
							break;
						default:
							UserWrapper.onActionResult(mUser, 5, msg);
							break;
						}
					}
				});

			}
		});
	}

	public void logout() {
		LogD("logout()");
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if(!XiaoMiWrapper.isInited()) {
					UserWrapper.onActionResult(mUser, 1, "inited fialed!");
					return;
				}		
			    MiCommplatform.getInstance().miLogout(new OnLoginProcessListener() {
		            @Override
		            public void finishLoginProcess(int code, MiAccountInfo accountInfo) {
		            	// Codes other than -104 and -103 report nothing and leave the login flag
		            	// unchanged; only -104 clears it.
		            	switch (code) {
		            	// 登出成功
		            	case -104:
		            		XiaoMiWrapper.setIsLogined(false);
		            		UserWrapper.onActionResult(mUser, 7, "");
		            		LogD("User logout success");
		            		break;
		            		// 登出失败
		            	case -103:		            		
		            		UserWrapper.onActionResult(mUser, 8, "");
		            		LogD("User logout failed");
		            		break;
		            	default:
		            		break;
		            	}
		            }
		        });
			}
		});
	}

	@Override
	public void setDebugMode(boolean debug) {
		mDebug = debug;
	}
	
	public void enterPlatform() {	
		// 跳转小米用户中心
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if(!XiaoMiWrapper.isInited()) {
					UserWrapper.onActionResult(mUser, 1, "inited failed!");
					return;
				}		
				// When the entrance page cannot be opened, only an error is logged and no action
				// result is sent.
				if(MiCommplatform.getInstance().canOpenEntrancePage()) {
					Intent intent = new Intent();
					intent.setAction("com.xiaomi.sdk.window.SHOW_ACTIVITY");
					mActivity.startActivity(intent);			
				} else {
		    		Log.e(LOG_TAG, "canOpenEntrancePage is false!");
				}
			}
		});		
	}

	private void configDeveloperInfo(Hashtable<String, String> cpInfo) {
		LogD("initDeveloperInfo invoked " + cpInfo.toString());
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				try {
					if(XiaoMiWrapper.initSDK(mActivity, cpInfo)) {
						LogD("initSDK successed!");						
						UserWrapper.onActionResult(mUser, 0, "");
					} else {
						LogD("initSDK failed!");		
						UserWrapper.onActionResult(mUser, 1, "");		
					}
				} catch(Exception e) {
					// An exception from initSDK is only logged, so neither 0 nor 1 is reported in
					// that case.
					LogE("Developer info is wrong!", e);
				}
			}
		});
	}

	private void LogE(String msg, Exception e){
		Log.e(LOG_TAG, msg, e);
		e.printStackTrace();
	}

	/**
	 * Static, so it can be called without an instance; its output depends on the shared mDebug
	 * flag.
	 */
	private static void LogD(String msg)
	{
		if(mDebug) {
			Log.d(LOG_TAG, msg);			
		}
	}
	
}
