/*
 * Drives one whole session under Robolectric. It loads developer info, starts a loopback order
 * server on PayOrderUrl's port and registers printing listeners. It then exercises analytics,
 * sign-in, the user centre and three purchases before logging out. Work posted to the main looper
 * runs only when the test idles it, so each step that expects a callback is followed by idle().
 */
package com.elravik.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.elravik.framework.AnalyticsTalkingData;
import com.elravik.framework.IAPOnlineXiaoMi;
import com.elravik.framework.IAPWrapper;
import com.elravik.framework.InterfaceIAP;
import com.elravik.framework.InterfaceUser;
import com.elravik.framework.UserWrapper;
import com.elravik.framework.UserXiaoMi;
import com.elravik.framework.Wrapper;
import com.elravik.server.OrderServer;

import java.net.URL;
import java.time.Duration;
import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The example game: runs every feature of the three plug-ins and prints what comes back.
 * Run it with: mvn -q test -Dtest=ExampleGame
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {
	/**
	 * Counts pay results, so pay can tell when its own purchase has answered.
	 */
	private AtomicInteger mPayResults = new AtomicInteger();

	/**
	 * With withRoleName false, Role_Name is left out; IAPOnlineXiaoMiTest shows such a purchase
	 * fails with 4 before any server request.
	 */
	private void pay(IAPOnlineXiaoMi iap, String id, String price, String count, boolean withRoleName) throws Exception {
		Hashtable<String, String> info = new Hashtable<String, String>();
		info.put("Product_Id", id);
		info.put("Product_Name", id);
		info.put("Product_Price", price);
		info.put("Product_Count", count);
		info.put("Role_Id", "1");
		if(withRoleName) {
			info.put("Role_Name", "Hero");
		}
		info.put("Server_Id", "s1");
		info.put("Role_Grade", "7");
		info.put("Role_Balance", "120");
		System.out.println("payForProduct " + info);
		// The snapshot is taken before paying, so the loop below waits for this purchase's own
		// result.
		int before = mPayResults.get();
		iap.payForProduct(info);
		// Idles the main looper and sleeps, for at most 100 rounds of 50 ms (about five seconds),
		// until a new result arrives. The sleep gives the HTTP worker thread time to answer.
		for(int i = 0; i < 100 && mPayResults.get() == before; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// Printed whether or not a result came in time.
		System.out.println("getOrderId: " + iap.getOrderId());
	}

	@Test
	public void play() throws Exception {
		ShadowLog.stream = System.out;
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Wrapper.analysisDeveloperInfo(activity);
		// The server must listen on the port that PayOrderUrl names, so developer info is loaded
		// first.
		OrderServer server = new OrderServer(new URL(Wrapper.getDeveloperInfo().get("PayOrderUrl")).getPort());
		UserWrapper.setListener(new UserWrapper.OnActionResultListener() {
			@Override
			public void onActionResult(InterfaceUser plugin, int ret, String msg) {
				System.out.println("user action result " + ret + " " + msg);
			}
		});
		IAPWrapper.setListener(new IAPWrapper.OnPayResultListener() {
			@Override
			public void onPayResult(InterfaceIAP plugin, int ret, String msg) {
				System.out.println("pay result " + ret + " " + msg);
				mPayResults.incrementAndGet();
			}
		});
		AnalyticsTalkingData analytics = new AnalyticsTalkingData(activity);
		UserXiaoMi user = new UserXiaoMi(activity);
		IAPOnlineXiaoMi iap = new IAPOnlineXiaoMi(activity);
		// Runs what the plug-in constructors posted to the main thread, such as the user plug-in's
		// init result.
		shadowOf(Looper.getMainLooper()).idle();

		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("level", "2");
		analytics.startSession();
		analytics.logEvent("game_start");
		analytics.logEvent("level_up", params);
		analytics.logTimedEventBegin("level_2");
		// Advances the paused clock three seconds, so the timed event has a measurable length.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		analytics.logTimedEventEnd("level_2");
		analytics.logError("save_failed", "disk full");
		analytics.stopSession();

		user.login();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("getUserID: " + user.getUserID());
		System.out.println("isSupportFunction(logout): " + user.isSupportFunction("logout"));
		System.out.println("isSupportFunction(pay): " + user.isSupportFunction("pay"));
		user.enterPlatform();
		shadowOf(Looper.getMainLooper()).idle();
		// The user centre opens by starting an activity, so its intent action is read back from
		// the activity's shadow.
		System.out.println("enterPlatform started: " + shadowOf(activity).getNextStartedActivity().getAction());

		// Price 6.5 times count 2 is sent as money 13, as IAPOnlineXiaoMiTest checks.
		pay(iap, "gems_100", "6.5", "2", true);
		pay(iap, "sword", "30", "1", true);
		pay(iap, "shield", "12", "1", false);
		user.logout();
		shadowOf(Looper.getMainLooper()).idle();
		// Closes the listening socket so the port is free again.
		server.stop();
	}
}
