/*
 * Base for every test class. Before each test it builds a resumed activity, hands it to
 * UnityPlayer and turns notifications on. Its helpers read Robolectric's shadows of that
 * activity's services. The helpers that start work (fireNextAlarm, deliver, answerPermission)
 * drain the looper the work is queued on, so the asserts that follow see the result.
 */
package com.solberen.sniper;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays the host for each test: the Unity game's current activity, the user, the push service and
 * Android's alarm; what reaches Unity is read from the log.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PluginTestBase {
	protected Activity activity;

	@Before
	public void setUpHost() {
		// setup() takes the activity through its lifecycle to resumed, which showing fragments and
		// toasts needs.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = activity;
		// The flag is static and outlives a test, and one test turns it off, so each test sets it
		// back on.
		Util.notificationsEnabled = true;
	}

	/**
	 * Returns, in order, the messages logged under one tag. ShadowLog keeps every Log call, so
	 * what Unity and Flurry are sent can be read here.
	 */
	protected static List<String> logged(String tag) {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	protected ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/**
	 * Runs every task queued on the main looper, such as posted runnables and broadcast
	 * deliveries.
	 */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
	}

	protected void fireNextAlarm() {
		// Firing only sends the broadcast; idling lets SniperAlarmReceiver handle it.
		alarms().fireAlarm(alarms().peekNextScheduledAlarm());
		idle();
	}

	/** The push service: starts the service with its intent and waits until it is handled. */
	protected static void deliver(Intent intent) {
		SniperIntentService service = Robolectric.buildService(SniperIntentService.class, intent).create().startCommand(0, 1).get();
		// IntentService handles the intent on its own worker looper, not the main one, so that
		// looper is read from the private field and drained.
		shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
	}

	/** The user answers the permission dialog that the fragment opened. */
	protected void answerPermission(int result) {
		// The first idle lets the fragment start its permission request. The last idle delivers
		// the result to it.
		idle();
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The names and results go in the extras under which Android's permission dialog returns
		// them.
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE })
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] { result }));
		idle();
	}
}
