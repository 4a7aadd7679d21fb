/*
 * Turns a connectivity broadcast into an app broadcast with action "network_changed", carrying the
 * extra IS_NETWORK as the text "true" or "false".
 */
package com.jalvetor.nwaar.module.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

public class NetworkChangeReceiver extends BroadcastReceiver {

	public final static String EVENT_NETWORK_CHAGED = "network_changed"; 

	@Override
	public void onReceive(Context mContext, Intent mIntent) {
		// A missing extra defaults to false, so a broadcast without it reports "true".
		boolean noConnectivity = mIntent.getBooleanExtra(
				ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

		Intent intent = new Intent(EVENT_NETWORK_CHAGED);
		// The value is a String, not a boolean, so listeners must read it with getStringExtra.
		intent.putExtra("IS_NETWORK", (!noConnectivity)+"");
		mContext.sendBroadcast(intent);

		Log.d("netchg", "noConnectivity : " + !noConnectivity);
	}
}
