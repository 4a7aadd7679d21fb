/*
 * Base application class that, from its constructor on, turns any uncaught exception into a crash
 * entry appended to a file in external storage and a restart of the app scheduled 15 seconds
 * later. It also receives messages through mMessenger and logs MessengerParcelable payloads. It
 * broadcasts an app icon badge count naming the first launcher activity. It holds shared state for
 * subclasses and callers: a property map, preferences, a badge count and a connectivity flag.
 */
package com.jalvetor.nwaar.module.custom.application;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.SystemClock;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class NWDexApplication extends Application
{
	/** 메신저 핸들러 */
	public static final int MSG_REGISTER_CLIENT = 0x002c;
	public static final int MSG_UNREGISTER_CLIENT = 0x004d;
	public static final int MSG_SET_VALUE = 0x0038;
	/**
	 * Handed to peers so they can send messages here; its handler runs on the looper of the thread
	 * that constructs this object.
	 */
	protected final Messenger mMessenger = new Messenger(new IncomingHandler());
    protected Messenger mService; /** Messenger for communicating with the service. */
    protected boolean serviceActive = false; /** Flag indicating whether we have called bind on the service. */
	/**
	 * Wrapped so several threads can read and write it; setMyProperty swaps in the caller's map as
	 * given.
	 */
	protected Map<String, String> myProperty = Collections.synchronizedMap(new HashMap<String, String>());
	protected SharedPreferences myPreferences = null;
	protected int badgeCount = 0;  // 앱아이콘 카운트
	protected boolean connectivity = true;  // 네트워크 연결 상태
	class IncomingHandler extends Handler{

        @Override
        public void handleMessage(Message msg) {
            try{

                switch(msg.what)
                {
                    // Only this code is handled; the register and unregister codes fall to the
                    // default branch. Setting the class loader first lets the bundle unmarshal
                    // MessengerParcelable, and a missing "data" entry ends in the catch below.
                    case MSG_SET_VALUE:
                        Log.d("messenger", "메신저[5] 액티비티에 데이터 수신: "+msg.toString());
                        msg.getData().setClassLoader(MessengerParcelable.class.getClassLoader());
                        MessengerParcelable mp = msg.getData().getParcelable("data");
                        Log.d("messenger", "메신저[6] 수신한 데이터 : "+mp.get_data());
                        break;
                    default:
                        super.handleMessage(msg);
                }
            }catch(Exception e){e.printStackTrace();}
        }
    }

    public NWDexApplication(){
		// Installed as soon as the application object is built, so it covers threads that set no
		// handler of their own.
		Thread.setDefaultUncaughtExceptionHandler(_unCaughtExceptionHandler);
	}

    public void updateIconBadgeCount(int count) {
		  Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		  intent.putExtra("badge_count_package_name", getApplicationContext().getPackageName());
		  intent.putExtra("badge_count_class_name", getLauncherClassName(getApplicationContext()));
		  intent.putExtra("badge_count", count);
		  intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		  getApplicationContext().sendBroadcast(intent);
	}

    /**
     * Returns the class name of the first launcher activity the package manager lists for this
     * package, or an empty string when it lists none.
     */
    private String getLauncherClassName(Context context) {
      Intent intent = new Intent(Intent.ACTION_MAIN);
  
      intent.addCategory(Intent.CATEGORY_LAUNCHER);
      intent.setPackage(context.getPackageName());
  
      PackageManager pm = context.getPackageManager();
      List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(intent, 0);
      if (resolveInfoList != null && resolveInfoList.size() > 0) {
            return resolveInfoList.get(0).activityInfo.name;
      }
  
      return "";
  }

	@Override
	public void onTrimMemory(int level) {

		super.onTrimMemory(level);
	}

    public Map<String, String> getMyProperty() {
        return myProperty;
    }

    public void setMyProperty(Map<String, String> myProperty) {
        this.myProperty = myProperty;
    }

    public SharedPreferences getMyPreferences() {
        return myPreferences;
    }

    public void setMyPreferences(SharedPreferences myPreferences) {
        this.myPreferences = myPreferences;
    }

	public int getBadgeCount() {
		return badgeCount;
	}

	public void setBadgeCount(int badgeCount) {
		this.badgeCount = badgeCount;
	}
    public boolean isConnectivity() {
        return connectivity;
    }

    public void setConnectivity(boolean connectivity) {
        this.connectivity = connectivity;
    }

    private final Thread.UncaughtExceptionHandler _unCaughtExceptionHandler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, Throwable ex){

			// The log is written and the alarm is set before the process is killed. The pattern
			// stamps each entry with year/month/day hour:minute:second.
			final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			final  String time = sdf.format(new Date());
			// Appends to nw_crush_log.txt at the external storage root; each entry is a line of
			// plus signs with the timestamp, followed by the stack trace text.
			WriteFileStream(Environment.getExternalStorageDirectory().getAbsolutePath(),"nw_crush_log.txt", "\n +++++++++++++" + time + "\n " +getStackTrace(ex),true);
			// The alarm is held by the system AlarmManager, so it outlives this process. It fires
			// the package's launch intent about 15000 ms, or 15 seconds, of elapsed realtime
			// later, and FLAG_ONE_SHOT lets the PendingIntent be used once.
			PendingIntent mPendingIntent = PendingIntent.getActivity(getApplicationContext(), 192837, getPackageManager().getLaunchIntentForPackage(getPackageName()), PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
			AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			mgr.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 15000, mPendingIntent);
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(2);
			defaultUEH.uncaughtException(thread, ex);
        }
    };

    /**
     * Field initializers run before the constructor body, so this captures the default handler
     * that existed before this class installs its own.
     */
    private final Thread.UncaughtExceptionHandler defaultUEH = Thread.getDefaultUncaughtExceptionHandler();

	/**
	 * Prints the throwable, with its causes, into an in-memory writer and returns the whole text.
	 */
	public String getStackTrace(Throwable aThrowable) {
		final StringWriter result = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(result, true);
		aThrowable.printStackTrace(printWriter);
		return result.getBuffer().toString();
	}

	/**
	 * append true appends and false overwrites. Returns false when opening or writing fails; a failed
	 * createNewFile is only logged, and FileWriter then tries to create the file itself.
	 */
	public boolean WriteFileStream(String path, String fileName, String data, boolean append){

		File file = new File(path, fileName);
		if(!file.exists()){
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		FileWriter fileWriter = null;
		try {
			fileWriter = new FileWriter(file, append);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		// Closing this buffered writer in the finally block also closes the FileWriter under it.
		BufferedWriter writer = new BufferedWriter(fileWriter);

		try {
			writer.write(data);
			writer.flush();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally{
			try {
				writer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return true;
	}


}
