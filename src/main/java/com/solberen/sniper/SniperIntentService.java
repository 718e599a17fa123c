/*
 * Receives GCM callbacks and forwards each one to the Unity object through Util.sendMessage under
 * a fixed method name. For an incoming push, every extra is copied into a JSON object, which is
 * sent to Unity as a string. When Util.notificationsEnabled is true, the same JSON also supplies
 * the fields for a status-bar notification through SniperNotificationManager.
 */
package com.solberen.sniper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class SniperIntentService extends GCMBaseIntentService {
	private static final String TAG = "SniperNotification";

	/**
	 * These are the Unity-side method names passed to UnitySendMessage, so they must match the
	 * methods of the receiving script.
	 */
	private static final String ON_ERROR = "OnError";
	private static final String ON_MESSAGE = "OnMessage";
	private static final String ON_REGISTERED = "OnRegistered";
	private static final String ON_UNREGISTERED = "OnUnregistered";
	private static final String ON_DELETE_MESSAGES = "OnDeleteMessages";
	
	@Override
	protected String[] getSenderIds(Context context) {
		return new String[] { "YOUR_GCM_SENDER_ID" };
	}

	@Override
	protected void onError(Context context, String errorId) {
		Log.v(TAG, "OnError");
		Util.sendMessage(ON_ERROR, errorId);

	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.v(TAG, "OnMessage");
		Bundle extras = intent.getExtras();
		Set<String> keys = extras.keySet();
		JSONObject json = new JSONObject();

		try {
			for (String key : keys) {
				Log.v(TAG, key + ": " + extras.get(key));
				// If put throws, the loop stops and Unity gets no message. The notification step
				// below still runs with whatever keys were copied before the failure.
				json.put(key, extras.get(key));
			}

			Util.sendMessage(ON_MESSAGE, json.toString());

		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (Util.notificationsEnabled) {
			try {
				// alarm_title is the only required key: if it is missing, getString throws and the
				// outer catch skips the notification. The ticker falls back to the message text,
				// and the message and icon URL fall back to empty strings. An empty URL makes
				// showNotification build the text-only notification.
				String contentTitle = json.getString("alarm_title");
				String contentText;
				try {
					contentText = json.getString("alarm_message");
				} catch (JSONException e) {
					contentText = "";
				}
				String contentTicker;
				try {
					contentTicker = json.getString("alarm_ticker");
				} catch (JSONException e) {
					contentTicker = contentText;
				}
				String iconURL;
				try {
					iconURL = json.getString("alarm_iconURL");
				} catch (JSONException e) {
					iconURL = "";
				}
				// Pushes always pass badge number 1, whereas alarms pass the counter stored in
				// preferences.
				SniperNotificationManager.showNotification(this, contentTitle, contentText, contentTicker,iconURL,1);
			} catch (JSONException e) {
				Log.v(TAG, "No content_title specified, not showing anything in Android status bar");
			}
		}
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.v(TAG, "OnRegistered");
		Util.sendMessage(ON_REGISTERED, registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.v(TAG, "OnUnregistered");
		Util.sendMessage(ON_UNREGISTERED, registrationId);

	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		Log.v(TAG, "onDeleteMessages");
		Util.sendMessage(ON_DELETE_MESSAGES, Integer.toString(total));
	}

}
