package com.solberen.sniper;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: plays the host's part, the Unity game that loads the plug-in, the user, and the push
 * service, with Android played by Robolectric. Messages to Unity and Flurry calls show in the log
 * on the console. Run with: mvn -B test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

	@Test
	public void run() {
		ShadowLog.stream = System.out;
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = activity;

		// What the game calls.
		Util.instance().initializeFlurry("SAMPLE_FLURRY_KEY");
		Util.instance().logEvent("level_started");
		Util.grantWritePermission();
		shadowOf(Looper.getMainLooper()).idle();
		// The user allows the storage permission.
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE })
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] { PackageManager.PERMISSION_GRANTED }));

		Util.instance().startNotificationAlarm("Your energy is full", "Sniper", "Energy full", "", 30, 0, "", "");
		// Android: the alarm's time comes.
		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
		printStatusBar(activity);

		// The push service delivers a message.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
				.putExtra("alarm_title", "Sniper")
				.putExtra("alarm_message", "A new mission is waiting");
		SniperIntentService service = Robolectric.buildService(SniperIntentService.class, push).create().startCommand(0, 1).get();
		shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
		printStatusBar(activity);
	}

	private static void printStatusBar(Context context) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		for (StatusBarNotification posted : notificationManager.getActiveNotifications()) {
			Notification notification = posted.getNotification();
			System.out.println("Status bar: id " + posted.getId()
					+ ", title \"" + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
					+ "\", text \"" + notification.extras.getCharSequence(Notification.EXTRA_TEXT)
					+ "\", number " + notification.number);
		}
	}
}
