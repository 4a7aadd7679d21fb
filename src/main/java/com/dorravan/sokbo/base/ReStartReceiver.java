/*
 * Relaunches IntroActivity for any broadcast received; the new-task flag is needed because a
 * receiver's Context is not an activity.
 */
package com.dorravan.sokbo.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorravan.sokbo.IntroActivity;

public class ReStartReceiver extends BroadcastReceiver {

	/**
	 * 브로드캐스트 수신 시 인트로 화면을 새 태스크로 실행
	 */
	@Override
	public void onReceive(Context context, Intent intent) {

		    Intent i = new Intent(context, IntroActivity.class);
		    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    context.startActivity(i);

	}
}
