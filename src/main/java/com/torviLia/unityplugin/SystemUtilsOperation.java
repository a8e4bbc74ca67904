/*
 * Static bridge that Unity calls for clipboard, assets, resource ids, video and the notification
 * service. init copies Unity's current activity, its application context, the asset manager and
 * the clipboard manager into static fields; until then the other methods do nothing or return "",
 * 0 or an empty array. The start and stop methods reach PushNotificationService by an action
 * intent limited to this package, passing the JSON schedule in the "jsText" extra, and that
 * service also reads _contextUnity and _activityUnity.
 */
package com.torvilia.unityplugin;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

public class SystemUtilsOperation 
{
	/**
	 * Start and stop intents match the service by this action plus the app's own package.
	 */
	public static String           PNS_ACTION = "com.torvilia.unityplugin.pns";
	public static Context       _contextUnity = null;
	public static Activity     _activityUnity = null;
	private static ClipboardManager _clipBoardMgr = null;
	public static AssetManager _assetManager = null;
	/**
	 * getLog returns this unchanged; this class never assigns it past its empty start.
	 */
	public static String _strLog = "";
	
	/**
	 * 初始化全局类变量
	 */
	public static void init()
	{	
		// With no current activity the fields keep earlier values, null on the first call, and the
		// clipboard stays unset.
		if (UnityPlayer.currentActivity != null)
		{
			_activityUnity = UnityPlayer.currentActivity;
			_contextUnity = _activityUnity.getApplicationContext();
			_assetManager = _activityUnity.getAssets();
		}
		
		if (_contextUnity != null)
		{
			_clipBoardMgr = (ClipboardManager) _contextUnity.getSystemService(Context.CLIPBOARD_SERVICE);
		}
	}
	
	/**
	 * 拷贝字符串到剪贴板
	 * @param strContent 要拷贝的内容
	 */
	public static void copyString2Clipboard(String strContent)
	{
		// The label "simple text" is only the clip's description; reading back uses the item text.
		ClipData objClip = ClipData.newPlainText("simple text", strContent);
		if (_clipBoardMgr != null) 
		{
			_clipBoardMgr.setPrimaryClip(objClip);
		}
	}
	
	/**
	 * 从剪贴板获取字符串
	 * @return 字符串
	 */
	public static String getStringFromClipboard()
	{
		String strRlt = "";
		
		if (_clipBoardMgr != null) 
		{
			if (_clipBoardMgr.hasPrimaryClip())
			{
				ClipData objPrimClipData = _clipBoardMgr.getPrimaryClip();
				int nCount = objPrimClipData.getItemCount();
				// Joins every item's text with no separator, so items "ab" and "cd" give "abcd";
				// coerceToText also turns URI or intent items into text.
				for (int i = 0; i < nCount; ++ i) 
				{
					ClipData.Item item = objPrimClipData.getItemAt(i);
					CharSequence chSeq = item.coerceToText(_contextUnity);
					strRlt += chSeq;
				}
			}
		}
		return strRlt;
	}
	
	/**
	 * 获取游戏日志缓存内容
	 * @return 日志缓存内容
	 */
	public static String getLog() 
	{	
		return _strLog;
	}
	
	/*
	 * 通知推送服务是否在运行
	 */
	public boolean isPushServiceRunning()
	{
	    boolean bRlt = false;
	    
	    if (_contextUnity != null) 
	    {
		    ActivityManager am = (ActivityManager) _contextUnity.getSystemService(Context.ACTIVITY_SERVICE);
			// Scans the running services and matches by full class name, so renaming the service
			// class breaks this check.
			List<ActivityManager.RunningServiceInfo> list = am.getRunningServices(Integer.MAX_VALUE);
			Iterator<ActivityManager.RunningServiceInfo> itt = list.iterator();
			
		    while (itt.hasNext())
		    {
		    	ActivityManager.RunningServiceInfo info = itt.next();
		        if ("com.torvilia.unityplugin.PushNotificationService".equals(info.service.getClassName()))
		        {
		        	bRlt = true;
		        	break;
		        }
		    }
	    }
	    
	    return bRlt; 
	}
	
	/**
	 * 开启通知推送服务
	 * @param strContent 推送内容（json字符串）
	 */
	public void startPushNotificationService(String strContent)
	{
		// If the service already runs, a new JSON schedule is dropped rather than delivered.
		if (isPushServiceRunning())
		{
			return;
		}
		
		if (_contextUnity != null) 
		{
			Intent intent = new Intent();
			intent.setAction(PNS_ACTION);
			intent.setPackage(_contextUnity.getPackageName());
			intent.putExtra("jsText", strContent);
			_contextUnity.startService(intent);
		}
	}
	
	/**
	 * 停止通知推送服务
	 */
	public void stopPushNotificationService()
	{
		if (_contextUnity != null) 
		{
			Intent intent = new Intent();
			intent.setAction(PNS_ACTION);
			intent.setPackage(_contextUnity.getPackageName());
			_contextUnity.stopService(intent);
		}
	}
	
	private static  byte[] readBytes(InputStream inputStream){   
        ByteArrayOutputStream outputStream=new ByteArrayOutputStream();   
        try 
        {   
            // The buffer is at least 1024 bytes, or larger when available() reports more.
            byte[] buf = new byte[Math.max(inputStream.available(), 1024)];   
            while (true)
            {   
                // Reads until end of stream (-1); an IOException returns whatever was gathered
                // before it.
                int len = inputStream.read(buf);   
                if (len == -1){   
                    break;   
                }   
                outputStream.write(buf, 0, len);   
            }   
            outputStream.close();   
            inputStream.close();   
        }catch (IOException e){   
              
        }   
        return outputStream.toByteArray();   
     }
	
    public static  byte[] GetAssetBundle(String path){   
    	InputStream inputStream=null;   
        try { 

        	if (_assetManager != null)
        	{
        		// The path is relative to the assets root.
        		inputStream= _assetManager.open(path);
        	}
           
        } catch (IOException e){  
            Log.v("unity", e.getMessage());
        }   
        // A path with no asset, or a call before init, gives an empty array.
        return (inputStream == null) ? new byte[0] : readBytes(inputStream);   
    }
	
    public static int getResId(String name, String defType)
    {
    	int rlt = 0;
    	
    	if (_contextUnity != null)
    	{
    		// getIdentifier returns 0 when no resource matches, the same value as before init,
    		// e.g. getResId("app_icon", "drawable") looks in this app's package.
    		rlt = _contextUnity.getResources().getIdentifier(name, defType, _contextUnity.getPackageName());
    	}
    	
    	return rlt;
    }
    
    public static void startPlayVideo(String videoName, int videoClipCount, int videoWidth, int videoHeight, int screenWidth, int screenHeight, int mode, String goName)
    {
    	if (_contextUnity != null)
    	{
    		Intent intent = new Intent(_contextUnity, MyVideoActivity.class);
    		// NEW_TASK is needed because the activity is started from the application context
    		// rather than an activity.
    		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		intent.putExtra("video", videoName);
    		intent.putExtra("videoClipCount", videoClipCount);
    		intent.putExtra("videoWidth", videoWidth);
    		intent.putExtra("videoHeight", videoHeight);
    		intent.putExtra("screenWidth", screenWidth);
    		intent.putExtra("screenHeight", screenHeight);
    		intent.putExtra("mode", mode);
    		intent.putExtra("goName", goName);
    		_contextUnity.startActivity(intent);
    	}
    }
}
