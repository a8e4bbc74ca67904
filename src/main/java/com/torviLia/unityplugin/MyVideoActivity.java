/*
 * Joins the numbered asset parts into one cache file in onCreate, sizes a SurfaceView by the
 * scaling mode on a black frame, and creates the MediaPlayer only once the surface exists in
 * surfaceCreated. Normal completion, a failed prepare and a player error all end in onCompletion,
 * which sends OnVideoEnd to the game object and finishes. Finishing leads to onDestroy, which
 * releases the player.
 */
package com.torvilia.unityplugin;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Plays a video shipped in the assets in parts (video + 0, video + 1, ...) on a SurfaceView centred
 * on a black screen, then tells the game object goName through OnVideoEnd and finishes.
 */
public class MyVideoActivity extends Activity implements SurfaceHolder.Callback, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener
{
	/**
	 * The video name serves three roles: the cache file name, the prefix of each asset part, and
	 * the message argument sent back to Unity.
	 */
	private String _strVideo = "";
	/**
	 * Name of the game object that receives OnVideoEnd.
	 */
	private String _strGoName = "";
	
	/**
	 * 视频文件,各部分按顺序拼接而成
	 */
	private File _fileVideo = null;
	
	/**
	 * Created once in surfaceCreated; released and set to null in onDestroy.
	 */
	private MediaPlayer _mediaPlay = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		_strVideo = getIntent().getStringExtra("video");
		_strGoName = getIntent().getStringExtra("goName");
		int nClipCount = getIntent().getIntExtra("videoClipCount", 0);
		int nVideoWidth = getIntent().getIntExtra("videoWidth", 0);
		int nVideoHeight = getIntent().getIntExtra("videoHeight", 0);
		int nScreenWidth = getIntent().getIntExtra("screenWidth", 0);
		int nScreenHeight = getIntent().getIntExtra("screenHeight", 0);
		int nMode = getIntent().getIntExtra("mode", 0);
		
		// Each video has one fixed cache file, and FileOutputStream truncates it, so every play
		// rewrites the file from the parts.
		_fileVideo = new File(getCacheDir(), _strVideo);
		try
		{
			FileOutputStream outputStream = new FileOutputStream(_fileVideo);
			for (int i = 0; i < nClipCount; ++i)
			{
				// Each part is read whole and appended in index order, for example intro0 and then
				// intro1.
				outputStream.write(SystemUtilsOperation.GetAssetBundle(_strVideo + i));
			}
			outputStream.close();
		}
		catch (IOException e)
		{
			// The player then fails on the file and ends the video.
			Log.v("unity", e.toString());
		}
		
		// mode follows Unity's FullScreenMovieScalingMode: 0 None, 1 AspectFit, 2 AspectFill, 3 Fill.
		float fScaleW = (float) nScreenWidth / nVideoWidth;
		// Example: a 400 x 200 video on an 800 x 600 screen gives fScaleW 2 and fScaleH 3.
		float fScaleH = (float) nScreenHeight / nVideoHeight;
		// Mode 0 keeps scale 1, so the video shows at its own size, 400 x 200.
		float fScale = 1;
		if (nMode == 1)
		{
			// AspectFit takes the smaller scale so the whole picture fits: 2 gives 800 x 400.
			fScale = Math.min(fScaleW, fScaleH);
		}
		else if (nMode == 2)
		{
			// AspectFill takes the larger scale so the screen is covered: 3 gives 1200 x 600.
			fScale = Math.max(fScaleW, fScaleH);
		}
		// Mode 3 ignores the scale and stretches the view to the screen, 800 x 600.
		int nWidth = (nMode == 3) ? nScreenWidth : (int) (nVideoWidth * fScale);
		int nHeight = (nMode == 3) ? nScreenHeight : (int) (nVideoHeight * fScale);
		
		FrameLayout layout = new FrameLayout(this);
		layout.setBackgroundColor(Color.BLACK);
		SurfaceView surfaceView = new SurfaceView(this);
		layout.addView(surfaceView, new FrameLayout.LayoutParams(nWidth, nHeight, Gravity.CENTER));
		setContentView(layout);
		// Playback waits for this callback because the player needs a display surface.
		surfaceView.getHolder().addCallback(this);
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		if (_mediaPlay != null)
		{
			// A surface made again, when the screen comes back, takes over the running video.
			_mediaPlay.setDisplay(holder);
			return;
		}
		_mediaPlay = new MediaPlayer();
		_mediaPlay.setOnCompletionListener(this);
		_mediaPlay.setOnErrorListener(this);
		try
		{
			_mediaPlay.setDataSource(_fileVideo.getAbsolutePath());
			// The display is attached before prepare and start so that frames have a target.
			_mediaPlay.setDisplay(holder);
			// prepare is synchronous, so a file it cannot read throws IOException here.
			_mediaPlay.prepare();
			_mediaPlay.start();
		}
		catch (IOException e)
		{
			// A file that can't be played ends the video, so the game never waits on it.
			onCompletion(_mediaPlay);
		}
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
	}
	
	@Override
	public void onCompletion(MediaPlayer mp)
	{
		// Every way a video ends comes through here, so the game hears OnVideoEnd for every video.
		UnityPlayer.UnitySendMessage(_strGoName, "OnVideoEnd", _strVideo);
		finish();
	}
	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		onCompletion(mp);
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion, which would send a second OnVideoEnd.
		return true;
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		if (_mediaPlay != null)
		{
			_mediaPlay.release();
			_mediaPlay = null;
		}
	}
}
