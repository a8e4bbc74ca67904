package com.torvilia.unityplugin;

import android.media.MediaPlayer;
import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Records and plays AMR-NB voice clips stored as files in one directory. Names are tracked in
 * _listAudios so clear() can delete every file it knows of.
 */
public class GameAudioManager 
{
	private String _strAudioStorageDirectory = "";
	
	/**
	 * 录音类 
	 */
	private MediaRecorder _mediaRd = null;
	
	/**
	 * 声音文件列表
	 */
	ArrayList<String> _listAudios = new ArrayList<String>();
	
	/**
	 * 临时音频文件
	 */
	File _tempAudioFile = null;

	/**
	 * 初始化 
	 * @param strStorageDir 声音文件的绝对目录路径 
	 */
	public void init(String strStorageDir)
	{
		// init must run before any other method, since every path is built from this directory.
		this._strAudioStorageDirectory = strStorageDir;
		File dir = new File(this._strAudioStorageDirectory);
		if (!dir.exists()) 
		{
        	dir.mkdirs();
        }
	}	
	
	/**
	 * 清理，将已经加入到列表里所有的声音文件清理掉
	 */
	public void clear()
	{
		// 倒序遍历，deleteAudio 会从列表中移除元素
		for (int i = _listAudios.size() - 1; i >= 0; --i)
		{
			deleteAudio(_listAudios.get(i));
		}
		_listAudios.clear();
	}
	
	/**
	 * 删除声音文件
	 * @param strAudioName 声音文件名
	 */
	public void deleteAudio(String strAudioName)
	{
		String strAudioPath = this._strAudioStorageDirectory + File.separator + strAudioName;
		File fileAudio = new File(strAudioPath);
		if (fileAudio.exists()) 
		{
			fileAudio.delete();
		}
		// The name is dropped even when no file existed, so a later playAudio for it does nothing.
		_listAudios.remove(strAudioName);
	}
	
	/**
	 * 加入声音文件名,如果以及在列表中了,就不加入
	 * @param strAudioName 声音文件名
	 */
	public void addAudioName(String strAudioName)
	{
		// Keeps names unique, so the single remove in deleteAudio is enough to drop a name.
		if (!_listAudios.contains(strAudioName))
		{
			this._listAudios.add(strAudioName);
		}
	}
	
	/**
	 * 开始录音
	 * @param strAudioName 声音文件名
	 * @return 开始录音成功,返回true表示成功,反之不成功.
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public boolean startRecord(String strAudioName) throws IllegalStateException, IOException
	{
		boolean bRlt = true;
		
		// Any recording in progress is finished and released first, so at most one MediaRecorder
		// is live.
		stopRecord();
		
		String strAudioPath = this._strAudioStorageDirectory + File.separator + strAudioName;
		this._tempAudioFile = new File(strAudioPath);
		
		if (this._tempAudioFile != null)
		{
			// The name is listed before prepare(), so if prepare or start throws, clear() still
			// deletes any partial file.
			addAudioName(strAudioName);
			
			this._mediaRd = new MediaRecorder();
			// MediaRecorder needs source, then output format, then encoder, then output file, all
			// before prepare(); another order throws IllegalStateException.
			this._mediaRd.reset();
			this._mediaRd.setAudioSource(MediaRecorder.AudioSource.MIC);
			this._mediaRd.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			this._mediaRd.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			this._mediaRd.setOutputFile(this._tempAudioFile.getAbsolutePath());
			
			this._mediaRd.prepare();
			this._mediaRd.start();
		}
		else
		{
			bRlt = false;
		}
		
		return bRlt;
	}
	
	/**
	 * 停止录音
	 */
	public void stopRecord()
	{
		// The null check makes repeated calls harmless, and clearing the field keeps the next
		// startRecord from stopping a released recorder.
		if (this._mediaRd != null)
		{
			try
			{
				this._mediaRd.stop();
			}
			catch (RuntimeException e)
			{
				// stop throws when prepare or start failed or nothing was recorded yet; the file
				// is then unusable, and the recorder is released all the same.
				this._tempAudioFile.delete();
			}
			this._mediaRd.release();
			this._mediaRd = null;
		}
	}
	
	
	/**
	 * 播放声音文件,只能播放已经在列表中的声音文件
	 * @param strAudioName 声音文件名
	 * @throws IllegalArgumentException
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public void playAudio(String strAudioName) throws IllegalArgumentException, 
														IllegalStateException, 
														IOException
	{
		// Names not in the list are ignored silently, and so are listed names whose file is gone.
		if (this._listAudios.contains(strAudioName))
		{
			String strAudioPath = this._strAudioStorageDirectory + File.separator + strAudioName;
			File fileAudio = new File(strAudioPath);
			if (fileAudio.exists()) 
			{
				MediaPlayer mediaPlay = new MediaPlayer();
				// The player is released once the clip ends; with no error listener, a failed
				// playback ends there too.
				mediaPlay.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
				{
					@Override
					public void onCompletion(MediaPlayer mp)
					{
						mp.release();
					}
				});
				mediaPlay.reset();
				mediaPlay.setDataSource(fileAudio.getAbsolutePath());
				mediaPlay.prepare();
				mediaPlay.start();
			}
		}
	}
}
