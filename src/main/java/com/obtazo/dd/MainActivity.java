/*
 * Connects a Unity game to the GDSDK account, payment and event SDK, and reports device statistics
 * back to the game. onCreate registers the battery receiver and sets the Unity target object name.
 * It then starts the SDK, whose success callback runs the login flow, and asks for storage, audio
 * and phone-state permissions. The login callbacks cache session strings in fields that the game
 * reads back through the Sdk* getters, and results reach Unity through sendMessage, which needs
 * mGameObject set first. Entry points called from the game post SDK work to the main thread, and
 * loginMark decides whether a logout request sends SessionInvalid or restarts SDK login.
 */
package com.obtazo.dd;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.gd.sdk.GDSDK;
import com.gd.sdk.dto.Server;
import com.gd.sdk.dto.User;
import com.gd.sdk.listener.GamedreamerCheckServerListener;
import com.gd.sdk.listener.GamedreamerLoginListener;
import com.gd.sdk.listener.GamedreamerMemberListener;
import com.gd.sdk.listener.GamedreamerPayListener;
import com.gd.sdk.listener.GamedreamerStartListener;
import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.util.HashMap;


public class MainActivity extends UnityPlayerActivity {

	public static String TAG = "TWSDK";

	/**
	 * Session strings start empty and are filled by the login callback and by SwitchAccount; the
	 * Sdk* getters return several of them to the game.
	 */
	private String UID = "";
	private String strToken = "";
	private String strNickName = "";
	private String extraInfo = "";
	private String biUid = "";
	private String strChannel = "";
	private boolean isInit = false;
	private static Context instance;
	/**
	 * Set only by the login callback; SwitchAccount and doCheckServerState dereference it, so they
	 * need a completed login first.
	 */
	private User loginUser;
	private Server loginServer;
	private String strImei;

	/**
	 * Starts false; IsSdkPause reports it to the game as 1 or 0.
	 */
	Boolean isExit = false;
	Boolean isSDKPause = false;

	/**
	 * Sent as productId in the login info string.
	 */
	private static String gameId = "9388";
	/**
	 * True once doEnterGame runs for a role; doSdkLoginOut and SwitchAccount reset it.
	 * doSdkLoginOut uses it to choose between notifying the game and restarting SDK login.
	 */
	private boolean loginMark = false;
	
