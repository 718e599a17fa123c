/*
 * Bridges calls from Unity scripts to Android services. The static sendMessage forwards events to
 * the Unity object "GCMReceiver". The singleton's instance methods schedule and cancel local
 * notification alarms that fire SniperAlarmReceiver, and they wrap Flurry analytics session and
 * event calls. The static permission methods ask for external-storage write access and report the
 * outcome to the Unity object "mainObj" as PERMISSION_GRANTED or PERMISSION_DENIED. Most calls
 * reach Android through UnityPlayer.currentActivity, so they need a Unity activity to be running.
 */
package com.solberen.sniper;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.unity3d.player.UnityPlayer;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class Util
{
	private static final String RECEIVER_NAME = "GCMReceiver";
	private static final int REQUEST_CODE_UNITY_ACTIVITY = 1;
	
	/**
	 * SniperIntentService checks this before showing a status-bar notification for a push. Setting
	 * it to false suppresses only that notification, not the message sent to Unity.
	 */
	public static boolean notificationsEnabled = true;
	
	public static void sendMessage(String methodName, String message )
	{
		try
		{
			System.out.println( "1:"+RECEIVER_NAME + "<<" + methodName + "<<" + message );
			// A null or empty message is sent as an empty string, so Unity never receives null.
			if( TextUtils.isEmpty( message ) )
				UnityPlayer.UnitySendMessage( RECEIVER_NAME, methodName, "" );
			else
				UnityPlayer.UnitySendMessage( RECEIVER_NAME, methodName, message );
		}
		catch( java.lang.UnsatisfiedLinkError e )
		{
			// UnsatisfiedLinkError arises when the native Unity library is not loaded. It is
			// caught here, so callers such as the GCM callbacks carry on without throwing.
			e.printStackTrace();
		}
	}
	
	public static void showToast(final String message) {
		// A Toast must be shown on the UI thread, so it is posted through runOnUiThread on the
		// current Unity activity.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(UnityPlayer.currentActivity, message, Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * Created on the first call to instance(). The private constructor leaves instance() as the
	 * only way to obtain a Util.
	 */
	public static Util m_instance = null;
	
	/*
	 * SINGLETON METHODS
	 */
	public static Util instance() 
	{
		if (m_instance == null) 
		{
			m_instance = new Util();
		}
		return m_instance;
	}
	
	private Util()
	{
		
	}
	
	/**
	 * Schedules a one-shot alarm mins minutes from now that broadcasts to SniperAlarmReceiver,
	 * carrying the notification fields as extras. The PendingIntent request code is param+1, so
	 * each param value has its own slot. Scheduling again with the same param replaces the earlier
	 * alarm's extras and time. For example, mins 30 and param 2 give request code 3, which fires
	 * thirty minutes later.
	 */
	public void startNotificationAlarm(String message,String title,String ticker,String iconURL,int mins, int param,String reward,String rewardVal)
	{
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.MINUTE, mins);
		
		Intent intent = new Intent(UnityPlayer.currentActivity.getApplicationContext(),SniperAlarmReceiver.class);
        intent.putExtra("alarm_message",message);
        intent.putExtra("alarm_title",title);
        intent.putExtra("alarm_ticker",ticker);
        intent.putExtra("alarm_iconURL",iconURL);
        // Reward extras are added only when the reward string has at least two characters. An
        // empty or one-character reward leaves out both extras.
        if (reward.length() > 1) {
            intent.putExtra("reward",reward);
            intent.putExtra("reward_val", rewardVal);
        }
        PendingIntent sender = PendingIntent.getBroadcast(UnityPlayer.currentActivity.getApplicationContext(),param+1, intent, PendingIntent.FLAG_UPDATE_CURRENT);                 
        AlarmManager am =(AlarmManager) UnityPlayer.currentActivity.getApplicationContext().getSystemService(UnityPlayer.currentActivity.getApplicationContext().ALARM_SERVICE);
        // RTC_WAKEUP measures the trigger time in wall-clock milliseconds and wakes the device
        // when the alarm is due.
        am.set(AlarmManager.RTC_WAKEUP,cal.getTimeInMillis(), sender);	
	}
	
	
	/**
	 * Schedules in the same way as startNotificationAlarm, except that the reward goes under the
	 * "reward_key" extra instead of "reward".
	 */
	public void startEnergyNotificationAlarm(String message,String title,String ticker,String iconURL,int mins, int param,String reward,String rewardVal)
	{
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.MINUTE, mins);
		
		Intent intent = new Intent(UnityPlayer.currentActivity.getApplicationContext(),SniperAlarmReceiver.class);
        intent.putExtra("alarm_message",message);
        intent.putExtra("alarm_title",title);
        intent.putExtra("alarm_ticker",ticker);
        intent.putExtra("alarm_iconURL",iconURL);
        if (reward.length() > 1) {
            intent.putExtra("reward_key",reward);
            intent.putExtra("reward_val", rewardVal);
        }
        PendingIntent sender = PendingIntent.getBroadcast(UnityPlayer.currentActivity.getApplicationContext(),param+1, intent, PendingIntent.FLAG_UPDATE_CURRENT);                 
        AlarmManager am =(AlarmManager) UnityPlayer.currentActivity.getApplicationContext().getSystemService(UnityPlayer.currentActivity.getApplicationContext().ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP,cal.getTimeInMillis(), sender);	
	}


	/**
	 * Cancels request codes 1 to 6, which match params 0 to 5 of the start methods. Alarms
	 * scheduled with any other param are left alone. The intent here has no extras, but
	 * PendingIntent matching ignores extras, so it still finds the alarms created for the same
	 * receiver.
	 */
	public void cancelNotificationAlarms() {
        Intent intent = new Intent(UnityPlayer.currentActivity.getApplicationContext(),SniperAlarmReceiver.class);
        AlarmManager am = (AlarmManager) UnityPlayer.currentActivity.getApplicationContext().getSystemService(UnityPlayer.currentActivity.getApplicationContext().ALARM_SERVICE);
        PendingIntent sender = PendingIntent.getBroadcast(UnityPlayer.currentActivity.getApplicationContext(), 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        am.cancel(sender);
        sender = PendingIntent.getBroadcast(UnityPlayer.currentActivity.getApplicationContext(), 2, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        am.cancel(sender);
        sender = PendingIntent.getBroadcast(UnityPlayer.currentActivity.getApplicationContext(), 3, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        am.cancel(sender);
        sender = PendingIntent.getBroadcast(UnityPlayer.currentActivity.getApplicationContext(), 4, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        am.cancel(sender);
        sender = PendingIntent.getBroadcast(UnityPlayer.currentActivity.getApplicationContext(), 5, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        am.cancel(sender);
        sender = PendingIntent.getBroadcast(UnityPlayer.currentActivity.getApplicationContext(), 6, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        am.cancel(sender);
	}
	
	public void cancelEnergyNotificationAlarms() {
        Intent intent = new Intent(UnityPlayer.currentActivity.getApplicationContext(),SniperAlarmReceiver.class);
        AlarmManager am = (AlarmManager) UnityPlayer.currentActivity.getApplicationContext().getSystemService(UnityPlayer.currentActivity.getApplicationContext().ALARM_SERVICE);
        // Request code 100 matches an alarm started with param 99.
        PendingIntent sender = PendingIntent.getBroadcast(UnityPlayer.currentActivity.getApplicationContext(), 100, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        am.cancel(sender);
	}
	
	///////////////////////////
	// F L U R R Y A G E N T  PLUGIN
	///////////////////////////
	
	public void initializeFlurry(String applicationKey) {
		Log.v("FlurryPlugin", "Starting Flurry"); 
		// init configures the agent with the key, then onStartSession opens a session.
		// stopFlurry's onEndSession closes that session.
		FlurryAgent.init(UnityPlayer.currentActivity.getBaseContext(), applicationKey); 
		FlurryAgent.onStartSession(UnityPlayer.currentActivity.getBaseContext(), applicationKey);
		FlurryAgent.setLogEnabled(true);
	}
	
	public void stopFlurry() {
		Log.v("FlurryPlugin", "Stopping Flurry");
		FlurryAgent.onEndSession(UnityPlayer.currentActivity.getBaseContext());
	}
	
	public void logEvent(String event_description) {
		Log.v("FlurryPlugin", "Logging Event "+event_description);
		FlurryAgent.logEvent(event_description);
	}
	
	public void logEventWithParams(String event_description, String param) {
		Log.v("FlurryPlugin", "Logging Event "+event_description);
		Map<String, String> parameters = new HashMap<String, String>();
		// Every parameter goes under the single key "Events", so each call records exactly one
		// parameter value.
		parameters.put("Events", param);
		FlurryAgent.logEvent(event_description,parameters);
	}
	
	public void logEventTimedStart(String event_description)
	{
		Log.v("FlurryPlugin", "Logging Event "+event_description);
		// Passing true starts a timed event. logEventTimedEnd ends it by matching the same
		// description string, so both calls must use identical text.
		FlurryAgent.logEvent(event_description, true);
	}
	
	public void logEventTimedEnd(String event_description)
	{
		Log.v("FlurryPlugin", "Logging Event "+event_description);
		FlurryAgent.endTimedEvent(event_description);
	}
	
	
	// REQUEST WRITE_EXTERNAL_STORAGE permissions to android mobile devices
	public static void grantWritePermission() {
		Log.i("SniperUtil", "grantWritePermission " + Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Runtime permissions exist only from API 23 (M). Below that level the permission is
		// granted at install time, so success is reported to Unity at once.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

			Log.i("SniperUtil", "Build.VERSION.SDK_INT < 23 (" + Build.VERSION.SDK_INT + ")");
			UnityPlayer.UnitySendMessage("mainObj", "permissionCallback",  "PERMISSION_GRANTED");
		}
		else {
			grantingWritePermission();
		}

	}
	@TargetApi(Build.VERSION_CODES.M)
	public static void grantingWritePermission() {
		try {
			final Activity act = UnityPlayer.currentActivity;
			// If the permission is already held, Unity is told immediately and no fragment is
			// added.
			if (act.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
				Log.i("SniperUtil", "already granted");
				UnityPlayer.UnitySendMessage("mainObj", "permissionCallback",  "PERMISSION_GRANTED");
			}
			else {
				final FragmentManager fragmentManager = act.getFragmentManager();
				// A headless fragment is added so that requestPermissions and its result callback
				// go through the fragment rather than the Unity activity. The request is made in
				// onStart, once the fragment is attached.
				final Fragment request = new Fragment() {

					@Override
					public void onStart() {
						super.onStart();
						Log.i("SniperUtil", "fragment start");
						final String[] permissionsToRequest = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
						Log.i("SniperUtil", "fragment start " + permissionsToRequest[0]);
						requestPermissions(permissionsToRequest, 0);
					}

					@SuppressLint("Override")
					public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
						Log.i("SniperUtil", "onRequestPermissionsResult");
						if (requestCode == 0) {
							if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
								Log.i("SniperUtil", "PERMISSION_GRANTED");
								UnityPlayer.UnitySendMessage("mainObj", "permissionCallback",  "PERMISSION_GRANTED");
							}
							else {
								Log.i("SniperUtil", "PERMISSION_DENIED");
								UnityPlayer.UnitySendMessage("mainObj", "permissionCallback",  "PERMISSION_DENIED");
							}

							// The fragment removes itself after reporting, so a later call adds a
							// fresh fragment and asks again.
							final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				            fragmentTransaction.remove(this);
				            fragmentTransaction.commit();
						}

					}
				};

				final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				// Container id 0 adds the fragment without a view. That is enough, because the
				// fragment only handles the permission request.
				fragmentTransaction.add(0, request);
				fragmentTransaction.commit();
			}
			
			
		}
		catch(Exception e){
			// Any exception while requesting is reported to Unity as a denial, so the script still
			// receives a callback.
			Log.w("[SniperUtil]", String.format("Unable to request permission: %s", e.getMessage()));
			UnityPlayer.UnitySendMessage("mainObj", "permissionCallback",  "PERMISSION_DENIED");
		}
	}
}
