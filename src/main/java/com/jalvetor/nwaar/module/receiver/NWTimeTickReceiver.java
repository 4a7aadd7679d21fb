/*
 * Runs a subclass's startJob once every checkHH time-tick broadcasts, counting ticks in an
 * instance field and resetting the count after each run. ACTION_TIME_TICK arrives once a minute,
 * so checkHH is a number of minutes. Other actions are ignored.
 */
package com.jalvetor.nwaar.module.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public abstract class NWTimeTickReceiver extends BroadcastReceiver{

	int timeCnt = 0;
	int checkHH = 1;
	
	public abstract void startJob();
	
	public NWTimeTickReceiver(int checkHH){
		this.checkHH = checkHH;
	}
	
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals(Intent.ACTION_TIME_TICK)){
			timeCnt++;
			Log.d("timetick","timeCnt:"+timeCnt);
			// Example: with checkHH 3, startJob runs on the 3rd, 6th and 9th tick. A value of 0 or
			// less runs it on every tick. The reset comes after startJob, so an exception from
			// startJob leaves the count as it was.
			if(timeCnt >= checkHH){
				startJob();
				timeCnt = 0;
			}
		}
	}
	
	public int getCheckHH() {
		return checkHH;
	}

	/**
	 * Takes effect at the next tick. If the count already meets the new value, startJob runs on
	 * that tick.
	 */
	public void setCheckHH(int checkHH) {
		this.checkHH = checkHH;
	}

}
