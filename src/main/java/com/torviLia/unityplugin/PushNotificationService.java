/*
 * Reads a JSON schedule of local notifications from its start intent, turns each entry into a
 * NotificationDataObject, and checks the whole list every five seconds on a Timer thread. Each
 * check first clears every entry's used flag while the 12-hour clock field reads 0, then lets each
 * entry post if its fields match the current time. Posting needs the Unity context and activity
 * that SystemUtilsOperation.init stores in static fields; while they are null nothing is posted.
 * onDestroy cancels the timer and drops the entries.
 */
package com.torvilia.unityplugin;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushNotificationService extends Service 
{
	/**
	 * One scheduled entry; a time field set to -1 matches any current value.
	 */
	class NotificationDataObject
	{
		public int id = 0;
		public boolean open = false;
		public int yy = 0;
		/**
		 * Compared with Calendar.MONTH, which is zero-based, so January is 0.
		 */
		public int mm = 0;
		public int dd = 0;
		/**
		 * Compared with DAY_OF_WEEK, where Sunday is 1 and Monday 2.
		 */
		public int week = 0;
		public int hour = 0;
		public int minute = 0;
		public String title = "";
		public String text = "";
		/**
		 * Set once this entry has posted, so later matching checks skip it until reset clears it.
		 */
		public boolean used = false;

		public void fire() throws PackageManager.NameNotFoundException
		{
			if (this.open && !this.used)
			{
				Calendar c = Calendar.getInstance();
				
				int nYear = c.get(Calendar.YEAR);
	            int nMonth = c.get(Calendar.MONTH);
	            int nDate = c.get(Calendar.DATE);
	            // HOUR is the 12-hour field (0 to 11), so hour=9 matches both 9 AM and 9 PM.
	            int nHour = c.get(Calendar.HOUR);
	            int nWeek = c.get(Calendar.DAY_OF_WEEK);
	            int nMinute = c.get(Calendar.MINUTE);
	            
	            // Example: yy, mm and dd at -1, week=2, hour=9, minute=0 matches Mondays when HOUR
	            // reads 9 and MINUTE 0. A 5 s poll sees that minute about 12 times; used keeps the
	            // entry to one post until the reset while HOUR reads 0.
	            if ((this.yy == -1 || this.yy == nYear) &&
	            		(this.mm == -1 ||  this.mm == nMonth) &&
	            		(this.dd == -1 ||  this.dd == nDate) && 
	            		(this.week == -1 || this.week == nWeek) &&
	            		(this.hour == -1 || this.hour == nHour) &&
	            		(this.minute == -1 ||  this.minute == nMinute))
	            {
	            	if (SystemUtilsOperation._contextUnity != null)
	            	{
	            		PackageManager pkgMgr = getApplicationContext().getPackageManager();
						// Throws NameNotFoundException up to the timer loop, which only prints it.
						ApplicationInfo appInfo = pkgMgr.getApplicationInfo(SystemUtilsOperation._contextUnity.getPackageName(), PackageManager.GET_META_DATA);
	            		if (appInfo != null)
	            		{
	            			Intent intent = new Intent(Intent.ACTION_MAIN);
			                intent.addCategory(Intent.CATEGORY_LAUNCHER);
			                intent.setClass(SystemUtilsOperation._contextUnity, SystemUtilsOperation._activityUnity.getClass());
			              
			                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);  
			                // Using the entry id as request code gives each entry its own
			                // PendingIntent.
			                PendingIntent pendItt = PendingIntent.getActivity(SystemUtilsOperation._contextUnity, this.id, intent, 0);
			                
			                if (pendItt != null)
			                {
			                	NotificationManager notificationMgr = (NotificationManager)SystemUtilsOperation._contextUnity.getSystemService(NOTIFICATION_SERVICE);
				                
			                	Notification  nf = new Notification(appInfo.icon, appInfo.name, System.currentTimeMillis());
			                	nf.setLatestEventInfo(SystemUtilsOperation._contextUnity, this.title, this.text, pendItt);
			                	// The notification id is the entry id, so two entries with the
			                	// same id replace each other's notification.
			                	notificationMgr.notify(this.id, nf);
			                	this.used = true;
			                }
	            		}	
	            	}
	            }
			}
		}
		
		public void reset()
		{
			this.used = false;
		}
	};
	
	/**
	 * 定时器
	 */
	Timer _timer = null;
	
	/**
	 * Filled by onStartCommand and cleared by onDestroy, and read on the timer thread.
	 */
	ArrayList<NotificationDataObject> _listNotifications = new ArrayList<NotificationDataObject>();
	
	String _TAG = "GAMEPLUGIN";
	
	@Override
	public IBinder onBind(Intent arg0) 
	{
		// No binding; the service is only used through start and stop intents.
		return null;
	}
	
	/**
	 * 解析json文本
	 * @param strJson
	 * @throws JSONException 
	 */
	private void parseJsonText(String strJson) throws JSONException
	{	
		JSONObject json = new JSONObject(strJson);
        JSONArray jArray = json.getJSONArray("local");   

        for (int i = 0; i < jArray.length(); i++)
        {
            JSONObject jo = (JSONObject) jArray.get(i);   
            
            NotificationDataObject nfObject = new NotificationDataObject();
            // Every key is required; a missing or mistyped one throws JSONException from here.
            nfObject.id = jo.getInt("id");
            nfObject.open = jo.getBoolean("open");
            nfObject.yy = jo.getInt("yy");
            nfObject.mm = jo.getInt("mm");
            nfObject.dd = jo.getInt("dd");
            nfObject.week = jo.getInt("week");
            nfObject.hour = jo.getInt("hour");
            nfObject.minute = jo.getInt("minute");
            nfObject.title = jo.getString("title");
            nfObject.text = jo.getString("text");
            
            this._listNotifications.add(nfObject);
        }
	}
	
	/**
	 * 重置通知数据
	 */
	private void resetNotification()
	{
		for (int i = 0; i <  this._listNotifications.size(); ++i)
		{
			 this._listNotifications.get(i).reset(); 
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		if (intent == null)
		{
			// A null intent, as on a restart with nothing redelivered, skips parsing and
			// scheduling.
			return super.onStartCommand(intent, START_REDELIVER_INTENT, startId);
		}

		String strJson = intent.getStringExtra("jsText");
		
		try 
		{
			parseJsonText(strJson);
		} 
		catch (JSONException e1) 
		{
			// Entries parsed before the bad one stay in the list, but no timer starts.
			return super.onStartCommand(intent, flags, startId);
		}
		
        // Period of 5000 ms; the first check runs at once since the delay is 0.
        long lPeriod = 1000 * 5;
		
		_timer = new Timer();
		_timer.schedule(new TimerTask()
		{
			@Override
            public void run() 
			{
				int nHour = Calendar.getInstance().get(Calendar.HOUR);
            	// HOUR reads 0 from 12:00 to 12:59, AM and PM, so the reset repeats on about 720
            	// checks each time.
            	if (nHour == 0)
            	{
            		resetNotification();
            	}
            	
            	for (int i = 0; i < _listNotifications.size(); ++i)
            	{
            		try
            		{
                        _listNotifications.get(i).fire();
            		} 
                    catch (PackageManager.NameNotFoundException e)
                    {
                        // A failed entry is only logged; the loop goes on to the next one.
                        e.printStackTrace();
                    }
            	}
            }
			
		}, 0, lPeriod);
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
    public void onDestroy() 
	 {
		super.onDestroy();
		
		if (_timer != null)
		{
			_timer.cancel();
		}
		
		_listNotifications.clear();
	 }
}
