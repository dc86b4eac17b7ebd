/*
 * Links payment plug-ins to the game through one static pay-result listener, and POSTs a form to
 * the order server named in the developer info. Setting a new listener replaces the old one.
 * Results that arrive while no listener is set are dropped. getPayOrderId reads PayOrderUrl from
 * Wrapper's table, so Wrapper.analysisDeveloperInfo must run first. It answers on its own worker
 * thread rather than the caller's.
 */
package com.elravik.framework;

import android.content.Context;
import android.util.Log;

import com.elravik.Util.SdkHttpListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Map;

public class IAPWrapper {
	private static final String LOG_TAG = "IAPWrapper";

	public interface OnPayResultListener {
		public void onPayResult(InterfaceIAP plugin, int ret, String msg);
	}

	/**
	 * The listener is shared by all plug-ins and threads; null means results are discarded.
	 */
	private static OnPayResultListener mListener = null;

	public static void setListener(OnPayResultListener listener) {
		mListener = listener;
	}

	public static void onPayResult(InterfaceIAP plugin, int ret, String msg) {
		if(null != mListener) {
			mListener.onPayResult(plugin, ret, msg);
		}
	}

	/**
	 * POSTs the table form-encoded to PayOrderUrl on a background thread; HTTP 200 hands the body
	 * to onResponse, anything else calls onError.
	 */
	public static void getPayOrderId(Context context, Hashtable<String, String> params, final SdkHttpListener listener) {
		// The request runs off the calling thread, so onResponse and onError both arrive on this
		// worker thread, not the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					StringBuilder form = new StringBuilder();
					// Hashtable iteration order is unspecified, so field order in the body varies.
					// Hashtable holds no null keys or values, so encode never gets one.
					for(Map.Entry<String, String> entry : params.entrySet()) {
						if(form.length() > 0) {
							form.append('&');
						}
						form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
					}
					// If PayOrderUrl is absent, the URL constructor throws, and the catch turns
					// that into onError.
					HttpURLConnection conn = (HttpURLConnection) new URL(Wrapper.getDeveloperInfo().get("PayOrderUrl")).openConnection();
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					OutputStream out = conn.getOutputStream();
					out.write(form.toString().getBytes("UTF-8"));
					out.close();
					// Any status other than 200 counts as failure, and the body is then not read.
					if(conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						listener.onError();
						return;
					}
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					byte[] buffer = new byte[1024];
					// read gives -1 at end of stream, which ends the loop.
					for(int n; (n = in.read(buffer)) > 0; ) {
						body.write(buffer, 0, n);
					}
					in.close();
					listener.onResponse(body.toString("UTF-8"));
				} catch(Exception e) {
					Log.e(LOG_TAG, "getPayOrderId failed", e);
					listener.onError();
				}
			}
		}).start();
	}
}
