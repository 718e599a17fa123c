/*
 * Tests Util's alarm scheduling against Robolectric's shadow AlarmManager. Each test schedules
 * through Util.instance(), then either reads the pending intent's request code and saved extras,
 * or fires the alarm and reads the notification that SniperAlarmReceiver posts. The tests expect
 * the request code to be one more than the sixth argument: 2 gives 3, and 99 gives 100. The cancel
 * methods must remove only their own range of codes.
 */
package com.solberen.sniper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Intent;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

public class AlarmTest extends PluginTestBase {
	/**
	 * Gathers the request codes of every pending alarm into a sorted set, so the comparisons
	 * ignore order and duplicates.
	 */
	private Set<Integer> requestCodes() {
		Set<Integer> codes = new TreeSet<>();
		for (ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
			codes.add(shadowOf(alarm.operation).getRequestCode());
		}
		return codes;
	}

	@Test
	public void scheduledAlarmPostsNotification() {
		Util.instance().startNotificationAlarm("Energy is full", "Sniper", "Ready", "", 10, 0, "", "");
		fireNextAlarm();

		Notification notification = notifications().getNotification(1);
		assertEquals("Sniper", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Energy is full", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The first fired alarm posts under id 1 with number 2, and the next alarm raises the same
		// notification to 3.
		assertEquals(2, notification.number);
		assertNotEquals(0, notification.getSmallIcon().getResId());

		Util.instance().startNotificationAlarm("Energy is full", "Sniper", "Ready", "", 10, 0, "", "");
		fireNextAlarm();
		assertEquals(3, notifications().getNotification(1).number);
	}

	@Test
	public void alarmIsSetAheadWithItsExtrasAndReward() {
		long before = System.currentTimeMillis();
		Util.instance().startNotificationAlarm("Come back", "Sniper", "Ticker", "http://icon", 10, 2, "gold", "50");
		long after = System.currentTimeMillis();

		ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		// Util reads the clock itself, so the trigger time is bounded by clock reads taken on both
		// sides: 10 minutes is 600,000 ms added to each.
		assertTrue(alarm.triggerAtTime >= before + 10 * 60 * 1000 && alarm.triggerAtTime <= after + 10 * 60 * 1000);
		assertEquals(3, shadowOf(alarm.operation).getRequestCode());
		Intent intent = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(SniperAlarmReceiver.class.getName(), intent.getComponent().getClassName());
		assertEquals("Come back", intent.getStringExtra("alarm_message"));
		assertEquals("Sniper", intent.getStringExtra("alarm_title"));
		assertEquals("Ticker", intent.getStringExtra("alarm_ticker"));
		assertEquals("http://icon", intent.getStringExtra("alarm_iconURL"));
		assertEquals("gold", intent.getStringExtra("reward"));
		assertEquals("50", intent.getStringExtra("reward_val"));
	}

	@Test
	public void shortRewardIsLeftOutAndEnergyAlarmUsesRewardKey() {
		// With the one-letter reward "g", both reward extras are left off the intent.
		Util.instance().startNotificationAlarm("Come back", "Sniper", "Ticker", "", 10, 0, "g", "50");
		Intent intent = shadowOf(alarms().peekNextScheduledAlarm().operation).getSavedIntent();
		assertFalse(intent.hasExtra("reward"));
		assertFalse(intent.hasExtra("reward_val"));

		// Cancelling clears the first alarm, so the next peek can only find the energy alarm.
		Util.instance().cancelNotificationAlarms();
		// The energy alarm puts the reward under "reward_key", not "reward". Its param 99 gives
		// request code 100.
		Util.instance().startEnergyNotificationAlarm("Energy", "Sniper", "Ticker", "", 5, 99, "energy", "5");
		intent = shadowOf(alarms().peekNextScheduledAlarm().operation).getSavedIntent();
		assertEquals("energy", intent.getStringExtra("reward_key"));
		assertEquals("5", intent.getStringExtra("reward_val"));
		assertFalse(intent.hasExtra("reward"));
	}

	@Test
	public void cancellingRemovesOnlyItsOwnRequestCodes() {
		for (int param = 0; param <= 6; param++) {
			Util.instance().startNotificationAlarm("Come back", "Sniper", "Ticker", "", 10, param, "", "");
		}
		Util.instance().startEnergyNotificationAlarm("Energy", "Sniper", "Ticker", "", 5, 99, "", "");

		Util.instance().cancelNotificationAlarms();
		// Params 0 to 6 are expected to leave code 7 and the energy alarm's 100 after the first
		// cancel.
		assertEquals(new TreeSet<>(Arrays.asList(7, 100)), requestCodes());
		Util.instance().cancelEnergyNotificationAlarms();
		assertEquals(new TreeSet<>(Arrays.asList(7)), requestCodes());
	}

	@Test
	public void alarmWithoutExtrasShowsErrorToast() {
		// The intent carries no extras, so the receiver has nothing to schedule and only shows its
		// error toast.
		activity.sendBroadcast(new Intent(activity, SniperAlarmReceiver.class));
		idle();

		assertEquals("There was an error in scheduling a notification", ShadowToast.getTextOfLatestToast());
		assertNull(notifications().getNotification(1));
	}
}
