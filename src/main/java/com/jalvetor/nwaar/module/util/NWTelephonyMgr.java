/*
 * Reads device, SIM and network details from Android system services into String maps, finds the
 * first non-loopback IPv4 or IPv6 address, places phone calls and builds a device UUID from hashed
 * identifiers. getPhoneInfo fills its UUID key through GetDevicesUUID. ListenToPhoneState logs
 * call-state changes by name.
 */
package com.jalvetor.nwaar.module.util;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.UUID;

public class NWTelephonyMgr {
	/**
	 * Selectors for getLocalIpAddress; any other value matches no case, and the method gives null.
	 */
	public static final int INET4ADDRESS = 1;
	public static final int INET6ADDRESS = 2;
	public static HashMap<String, String> getPhoneInfo(Context ctx) {

		HashMap<String, String> phone = new HashMap<String, String>();
		try {
			final TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			final WifiManager wifiManager = (WifiManager)  ctx.getSystemService(Context.WIFI_SERVICE);
			final WifiInfo connectionInfo = wifiManager.getConnectionInfo();

			String macAddress = "";
			if( connectionInfo != null ) {
				macAddress = connectionInfo.getMacAddress();
			}

			phone.put("UUID",GetDevicesUUID(ctx));
			phone.put("BUILD_BRAND", Build.BRAND);							//주제조사
			phone.put("BUILD_MODEL", Build.MODEL);							//단말기 모델명
			phone.put("BUILD_VERSION",android.os.Build.VERSION.RELEASE);	//버전
			// SDK is the API level as a String.
			phone.put("BUILD_VERSION_SDK", android.os.Build.VERSION.SDK);
			phone.put("MAC_ADDRESS", macAddress);
			phone.put("VERSION_NAME", ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName);
			// Needs the phone-state permission; asked after the keys that don't, so they stay.
			phone.put("DEVICE_ID", telephonyManager.getDeviceId());			//기기아이디

			phone.put("PHONE_NO", telephonyManager.getLine1Number());
			// Holds the same unformatted value as PHONE_NO.
			phone.put("PHONE_NO_KR", telephonyManager.getLine1Number());
			phone.put("NETWORK_COUNTRY_ISO", telephonyManager.getNetworkCountryIso());
			phone.put("NETWORK_OPERATOR", telephonyManager.getNetworkOperator());
			phone.put("NETWORK_OPERATOR_NAME", telephonyManager.getNetworkOperatorName());
			phone.put("SIM_OPERATOR", telephonyManager.getSimOperator());
		} catch (Exception e) {
			// Keys filled before the failure stay, and these six are set to "ERROR" even if some
			// were already filled; if the failure comes before any put, the map holds only these
			// six.
			phone.put("PHONE_NO", "ERROR");
			phone.put("PHONE_NO_KR", "ERROR");
			phone.put("NETWORK_COUNTRY_ISO", "ERROR");
			phone.put("NETWORK_OPERATOR", "ERROR");
			phone.put("NETWORK_OPERATOR_NAME", "ERROR");
			phone.put("SIM_OPERATOR", "ERROR");
			e.printStackTrace();
		}
		return phone;
	}

	/**
	 * False only when the active network is Wi-Fi; mobile, any other type and no network at all
	 * give true.
	 */
	public static boolean isLTE(Context c) {
		ConnectivityManager manager = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when there is no active network.
		NetworkInfo ni = manager.getActiveNetworkInfo();
		if (ni != null && ni.getType() == ConnectivityManager.TYPE_WIFI) {
			System.out.println("wifi");
			return false;
		}

		if( ni != null && ni.getType() == ConnectivityManager.TYPE_MOBILE) {
			System.out.println("LTE");
		}
		return true;
	}

	/**
	 * Nothing is caught here, so an exception from TelephonyManager, such as a missing permission,
	 * reaches the caller.
	 */
	public static HashMap getPhoneNo(Context ctx) {
		HashMap<String, String> phone = new HashMap<String, String>();
		TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);

		phone.put("PHONE_NO", telephonyManager.getLine1Number());
		phone.put("DEVICE_ID", telephonyManager.getDeviceId());
		phone.put("DEVICE_MODEL", Build.MODEL);
		phone.put("SIM_OPERATOR", telephonyManager.getSimOperator());
		return phone;
	}

	/**
	 *
	 * 전화걸기
	 *
	 */
	public static void call(Context ctx, String phoneNo) {

		try {
			Intent callIntent = new Intent(Intent.ACTION_CALL);
			// phoneNo is appended after "tel:" as given, with no formatting.
			callIntent.setData(Uri.parse("tel:" + phoneNo));

			// Without the CALL_PHONE grant it returns silently: no call, no permission request.
			if (ActivityCompat.checkSelfPermission(ctx, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

				return;
			}
			// No FLAG_ACTIVITY_NEW_TASK is set, so ctx should be an Activity; from another Context
			// startActivity throws and the catch only logs it.
			ctx.startActivity(callIntent);

		} catch (Exception e) {
			Log.e("telephonyTest", "call failed", e);
		}
	}

	/**
	 * Walks every interface and each of its addresses in enumeration order and returns the first
	 * non-loopback address of the requested family, or null when none is found or the lookup
	 * throws.
	 */
	public static String getLocalIpAddress(int address) {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {

				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {

					InetAddress inetAddress = enumIpAddr.nextElement();

					if (!inetAddress.isLoopbackAddress()) {

						switch (address) {
							case INET4ADDRESS:
								if (inetAddress instanceof Inet4Address) {

									return inetAddress.getHostAddress();
								}
								// This break leaves only the switch; the search goes on to the
								// next address.
								break;
							case INET6ADDRESS:
								if (inetAddress instanceof Inet6Address) {
									// >> Case of IPv6 Address
									return inetAddress.getHostAddress();

								}
						}
					}
				}
			}
		} catch (SocketException ex) {
			// 네트워크 인터페이스 조회 실패 시 null 반환
		}
		return null;
	}


	/**
	 * Every exception is caught inside, and "" is returned then; the same three IDs always give
	 * the same UUID.
	 */
	public static String GetDevicesUUID(Context mContext) throws Exception{
		String uuid = "";
		try {
				final TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
				final String tmDevice, tmSerial, androidId;
				// Concatenating with "" turns a null ID into "null", which still hashes, so a
				// missing ID doesn't throw here.
				tmDevice = "" + tm.getDeviceId();
				tmSerial = "" + tm.getSimSerialNumber();
				androidId = "" + Settings.Secure.getString(mContext.getContentResolver(),Settings.Secure.ANDROID_ID);

				// The high 64 bits come from the ANDROID_ID hash, and the low bits from device-id
				// hash shifted left 32 OR'd with the SIM-serial hash, taken unsigned so that it
				// keeps to the low 32 bits.
				UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));
				uuid = deviceUuid.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return uuid;
	}

	public static class ListenToPhoneState extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {

			Log.i("telephony-example", "State changed: " + stateName(state));
		}

		private String stateName(int state) {
			switch (state) {

				case TelephonyManager.CALL_STATE_IDLE:

					return "IDLE";
				case TelephonyManager.CALL_STATE_OFFHOOK:
					return "OFFHOOK";
				case TelephonyManager.CALL_STATE_RINGING:
					return "RINGING";
			}
			// States other than the three known ones are logged as their number.
			return Integer.toString(state);
		}
	}
}
