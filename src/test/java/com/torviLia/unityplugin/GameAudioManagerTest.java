package com.torvilia.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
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
		assertEquals(Arrays.asList("hello.amr"), _audio._listAudios);

		// Robolectric's MediaRecorder writes no file, so the clip is put there by hand.
		File clip = new File(_dir, "hello.amr");
		assertTrue(clip.createNewFile());
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(500, 0));
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		_audio.playAudio("unlisted.amr");
		assertTrue(players.isEmpty());
		_audio.playAudio("hello.amr");
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());

		_audio.deleteAudio("hello.amr");
		assertFalse(clip.exists());
		assertTrue(_audio._listAudios.isEmpty());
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
		_audio.addAudioName("a.amr");

		_audio.clear();
		assertFalse(first.exists() || second.exists());
		assertTrue(_audio._listAudios.isEmpty());
	}
}
