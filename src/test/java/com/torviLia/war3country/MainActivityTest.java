/*
 * Checks that the launcher intent resolves to MainActivity and that starting it brings up
 * GameApplication, logs the QuickSDK init with the product key and code, and makes it Unity's
 * current activity.
 */
package com.torviLia.war3country;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	@Test
	public void launcherStartsGameWithProductKeyAndCode()
	{
		// The launch intent comes from the manifest's launcher entry for the package.
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.torviLia.superdog");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();

		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(activity.getApplication() instanceof GameApplication);
		assertEquals("init productKey=YOUR_PRODUCT_KEY productCode=YOUR_PRODUCT_CODE", ShadowLog.getLogsForTag("QuickSDK").get(0).msg);
		assertSame(activity, UnityPlayer.currentActivity);
	}
}
