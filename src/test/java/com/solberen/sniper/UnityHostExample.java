/*
 * Runs the plug-in end to end in one pass: Flurry calls, a granted permission, an alarm that
 * fires, and a push message. It prints the status bar after each delivery.
 */
package com.solberen.sniper;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.service.notification.StatusBarNotification;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: plays the host's part, the Unity game that loads the plug-in (its activity is set up
 * by PluginTestBase), the user, and the push service, with Android played by Robolectric. Messages
 * to Unity and Flurry calls show in the log on the console. It asserts nothing.
 * Run with: mvn -B test -Dtest=UnityHostExample
 */
public class UnityHostExample extends PluginTestBase {

	@Test
	public void run() {
		// Sends everything logged to the console, so the messages to Unity and Flurry show as they
		// happen.
		ShadowLog.stream = System.out;

		// What the game calls.
		Util.instance().initializeFlurry("SAMPLE_FLURRY_KEY");
		Util.instance().logEvent("level_started");
		Util.grantWritePermission();
		// Answers the dialog that grantWritePermission opened. Without this the request stays
		// pending.
		answerPermission(PackageManager.PERMISSION_GRANTED);
		// 30 minutes ahead, with no icon and no reward. fireNextAlarm does not wait for that time
		// to pass.
		Util.instance().startNotificationAlarm("Your energy is full", "Sniper", "Energy full", "", 30, 0, "", "");

		// Android: the alarm's time comes.
		fireNextAlarm();
		// The alarm's notification should show here. After the push message, the second print
		// lists it too.
		printStatusBar();

		// The push service delivers a message.
		deliver(new Intent("com.google.android.c2dm.intent.RECEIVE")
				.putExtra("alarm_title", "Sniper")
				.putExtra("alarm_message", "A new mission is waiting"));
		printStatusBar();
	}

	/**
	 * Prints the id, title, text and number of each notification that is still showing.
	 */
	private void printStatusBar() {
		NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		for (StatusBarNotification posted : notificationManager.getActiveNotifications()) {
			Notification notification = posted.getNotification();
			System.out.println("Status bar: id " + posted.getId()
					+ ", title \"" + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
					+ "\", text \"" + notification.extras.getCharSequence(Notification.EXTRA_TEXT)
					+ "\", number " + notification.number);
		}
	}
}
