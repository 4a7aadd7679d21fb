package com.dorravan.sokbo.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.dorravan.sokbo.base.MyApplication;

/**
 * 1. FCM Token 값을 조회
 * 2. Token 값을 앱 프로퍼티(PUSH_ID)에 저장
 * 3. topic 에 대해 구독신청을 한다.
 * FCM 과 연동하는 클래스
 */

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "nwpush";

    /**
     * Every device subscribes to all three topics on each run.
     */
    private static final String[] TOPICS = {"global" /*Topic to ALL*/, "andr" /*Topic to ANDROID*/, "test1" /* 백그라운드 테스트 */};

    protected MyApplication myApplication = null;

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        myApplication = (MyApplication)getApplicationContext();

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        try {

            String token = FirebaseInstanceId.getInstance().getToken();
            if (token == null) { Log.d(TAG, "token(nwfcm): null"); }
            else { Log.d(TAG, "token(nwfcm): " + token); }

            // update data
            sendRegistrationToServer(token);

            // Subscribe to topic channels
            subscribeTopics(token);

            // A null token means registration has not finished, so nothing was stored.
            sharedPreferences.edit().putBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, token != null).apply();
        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);
            sharedPreferences.edit().putBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, false).apply();
        }

        // Sent on both success and failure; receivers must read SENT_TOKEN_TO_SERVER to tell
        // which.
        Intent registrationComplete = new Intent(QuickstartPreferences.REGISTRATION_COMPLETE);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    /**
     * Stores the registration token in the application property "PUSH_ID".
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
        Log.d(TAG, "GCM token55 : " + token);
        // Despite the method name, the token is only saved in the app property map; a null token
        // is stored as is.
        myApplication.getMyProperty().put("PUSH_ID", token);
    }

    /**
     * Subscribe to the topics defined by the TOPICS constant; failures are only printed.
     *
     * @param token FCM token
     */
    private void subscribeTopics(String token) {
        try {
            FirebaseMessaging pubSub = FirebaseMessaging.getInstance();
            for (String topic : TOPICS) {
                // subscribeToTopic works asynchronously, so a failed subscription does not reach
                // this catch.
                pubSub.subscribeToTopic(topic);
            }
        } catch (Exception e){
            e.printStackTrace();
        }

    }

}
