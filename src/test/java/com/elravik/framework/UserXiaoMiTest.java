/*
 * Checks the user plug-in: its init result, the code each sign-in outcome maps to, logout, the
 * user-centre intent and which functions it supports. A UserWrapper listener records codes in
 * order. create() and last() idle the main looper, so posted results are delivered before they are
 * read.
 */
package com.elravik.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.xiaomi.gamecenter.sdk.MiCommplatform;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UserXiaoMiTest {
	private Activity mActivity;
	private List<Integer> mResults = new ArrayList<Integer>();

	@Before
	public void setUp() {
		// Static Mi state survives between tests; clearing it makes each plug-in run initSDK
		// again.
		ReflectionHelpers.setStaticField(XiaoMiWrapper.class, "mInited", false);
		XiaoMiWrapper.setIsLogined(false);
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
		Wrapper.analysisDeveloperInfo(mActivity);
		UserWrapper.setListener(new UserWrapper.OnActionResultListener() {
			@Override
			public void onActionResult(InterfaceUser plugin, int ret, String msg) {
				mResults.add(ret);
			}
		});
	}

	@After
	public void tearDown() {
		// Restores the sign-in code, so later tests sign in successfully.
		MiCommplatform.setLoginCode(0);
	}

	private UserXiaoMi create() {
		UserXiaoMi user = new UserXiaoMi(mActivity);
		// Delivers the init result posted during construction.
		shadowOf(Looper.getMainLooper()).idle();
		return user;
	}

	/**
	 * Runs the call, drains the main looper and returns the newest code. It throws if no result
	 * has been recorded.
	 */
	private int last(Runnable call) {
		call.run();
		shadowOf(Looper.getMainLooper()).idle();
		return mResults.get(mResults.size() - 1);
	}

	@Test
	public void initReportsZeroOrOneWhenAppIdIsMissing() {
		// Without XiaoMiAppId, initSDK fails and the plug-in reports 1. Reloading the file
		// restores the key, and because the failed init left mInited false, the next plug-in inits
		// and reports 0.
		Wrapper.getDeveloperInfo().remove("XiaoMiAppId");
		create();
		assertEquals(Integer.valueOf(1), mResults.get(0));
		Wrapper.analysisDeveloperInfo(mActivity);
		create();
		assertEquals(Integer.valueOf(0), mResults.get(1));
	}

	@Test
	public void loginSignsInOrMapsFailures() {
		final UserXiaoMi user = create();
		Runnable login = new Runnable() {
			@Override
			public void run() {
				user.login();
			}
		};
		// Sign-in codes map to plug-in results: -12 to 6, -18006 to 5, and 0 to 2.
		MiCommplatform.setLoginCode(-12);
		assertEquals(6, last(login));
		MiCommplatform.setLoginCode(-18006);
		assertEquals(5, last(login));
		assertFalse(user.isLogined());
		MiCommplatform.setLoginCode(0);
		assertEquals(2, last(login));
		assertTrue(user.isLogined());
		assertEquals(String.valueOf(MiCommplatform.getInstance().getAccount().getUid()), user.getUserID());
		// Signing in again while signed in still reports 2.
		assertEquals(2, last(login));
	}

	@Test
	public void logoutClearsLogin() {
		final UserXiaoMi user = create();
		user.login();
		// Logout reports 7 and clears the login flag.
		assertEquals(7, last(new Runnable() {
			@Override
			public void run() {
				user.logout();
			}
		}));
		assertFalse(user.isLogined());
	}

	@Test
	public void enterPlatformStartsTheUserCentre() {
		create().enterPlatform();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("com.xiaomi.sdk.window.SHOW_ACTIVITY", shadowOf(mActivity).getNextStartedActivity().getAction());
	}

	@Test
	public void supportsLogoutAndEnterPlatformOnly() {
		UserXiaoMi user = create();
		assertTrue(user.isSupportFunction("logout"));
		assertTrue(user.isSupportFunction("enterPlatform"));
		assertFalse(user.isSupportFunction("pay"));
	}
}
