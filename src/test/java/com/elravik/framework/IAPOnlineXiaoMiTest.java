/*
 * Checks the online payment plug-in against a loopback order server. A paid purchase signs in
 * first, posts the order form and charges price times count. An unpaid answer and malformed
 * purchases fail with fixed codes. Each test clears the shared Mi state and reloads developer
 * info. The pay listener records codes in arrival order, so await(n) reads the n-th one.
 */
package com.elravik.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.elravik.server.OrderServer;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class IAPOnlineXiaoMiTest {
	private OrderServer mServer;
	private IAPOnlineXiaoMi mIAP;
	/**
	 * Codes in arrival order; await indexes into this list.
	 */
	private List<Integer> mResults = Collections.synchronizedList(new ArrayList<Integer>());

	@Before
	public void setUp() throws Exception {
		// XiaoMiWrapper state is static and outlives each test. It is cleared so the plug-in
		// really runs initSDK instead of returning at once.
		ReflectionHelpers.setStaticField(XiaoMiWrapper.class, "mInited", false);
		XiaoMiWrapper.setIsLogined(false);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Wrapper.analysisDeveloperInfo(activity);
		mServer = new OrderServer(new URL(Wrapper.getDeveloperInfo().get("PayOrderUrl")).getPort());
		IAPWrapper.setListener(new IAPWrapper.OnPayResultListener() {
			@Override
			public void onPayResult(InterfaceIAP plugin, int ret, String msg) {
				mResults.add(ret);
			}
		});
		mIAP = new IAPOnlineXiaoMi(activity);
		// Construction itself reports a result, 5 here, which takes the first slot, so purchase
		// results start at the second.
		assertEquals(5, await(1));
	}

	@After
	public void tearDown() {
		mServer.stop();
		// Restores the pay code the platform starts with, so one test's setPayCode(0) can't make
		// later purchases paid.
		MiCommplatform.setPayCode(-18003);
	}

	/** Runs the main looper until the n-th result has come, for at most five seconds. */
	private int await(int n) throws InterruptedException {
		// At most 100 rounds of 50 ms. If the n-th result never comes, get(n - 1) throws
		// IndexOutOfBoundsException and the test fails.
		for(int i = 0; i < 100 && mResults.size() < n; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		return mResults.get(n - 1);
	}

	private Hashtable<String, String> product(String id, String price, String count) {
		Hashtable<String, String> info = new Hashtable<String, String>();
		info.put("Product_Id", id);
		info.put("Product_Price", price);
		info.put("Product_Name", "Gems");
		info.put("Product_Count", count);
		info.put("Role_Id", "r1");
		info.put("Role_Name", "Hero");
		info.put("Server_Id", "s1");
		info.put("Role_Grade", "10");
		info.put("Role_Balance", "50");
		return info;
	}

	@Test
	public void paidPurchaseLogsInFirstAndChargesPriceTimesCount() throws Exception {
		MiCommplatform.setPayCode(0);
		mIAP.payForProduct(product("gems", "6.5", "2"));
		// Result 1 is construction and result 2 is this purchase; the 0 follows setPayCode(0).
		assertEquals(0, await(2));
		assertTrue(XiaoMiWrapper.isLogined());
		assertEquals(mServer.getLastOrderId(), mIAP.getOrderId());
		Hashtable<String, String> form = mServer.getLastForm();
		// 6.5 × 2 = 13, sent as a whole number.
		assertEquals("13", form.get("money"));
		assertEquals("2", form.get("coin_num"));
		assertEquals("gems", form.get("product_id"));
		assertEquals(XiaoMiWrapper.getUserID(), form.get("user_id"));
		assertEquals("example-uapi-key", form.get("uapi_key"));
		assertEquals("r1", form.get("game_user_id"));
		assertFalse(form.containsKey("private_data"));
	}

	@Test
	public void unpaidPurchaseFailsAndPriceUnderOneCountsAsOne() throws Exception {
		mIAP.payForProduct(product("gems", "0.4", "3"));
		assertEquals(1, await(2));
		// With no pay code set, the purchase answers unpaid and reports 1. A price of 0.4 counts
		// as 1 per unit, so money is 1 × 3 = 3.
		assertEquals("3", mServer.getLastForm().get("money"));
	}

	@Test
	public void badPurchasesFail() throws Exception {
		Hashtable<String, String> info = product("gems", "6.5", "2");
		info.remove("Role_Name");
		mIAP.payForProduct(info);
		// A missing Role_Name fails with 4 before anything reaches the server.
		assertEquals(4, await(2));
		assertEquals(0, mServer.getRequests());
		mIAP.payForProduct(product("gems", "6.5", "two"));
		// Both the non-numeric count and the empty product id fail with 1, yet the request count
		// below shows exactly one of them was posted.
		assertEquals(1, await(3));
		mIAP.payForProduct(product("", "6.5", "2"));
		assertEquals(1, await(4));
		assertEquals(1, mServer.getRequests());
	}
}
