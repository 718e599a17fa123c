/*
 * Drives SniperIntentService through deliver with the two push actions. It checks the callbacks
 * logged for Unity and the notification posted for a message.
 */
package com.solberen.sniper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Notification;
import android.content.Intent;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;

public class SniperIntentServiceTest extends PluginTestBase {

	/**
	 * A registration intent whose single extra picks the callback: registration_id, unregistered
	 * or error.
	 */
	private static Intent registration(String extra, String value) {
		return new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra(extra, value);
	}

	private static Intent message() {
		return new Intent("com.google.android.c2dm.intent.RECEIVE");
	}

	@Test
	public void callbacksReachUnity() {
		deliver(registration("registration_id", "reg-1"));
		// Each of these three takes a different branch of the registration dispatch, and the last
		// intent takes the deleted-messages branch.
		deliver(registration("unregistered", "com.solberen.sniper"));
		deliver(registration("error", "SERVICE_NOT_AVAILABLE"));
		deliver(message().putExtra("message_type", "deleted_messages").putExtra("total_deleted", "3"));

		assertEquals(Arrays.asList("GCMReceiver.OnRegistered: reg-1",
				"GCMReceiver.OnUnregistered: com.solberen.sniper",
				"GCMReceiver.OnError: SERVICE_NOT_AVAILABLE",
				"GCMReceiver.OnDeleteMessages: 3"), logged("Unity"));
	}

	@Test
	public void messageGoesToUnityAsJsonAndIsPosted() throws Exception {
		deliver(message().putExtra("alarm_title", "Sniper").putExtra("alarm_message", "New mission").putExtra("gift", "7"));

		String sent = logged("Unity").get(0);
		// 23 is the length of "GCMReceiver.OnMessage: ". What follows it is the JSON of the
		// intent's extras.
		assertEquals("GCMReceiver.OnMessage: ", sent.substring(0, 23));
		JSONObject json = new JSONObject(sent.substring(23));
		assertEquals("Sniper", json.getString("alarm_title"));
		assertEquals("7", json.getString("gift"));
		Notification notification = notifications().getNotification(1);
		assertEquals("New mission", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("New mission", notification.tickerText.toString());
		assertEquals(1, notification.number);
	}

	@Test
	public void messageWithoutTitleOrWithNotificationsOffPostsNothing() {
		deliver(message().putExtra("alarm_message", "New mission"));
		// Without alarm_title the message still reaches Unity, but no notification is posted.
		assertEquals(Arrays.asList("GCMReceiver.OnMessage: {\"alarm_message\":\"New mission\"}"), logged("Unity"));
		assertNull(notifications().getNotification(1));

		// With notifications switched off, even a message that has a title posts nothing.
		Util.notificationsEnabled = false;
		deliver(message().putExtra("alarm_title", "Sniper"));
		assertNull(notifications().getNotification(1));
	}
}
