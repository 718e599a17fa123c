/*
 * Builds and posts the app's status-bar notifications. showNotification chooses the path. If the
 * icon URL is longer than five characters, it creates a new instance, starts an AsyncTask that
 * downloads the image, and stores the text on that instance so the task's onPostExecute can post a
 * big-picture notification. Otherwise it posts a big-text notification at once. The two kinds use
 * different notification ids, so a new notification replaces only an earlier one of the same kind.
 * clearAllNotifications removes both kinds through the Unity activity.
 */
package com.solberen.sniper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.InputStream;
import java.net.URL;

public class SniperNotificationManager {
	
	private static final String TAG = "SniperNotification";
	private static final int REQUEST_CODE_UNITY_ACTIVITY = 1;
	private static final int ID_NOTIFICATION = 1;
	private static final int ID_NOTIFICATION_IMAGE = 1000;
	
	/**
	 * The latest icon request. Each request holds its own fields, which its download callback reads.
	 */
	static SniperNotificationManager instance;
	Context ctx;
	
	static Bitmap largeIcon;
	String ic_URL;
	static DownloadImageTask downImage;
	int badgeNumber;
	double wi,hi;
	
	String title,text,tick;

	public static void showNotification(Context context, String contentTitle, String contentText,String iconTxt, String iconURL, int badgeNum) {
		
		if (iconURL.length() > 5) {
			Log.v(TAG, "showNotificationwithIcon"+contentTitle+"<<"+contentText+"<<"+iconTxt+"<<"+iconURL);
			instance                = new SniperNotificationManager();
			// The task reads the fields assigned below only in onPostExecute, after the background
			// download has finished.
			instance.downloadLargeIcon(iconURL);
			instance.ctx            = context;
			instance.title          = contentTitle;
			instance.text           = contentText;
			instance.tick 	        = iconTxt;
			instance.ic_URL         = iconURL;
			instance.badgeNumber    = badgeNum;
			
		} else {
			Log.v(TAG, "showNotificationwithoutIcon");
			buildNotification(context,contentTitle,contentText,iconTxt,badgeNum);
		}
	}
	public void downloadLargeIcon(String url) {
		new DownloadImageTask(largeIcon).execute(url);
	}
	
	public static void buildNotificationWithLargeIcon(Context context, String contentTitle, String contentText,String contentTicker, Bitmap iconImg,int badgeNum) {
		Log.v(TAG, "showNotificationwithLargeIconafterDownload");
		// Tapping opens the Unity activity. The image notification has its own request code, so its
		// PendingIntent is not the text one's, and FLAG_ONE_SHOT lets each fire once.
		Intent notificationIntent = new Intent().setClassName("com.solberen.sniper","com.prime31.UnityPlayerNativeActivity");
		PendingIntent contentIntent = PendingIntent.getActivity(context, ID_NOTIFICATION_IMAGE, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);
		Resources res = context.getResources();
		
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context.getApplicationContext());
		
		Notification notification;
		// When expanded, BigPictureStyle shows the downloaded bitmap with the message as its
		// summary line. setNumber attaches the badge count.
		notification = notificationBuilder
						.setContentIntent(contentIntent)
						.setContentTitle(contentTitle)
						.setContentText(contentText)
						.setTicker(contentTicker)
						.setNumber(badgeNum)
						.setWhen(System.currentTimeMillis())
						.setAutoCancel(true)
						.setSmallIcon(res.getIdentifier("app_icon", "drawable", context.getPackageName()))
						.setStyle(new NotificationCompat.BigPictureStyle()
						.bigPicture(iconImg)
						.setSummaryText(contentText))
						.setDefaults(Notification.DEFAULT_LIGHTS|Notification.DEFAULT_SOUND|Notification.DEFAULT_VIBRATE)
						.build();

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posting under ID_NOTIFICATION_IMAGE replaces any earlier picture notification that is
		// still showing.
		notificationManager.notify(ID_NOTIFICATION_IMAGE,notification);
	}
	
	public static void buildNotification(Context context, String contentTitle, String contentText,String contentTicker,int badgeNum) {
		
		Intent notificationIntent = new Intent().setClassName("com.solberen.sniper","com.prime31.UnityPlayerNativeActivity");
		// Text notifications reuse request code 1 with FLAG_UPDATE_CURRENT, so each new one
		// updates the same PendingIntent rather than creating another.
		PendingIntent contentIntent = PendingIntent.getActivity(context, REQUEST_CODE_UNITY_ACTIVITY, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);

		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context.getApplicationContext());
				
		notificationBuilder.setContentIntent(contentIntent);
		notificationBuilder.setTicker(contentTicker);
		notificationBuilder.setNumber(badgeNum);
		notificationBuilder.setContentTitle(contentTitle);
		notificationBuilder.setContentText(contentText);
		notificationBuilder.setWhen(System.currentTimeMillis());
		notificationBuilder.setAutoCancel(true);
		Resources res = context.getResources();
		notificationBuilder.setSmallIcon(res.getIdentifier("app_icon", "drawable", context.getPackageName()));
		
		notificationBuilder.setDefaults(Notification.DEFAULT_LIGHTS|Notification.DEFAULT_SOUND|Notification.DEFAULT_VIBRATE);
		// BigTextStyle lets the full message show when the notification is expanded, beyond the
		// single line of content text.
		NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
		bigTextStyle.bigText(contentText);
		notificationBuilder.setStyle(bigTextStyle);
		
		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// With the fixed id 1, a new text notification replaces the previous one instead of
		// stacking beside it.
		nm.notify(ID_NOTIFICATION, notificationBuilder.build());
	}

	/**
	 * Because this is a non-static inner class, a task can reach ctx, title, text, tick and
	 * badgeNumber of its enclosing instance. A static nested class could not reach them.
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

		private Bitmap bmImage;

		public DownloadImageTask(Bitmap img) {
			this.bmImage = img;
			Log.v(TAG, "initate download image");
		}
		@Override
		protected void onPreExecute() {
			Log.v(TAG, "onPreExecute");
		}
		@Override
		protected Bitmap doInBackground(String... urls) {
			String url = urls[0];
			Bitmap icon = null;
			try (InputStream in = new URL(url).openStream()) {
				icon = BitmapFactory.decodeStream(in);
			} catch (Exception e) {
				Log.e(TAG, "image download error");
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}
			return icon;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// Runs on the UI thread and reads the fields of the request that started this task.
			Log.v(TAG,"onPostExecute Image downloaded"+(result != null ? result.getHeight() : 0));
			bmImage = result;
			// A null bitmap posts nothing, so a failed download shows no notification of either
			// kind.
			if (bmImage != null) {
				buildNotificationWithLargeIcon(ctx, title,text, tick,bmImage,badgeNumber);
				
				title = "";
				text  = "";
				tick  = "";
				ic_URL= "";
			}
		}
	}
	
	
	public static void clearAllNotifications() {
		Log.v(TAG, "clearAllNotifications");
		// Requires UnityPlayer.currentActivity to be set. cancelAll removes every notification
		// this app has posted, both text and picture.
		NotificationManager mNotificationManager = (NotificationManager) UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancelAll();
	}
}
