/*
 * Makes one pass over every plug-in entry point in the order a game session uses them, printing
 * each result: startup log, init, clipboard, asset, resource id, push notifications, voice record
 * and play, then the intro video. State passes between steps only through Robolectric's shadows
 * and the plug-in's statics, so the order matters. init needs MainActivity set up first, playAudio
 * needs the clip file and its media info, and the video needs the intent sent by startPlayVideo.
 */
package com.torvilia.unityplugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.torviLia.war3country.MainActivity;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The start example, not part of the test run: Robolectric is the Android host, and this class
 * plays the game's Unity scripts, calling the plug-in as they would and printing what each call
 * gave back. Lines marked host do what Android or the device would.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample
{
	@Test
	public void run() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(MainActivity.class).setup();
		// The first QuickSDK log line is the init line the proxy activity writes in onCreate.
		System.out.println("started: " + ShadowLog.getLogsForTag("QuickSDK").get(0).msg);

		SystemUtilsOperation.init();
		System.out.println("init: Unity activity " + SystemUtilsOperation._activityUnity.getClass().getName());
		SystemUtilsOperation.copyString2Clipboard("hello from Unity");
		System.out.println("clipboard: " + SystemUtilsOperation.getStringFromClipboard());
		System.out.println("asset sample.txt: " + new String(SystemUtilsOperation.GetAssetBundle("sample.txt")));
		// Hex shows the resource id's packed package, type and entry fields.
		System.out.println("getResId quicksdk_loading: 0x" + Integer.toHexString(SystemUtilsOperation.getResId("quicksdk_loading", "drawable")));

		SystemUtilsOperation plugin = new SystemUtilsOperation();
		plugin.startPushNotificationService(PushNotificationServiceTest.JSON);
		// host: Android starts the service that the intent reached
		ServiceController<PushNotificationService> service = Robolectric.buildService(PushNotificationService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		// This is a fixed wait for the timer thread rather than a poll, so on a slow run no
		// notification may print yet.
		Thread.sleep(500);
		for (Notification nf : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
		{
			System.out.println("notification: " + nf.extras.getString(Notification.EXTRA_TITLE) + " / " + nf.extras.getString(Notification.EXTRA_TEXT));
		}
		// stop only sends the stop intent; destroying the controller is what cancels the service's
		// timer.
		plugin.stopPushNotificationService();
		service.destroy();

		GameAudioManager audio = new GameAudioManager();
		File dir = new File(app.getFilesDir(), "voice");
		audio.init(dir.getPath());
		// Prints true when the recorder started.
		System.out.println("startRecord: " + audio.startRecord("hello.amr"));
		audio.stopRecord();
		// host: the microphone's recording lands in the file
		File clip = new File(dir, "hello.amr");
		clip.createNewFile();
		// Without this media info the shadow player cannot prepare the clip.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(500, 0));
		ShadowMediaPlayer[] players = new ShadowMediaPlayer[1];
		// A one-slot array lets the lambda hand out the shadow it receives.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players[0] = shadow);
		audio.playAudio("hello.amr");
		// The looper is not idled, so this prints STARTED, not END.
		System.out.println("playAudio: player " + players[0].getState());
		audio.clear();
		// clear deletes every listed file, so this prints false.
		System.out.println("clear: clip exists " + clip.exists());

		// With mode 1, the same arguments as the video test size the view to 800 x 400.
		SystemUtilsOperation.startPlayVideo("intro", 2, 400, 200, 800, 600, 1, "Intro");
		// host: Android starts the activity, its surface appears and the player plays to the end
		MyVideoActivity video = Robolectric.buildActivity(MyVideoActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		File file = new File(video.getCacheDir(), "intro");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
		SurfaceView view = (SurfaceView) ((ViewGroup) ((ViewGroup) video.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		// Raising the surface by hand is what creates and starts the player.
		shadowOf(view).getFakeSurfaceHolder().getCallbacks().forEach(callback -> callback.surfaceCreated(view.getHolder()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		// Expected output: UnitySendMessage Intro.OnVideoEnd(intro), finished true.
		System.out.println("video: " + ShadowLog.getLogsForTag("Unity").get(0).msg + ", finished " + video.isFinishing());
	}
}
