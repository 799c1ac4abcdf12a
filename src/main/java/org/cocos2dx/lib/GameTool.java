/*
 * A static bridge from the game to Android services: it reads the package's version and signing
 * data, builds external-storage paths, fires intents for SMS, browser, dialling and APK
 * installation, reads telephony ids, vibrates and saves strings to preferences. Nearly every
 * method reaches the system through Cocos2dxHelper.getActivity(), so that activity must be set
 * before they are called. An APK update flows from startDownLoadApkJni to a worker thread running
 * startDownLoadApk, which shows a dialog, installs a listener on DownLoadService, starts and binds
 * the service, then runs a looper; the listener's onOver dismisses the dialog and calls install.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import java.io.File;
import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;

public class GameTool {

	public static boolean mIsOnlineGame = false;
	public static String TAG = "GameTool";
	/**
	 * Folder name under external storage; empty means no game folder, and each path builder below
	 * branches on its length.
	 */
	public static String GAMEPAth = "";

	/**
	 * Stored as a fraction; getBatteryLevelJni multiplies by 100 and truncates, so 0.5 reports 50
	 * and the initial 1.0 reports 100.
	 */
	public static float m_batteryLevel = 1.0f;
	public static int mNetLevel = 1;
	
	public static void appfinish()
	{
		// The cast needs the current activity to be a Cocos2dxActivity, or it throws
		// ClassCastException.
		Cocos2dxActivity activity = (Cocos2dxActivity)Cocos2dxHelper.getActivity();
		activity.exitGame();
	}
	public static int getVersionCodeJni(){
		// Fallback returned when the package lookup throws NameNotFoundException.
		int versionCode = 1;
		
		PackageManager packageManager = Cocos2dxHelper.getActivity().getPackageManager();
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(Cocos2dxHelper.getActivity().getPackageName(), 0);
			versionCode = packInfo.versionCode;
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}
	
	public static float getVersionFloatJni(){
		float version = 1.0f;
	
		PackageManager packageManager = Cocos2dxHelper.getActivity().getPackageManager(); 
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(Cocos2dxHelper.getActivity().getPackageName(),0); 
			// A versionName of "1.5" gives 1.5f; a name with two dots or a null name throws out of
			// this method, because only NameNotFoundException is caught.
			version = Float.parseFloat(packInfo.versionName);
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}
	public static String getVersionNameJni(){
		String version = "1.0";
	
		PackageManager packageManager = Cocos2dxHelper.getActivity().getPackageManager(); 
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(Cocos2dxHelper.getActivity().getPackageName(),0); 
			version = packInfo.versionName;
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}
	
	public  static String getSDCardDir()
    {
        // Gives "" when no game folder is set; with GAMEPAth "mygame" it gives the external
        // storage root followed by "/mygame/".
        if (GAMEPAth.length() == 0)
            return "";
        else
            return Environment.getExternalStorageDirectory() + File.separator + GAMEPAth + File.separator;
    }
	
	public  static String getSdCardDirJni(String str)
    {
        // With GAMEPAth empty, str "res" gives root/res/; with GAMEPAth "g" and str empty,
        // root/g/; with both set, root/g/res/.
        if (GAMEPAth.length() == 0)
            return Environment.getExternalStorageDirectory() + File.separator + str + File.separator ;
        else if(str.length() == 0)
            return Environment.getExternalStorageDirectory() + File.separator + GAMEPAth + File.separator;
        else
            return Environment.getExternalStorageDirectory() + File.separator + GAMEPAth + File.separator + str + File.separator ;
    }
	
	public  static String getSDCard()
	{
		if (GAMEPAth.length() == 0)
            return "";
        else
            return Environment.getExternalStorageDirectory() + File.separator + GAMEPAth + File.separator;
    }
	
	public static String getFileSeparator() {
		return File.separator;
	}
	
	public static int startDownLoadApkJni(final String title,final String msg,final String url)
    {
		// the dialog runs its own looper, so it gets a thread of its own and the game's thread goes on
		new Thread() {
			@Override
			public void run() {
				startDownLoadApk(Cocos2dxHelper.getActivity(),title,msg,url);
			}
		}.start();
    		// Returns 1 at once; the download's outcome is reported only through the dialog.
    		return 1;
    }
    
    /**
     * On connect the binder is cast to DownLoadService.MyBinder and getService is called with its
     * result dropped; any other binder type would throw here.
     */
    private static ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			DownLoadService.MyBinder binder = (DownLoadService.MyBinder) service;
			binder.getService();
		}
	};

    /**
     * Must run on a thread without a looper, since Looper.prepare throws otherwise, and
     * Looper.loop blocks, so true is returned only after this thread's looper quits.
     */
    public static boolean startDownLoadApk(final Context context, String title,String msg,String url) {
    	Looper.prepare();
 		final String downloadAppName = msg;
    	final DownLoadDialog mDlg = new DownLoadDialog(context);
		
    	mDlg.startDownload(title, msg, url);
		// The listener sits in a static field, so each call replaces the one before; its callbacks
		// drive the dialog created just above.
		DownLoadService.mListener = new DownLoadService.DownloadListener() {
			
			@Override
			public void onStop() {
				// On interruption the service is stopped and the dialog switches to an error
				// message asking the user to check the network.
				Intent intent = new Intent();
				intent.setClass(context, DownLoadService.class);
				context.stopService(intent);
				mDlg.setErrMsg("由于网络原因安装过程被中断，请您检查网络连接是否顺畅，修复后可以继续安装。");
			}
			
			@Override
			public void onStart(long filesize) {
				BigDecimal bigDecimal = new BigDecimal(filesize);
				BigDecimal megabyte = new BigDecimal(1024 * 1024);
				// Bytes to megabytes rounded up to two places: 1,572,864 bytes gives 1.50 and
				// 1,000,000 bytes (0.9537) gives 0.96.
				float returnValue = bigDecimal.divide(megabyte, 2, BigDecimal.ROUND_UP).floatValue();
				mDlg.setMsg(downloadAppName + "(" + returnValue + "MB)");
			}
			
			@Override
			public void onOver() {
				mDlg.dismiss();
				// Installation starts only after the dialog is dismissed, from the context passed
				// in.
				install(context);
			}
			
			@Override
			public void onFailed(String err) {
				Intent intent = new Intent();
				intent.setClass(context, DownLoadService.class);
				context.stopService(intent);
				mDlg.setErrMsg("下载失败："+err);
			}
			
			@Override
			public void onDownloading(int present) {
				mDlg.setProgress(present);
			}
		};
		
		// One intent both starts and binds the service; starting keeps it alive apart from the
		// binding, and the binding is what reaches conn.
		Intent intent = new Intent();
		intent.setClass(context, DownLoadService.class);
		intent.putExtra("url", url);
		context.startService(intent);
		
		context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
		Looper.loop();
    	return true;
    }
	
    public static boolean sendSMSJni(String phone,String msg) {
    	// Stays false if starting the activity throws, for example when no app handles the smsto
    	// scheme.
    	boolean bRet = false;
    	try {
    		String phoneTo = "smsto:" + phone;
    		Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.parse(phoneTo));
    		intent.putExtra("sms_body", msg);
    		Cocos2dxHelper.getActivity().startActivity(intent);
    		bRet = true;
    	}
    	catch (Exception e) {
    	}
    	return bRet;
    }
    
    public static String getIMSI() {
    	TelephonyManager telephonyManager = (TelephonyManager) Cocos2dxHelper.getActivity().getSystemService(Context.TELEPHONY_SERVICE);  
        return telephonyManager.getSubscriberId();
    }
    
    public static String getDeviceId() {
    	TelephonyManager telephonyManager =(TelephonyManager)Cocos2dxHelper.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
    	return telephonyManager.getDeviceId();
    }
    
    public static String getDeviceModel() {
    	return android.os.Build.MODEL;
    }
    
    public static int getBatteryLevelJni() {
    	return (int)(m_batteryLevel * 100);
    }

    public static int getNetLevelJni() {
    	return mNetLevel;
    }
    
    public static void vibrateJni() {
    	Vibrator vibrator = (Vibrator)Cocos2dxHelper.getActivity().getSystemService(Context.VIBRATOR_SERVICE);
    	// Vibrates for 200 milliseconds.
    	vibrator.vibrate(200);
    }
    
    public static void openUrlJni (String url) {
        
    	Intent i = new Intent(Intent.ACTION_VIEW);
    	i.setData(Uri.parse(url));
    	Cocos2dxHelper.getActivity().startActivity(i);

    }
    
    public static void callTelJni(String phoneNum) {
		// ACTION_CALL places the call directly rather than opening the dialler, so it needs the
		// CALL_PHONE permission.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum));
		Cocos2dxHelper.getActivity().startActivity(intent);
    }
    
    public static void quickSaveJni(String key, String value) {
    	// Private preferences file "GAMEDATA"; commit writes synchronously and its success flag is
    	// ignored.
    	SharedPreferences mySharedPreferences = Cocos2dxHelper.getActivity().getSharedPreferences("GAMEDATA", Activity.MODE_PRIVATE); 
    	SharedPreferences.Editor editor = mySharedPreferences.edit();
    	editor.putString(key, value);
    	editor.commit();
    }

    public static boolean isRunning(Context context, String packageName) {
        return isRunning(context, packageName, true);
    }

    /**
     * With topActivity true only the foremost task's top activity is compared; otherwise up to ten
     * running tasks are scanned and any match returns true; a null ActivityManager gives false.
     */
    public static boolean isRunning(Context context, String packageName, boolean topActivity) {

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        if (am != null) {

            if (!topActivity) {

                List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(10);

                for (ActivityManager.RunningTaskInfo taskInfo:taskInfoList) {

                    if (taskInfo.topActivity.getPackageName().equals(packageName)) {

                        return true;

                    }

                }

            } else {

                List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(1);
                // Throws if the system returns an empty task list.
                String topPackageName = taskInfoList.get(0).topActivity.getPackageName();

                if (topPackageName.equals(packageName)) {

                    return true;

                }

            }

        }

        return false;

    }

	public static String getSignInfo() {

		PackageInfo packageInfo = null;
		StringBuilder builder = new StringBuilder();
		try {
			packageInfo = Cocos2dxHelper.getActivity().getPackageManager().getPackageInfo(Cocos2dxHelper.getActivity().getPackageName(), PackageManager.GET_SIGNATURES);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
		Signature[] signatures = packageInfo.signatures;
		// Each signature's character form is appended with no separator, so several signatures
		// become one long string.
		for(Signature signature : signatures) {
			builder.append(signature.toCharsString());
		}
		return builder.toString();
	}
	
	public static String getUUIDJni()  
    {   
		// Returns the same telephony device id as getDeviceId.
		TelephonyManager tm = (TelephonyManager)Cocos2dxHelper.getActivity().getSystemService(Activity.TELEPHONY_SERVICE);
        return tm.getDeviceId();  
    }
	static void install(Context context){  
		Intent intent = new Intent(Intent.ACTION_VIEW);  
		// NEW_TASK lets the install screen start from a context that need not be an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
		intent.setAction(Intent.ACTION_VIEW);  
		// The APK path is the app's internal files directory plus the name held in
		// DownLoadService.downloadFile.
		File file = new File(context.getFilesDir() + File.separator + DownLoadService.downloadFile);  
		intent.setDataAndType(Uri.fromFile(file),  
		"application/vnd.android.package-archive");  
		context.startActivity(intent);  
	}  
}
