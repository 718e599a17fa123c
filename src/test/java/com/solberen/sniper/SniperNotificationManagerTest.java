/*
 * Calls SniperNotificationManager.showNotification directly. A short icon URL gives a text
 * notification under id 1. A file: URL makes it download the icon in the background, and the
 * picture notification goes under id 1000. The tests wait for those downloads by counting the
 * "onPostExecute" lines the manager logs.
 */
package com.solberen.sniper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;

import java.io.File;

import org.junit.Test;

public class SniperNotificationManagerTest extends PluginTestBase {

	/** Idles the main looper until this many icon downloads have been handed back, within a bound. */
	private static void awaitDownloads(int count) throws InterruptedException {
		// Polls up to 200 times at 25 ms, about 5 seconds. If the count is still short, it returns
		// quietly and the asserts that follow fail.
		for (int i = 0; i < 200 && logged("SniperNotification").stream().filter(m -> m.startsWith("onPostExecute")).count() < count; i++) {
			Thread.sleep(25);
			idle();
		}
	}

	/**
	 * A file: URL lets the download read a local file, with no network.
	 */
	private static String fileUrl(String path) {
		return new File(path).toURI().toString();
	}

	@Test
	public void shortIconUrlPostsTextNotification() {
		// "none" is too short to be an icon URL, so the text notification is posted at once, and
		// the number passes straight through.
		SniperNotificationManager.showNotification(activity, "Sniper", "Mission ready", "Ticker", "none", 4);

		Notification notification = notifications().getNotification(1);
		assertEquals("Mission ready", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
		assertEquals(4, notification.number);
		assertEquals(activity.getResources().getIdentifier("app_icon", "drawable", activity.getPackageName()),
				notification.getSmallIcon().getResId());
		// Tapping the notification is expected to open this activity class.
		assertEquals("com.prime31.UnityPlayerNativeActivity",
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void downloadedIconPostsPictureNotificationAndClearAllRemovesBoth() throws Exception {
		SniperNotificationManager.showNotification(activity, "Sniper", "Mission ready", "Ticker", "none", 2);
		SniperNotificationManager.showNotification(activity, "Sniper", "New rifle", "Ticker",
				fileUrl("src/main/res/drawable/app_icon.png"), 2);
		// The text notification stays at id 1 and the picture one goes to 1000, so two are posted.
		awaitDownloads(1);

		Notification notification = notifications().getNotification(1000);
		assertEquals("New rifle", notification.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());
		assertNotNull(notification.extras.getParcelable(Notification.EXTRA_PICTURE));
		assertEquals(2, notifications().size());

		SniperNotificationManager.clearAllNotifications();
		assertEquals(0, notifications().size());
	}

	@Test
	public void secondPictureRequestBeforeFirstDownloadKeepsItsOwnText() throws Exception {
		String icon = fileUrl("src/main/res/drawable/app_icon.png");
		SniperNotificationManager.showNotification(activity, "Sniper", "New rifle", "Ticker", icon, 2);
		// Both requests are made before either download returns, and the later request's text and
		// number are the ones posted.
		SniperNotificationManager.showNotification(activity, "Sniper", "New scope", "Ticker", icon, 3);
		awaitDownloads(2);

		Notification notification = notifications().getNotification(1000);
		assertEquals("New scope", notification.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());
		assertEquals(3, notification.number);
	}

	@Test
	public void failedDownloadPostsNothing() throws Exception {
		// The file does not exist, so the download fails and not even a text notification is
		// posted.
		SniperNotificationManager.showNotification(activity, "Sniper", "New rifle", "Ticker",
				fileUrl("src/main/res/drawable/missing.png"), 2);
		awaitDownloads(1);

		assertEquals(0, notifications().size());
	}
}
