// Stand-in for the Unity engine, the host that loads this plug-in (not rebuilt here): the current
// Unity activity, and UnitySendMessage, which writes each message to Android's log so it can be seen.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
	public static Activity currentActivity;

	/**
	 * Only logs; Unity calls the named object's method.
	 */
	public static void UnitySendMessage(String gameObject, String methodName, String message) {
		Log.i("Unity", gameObject + "." + methodName + ": " + message);
	}
}
