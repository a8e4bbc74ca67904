/*
 * UnitySendMessage only logs here, unlike Unity, which calls the named object's method.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the Unity engine's player, which this project does not hold: only the members the
 * plug-in calls. Unity's player sets currentActivity; messages to game objects are only logged.
 */
public class UnityPlayer
{
	public static Activity currentActivity = null;

	public static void UnitySendMessage(String strGameObject, String strMethod, String strMessage)
	{
		Log.i("Unity", "UnitySendMessage " + strGameObject + "." + strMethod + "(" + strMessage + ")");
	}
}
