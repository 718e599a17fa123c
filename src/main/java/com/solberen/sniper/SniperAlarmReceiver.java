/*
 * Handles an alarm broadcast scheduled by Util. It reads the notification text and icon URL from
 * the intent extras, raises a badge counter kept in the "Sniper" preferences, and passes
 * everything to SniperNotificationManager.showNotification. Any exception, including missing
 * extras, is caught and reported with a toast.
 */
package com.solberen.sniper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

public class SniperAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
				Bundle bundle = intent.getExtras();
				
				String message = bundle.getString("alarm_message");
				String title   = bundle.getString("alarm_title");
				String ticker  = bundle.getString("alarm_ticker");
				String iconUrl = bundle.getString("alarm_iconURL");

				SharedPreferences sharedPref = context.getSharedPreferences("Sniper",Context.MODE_PRIVATE);
				// The stored count defaults to 1, so the first alarm reads 1, increments it to 2,
				// stores 2 and shows 2. Each later alarm adds one more.
				int badgeNum = sharedPref.getInt("BadgeNumber", 1);
				
				SharedPreferences.Editor editor = sharedPref.edit();
				badgeNum++;
				editor.putInt("BadgeNumber",badgeNum);
				// commit writes synchronously, so the new count is on disk before the notification
				// is built.
				editor.commit();
				
				Log.v("NitroAlarmReceiver", "Received Message:"+message);
			    SniperNotificationManager.showNotification(context, title, message, ticker, iconUrl, badgeNum);
		} catch (Exception e) {
			Toast.makeText(context, "There was an error in scheduling a notification", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		} 
	}
}
