/*
 * Drives GameAudioManager against Robolectric's media shadows: recording and listing, playing,
 * deleting, a failed stop, and clearing. Each test first calls init with a voice folder under the
 * app's files dir. Results are read from file existence and from the _listAudios field, and
 * players created by playAudio are caught through ShadowMediaPlayer's create listener.
 */
package com.torvilia.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaRecorder;
import android.os.Looper;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class GameAudioManagerTest
{
	File _dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "voice");
	GameAudioManager _audio = new GameAudioManager();

	@Test
	public void recordedClipIsListedPlayedAndDeleted() throws Exception
	{
		_audio.init(_dir.getPath());
		assertTrue(_audio.startRecord("hello.amr"));
		_audio.stopRecord();
		// The name joins _listAudios after stopRecord.
		assertEquals(Arrays.asList("hello.amr"), _audio._listAudios);

		// Robolectric's MediaRecorder writes no file, so the clip is put there by hand.
		File clip = new File(_dir, "hello.amr");
		assertTrue(clip.createNewFile());
		// The registered 500 ms duration lets the shadow player prepare this path and then
		// complete once 500 ms of looper time pass.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(500, 0));
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		_audio.playAudio("unlisted.amr");
		// No player was created, so names missing from the list are never played.
		assertTrue(players.isEmpty());
		_audio.playAudio("hello.amr");
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		// Idling the main looper for the clip's length runs playback to completion.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// END is the shadow's state after release, so the manager released the player once
		// playback completed.
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());

		_audio.deleteAudio("hello.amr");
		assertFalse(clip.exists());
		assertTrue(_audio._listAudios.isEmpty());
	}

	/**
	 * The shadow below replaces MediaRecorder for this test only.
	 */
	@Test
	@Config(shadows = ShadowEmptyMediaRecorder.class)
	public void failedStopReleasesTheRecorderAndDropsItsFile() throws Exception
	{
		_audio.init(_dir.getPath());
		assertTrue(_audio.startRecord("short.amr"));
		// The file is made by hand so the test can see that a failed stop removes it.
		assertTrue(new File(_dir, "short.amr").createNewFile());
		_audio.stopRecord();
		assertFalse(new File(_dir, "short.amr").exists());
		// A new start succeeds, which shows the failed recorder was released rather than left
		// holding the manager.
		assertTrue(_audio.startRecord("next.amr"));
	}

	/**
	 * Throws from stop() as a device's recorder does when it has recorded nothing yet.
	 */
	@Implements(MediaRecorder.class)
	public static class ShadowEmptyMediaRecorder extends ShadowMediaRecorder
	{
		@Implementation
		protected void stop()
		{
			throw new RuntimeException("stop failed.");
		}
	}

	@Test
	public void clearDeletesEveryListedFile() throws Exception
	{
		_audio.init(_dir.getPath());
		File first = new File(_dir, "a.amr");
		File second = new File(_dir, "b.amr");
		assertTrue(first.createNewFile() && second.createNewFile());
		_audio.addAudioName("a.amr");
		_audio.addAudioName("b.amr");
		// The duplicate name must not stop clear from deleting both files and emptying the list.
		_audio.addAudioName("a.amr");

		_audio.clear();
		assertFalse(first.exists() || second.exists());
		assertTrue(_audio._listAudios.isEmpty());
	}
}
