/*
 * Checks the push path from SystemUtilsOperation into PushNotificationService. The plug-in's start
 * intent must resolve to the service. The service must parse the local entries and post only the
 * open ones that match the current time, and destroying it must cancel its timer. Other tests
 * cover bad or missing input, and the case where a service that is already running makes start
 * send nothing while stop still sends a package-scoped stop intent.
 */
package com.torvilia.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.torviLia.war3country.MainActivity;

import java.util.Collections;
import java.util.TimerTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationServiceTest
{
	// Entry 1 is closed, entry 2 is for another year, entry 3 matches any time.
	static final String JSON = "{\"local\":["
			+ "{\"id\":1,\"open\":false,\"yy\":-1,\"mm\":-1,\"dd\":-1,\"week\":-1,\"hour\":-1,\"minute\":-1,\"title\":\"t1\",\"text\":\"x1\"},"
			+ "{\"id\":2,\"open\":true,\"yy\":1999,\"mm\":-1,\"dd\":-1,\"week\":-1,\"hour\":-1,\"minute\":-1,\"title\":\"t2\",\"text\":\"x2\"},"
			+ "{\"id\":3,\"open\":true,\"yy\":-1,\"mm\":-1,\"dd\":-1,\"week\":-1,\"hour\":-1,\"minute\":-1,\"title\":\"Arena\",\"text\":\"Doors open\"}]}";

	Application _app = RuntimeEnvironment.getApplication();
	SystemUtilsOperation _plugin = new SystemUtilsOperation();

	@Before
	public void startGame()
	{
		Robolectric.buildActivity(MainActivity.class).setup();
		SystemUtilsOperation.init();
	}

	@Test
	public void scheduleReachesServiceThatPostsMatchingEntries() throws Exception
	{
		// The plug-in only sends an intent; Robolectric records it and starts nothing.
		_plugin.startPushNotificationService(JSON);
		Intent intent = shadowOf(_app).getNextStartedService();
		// Resolving through the package manager proves the manifest maps this intent to the
		// service.
		assertEquals(PushNotificationService.class.getName(), _app.getPackageManager().resolveService(intent, 0).serviceInfo.name);

		// startCommand passes flags 0 and start id 1, as Android would on the first start.
		ServiceController<PushNotificationService> controller = Robolectric.buildService(PushNotificationService.class, intent).create().startCommand(0, 1);
		ShadowNotificationManager notifications = shadowOf((NotificationManager) _app.getSystemService(Context.NOTIFICATION_SERVICE));
		// Posting happens on the service's timer thread, so the test polls up to 100 times at 50
		// ms, about 5 s, before it asserts.
		for (int i = 0; i < 100 && notifications.getNotification(3) == null; ++i)
		{
			Thread.sleep(50);
		}
		// The notification id is the entry's id.
		Notification nf = notifications.getNotification(3);
		assertEquals("Arena", nf.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Doors open", nf.extras.getString(Notification.EXTRA_TEXT));
		// Tapping the notification opens MainActivity, as its PendingIntent's saved intent shows.
		assertEquals(MainActivity.class.getName(), shadowOf(nf.contentIntent).getSavedIntent().getComponent().getClassName());
		// Exactly one notification was posted, so the closed entry 1 and the other-year entry 2
		// were skipped.
		assertEquals(1, notifications.size());

		PushNotificationService service = controller.destroy().get();
		// Timer.schedule throws IllegalStateException on a cancelled timer, so this proves destroy
		// cancelled _timer.
		assertThrows(IllegalStateException.class, () -> service._timer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
			}
		}, 0));
	}

	@Test
	public void badJsonOrNoIntentStartsNoTimer()
	{
		PushNotificationService service = Robolectric.buildService(PushNotificationService.class).create().get();
		// Truncated JSON and a null intent both leave _timer null, so neither input starts a
		// schedule.
		service.onStartCommand(new Intent().putExtra("jsText", "{\"local\":"), 0, 1);
		service.onStartCommand(null, 0, 2);
		assertNull(service._timer);
	}

	@Test
	public void runningServiceKeepsItsScheduleUntilStopped()
	{
		assertFalse(_plugin.isPushServiceRunning());
		ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
		info.service = new ComponentName(_app, PushNotificationService.class);
		// isPushServiceRunning reads ActivityManager's running-service list; putting the service
		// in that list makes it report true.
		shadowOf((ActivityManager) _app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
		assertTrue(_plugin.isPushServiceRunning());

		_plugin.startPushNotificationService(JSON);
		// While the service runs, start sends no intent, so the running schedule is kept.
		assertNull(shadowOf(_app).getNextStartedService());

		_plugin.stopPushNotificationService();
		Intent stopped = shadowOf(_app).getNextStoppedService();
		assertEquals(SystemUtilsOperation.PNS_ACTION, stopped.getAction());
		// The stop intent names the action and the app package, which makes it explicit, as
		// Android requires for service intents.
		assertEquals(_app.getPackageName(), stopped.getPackage());
	}
}
