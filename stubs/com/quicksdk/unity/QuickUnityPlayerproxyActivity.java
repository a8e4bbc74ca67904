/*
 * Logs the key and code, then makes itself UnityPlayer.currentActivity.
 */
package com.quicksdk.unity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

/**
 * Stand-in for QuickSDK's Unity proxy activity (a sign-in and payment SDK, not rebuilt here). It
 * reads the product key and code as the SDK's init takes them, and makes itself Unity's current
 * activity as Unity's player does.
 */
public abstract class QuickUnityPlayerproxyActivity extends Activity
{
	public abstract String getProductKey();

	public abstract String getProductCode();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.i("QuickSDK", "init productKey=" + getProductKey() + " productCode=" + getProductCode());
		UnityPlayer.currentActivity = this;
	}
}
