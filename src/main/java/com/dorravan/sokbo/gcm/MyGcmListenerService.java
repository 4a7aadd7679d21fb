/*
 * Turns each Firebase data message into a system notification. onMessageReceived passes the
 * application's preferences, the sender and the data map to sendNotification. sendNotification
 * raises the stored badge count by one and builds a title from the group fields. It then posts a
 * notification that opens IntroActivity with the push list URL. Notification IDs come from
 * upmu_id, so a later notification with the same ID replaces the earlier one. Any exception inside
 * sendNotification is caught and printed. Because notify is the last step, an exception means no
 * notification appears, though the badge may already have been raised.
 */
package com.dorravan.sokbo.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dorravan.sokbo.IntroActivity;
import com.dorravan.sokbo.R;
import com.dorravan.sokbo.base.MyApplication;
import com.jalvetor.nwaar.module.conf.NWProperty;
import com.jalvetor.nwaar.module.util.NWCommonUtil;

import java.io.File;
import java.util.Map;

/**
 * Shows each received push message as a notification through sendNotification.
 */
public class MyGcmListenerService extends FirebaseMessagingService {

    private static final String TAG = "nwfcm";

    public static String prevMessageInfo = "";

    /**
     * This is reassigned from the application context on every sendNotification call. The cast
     * assumes the app's Application class is MyApplication.
     */
    protected MyApplication myApplication = null;

    /**
     * 해당모듈이 타부서로부터 전송 받은 모듈인지 체크 한다. (타부내모듈인 경우 - default)
     */
    private boolean isAuthModule(SharedPreferences sp, String upmuid){
        boolean res = false;
        // TOPIC_UPMU_ID_ARR holds entries separated by '|', each written as 'id,status'. A missing
        // or empty value leaves the result false.
        if(sp != null && !sp.getString("TOPIC_UPMU_ID_ARR","").equals("")){
            String[] topicArr = sp.getString("TOPIC_UPMU_ID_ARR","").split("\\|");
            String upmId = "";
            String status = "";
            // Every entry is checked with no early exit, and a later entry never resets res. For
            // example, 'A01,N|A01,Y' returns true for A01. An entry without a comma makes
            // tempArr[1] throw ArrayIndexOutOfBoundsException.
            for(int i=0; i < topicArr.length; i++){
                String[] tempArr = topicArr[i].split(",");
                upmId = tempArr[0];
                status = tempArr[1];
               if(upmuid.equals(upmId)){
                   if("Y".equals(status)){
                       res = true;
                   }
               }
            }
        }
        Log.d(TAG, "isAuthModule return : " + res) ;
        return res;
    }

     // 푸시메시지 처리
     private void sendNotification(SharedPreferences prefs, String from, Map<String, String> data) {

        Log.d(TAG, "-------------------------------sendNotification--------------------------------------------") ;
        try{
            myApplication = (MyApplication)getApplicationContext();

            // Map.get returns null for any key the message lacks.
            String message = data.get("message");

            String send_id = data.get("send_id");
            String upmu_id = data.get("upmu_id");
            String upmu_nm = data.get("upmu_nm");
            String mod_grp = data.get("mod_grp");
            String grp_nm = data.get("grp_nm");
            String mod_id = data.get("mod_id");
            String mod_name = data.get("mod_name");

            // The count stays "0" unless the stored APP_BADGE_COUNT is non-empty and not "0". For
            // example, a stored "4" becomes 5 below.
            String currBadgeCount = "0";
            if(prefs != null && !prefs.getString("APP_BADGE_COUNT","").equals("") && !prefs.getString("APP_BADGE_COUNT","").equals("0")){
                currBadgeCount = prefs.getString("APP_BADGE_COUNT","0");
            }

            Log.d(TAG, "-------------------------------sendNotification-intent---------------------------------------------") ;

            Intent intent = new Intent(this, IntroActivity.class);
            // If IntroActivity is already in the task, the activities above it are closed instead
            // of stacking a new copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            String url = NWProperty.Server.URL + File.separator + "main/push_list.html";
            intent.putExtra("PUSH_NEXT_URL", url);

            // Request code 0 is the same for every message. FLAG_ONE_SHOT lets the pending intent
            // fire only once.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

            // 통지바의 아이디 숫자는 등록한 모듈벌로 할당한다.
            String strNotificationID = NWCommonUtil.str2Ascii(upmu_id);
            // An empty result falls back to 99999. Whatever value is used must parse as an int
            // when the notification is posted.
            if(strNotificationID.equals("")){ strNotificationID = "99999"; }

            // 푸시 메시지 수신시 App 아이콘의 Badge_Count copy;
            if(currBadgeCount == null || currBadgeCount.equals("")) { currBadgeCount = "0"; }
            // A non-numeric stored count makes parseInt throw NumberFormatException, which ends
            // the method before any notification is built.
            myApplication.setBadgeCount(Integer.parseInt(currBadgeCount) + 1);
            myApplication.updateIconBadgeCount(myApplication.getBadgeCount());

            String groupNM = upmu_nm + " > " + grp_nm;
            String title = grp_nm;

            // For example, mod_id "SB001" gives the title "Group", while any other mod_id gives
            // "Work > Group". A null mod_id throws at trim.
            if(!mod_id.trim().matches(".*SB00.*")) // default 모듈(업무그룹)이 아닌경우만 업무모듈구분한다. (default모듈은 그룹명만 표시함)
            {
                title = groupNM;
            }

            Bitmap bitmap = BitmapFactory.decodeResource(myApplication.getResources(), R.mipmap.ic_launcher);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // setNumber shows the badge count that was just raised.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.alarm_3)
                    .setLargeIcon(bitmap)
                    .setContentTitle(title)
                    .setNumber(myApplication.getBadgeCount())
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);

            if(NWCommonUtil.isLollipopUpVersion()){
                // Public visibility shows the full content on the lock screen.
                notificationBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);
                notificationBuilder.setFullScreenIntent(null,true);
            }

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // An ID that is non-numeric or too large for an int throws NumberFormatException,
            // which the catch below handles.
            notificationManager.notify(Integer.parseInt(strNotificationID) /* ID of notification */, notificationBuilder.build());

        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        sendNotification(((MyApplication) getApplicationContext()).getMyPreferences(), message.getFrom(), message.getData());
    }

}
