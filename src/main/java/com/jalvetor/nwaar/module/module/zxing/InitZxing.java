/*
 * Checks for and installs an external barcode scanner app, launches its scan screen and hands the
 * scan result to page script. One shared instance is kept per host activity in static fields:
 * getInstance builds a new one whenever a different activity is passed, and release drops both
 * references. A scan takes two steps. open stores the target element name in private preferences
 * and starts the scanner for a result. put, given the returned intent, reads that name back and
 * calls a script function in the web view with the name and the scanned text. open must run before
 * put, or the name read back is empty or left over from an earlier scan.
 */
package com.jalvetor.nwaar.module.module.zxing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.jalvetor.nwaar.module.custom.webview.NWWebview;
import com.jalvetor.nwaar.module.log.NWLog;
import com.jalvetor.nwaar.module.util.NWFileUtil;
import com.jalvetor.nwaar.module.conf.NWConf;

public class InitZxing {

	/**
	 * volatile so that the unlocked read in getInstance sees a fully built instance when another
	 * thread created it.
	 */
	private static volatile InitZxing instance;
	private Activity act;
	/**
	 * The activity the current instance was built for. It is compared by reference, not by equals.
	 */
	private static Activity preAct;

	private final int ZXING_NEW_VERSION = 87;
	private final String ZXING_APK_FILE_NAME = "CaptureActivity.apk";
	private final String ZXING_PACKAGE_NAME = "com.google.zxing.client.android";
	private final String ZXING_PRESHARE = "ZXING_SCAN_BARCORD";
	
	public InitZxing(Activity act){
		this.act = act;
	}

	public static InitZxing getInstance(Activity preAct) {
		// The first check skips the lock in the common case. The second check, inside the lock,
		// stops two threads that both saw a mismatch from each building an instance. Example:
		// calling with activity A twice returns the same instance, while calling with A and then B
		// returns two different ones.
		if (instance == null || InitZxing.preAct != preAct) {
			synchronized (InitZxing.class) {
				if (instance == null || InitZxing.preAct != preAct) {
					InitZxing.preAct = preAct;
					instance = new InitZxing(preAct);
				}
			}
		}
		return instance;
	}

	/**
	 * Lets go of the host activity when it is destroyed, so the static fields don't keep it.
	 */
	public static void release(Activity host) {
		synchronized (InitZxing.class) {
			// Clears only when the given host is the one held, so releasing an older activity
			// leaves a newer activity's instance in place.
			if (preAct == host) {
				preAct = null;
				instance = null;
			}
		}
	}

	/**
	 * 설치 유무 확인
	 * */
	public boolean isInstall(){
		// The lookup throws NameNotFoundException when the scanner package is absent, and that
		// exception is the only signal used. The dialog is shown before returning, so callers get
		// false at once while the user decides.
		PackageManager pm = act.getPackageManager();
		boolean flag = false;
		try{
			pm.getPackageInfo(ZXING_PACKAGE_NAME, PackageManager.GET_ACTIVITIES);
			flag = true;            //앱이 설치되어 있는 경우
		} catch(PackageManager.NameNotFoundException e){
			flag = false;           //앱이 설치되어 있지 않는 경우

			AlertDialog.Builder builder = new AlertDialog.Builder( act);
			builder.setTitle("알림");
			builder.setCancelable(false);
			builder.setMessage("바코드 스캐너가 설치되어 있지 않습니다.\n바코드 스캐너 설치후 이용가능합니다.");

			builder.setPositiveButton("설치하기", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					NWFileUtil.asset_Apk_Install(act, ZXING_APK_FILE_NAME, false);
				}
			});

			builder.show();
		}
		return flag;
	}
	
	/**
	 * 버전 확인
	 * */
	public boolean isVersion(){
		// getAppVersionCode gives 0 when the package can't be read. Example: installed 80 gives 87
		// > 80, true; installed 87 or higher gives false; not installed gives true.
		int verCode = getAppVersionCode(ZXING_PACKAGE_NAME);
		NWLog.d("zxing", "===============================");
		NWLog.d("zxing", "최신버전 : "+ZXING_NEW_VERSION);
		NWLog.d("zxing", "인스톨된 버전 : "+verCode);
		
		return ZXING_NEW_VERSION>verCode;
	}

	public void startInstall(){
		// Same message as isInstall, but it passes true to the installer and adds a button that
		// finishes the host activity, so the user can't carry on without installing.
		AlertDialog.Builder builder = new AlertDialog.Builder( act);
		builder.setTitle("알림");
		builder.setCancelable(false);
		builder.setMessage("바코드 스캐너가 설치되어 있지 않습니다.\n바코드 스캐너 설치후 이용가능합니다.");
		builder.setPositiveButton("설치하기", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				NWFileUtil.asset_Apk_Install(act, ZXING_APK_FILE_NAME, true);
			}
		});

		builder.setNegativeButton("종료", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				act.finish();
			}
		});

		builder.show();
	}
	
	/**
	 * 패키지 버전 확인
	 * */
	public int getAppVersionCode(String package_name){
		int versionCode=0;
	    try {
	       // Any failure, including a missing package, is printed and leaves the result at 0.
	       PackageInfo i = act.getPackageManager().getPackageInfo(package_name, 0 );
	       versionCode = i.versionCode;
	    } catch(Exception e) { e.printStackTrace();}
	    return versionCode;
	}
	
	public void open(String element){
		// commit writes synchronously before the scanner starts, so the value is stored by the
		// time put reads it back.
		SharedPreferences.Editor editor = act.getSharedPreferences(ZXING_PRESHARE, Context.MODE_PRIVATE).edit();
	    editor.putString("BARCORD_ELEMENT", element);
	    editor.commit();

		Intent intent = new Intent("com.google.zxing.client.android.SCAN");
		intent.putExtra("SCAN_MODE", "BAR_CODE_MODE");
		// The result returns to the host activity under NWConf.BARCODE_SCAN_CODE, and that result
		// intent is what put expects.
		act.startActivityForResult(intent, NWConf.BARCODE_SCAN_CODE);
	}
	
	public void put(final Handler handler, final NWWebview nweb, final Intent intent) {

		NWLog.d("abbbb","000000000");
		// postAtFrontOfQueue runs ahead of anything already queued on the handler's looper, and
		// the web view call then happens on that looper's thread.
		handler.postAtFrontOfQueue(new Runnable() {

			public void run() {
				// A null intent does nothing.
				if (intent != null) {
					// handle scan result
					String barcode = intent.getStringExtra("SCAN_RESULT");
					
					String element = act.getSharedPreferences(ZXING_PRESHARE, Context.MODE_PRIVATE).getString("BARCORD_ELEMENT", "");

					// A result made only of whitespace is dropped and the script is not called.
					if(!"".equals(barcode.trim()) ) {
						NWLog.d("element:" + element + " | barcode:" + barcode);
						// Handle successful scan		
						nweb.evaluateJavascript("$.fn.callZxingBarcode('"+escapeJs(element)+"', '" + escapeJs(barcode) + "'); ", null);	
					}
				}
			}

		});
	}

	// Escapes a value for use inside a single-quoted JavaScript string literal
	private static String escapeJs(String value) {
		// Backslashes are doubled first; escaping quotes first would let the added backslashes be
		// doubled again. Example: a'b becomes a\'b. Line breaks would end the literal, so they
		// are written as escapes too.
		return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r")
				.replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
	}
}
