/*
 * Before each test, sets up the game activity and runs SystemUtilsOperation.init, then has the
 * plug-in start the video and builds MyVideoActivity from the intent it sent. Surfaces are raised
 * by calling the holder's callbacks by hand. The game's notice is read back from the Unity log tag
 * that UnityPlayer.UnitySendMessage writes.
 */
package com.torvilia.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.torviLia.war3country.MainActivity;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MyVideoActivityTest
{
	MyVideoActivity _activity = null;
	SurfaceView _view = null;

	@Before
	public void startGame()
	{
		Robolectric.buildActivity(MainActivity.class).setup();
		SystemUtilsOperation.init();
	}

	/**
	 * Plays the two-part sample video of 400 x 200 on an 800 x 600 screen, as the game asks for it.
	 */
	void play(int nMode)
	{
		SystemUtilsOperation.startPlayVideo("intro", 2, 400, 200, 800, 600, nMode, "Intro");
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		_activity = Robolectric.buildActivity(MyVideoActivity.class, intent).setup().get();
		ViewGroup content = _activity.findViewById(android.R.id.content);
		// Child 0 of content is the black FrameLayout, and its child 0 is the SurfaceView whose
		// layout params carry the computed size.
		_view = (SurfaceView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
	}

	void createSurface()
	{
		// Robolectric never creates the surface itself; the activity's callback is among those
		// registered on the fake holder.
		for (SurfaceHolder.Callback callback : shadowOf(_view).getFakeSurfaceHolder().getCallbacks())
		{
			callback.surfaceCreated(_view.getHolder());
		}
	}

	void assertGameToldAndFinished()
	{
		// The first Unity log line is the message sent by onCompletion: object Intro, method
		// OnVideoEnd, argument intro.
		assertEquals("UnitySendMessage Intro.OnVideoEnd(intro)", ShadowLog.getLogsForTag("Unity").get(0).msg);
		assertTrue(_activity.isFinishing());
	}

	@Test
	public void playsJoinedPartsThenTellsTheGame() throws Exception
	{
		play(1);
		// Mode 1 takes min(800/400, 600/200) = 2, which gives 800 x 400.
		assertEquals(800, _view.getLayoutParams().width);
		assertEquals(400, _view.getLayoutParams().height);
		File file = new File(_activity.getCacheDir(), "intro");
		// The two sample parts, joined in index order, read part0-part1.
		assertEquals("part0-part1", new String(Files.readAllBytes(file.toPath())));

		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
		createSurface();
		// The second call takes the reuse branch; the single message asserted below shows that no
		// second player was started.
		createSurface();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertGameToldAndFinished();
		assertEquals(1, ShadowLog.getLogsForTag("Unity").size());
	}

	@Test
	public void eachModeSizesThePicture()
	{
		// One row per mode: scale 1, the smaller scale 2, the larger scale 3, and the full screen.
		int[][] sizes = { { 400, 200 }, { 800, 400 }, { 1200, 600 }, { 800, 600 } };
		for (int nMode = 0; nMode < sizes.length; ++nMode)
		{
			play(nMode);
			assertEquals(sizes[nMode][0], _view.getLayoutParams().width);
			assertEquals(sizes[nMode][1], _view.getLayoutParams().height);
		}
	}

	@Test
	public void unplayableFileEndsTheVideo()
	{
		play(0);
		// The registered exception makes the shadow player throw for this path, so surfaceCreated
		// takes its catch branch.
		ShadowMediaPlayer.addException(DataSource.toDataSource(new File(_activity.getCacheDir(), "intro").getAbsolutePath()), new IOException("not a video"));
		createSurface();
		assertGameToldAndFinished();
	}
}
