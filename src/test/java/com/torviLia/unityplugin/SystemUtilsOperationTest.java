/*
 * Covers SystemUtilsOperation's static entry points. init copies the current Unity activity, its
 * application and its assets into statics. The clipboard and log getters round-trip. Before init,
 * each call falls back to a default, and asset and resource lookups give empty or zero when
 * nothing matches.
 */
package com.torvilia.unityplugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;

import com.torviLia.superdog.R;
import com.torviLia.war3country.MainActivity;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SystemUtilsOperationTest
{
	@Test
	public void initTakesUnityActivityAndClipboardRoundTrips()
	{
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		SystemUtilsOperation.init();
		// init takes UnityPlayer.currentActivity, which MainActivity's onCreate set through the
		// proxy activity.
		assertSame(activity, SystemUtilsOperation._activityUnity);
		assertSame(activity.getApplication(), SystemUtilsOperation._contextUnity);
		assertSame(activity.getAssets(), SystemUtilsOperation._assetManager);

		SystemUtilsOperation.copyString2Clipboard("guild invite");
		assertEquals("guild invite", SystemUtilsOperation.getStringFromClipboard());

		SystemUtilsOperation._strLog = "game log";
		assertEquals("game log", SystemUtilsOperation.getLog());
	}

	@Test
	public void callsBeforeInitDoNothingAndReturnDefaults() throws Exception
	{
		// Statics outlive a test, so the state before init() is set back by hand.
		Field field = SystemUtilsOperation.class.getDeclaredField("_clipBoardMgr");
		field.setAccessible(true);
		field.set(null, null);
		SystemUtilsOperation._contextUnity = null;
		SystemUtilsOperation._assetManager = null;
		// A plain activity is built only to reach the system clipboard.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		SystemUtilsOperation.copyString2Clipboard("lost");
		assertEquals("", SystemUtilsOperation.getStringFromClipboard());
		// Nothing reached the system clipboard, so the copy before init was dropped.
		assertFalse(((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).hasPrimaryClip());
		// With no asset manager, the result is an empty array, not null.
		assertEquals(0, SystemUtilsOperation.GetAssetBundle("sample.txt").length);
	}

	@Test
	public void assetsAndResourceIds()
	{
		Robolectric.buildActivity(MainActivity.class).setup();
		SystemUtilsOperation.init();

		assertArrayEquals("sample asset".getBytes(), SystemUtilsOperation.GetAssetBundle("sample.txt"));
		assertEquals(0, SystemUtilsOperation.GetAssetBundle("no/such/asset").length);
		assertEquals(R.drawable.quicksdk_loading, SystemUtilsOperation.getResId("quicksdk_loading", "drawable"));
		// An unknown name gives 0, the value Android uses for no resource.
		assertEquals(0, SystemUtilsOperation.getResId("no_such_drawable", "drawable"));
	}
}
