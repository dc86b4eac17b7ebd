/*
 * Runs Xiaomi online payments and reports outcomes through IAPWrapper.onPayResult, mostly via
 * payResult. Construction queues SDK initialisation and reports code 5 or 6. payForProduct checks
 * init state, network and the product table, and logs the user in first if needed. addPayment then
 * validates the fields, works out the amount and asks a server for an order id. On an ok reply the
 * id is stored in mOrderId, and miUniPayOnline opens the Xiaomi pay flow, whose finish code
 * becomes the final result.
 */
package com.elravik.framework;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.elravik.Util.SdkHttpListener;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfoOnline;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class IAPOnlineXiaoMi implements InterfaceIAP {
	private   Activity                mActivity = null;
	/**
	 * Holds this instance so that anonymous callbacks, where this means the callback object, can
	 * pass the plugin to IAPWrapper.
	 */
	private   IAPOnlineXiaoMi mIAPOnlineXiaoMi = null;
	private   boolean						mDebug = false;
	
	/**
	 * Set only when the order server replies with status ok. It stays null until then and keeps
	 * the last id across later failed attempts.
	 */
	private   String				  mOrderId;
	private static final String	   LOG_TAG = "IAPOnlineXiaoMi";
	private static final String   ORDER_TYPE = "78";
	
	public IAPOnlineXiaoMi(Context context) {
		mActivity = (Activity) context;
		mIAPOnlineXiaoMi = this;
		configDeveloperInfo(Wrapper.getDeveloperInfo());
	}
	
	@Override
	public void payForProduct(final Hashtable<String, String> info) {
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if(!XiaoMiWrapper.isInited()) {
					// Result codes used in this class: 0 success, 1 failure, 2 cancel, 4 missing
					// fields, 5 init success, 6 init failure.
					payResult(6, "inited fialed!");
					return;
				}				
				if(!XiaoMiWrapper.networkReachable(mActivity)) {
					payResult(1, "Network not available!");
					return;
				}				
				if(null == info) {
					LogD("ProductInfo error!");
					payResult(1, "ProductInfo error!");
					return;
				}
				// 如果没有登录，直接去登录, 确保addPayment的时候已经登录
				if(!XiaoMiWrapper.isLogined()) {
					// The login callback continues into addPayment on success, so one
					// payForProduct call still leads to a single payment attempt.
					userLogin(info);
				} else {
					addPayment(info);
				}
			}
		});
	}

	@Override
	public void setDebugMode(boolean debug) {
		mDebug = debug;
	}

	@Override
	public String getSDKVersion() {
		return XiaoMiWrapper.getSDKVersion();
	}

	@Override
	public String getPluginVersion() {
		return XiaoMiWrapper.getPluginVersion();
	}

	@Override
	public String getPluginId() {
		return XiaoMiWrapper.getPluginId();
	}

	@Override
	public String getOrderId() {
		// 返回最后一个订单号
		return mOrderId;
	}

	private void configDeveloperInfo(Hashtable<String, String> cpInfo) {
		LogD("initDeveloperInfo invoked " + cpInfo.toString());	
		
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if(XiaoMiWrapper.initSDK(mActivity, cpInfo)) {
					LogD("initSDK successed!");
					payResult(5, "");
				} else {
					payResult(6, "");
				}
			}
		});
	}	
	
	private void LogE(String msg, Exception e){
		Log.e(LOG_TAG, msg, e);
		e.printStackTrace();
	}
	
	private void LogD(String msg){
		if(mDebug) {
			Log.d(LOG_TAG, msg);			
		}
	}
	
	private void payResult(int ret, String msg) {
		IAPWrapper.onPayResult(mIAPOnlineXiaoMi, ret, msg);
		LogD("XiaoMi result : " + ret + " msg : " + msg);
	}
	
	private void userLogin(final Hashtable<String, String> info) {
		XiaoMiWrapper.userLogin(mActivity, new ILoginCallback() {
			@Override
			public void onSuccessed(int ret, String msg) {
				addPayment(info);
			}
			@Override
			public void onFailed(int ret, String msg) {
				// Reports straight to IAPWrapper rather than through payResult, so no debug line
				// is written for a failed login.
				IAPWrapper.onPayResult(mIAPOnlineXiaoMi, 1, msg);
			}
		});
	}
	
	private void addPayment(final Hashtable<String, String>payInfo) {
		try { 
			// All nine fields below must be present; any null ends with code 4 and no server
			// request. EXT is optional.
			final String aProductId = payInfo.get("Product_Id");
			String aPrice = payInfo.get("Product_Price");
			final String aName = payInfo.get("Product_Name");
			String aCount = payInfo.get("Product_Count");
			final String aRoleId = payInfo.get("Role_Id");
			final String aRoleName = payInfo.get("Role_Name");
			final String aServerId = payInfo.get("Server_Id");
			final String aGrade = payInfo.get("Role_Grade");
			final String aCoinBalance = payInfo.get("Role_Balance");					
			// 检查参数
			if(null != aProductId && null != aPrice && null != aName && null != aCount 
				 && null != aRoleId && null != aRoleName && null != aServerId && null != aGrade 
			 		&& null != aCoinBalance) {
				String extInfo = payInfo.get("EXT");
				
				// 金额不足1时按1计算
				float tmpPrice = Float.parseFloat(aPrice);
				// Prices below 1 are raised to 1 before multiplying, and the product is truncated
				// to an int. Price 0.5 with count 3 gives 1.0 × 3 = 3; price 6.99 with count 2
				// gives 13.98, stored as 13. A non-numeric price or count throws and is reported
				// as code 1 by the outer catch.
				if(tmpPrice < 1.0f)
					tmpPrice = 1.0f;
				int aQuantity =  Integer.valueOf(aCount);
				int aMoney = (int) (tmpPrice * aQuantity);
				Hashtable<String, String> orderInfo = new Hashtable<String, String>();
				orderInfo.put("uapi_key", XiaoMiWrapper.getUapiKey());
				orderInfo.put("uapi_secret", XiaoMiWrapper.getUapiSecret());
				orderInfo.put("order_type", ORDER_TYPE);
				orderInfo.put("money", String.valueOf(aMoney));
				// coin_num carries the product count, not the money amount.
				orderInfo.put("coin_num", String.valueOf(aQuantity));
				orderInfo.put("user_id", XiaoMiWrapper.getUserID());
				orderInfo.put("game_user_id", aRoleId);
				orderInfo.put("game_server_id", aServerId);
				orderInfo.put("product_id", aProductId);
				orderInfo.put("product_name", aName);
				// private_data is sent only for a non-empty EXT; otherwise the key is absent from
				// the request.
				if(extInfo != null && extInfo.length() > 0) {
					orderInfo.put("private_data", extInfo);
				}
			    IAPWrapper.getPayOrderId(mActivity, orderInfo, new SdkHttpListener() {
					@Override
					public void onResponse(String json) {
						LogD("onResponse:" + json);
						try {
							JSONObject data = new JSONObject(json);
							// A reply without status, data or order_id throws JSONException and is
							// reported as code 1.
							if(data.getString("status").equals("ok")) {
								JSONObject orderData = data.getJSONObject("data");
								mOrderId = orderData.getString("order_id");					
								PluginWrapper.runOnMainThread(new Runnable() {
									@Override
									public void run() {
										miUniPayOnline(mOrderId, aMoney, aRoleId, aRoleName, aServerId, aGrade, aCoinBalance);										
									}
								});
							} else {
								payResult(1, "getPayOrderId faild");							
							}
						} catch (JSONException e) {
							e.printStackTrace();
							payResult(1, "getPayOrderId faild" + e.toString());
						}
					}
					@Override
					public void onError() {
						payResult(1, "getPayOrderId->onError");
					}
			    });
			} else {
				payResult(4, "something is null");						
			}
		} catch(Exception e) {
			LogE("Error during payment", e);					
			payResult(1, "getPayOrderId faild " + e.toString());						
		}	
	}
	
	private void miUniPayOnline(String payOrderId, int money, String roleId, String roleName, String serverId, String grade, String coinBalance) {
		MiBuyInfoOnline miBuy = new MiBuyInfoOnline();
		miBuy.setCpOrderId(payOrderId);
		// The server id is passed both as CP user info and, in the bundle, as serverName.
		miBuy.setCpUserInfo(serverId);
		miBuy.setMiBi(money);
		// 角色信息
		Bundle mBundle = new Bundle();
		mBundle.putString("balance", coinBalance);
		mBundle.putString("lv", grade);
		mBundle.putString("roleName", roleName);
		mBundle.putString("roleId", roleId);
		mBundle.putString("serverName", serverId);
		// A non-zero return is reported at once as code 1, in addition to whatever
		// finishPayProcess later sends.
		int aError = MiCommplatform.getInstance().miUniPayOnline(mActivity, miBuy, mBundle, new OnPayProcessListener() {
			@Override
			public void finishPayProcess(int code) {
				LogD("finishPayProcess code : " + code);
				switch(code) {
				// -18006 sends no result, so the caller hears nothing for that code. -18004 maps
				// to cancel, 0 to success, and every other code to failure.
				case -18006:
					// 不回调结果
					break;
				case -18004:
					payResult(2, "miUniPayOnline cancel");
					break;
				case -18003:
					payResult(1, "miUniPayOnline failed");
					break;
				case 0:
					payResult(0, "miUniPayOnline success");
					break;
				default:
					payResult(1, "miUniPayOnline failed");
					break;
				}
			}
		});
		if(aError != 0)
			payResult(1, "miUniPayOnline failed!code="+aError);
	}

}
