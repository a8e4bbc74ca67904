package com.quicksdk;

import android.app.Application;

/**
 * Stand-in for QuickSDK's application base (a sign-in and payment SDK, not rebuilt here).
 */
public class QuickSdkApplication extends Application
{
}
