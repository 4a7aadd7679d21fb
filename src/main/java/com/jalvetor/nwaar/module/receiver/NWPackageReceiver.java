/*
 * Logs package install, removal and replace broadcasts by action and does nothing else. Other
 * actions are ignored, and the receiver itself never reads the three int constants.
 */
package com.jalvetor.nwaar.module.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalvetor.nwaar.module.log.NWLog;

public class NWPackageReceiver extends BroadcastReceiver{
	public final static int PKG_INSTALL = 1;
	public final static int PKG_REMOVE = 2;
	public final static int PKG_UPGRADE = 3;
	
    // Called when the BroadcastReceiver gets an Intent it's registered to receive
    public void onReceive(Context context, Intent intent) {
    	String action = intent.getAction();
		
    	// Actions are matched as literal strings, and each branch only writes a log line.
    	if (action.equals("android.intent.action.PACKAGE_ADDED")) {
			NWLog.d("pkgreceiver","app 설치");
			
		} else if (action.equals("android.intent.action.PACKAGE_REMOVED")) {
			NWLog.d("pkgreceiver","app 삭제");

		} else if (action.equals("android.intent.action.PACKAGE_REPLACED")) {
			NWLog.d("pkgreceiver","app 업데이트");
			
		}

    }
}
