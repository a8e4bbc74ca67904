/*
 * Application subclass that takes every behavior from QuickSdkApplication unchanged.
 */
package com.torviLia.war3country;

import com.quicksdk.QuickSdkApplication;

public class GameApplication extends QuickSdkApplication {
}
