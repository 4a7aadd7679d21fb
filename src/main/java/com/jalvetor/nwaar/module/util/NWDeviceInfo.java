/*
 * Gathers device identifiers, build fields, the app version and telephony values into a string
 * map. It also keeps a per-install UUID in private preferences. get calls getUUID first, so the
 * first call to get also creates and stores the UUID.
 */
package com.jalvetor.nwaar.module.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

/*
 * Collects device, build and telephony information.
 * */
public class NWDeviceInfo {

	public static HashMap<String, String> get(Context cont){
		HashMap<String, String> deviceHash = new HashMap<String, String>();

		// Everything runs in one try block. A failure in any call keeps the entries already added
		// and overwrites the telephony keys with "ERROR". HashMap accepts null values, so a null
		// from a telephony getter is stored as null.
		try{
			TelephonyManager telManager = (TelephonyManager) cont.getSystemService(Context.TELEPHONY_SERVICE);

			WifiManager wm = (WifiManager) cont.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wi = wm.getConnectionInfo();
			String wimac = "";
			// A null connection info gives an empty MAC string instead of failing.
			if (wi == null) {
				wimac = "";
			} else {
				wimac = wi.getMacAddress();
			}

			deviceHash.put("UUID", NWDeviceInfo.getUUID(cont));
			deviceHash.put("DEVICE_ID", telManager.getDeviceId());
			deviceHash.put("BUILD_BRAND", android.os.Build.BRAND);
			deviceHash.put("BUILD_MODEL", android.os.Build.MODEL);
			deviceHash.put("BUILD_VERSION", android.os.Build.VERSION.RELEASE);
			deviceHash.put("BUILD_VERSION_SDK", android.os.Build.VERSION.SDK);
			deviceHash.put("MAC_ADDRESS", wimac);
			deviceHash.put("VERSION_NAME", cont.getPackageManager().getPackageInfo(cont.getPackageName(), 0).versionName);
			deviceHash.put("PHONE_NO", telManager.getLine1Number());
			deviceHash.put("NETWORK_COUNTRY_ISO", telManager.getNetworkCountryIso());
			deviceHash.put("NETWORK_OPERATOR", telManager.getNetworkOperator());
			deviceHash.put("NETWORK_OPERATOR_NAME", telManager.getNetworkOperatorName());
			deviceHash.put("SIM_OPERATOR", telManager.getSimOperator());

		}catch(Exception e){
			// PHONE_NO_KR appears only here, on the error path.
			deviceHash.put("PHONE_NO", "ERROR");
			deviceHash.put("PHONE_NO_KR", "ERROR");
			deviceHash.put("NETWORK_COUNTRY_ISO", "ERROR");
			deviceHash.put("NETWORK_OPERATOR", "ERROR");
			deviceHash.put("NETWORK_OPERATOR_NAME", "ERROR");
			deviceHash.put("SIM_OPERATOR", "ERROR");
			e.printStackTrace();
		}

		return deviceHash;
	}

	/**
	 *  Returns the device UUID stored in preferences, creating it if missing.
	 * */
	public static String getUUID(Context ctx){
		final SharedPreferences prefs = ctx.getSharedPreferences("USR_SAVE_DATA", Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = prefs.edit();

		// Once stored, the value is reused on every later call, so the UUID stays the same until
		// the app's data is cleared. A stored string that is not a valid UUID makes fromString
		// throw IllegalArgumentException.
		final String id = prefs.getString("PROPERTY_DEVICE_UUID", null);
		java.util.UUID uuid=null;
		if (id != null) {
			uuid = java.util.UUID.fromString(id);
		} else {
			final String android_id = android.provider.Settings.Secure.getString(ctx.getContentResolver(),
	                 android.provider.Settings.Secure.ANDROID_ID);
			try {
				// nameUUIDFromBytes builds a name-based UUID, so the same ANDROID_ID always gives
				// the same UUID. An ID equal to the one fixed string compared here takes the
				// device-ID path instead.
				if (!"9774d56d682e549c".equals(android_id)) {
					uuid =java.util.UUID.nameUUIDFromBytes(android_id.getBytes("utf8"));
				} else {
					final String deviceId = ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
					// Only this branch can produce a random UUID, when the device ID is null.
					uuid = deviceId!=null ? java.util.UUID.nameUUIDFromBytes(deviceId.getBytes("utf8")) : java.util.UUID.randomUUID();
				}
			} catch (UnsupportedEncodingException e) {
				// UTF-8 is always supported, so this wrap is not expected to run.
				throw new RuntimeException(e);
			}


			// Use the Android ID unless it's broken, in which case fallback on deviceId,
	 		// unless it's not available, then fallback on a random number which we store
	 		// to a prefs file

			editor.putString("PROPERTY_DEVICE_UUID", uuid.toString());
			// commit writes synchronously, so the UUID is saved before it is returned.
			editor.commit();
		}
		return uuid.toString();
	}
}
