/*
 * Checks that the analytics plug-in forwards each call to TCAgent by reading what TCAgent wrote to
 * the Android log under its tag. log(millis) runs posted main-thread work and advances the clock
 * by that much. That is how timed events and sessions get lengths of exactly 2000 or 1000 ms.
 */
package com.elravik.framework;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.tendcloud.tenddata.TCAgent;

import java.time.Duration;
import java.util.Hashtable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTalkingDataTest {
	private Activity mActivity = Robolectric.buildActivity(Activity.class).setup().get();
	/**
	 * JUnit builds a new instance per test, so this plug-in's construction and init precede every
	 * test body.
	 */
	private AnalyticsTalkingData mAnalytics = new AnalyticsTalkingData(mActivity);

	@After
	public void tearDown() {
		// LOG_ON is static, and two tests switch it off, so it is turned back on after each.
		TCAgent.LOG_ON = true;
	}

	/** Runs the main looper for the given milliseconds and gives what TCAgent logged. */
	private String log(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		StringBuilder log = new StringBuilder();
		// Log entries build up within a test, so later calls also see earlier lines.
		for(ShadowLog.LogItem item : ShadowLog.getLogsForTag("TCAgent")) {
			log.append(item.msg).append('\n');
		}
		return log.toString();
	}

	@Test
	public void constructionInitsAndTalkingDataLogFalseTurnsTheLogOff() {
		// The key is set to false only after the second plug-in is built. LOG_ON still ends false
		// once the looper runs, so TalkingDataLog is read in posted work, not in the constructor.
		Wrapper.getDeveloperInfo().remove("TalkingDataLog");
		assertTrue(log(0).contains("init "));
		assertTrue(TCAgent.LOG_ON);
		new AnalyticsTalkingData(mActivity);
		Wrapper.getDeveloperInfo().put("TalkingDataLog", "false");
		log(0);
		assertFalse(TCAgent.LOG_ON);
	}

	@Test
	public void eventsAndErrorsReachTCAgent() {
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("level", "3");
		mAnalytics.logEvent("start");
		mAnalytics.logEvent("win", params);
		mAnalytics.logError("crash", "out of memory");
		String log = log(0);
		assertTrue(log.contains("event start label=null"));
		// A parameterised event is logged with an empty label and its map.
		assertTrue(log.contains("event win label= params={level=3}"));
		// logError becomes an event named by the error id, with the message as its label.
		assertTrue(log.contains("event crash label=out of memory"));
	}

	@Test
	public void timedEventIsAPageWithItsLength() {
		mAnalytics.logTimedEventBegin("boss");
		log(2000);
		mAnalytics.logTimedEventEnd("boss");
		// The lines must be adjacent: begin becomes a page start, and end a page end carrying the
		// 2000 ms advanced between them.
		assertTrue(log(0).contains("page start boss\npage end boss, length 2000 ms"));
	}

	@Test
	public void sessionAndSwitchesReachTCAgent() {
		mAnalytics.startSession();
		log(1000);
		mAnalytics.stopSession();
		mAnalytics.setCaptureUncaughtException(true);
		String log = log(0);
		assertTrue(log.contains("session start"));
		assertTrue(log.contains(", length 1000 ms"));
		assertTrue(log.contains("report uncaught exceptions true"));
		// setDebugMode(false) silences TCAgent, so the later event never reaches the log.
		mAnalytics.setDebugMode(false);
		mAnalytics.logEvent("quiet");
		assertFalse(log(0).contains("quiet"));
	}
}