	/**
	 * Request codes for the two-step flow in onActivityResult: album pick, then crop.
	 */
	private static final int RESULT_IMAGE = 8900;
	private static final int CROP_PICTURE = 8901;
	/**
	 * Crop target path set by CutForPhoto and sent to Unity when the crop activity returns.
	 */
	private String outputPath;

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the activity.
	 * MSG_SHOW_EXIT leads to SdkQuit, which only logs.
	 */
	private Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == MSG_SHOW_EXIT) {
				SdkQuit();
			}
		}

	};

	@Override
	protected void onCreate(Bundle bundle) {
		Log.d(TAG, "beforeCreate");
		super.onCreate(bundle);
		Log.d(TAG, "onCreate");
		// Must run before any sendMessage because it sets the Unity object name; it also registers
		// the battery receiver that onDestroy unregisters.
		doSdkLoaderStart();
		sdkInit();
		// PERMISSIONS_STORAGE is declared further down, but field initialisers run when the object
		// is constructed, so it is already set here.
		ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_CODE);
	}

	/**
	 * Resets loginMark, then starts the SDK. On success it goes straight to doSdkLogin, and the
	 * SDK's exit callback finishes the activity and ends the process with System.exit(0). Crash
	 * reporting is set up right after the start call, without waiting for its callback.
	 */
	protected void sdkInit() {
		loginMark = false;
		GDSDK.gamedreamerStart(MainActivity.this, new GamedreamerStartListener() {
			@Override
			public void onSuccess() {
				Log.d(TAG, "Init Succeed");
				doSdkLogin();
			}

			@Override
			public void onExit() {
				Log.d(TAG, "exitGame");
				MainActivity.this.finish();
				System.exit(0);
			}
		});
		CrashReport.initCrashReport(getApplicationContext(), "083bc8fc4d", false);
	}

	

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	/**
	 * Each lifecycle callback calls the superclass first and then the matching GDSDK hook.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		GDSDK.onStart(MainActivity.this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		GDSDK.onResume(MainActivity.this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		GDSDK.onPause(MainActivity.this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GDSDK.onStop(MainActivity.this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		GDSDK.onDestroy(MainActivity.this);
		// Pairs with the registerReceiver in doSdkLoaderStart. Interrupting the PSS sampler makes
		// its sleep throw, and the thread then returns.
		unregisterReceiver(mBatInfoReceiver);
		if (statPssThread != null) {
			statPssThread.interrupt();
		}
	}


	/**
	 * The superclass handler is not called in either branch, so back handling is left to
	 * GDSDK.onBackPressed.
	 */
	@Override
	public void onBackPressed() {
		boolean success = GDSDK.onBackPressed();
		if (success) {
			return;
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		return super.onGenericMotionEvent(event);
	}



	/**
	 * mGameObject names the Unity GameObject that receives every UnitySendMessage call from
	 * sendMessage.
	 */
	protected void doSdkLoaderStart() {
		registerReceiver(mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		Log.d(TAG, "sdk onCreate 2...");
		mGameObject = "sdkconnector";
	}

	/**
	 * Called from the game and routed through doSdkLoginOut. After a role has entered the game,
	 * this sends SessionInvalid; otherwise the SDK logs out and shows its login again. The
	 * gameObject argument is not used.
	 */
	public void SdkLogin(String gameObject) {
		runOnUiThread(new Runnable() {
			public void run() {
				doSdkLoginOut();
			}
		});
	}

	/**
	 * The login callback caches the user and server and builds the string sent to Unity. With
	 * channel TW and user id 123, sUserId is "TW-123" and info is
	 * "TW-123&channel=TW&channelUid=TW-123&productId=9388&jqsid=" followed by the session id.
	 */
	protected void doSdkLogin() {
		GDSDK.gamedreamerLogin(this, new GamedreamerLoginListener() {
			@Override
			public void onLogin(User user, Server server) {
				Log.d(TAG, "userId is : " + user.getUserId());
				Log.d(TAG, "serverCode is : " + server.getServercode());

				loginUser = user;
				loginServer = server;

				String  sUserId = SdkGetChannel()+"-"+user.getUserId();

				String  token = user.getToken();

				String ext = SdkGetChannel();

				String sessId = user.getSessionId();


				String info = String.format("%s&channel=%s&channelUid=%s&productId=%s&jqsid=%s", sUserId, ext, sUserId, gameId , sessId );

				Log.d(TAG, "send=====" + info);

				UID = sUserId;
				strToken = token;
				strNickName = sUserId;
				extraInfo = info;
				// Both parts are upper-cased and sUserId already carries the channel, so user id
				// ab gives "TW-TW-AB".
				biUid = ext.toUpperCase()+"-"+ sUserId.toUpperCase();
				strChannel = ext.toUpperCase();

				// Sends the same string that is cached in extraInfo.
				MainActivity.sendMessage("LoginResultSuccess", info);
			}
		});
	}

	/**
	 * gameObject and price are ignored; only productNo reaches doSdkPay, posted to the main
	 * looper.
	 */
	public void SdkPay(String gameObject, int price, String productNo) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
            	doSdkPay(productNo);
            }
        });
	}
	
	/**
	 * The product goes in under the proItemid key. The pay result is only logged and nothing is
	 * sent to Unity.
	 */
	void doSdkPay(String productNo) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("proItemid", productNo);
		GDSDK.gamedreamerSinglePay(this, params, new GamedreamerPayListener() {
			@Override
			public void onPayResult(boolean success, int code) {
				if (success) {
					Log.d(TAG, "Pay Success");
				} else {
					Log.d(TAG, "Pay Failed");
				}
			}
		});
	}

	/**
	 * The params map is built on the calling thread and captured by the UI-thread runnable. The
	 * anonymous class can capture it only because it is effectively final. The result is only
	 * logged.
	 */
	public void doSdkPayThirdParty(String level) {
		Log.d(TAG, "role level is : " + level);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("level", level);
		runOnUiThread(new Runnable() {
			public void run() {
				GDSDK.gamedreamerPay(MainActivity.this, params, new GamedreamerPayListener() {
					@Override
					public void onPayResult(boolean success, int code) {
						if (success) {
							Log.d(TAG, "Pay Success");
						} else {
							Log.d(TAG, "Pay Failed");
						}
					}
				});
			}
		});
	}

	/**
	 * Posts doSdkSwitchAccount, which only logs.
	 */
	public void SdkSwitchAccount() {
		Log.i(TAG, "SdkSwitchAccount!!");
		
		new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
            	doSdkSwitchAccount();
            }
        });
	}

	public int IsSdkPause() {
		Log.i(TAG, "IsSdkPause :" + isSDKPause);
		return (isSDKPause) ? 1 : 0;
	}

	public void SdkChangeServer() {
		Log.i(TAG, "SdkChangeServer!!");
	}

	/**
	 * Only roleID, roleLev and roleName are used, passed to doEnterGame in the order id, name,
	 * level. The extra fields are only logged, and extra6 is not even logged.
	 */
	public void SdkUpExternData(String roleID, String extra1, String extra2, String roleLev, String extra4, String extra5, String extra6, String roleName) {
		Log.i(TAG, "SdkUpExternData!!" + roleID + "|" + extra1 + "|" + extra2 + "||" + roleLev + "|" + extra4
				+ "|" + extra5);

		new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
            	doEnterGame(roleID, roleName, roleLev);
            }
        });
	}

	/**
	 * Sets loginMark before the SDK calls, so a later logout request from the game sends
	 * SessionInvalid instead of restarting login.
	 */
	protected void doEnterGame(String roleID, String roleName, String roleLev) {
		loginMark = true;
		GDSDK.gamedreamerSaveRoleName(this, roleID, roleName, roleLev);
		GDSDK.gamedreamerStartGameForEventRecorded(this);
	}

	public void SdkUpExternDataCreateRole(String roleID, String extra1, String extra2, String roleLev, String extra4, String extra5, String extra6, String roleName) {
		Log.i(TAG, "SdkUpExternDataCreateRole!!" + roleID + "|" + extra1 + "|" + extra2 + "||" + roleLev + "|" + extra4
				+ "|" + extra5);

		new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
            	doCreateRole(roleID, roleName);
            }
        });
	}

	/**
	 * Registers a newly created role with the SDK; loginMark is not touched.
	 */
	protected void doCreateRole(String roleID, String roleName) {
		GDSDK.gamedreamerNewRoleName(this, roleID, roleName);
	}

	/**
	 * Makes the same save call as doEnterGame but neither sets loginMark nor records the start
	 * event; level-up updates use it.
	 */
	protected void doSelectRole(String roleID, String roleName, String roleLev) {
		GDSDK.gamedreamerSaveRoleName(this, roleID, roleName, roleLev);
	}

	public void SdkUpExternDataLevelup(String roleID, String extra1, String extra2, String roleLev, String extra4,
			String extra5, String extra6, String roleName) {
		Log.i(TAG, "SdkUpExternDataLevelup!!" + roleID + "|" + extra1 + "|" + extra2 + "||" + roleLev + "|"
				+ extra4 + "|" + extra5);

		new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
            	doSelectRole(roleID, roleName, roleLev);
            }
        });
	}

	/**
	 * Posts doSdkLoginOut to the main looper.
	 */
	protected void SdkLoginOut() {
		Log.d(TAG, "SdkLoginOut");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
            	doSdkLoginOut();
            }
        });
	}

	/**
	 * After a role has entered the game, clears the flag and sends SessionInvalid while leaving
	 * the SDK session alone. Otherwise it logs out of the SDK and opens login again, and the
	 * callback sends LoginResultSuccess.
	 */
	protected void doSdkLoginOut() {
		Log.d(TAG, "---------doSdkLoginOut------");
		if (loginMark) {
			loginMark = false;
			sendMessage("SessionInvalid", "");
		} else {
			GDSDK.gamedreamerLogout(this);
			doSdkLogin();
		}
	}

	protected void doSdkSwitchAccount() {
		Log.d(TAG, "---------doSdkSwitchAccount------");
	}

	/**
	 * Runs from the member centre's logout callback. Rebuilds the session strings from the user
	 * that last logged in and sends SessionInvalid. oldInfo is built only for the log line.
	 */
	protected void SwitchAccount() {
		String  sUserId = loginUser.getUserId();
		Log.d(TAG, "SwitchAccount: " + sUserId);
		
		String  sCheckUid = SdkGetChannel()+"-"+sUserId;

		String  token = loginUser.getToken();

		String ext = SdkGetChannel();

		// the access token is masked in this log line
		String oldInfo = String.format("{\"productId\":\"%s\",\"accessToken\":\"%s\",\"channel\":\"%s\",\"channelUid\":\"%s\",\"nickName\":\"%s\",\"uid\":\"\"}",
				gameId, "***", ext, sCheckUid, sCheckUid);

		Log.d(TAG, "send1=====" + oldInfo);

		String info = String.format("%s&channel=%s&channelUid=%s&productId=%s&jqsid=%s", sCheckUid, ext, sCheckUid, gameId, loginUser.getSessionId());

		Log.d(TAG, "send=====" + info);

		// UID is cleared, so SdkUid returns an empty string, while the other fields keep the
		// previous user's values.
		UID = "";
		strToken = token;
		strNickName = sCheckUid;
		extraInfo = info;
		biUid = ext.toUpperCase()+"-"+ sCheckUid.toUpperCase();
		strChannel = ext.toUpperCase();
		loginMark = false;
		sendMessage("SessionInvalid", "");
	}

	public void SdkQuit() {
		Log.i(TAG, "SdkQuit!!");

	}

	public String SdkUid() {
		Log.i(TAG, "SdkUid");
		return UID;
	}

	public String SdkTokenId() {
		Log.i(TAG, "SdkToken");
		return strToken;
	}

	public String SdkNickName() {
		Log.i(TAG, "SdkNickName");
		return strNickName;
	}

	public String SdkExtraInfo() {
		Log.i(TAG, "SdkExtraInfo");
		return extraInfo;
	}

	public String SdkbiChannnel() {
		Log.i(TAG, "SdkChannel");
		return strChannel;
	}

	/**
	 * Prepares a looper if the calling thread has none, then puts text on the clipboard under the
	 * label kkk.
	 */
	public void CopyLabelText(String text, Context context) 
	{
		 if (Looper.myLooper() == null) 
		 {
			 Looper.prepare();
		 }
		 
		Log.i(TAG, "CopyLabelText!!!!!");
		ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		Log.i(TAG, "CopyLabelText!!!!!___1");
		ClipData clip = ClipData.newPlainText("kkk", text);
		Log.i(TAG, "CopyLabelText!!!!!___2");
		cmb.setPrimaryClip(clip);
		Log.i(TAG, "CopyLabelText!!!!!___3");
	}

	/**
	 * Reads resname_key from the manifest meta-data. If it is not stored as a string, it is read
	 * as an int and turned into text, which gives "0" when the key is absent. An unknown package
	 * returns the empty fallback.
	 */
	public String GetChannelResName() 
	{
		PackageManager pm;
		String fallback  = "";
		pm = this.getPackageManager();
		try {
			ApplicationInfo ai = pm.getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
			String resname = ai.metaData.getString("resname_key");

			if (resname == null)
			{
				resname = ai.metaData.getInt("resname_key") + "";
			}
			

			Log.i(TAG, "ApplicationInfo:" + resname);
			return resname;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return fallback;
	}

	public void ReportError(String message) 
	{
		Log.d(TAG , "ReportError:" + message);
	}

	public String GetDownloadPath() 
	{
		String strPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
		return strPath;
	}

	/**
	 * The returned array has one entry per requested pid, so the loop runs once. The string holds
	 * available system memory in bytes, the pid, and private dirty, shared dirty and total PSS in
	 * kB under the labels USS, RSS and PSS.
	 */
	public String GetMemInfo() 
	{
		ActivityManager.MemoryInfo meminfo = new ActivityManager.MemoryInfo();
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		am.getMemoryInfo(meminfo);
		long availMem = meminfo.availMem;

		int pid[] = new int[1];
		pid[0] = android.os.Process.myPid();

		String retStr = "";
		android.os.Debug.MemoryInfo[] memoryInfoArray = am.getProcessMemoryInfo(pid);
        for(android.os.Debug.MemoryInfo pidMemoryInfo: memoryInfoArray)
        {
                retStr += "available:"+availMem+ "\nproc mem:"+ pid[0]+"\n"+  ",USS:" +pidMemoryInfo.getTotalPrivateDirty()+ "\n"+  ",RSS:" +
                       pidMemoryInfo.getTotalSharedDirty()+ "\n"+ ",PSS:" + pidMemoryInfo.getTotalPss() ;
                
        }		

        return retStr;
	}
	ActivityManager man;
    int pss;
    Thread statPssThread = null;
    
    void StartStatPSS()
    {
    	// The background thread samples PSS (kB) every 4000 ms, which is 1000 * 4, until onDestroy.
    	// Until the first sample, pss stays 0.
    	man = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
    	statPssThread = new Thread(new Runnable() 
    	{
            
    		public void run() 
    		{
    			while (true)
    			{
    				int pid[] = new int[1];
    				pid[0] = android.os.Process.myPid();
    				
    				android.os.Debug.MemoryInfo[] infos = man.getProcessMemoryInfo(pid);
    				// Entry 0 is the only one, matching the single pid queried.
    				pss = infos[0].getTotalPss();
    				
    				try {
						Thread.sleep(1000 * 4);
					} catch (InterruptedException e) {
						// onDestroy interrupts the sampler to stop it.
						return;
					}
    			}
            }
        });
    	statPssThread.start();
    }
    
    /**
     * Starts the sampler on the first call, so that call returns 0; later calls return the most
     * recent sample, up to 4 s old.
     */
    public int GetPss()
    {
    	if (statPssThread == null)
    	{
    		StartStatPSS();
    	}
    	return pss;
    }
    
   /**
    * Written by mBatInfoReceiver and 0 until its first delivery. Battery-changed is a sticky
    * broadcast, so the current state arrives soon after registration.
    */
   int intBatteryLevel = 0;
   int intBatteryScale = 0;
   int intBatteryTemperature = 0;
    private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() 
    { 
        @Override 
        public void onReceive(Context context, Intent intent) 
        { 
            String action = intent.getAction(); 
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) 
            { 
                intBatteryLevel = intent.getIntExtra("level", 0);
                intBatteryScale = intent.getIntExtra("scale", 0);
                intBatteryTemperature = intent.getIntExtra("temperature", 0);

            } 
        } 
    }; 
    /**
     * Returns the raw extras. Temperature is in tenths of a degree Celsius, so "50,100,312" means
     * level 50 of 100 at 31.2 degrees.
     */
    public String GetBatteryInfo()
    {
    	return intBatteryLevel + "," + intBatteryScale + "," + intBatteryTemperature;
    }
    

	/**
	 * Returns -200 when there is no BSSID (not associated); otherwise the RSSI mapped into levels
	 * 0 to 4, since 5 levels are requested.
	 */
	public int GetWifiQualiy() {
		int level = -200;
		WifiManager wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		String bssid = wifiInfo.getBSSID();
		if (bssid != null) {
			level = WifiManager.calculateSignalLevel(wifiInfo.getRssi(),5);

		}
		return level;
	}
   
	final int MSG_SHOW_EXIT		= 1;

	static String mGameObject;

	/**
	 * Static so SDK callbacks and other code can reach Unity; a null message is sent as an empty
	 * string.
	 */
	public static void sendMessage(String func,String aMsg) 
	{
		Log.i(TAG, "UnitySendMessage funcName:"+func+"   param1:" + aMsg);

		if (aMsg == null) {
			UnityPlayer.UnitySendMessage(mGameObject,func,"");
		} else {
			UnityPlayer.UnitySendMessage(mGameObject,func, aMsg);
		}
	}

	/**
	 * Reads /proc/cpuinfo. It keeps the words of the first line from the third onward, the third
	 * word of the second line, and the last line of the file. A first line of "Processor : AArch64
	 * rev 4" gives "AArch64 rev 4 ". An IOException keeps whatever was gathered so far.
	 */
	public String GetCpuInfo() 
	{
		
		String[] cpuinfo = {"","",""};    
		String path = "/proc/cpuinfo";    
		String line = "";    
		String[] fields = null;    
		try {    
		        FileReader fileReader = new FileReader(path);    
		        BufferedReader reader = new BufferedReader(    
		        fileReader, 8192);    
		        line = reader.readLine();
		        fields = line.split("\\s+");    
		        for (int i = 2; i < fields.length; i++) {    
		                cpuinfo[0] = cpuinfo[0] + fields[i] + " ";    
		        }    
		        line = reader.readLine();    
		        fields = line.split("\\s+");
		        cpuinfo[1] += fields[2];     
		        line= reader.readLine();    
		        while (line != null)
		        { 
		        	// Overwritten on each pass, so only the last line survives.
		        	cpuinfo[2] = line;    
		        	line = reader.readLine();
		        }
		        
		        	    
		        reader.close();    
		} catch (IOException e) {    
		}    
		Log.i(TAG, "cpuinfo:" + cpuinfo[0]+ " " + cpuinfo[1]);
		// The three parts follow their fixed labels, concatenated without separators.
		String retstr = "CPU\u9368\u5b2a\ufffd?:" + cpuinfo[0] + 
				"CPU\u68f0\u6220\ufffd?:" + cpuinfo[1] + 
				"cpu\u9368\u5b2a\ufffd?:" + cpuinfo[2];
		return retstr;
	}

	/**
	 * reqGlEsVersion packs the major version in the upper 16 bits and the minor in the lower, so
	 * "30002" means OpenGL ES 3.2.
	 */
	public String GetOpenGLinfo() {
		ActivityManager activityManager = (ActivityManager)getSystemService(
				Context.ACTIVITY_SERVICE);
		int ver = activityManager.getDeviceConfigurationInfo().reqGlEsVersion;

		return Integer.toHexString(ver);
	}

	 /**
	  * Runs "top -n 1" once, reads its output until the first matching line, then destroys the
	  * process. An IOException leaves the rate at 0.
	  */
	 public int getProcessCpuRate()  
	 {    
	        StringBuilder details = new StringBuilder();
	        int cpuRate = 0;    
	            try     
	            {  
	            	Process proc = Runtime.getRuntime().exec("top -n 1");
	            	BufferedReader br = new BufferedReader(new InputStreamReader(proc.getInputStream()));

	            	String line = "";    
	            	while((line = br.readLine()) != null)     
	            	{               
	            		if (!line.trim().matches("User \\d+%, System \\d+%.*"))     
	            			continue;    
	  
	            		// Expects a line like "User 5%, System 3%, ...". Splitting on "%" gives
	            		// "User 5" and ", System 3", so the rate is 5 + 3 = 8. Only the first
	            		// line in that form is parsed; a top without one gives 0.
	            		String[] cpuIndex = line.split("%");
	            		details.append("USER:" + cpuIndex[0] + "\n");
	            		String[] cpuNum = cpuIndex[0].split("User");
	            		String[] cpuNum2 = cpuIndex[1].split("System");
  
	            		details.append("CPU:" + cpuNum[1].trim() + " length:" + cpuNum[1].trim().length() + "\n");
	            		details.append("SYS:" + cpuNum2[1].trim() + " length:" + cpuNum2[1].trim().length() + "\n"); 
	            		cpuRate = Integer.parseInt(cpuNum[1].trim()) + Integer.parseInt(cpuNum2[1].trim());
	            		break;
	            	}
	            	br.close();
	            	proc.destroy();
	            } 
	            catch(IOException ex)     
	            {  
	            	ex.printStackTrace();     
	            }     
		System.out.println("" + cpuRate);
		return cpuRate;    
	  }

	/**
	 * Appends the current time in milliseconds to type, or returns the time alone when type is
	 * null.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}


	/**
	 * Posts doSdkLoaderStart to the main looper; each run registers mBatInfoReceiver again and
	 * resets mGameObject.
	 */
	public void SdkLoaderStart(){
		new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
            	doSdkLoaderStart();
            }
        });

	}

	
	/**
	 * Hashes a fixed prefix followed by key, gameId, gameserver and uid, and returns uppercase hex
	 * MD5.
	 */
	private String createMd5Code(String key,int gameId,String gameserver ,String uid) throws Exception{
		
		return MD5.getHexMD5Str("Open@AMPD#" + key + gameId + gameserver + uid);

        }


	/**
	 * The String overload uses getBytes with the default charset, which on Android is UTF-8.
	 */
	private static class MD5 {
		public static String getHexMD5Str(String str) throws Exception {
			return getHexMD5Str(str.getBytes());
		}


		public static String getHexMD5Str(byte[] b) throws Exception {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			byte[] md5Byte = md5.digest(b);
			StringBuffer sb = new StringBuffer(32);
			for (int i = 0; i < md5Byte.length; i++) {
				// Java bytes are signed, so -1 becomes 255 before formatting. Values below 16 get
				// a leading 0 to keep two hex digits per byte (32 in all), so 0x0a prints as "0a"
				// before upper-casing.
				int v = md5Byte[i];
				while (v < 0) {
					v += 256;
				}
				if (v < 16) {
					sb.append('0');
				}
				sb.append(Integer.toString(v, 16));
			}
			return sb.toString().toUpperCase();
		}
	}

	/**
	 * Requested in onCreate. Its first two entries match PERMISSIONS_STORAGEMUST, and the result
	 * handler relies on that order.
	 */
	String[] PERMISSIONS_STORAGE = {"android.permission.READ_EXTERNAL_STORAGE",
			"android.permission.WRITE_EXTERNAL_STORAGE",
			"android.permission.RECORD_AUDIO",
			"android.permission.READ_PHONE_STATE"};

	private final int REQUEST_CODE = 0x0001;
	private String strpfChannel ;
	private String spChannelExtraInfo ;

	String[] PERMISSIONS_STORAGEMUST = { "android.permission.READ_EXTERNAL_STORAGE",
			"android.permission.WRITE_EXTERNAL_STORAGE" };
	/**
	 * Only results at indexes 0 and 1 (storage) are checked. If either is denied, both storage
	 * permissions are requested again with the same code, so this handler runs again; denials of
	 * audio or phone state are ignored.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if(requestCode == REQUEST_CODE && grantResults != null && grantResults.length > 0){

			for (int i = 0; i < grantResults.length; i++){

				if(i<PERMISSIONS_STORAGEMUST.length){
					if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
						ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGEMUST, REQUEST_CODE);
						return ;
					}
				}
			}
		}
	}
	
	
	/**
	 * Opens a picker for any image type; the result comes back to onActivityResult under
	 * RESULT_IMAGE.
	 */
	public void OpenAlbum() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		this.startActivityForResult(intent, RESULT_IMAGE);
	}
	
	/**
	 * A picked image is passed to the crop activity, and a finished crop sends outputPath to Unity
	 * as OpenAlbumSucceed. Cancelled results send nothing.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == RESULT_IMAGE) {
			Intent intent = CutForPhoto(data.getData());
			if (intent != null) {
				startActivityForResult(intent, CROP_PICTURE);
			}
		} else if (resultCode == RESULT_OK && requestCode == CROP_PICTURE) {
			sendMessage("OpenAlbumSucceed", outputPath);
		}
	}

	/**
	 * Deletes and recreates an empty crop target in external storage and records its path in
	 * outputPath. It then builds a crop intent for a 1:1, 200 by 200 JPEG written to that file
	 * rather than returned in the intent. Returns null if the file cannot be created, so no crop
	 * starts.
	 */
	private Intent CutForPhoto(Uri uri) {
		try {
			Intent intent = new Intent("com.android.camera.action.CROP");
			File file = new File(Environment.getExternalStorageDirectory()
					.getPath(), "__cutcamera__sbpng");
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
			outputPath = file.getAbsolutePath();
			Uri imageUri = Uri.fromFile(file);
			intent.putExtra("crop", true);
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 200);
			intent.putExtra("outputY", 200);
			intent.putExtra("scale", true);
			intent.putExtra("return-data", false);
			intent.setDataAndType(uri, "image/*");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			intent.putExtra("noFaceDetection", true);
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			return intent;
		} catch (IOException e) {
			Log.d("MainActivity", "error : " + e.toString());
		}

		return null;

	}
	/**
	 * Returns the constant 1.
	 */
	public int SdkSubChannel() {
		Log.i(TAG, "SdkSubChannel");
		return 1;
	}

		
	/**
	 * doCheckServerState reads loginUser, so this needs a completed login.
	 */
	public void CheckServerState(final String pServerCode)
	{
		runOnUiThread(new Runnable() {
			public void run() {
				doCheckServerState(pServerCode);
			}
		});	
	}
	
	private void doCheckServerState(String pServerCode)
	{
		HashMap<String, String> mapParams = new HashMap<String, String>();
		mapParams.put("userId", loginUser.getUserId());
		mapParams.put("serverCode", pServerCode);
		// Unity gets CheckServerSucceed with an empty string only when the SDK calls back; the
		// Server passed to the callback is not forwarded.
		GDSDK.gamedreamerCheckServer(this, mapParams, new GamedreamerCheckServerListener(){
			@Override
			public void onCheckServer(Server server) {
				Log.d(TAG, "CheckServerSucceed");
				sendMessage("CheckServerSucceed", null);
			}
		});
	}


	/**
	 * A logout inside the member centre runs SwitchAccount, which needs loginUser to be set.
	 */
	public void SdkShowUserCenter() 
	{
		Log.d(TAG, "ShowUserCenter");
		
		runOnUiThread(new Runnable() {
			public void run() {
				GDSDK.gamedreamerMemberCenter(MainActivity.this, new GamedreamerMemberListener(){
					@Override
					public void onLogout() 
					{
						SwitchAccount();
					}
 
				});
			}
		});
	}
	    
	    /**
	     * Records the start_download_src event on the UI thread with no extra data; EndDownload
	     * mirrors it with finish_download_src.
	     */
	    public void StartDownload()
	    {
	    	Log.d(TAG, "StartDownload");
	    	runOnUiThread(new Runnable() {
	    		public void run() {
	    			GDSDK.gamedreamerEvent(MainActivity.this, "start_download_src", null);
	    		}
	    	});
	    }
	    
	    public void EndDownload()
	    {
	    	Log.d(TAG, "EndDownload");
	    	runOnUiThread(new Runnable() {
	    		public void run() {
	    			GDSDK.gamedreamerEvent(MainActivity.this, "finish_download_src", null);
	    		}
	    	});
	    }

    /**
     * This fixed channel prefixes user ids and fills the channel fields in the login strings.
     */
    public String SdkGetChannel()
    {
		return "TW";
    }
	
}
