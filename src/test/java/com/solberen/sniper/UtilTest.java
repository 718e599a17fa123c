/*
 * Checks Util's static helpers: messages to the GCMReceiver object, toasts, the Flurry calls as
 * FlurryAgent logs them, and the write-permission request answered through a fragment.
 */
package com.solberen.sniper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class UtilTest extends PluginTestBase {

	@Test
	public void sendMessageReachesUnityReceiverWithNullAsEmpty() {
		Util.sendMessage("OnError", "boom");
		// A null message reaches Unity as an empty string.
		Util.sendMessage("OnError", null);

		assertEquals(Arrays.asList("GCMReceiver.OnError: boom", "GCMReceiver.OnError: "), logged("Unity"));
	}

	@Test
	public void showToastShowsOnUiThread() {
		Util.showToast("Saved");
		// The toast is posted to the UI thread, so it shows only after the looper runs.
		idle();

		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void flurryCallsReachFlurry() {
		Util.instance().initializeFlurry("KEY");
		Util.instance().logEvent("start");
		Util.instance().logEventWithParams("buy", "rifle");
		Util.instance().logEventTimedStart("level");
		Util.instance().logEventTimedEnd("level");
		Util.instance().stopFlurry();

		// initializeFlurry alone makes three calls: init, start session and enable logging.
		// logEventWithParams puts its value under the key "Events".
		assertEquals(Arrays.asList("init KEY", "onStartSession KEY", "setLogEnabled true", "logEvent start",
				"logEvent buy " + Collections.singletonMap("Events", "rifle"), "logEvent level timed=true",
				"endTimedEvent level", "onEndSession"), logged("Flurry"));
	}

	@Test
	public void permissionAlreadyGrantedAnswersAtOnce() {
		// When the permission is already held, the callback is sent at once, with no dialog.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Util.grantWritePermission();

		assertEquals(Arrays.asList("mainObj.permissionCallback: PERMISSION_GRANTED"), logged("Unity"));
	}

	@Test
	public void permissionRequestAnswersAndRemovesItsFragment() {
		Util.grantWritePermission();
		answerPermission(PackageManager.PERMISSION_GRANTED);
		assertEquals(Arrays.asList("mainObj.permissionCallback: PERMISSION_GRANTED"), logged("Unity"));
		// The fragment removes itself after answering, so the second request starts a fresh one.
		assertTrue(activity.getFragmentManager().getFragments().isEmpty());

		Util.grantWritePermission();
		answerPermission(PackageManager.PERMISSION_DENIED);
		// The second answer is the second message sent to Unity.
		assertEquals("mainObj.permissionCallback: PERMISSION_DENIED", logged("Unity").get(1));
	}
}
