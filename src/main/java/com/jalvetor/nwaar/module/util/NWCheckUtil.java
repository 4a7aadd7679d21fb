/*
 * Static checks for network state, phone-number formatting and whether SMS, MMS or call intents
 * can be handled. The network methods read the per-type NetworkInfo from ConnectivityManager. They
 * differ in which types they count and in whether a connecting state counts. The two phone methods
 * share one normalization: strip plus signs, turn a leading 82 into 0, then split 11- or 10-digit
 * results, one with dashes and one without. The intent checks query the package manager and report
 * whether a resolved activity carries a package name.
 */
package com.jalvetor.nwaar.module.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class NWCheckUtil {

	/**
	 * Returns true if the active and mobile network info can be read.
	 */
	public static boolean networkCheck(Context context) {
		boolean isConnect = false;
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		try {
			// The result only shows that both lookups and their logging succeeded. A null active
			// or mobile info makes getTypeName throw, which is caught and gives false. isConnected
			// is never checked, so a present but disconnected network still gives true.
			NetworkInfo activeNetInfo = connMgr.getActiveNetworkInfo();
			NetworkInfo mobNetInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			Log.d("conn1", "activeNetInfo.getTypeName():" + activeNetInfo.getTypeName());
			Log.d("conn1", "mobNetInfo.getTypeName():" + mobNetInfo.getTypeName());
			isConnect = true;
		} catch (Exception e) {
			e.printStackTrace();
			isConnect = false;
		}

		return isConnect;
	}

	public static String phoneNoCheck(String phoneNo){
		// Input shorter than 10 characters comes back unchanged. Example: "+821012345678" loses
		// the plus, becomes "01012345678", and is split 3-4-4 into "010-1234-5678". A 10-digit
		// result is split 3-3-4.
		if(phoneNo.length()>=10){
			phoneNo = phoneNo.replaceAll("[+]", "");
			// matches requires the string to start with 82, so replaceFirst replaces that leading
			// pair.
			if(phoneNo.matches("82.*")) phoneNo = phoneNo.replaceFirst("82", "0");
			// Other lengths come back with only the plus signs removed and the prefix swap
			// applied.
			if(phoneNo.length() == 11){
				phoneNo = phoneNo.substring(0, 3) + "-" + phoneNo.substring(3, 7) + "-" + phoneNo.substring(7, 11);
			} else if(phoneNo.length() == 10){
				phoneNo = phoneNo.substring(0, 3) + "-" + phoneNo.substring(3, 6) + "-" + phoneNo.substring(6, 10);
			}			
		}
		return phoneNo;
	}
	
	/**
	 * Returns true if some app can handle sending SMS.
	 * */
	public static boolean aviliableSMS(Context context){
		boolean isAble = false;
		String packageName = "";
		PackageManager pkgMrg = context.getPackageManager();

		Uri uri = Uri.parse("sms:");
		Intent intent = new Intent(Intent.ACTION_SENDTO, uri);

		// packageName ends as the last resolved activity's package. The result is true when at
		// least one activity resolves, and false for an empty list, because packageName keeps its
		// initial empty value.
		List list = pkgMrg.queryIntentActivities(intent, 0);
		List realList = new ArrayList();
		for (int i = 0, size = list.size(); i < size; i++) {
			ResolveInfo info = (ResolveInfo) list.get(i);
			packageName = info.activityInfo.applicationInfo.packageName;
			realList.add(info.activityInfo);
			Log.d("packageName", "packageName = " + packageName);
		}
		if(packageName != null && !packageName.equals("")) isAble = true;
		return isAble;
	}
	
	/**
	 * Returns true if some app can handle MMS.
	 * */
	public static boolean aviliableMMS(Context context){
		boolean isAble = false;
		String packageName = "";
		PackageManager pkgMrg = context.getPackageManager();

		Uri uri = Uri.parse("mmsto:");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);

		// Same test as aviliableSMS, but for viewing an mmsto: URI.
		List list = pkgMrg.queryIntentActivities(intent, 0);
		List realList = new ArrayList();
		for (int i = 0, size = list.size(); i < size; i++) {
			ResolveInfo info = (ResolveInfo) list.get(i);
			packageName = info.activityInfo.applicationInfo.packageName;
			realList.add(info.activityInfo);
			Log.d("packageName", "packageName = " + packageName);
		}
		if(packageName != null && !packageName.equals("")) isAble = true;
		return isAble;
	}
	
	/**
	 * Returns true if some app can place phone calls.
	 * */
	public static boolean aviliableCALL(Context context){
		boolean isAble = false;
		String packageName = "";
		PackageManager pkgMrg = context.getPackageManager();

		Uri uri = Uri.parse("tel:");
		Intent intent = new Intent(Intent.ACTION_CALL, uri);

		// Same test for ACTION_CALL on a tel: URI. It checks only that some handler exists.
		List list = pkgMrg.queryIntentActivities(intent, 0);
		List realList = new ArrayList();
		for (int i = 0, size = list.size(); i < size; i++) {
			ResolveInfo info = (ResolveInfo) list.get(i);
			packageName = info.activityInfo.applicationInfo.packageName;
			realList.add(info.activityInfo);
			Log.d("packageName", "packageName = " + packageName);
		}
		if(packageName != null && !packageName.equals("")) isAble = true;
		return isAble;
	}

	public static boolean isNetworkStat(Context context, boolean showErrMsg) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Each type lookup may return null when the device lacks that interface, and a null counts
		// as not connected.
		NetworkInfo mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo wimax = manager.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
		boolean wimaxConnected = false;

		if(wimax !=null) wimaxConnected = wimax.isConnected();
		if (mobile != null) {
			// Whether mobile is null or not, the outcome is the same: true if any of mobile, Wi-Fi
			// or WiMAX is connected. The two branches differ only in guarding the null.
			if (mobile.isConnected() || (wifi != null && wifi.isConnected()) || wimaxConnected) return true;
		} else {
			if ((wifi != null && wifi.isConnected()) || wimaxConnected) return true;
		}

		// Shown only on failure and only when asked for. The method returns false right away,
		// without waiting for the dialog.
		if (showErrMsg) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("네트워크 오류");
			builder.setMessage("네트워크 상태를 확인해 주십시요.");
			builder.setNegativeButton("확인", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			builder.show();
		}
		return false;
	}
	
	/**
	 * Unlike isNetworkStat, this counts a CONNECTING state and checks only Wi-Fi and mobile,
	 * trying Wi-Fi first.
	 */
	public static boolean checkNetwokState(Activity context) {
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo wifiInfo = null;
			wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	
			// CONNECTING also counts as available. A missing interface is skipped.
			if (wifiInfo != null && (wifiInfo.getState() == NetworkInfo.State.CONNECTED || wifiInfo.getState() == NetworkInfo.State.CONNECTING)) {
				return true;
			}
	
			NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	
			if (mobileInfo != null && (mobileInfo.getState() == NetworkInfo.State.CONNECTED || mobileInfo.getState() == NetworkInfo.State.CONNECTING)) {
				return true;
			}
	
			return false;
		} catch (NullPointerException e) {
			return false;
		}
	}
	
	/**
	 * Checks only the connected state across mobile, Wi-Fi and WiMAX, with no dialog and no
	 * CONNECTING.
	 */
	public static boolean checkNetwokState1(Activity context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo wimaxInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
		
		// a missing interface counts as not connected
		boolean wimax = false;
		try{
			// A null wimaxInfo throws here and the catch gives false, the same result as the
			// explicit null checks on the other two types.
			wimax = wimaxInfo.isConnected();
		}catch(Exception e){
			wimax = false;
		}
		
		return (mobileInfo != null && mobileInfo.isConnected())||(wifiInfo != null && wifiInfo.isConnected())||wimax;
	}


	/**
	 * Normalizes a phone number to a local number without separators.
	 **/
	public static String checkPhoneNo(String phoneNo) {
		String rtnPhoneNo = "";
		// Same normalization as phoneNoCheck but without dashes. Null or short input returns the
		// fixed number "01012345678" instead of the input.
		if (phoneNo != null && phoneNo.length() >= 10) {
			rtnPhoneNo = phoneNo.replaceAll("[+]", "");
			if(rtnPhoneNo.matches("82.*")) rtnPhoneNo = rtnPhoneNo.replaceFirst("82", "0");

			if (rtnPhoneNo.length() == 11) {
				// Both branches rejoin the pieces with no separator, so the result equals the
				// normalized digits. Example: "+821012345678" gives "01012345678".
				rtnPhoneNo = rtnPhoneNo.substring(0, 3) + rtnPhoneNo.substring(3, 7) + rtnPhoneNo.substring(7, 11);
			} else if (rtnPhoneNo.length() == 10) {
				rtnPhoneNo = rtnPhoneNo.substring(0, 3) + rtnPhoneNo.substring(3, 6) + rtnPhoneNo.substring(6, 10);
			}
		} else {
			rtnPhoneNo = "01012345678";
		}
		return rtnPhoneNo;
	}
}
