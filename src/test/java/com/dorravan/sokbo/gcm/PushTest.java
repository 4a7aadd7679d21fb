package com.dorravan.sokbo.gcm;

import static com.dorravan.sokbo.TestSupport.SERVER;
import static com.dorravan.sokbo.TestSupport.await;
import static com.dorravan.sokbo.TestSupport.jsNative;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorravan.sokbo.IntroActivity;
import com.dorravan.sokbo.base.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

    @Test
    public void startWithoutPushIdRegistersTokenAndTopics() throws Exception {
        Robolectric.buildActivity(IntroActivity.class).setup();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), start.getComponent().getClassName());

        boolean[] complete = new boolean[1];
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                complete[0] = true;
            }
        }, new IntentFilter(QuickstartPreferences.REGISTRATION_COMPLETE));
        Robolectric.buildIntentService(RegistrationIntentService.class, start).create().startCommand(0, 1);
        await(() -> complete[0]);

        String token = app.getMyProperty().get("PUSH_ID");
        assertTrue(token.length() >= 10);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, false));
        assertEquals(new HashSet<>(Arrays.asList("global", "andr", "test1")),
                app.getSharedPreferences("firebase_stand_in", 0).getStringSet("topics", null));

        Robolectric.buildActivity(IntroActivity.class).setup();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void onlyAnUnusablePushIdStartsRegistration() {
        for (String pushId : new String[] {"", "null", "undefined", "123456789"}) {
            app.getMyProperty().put("PUSH_ID", pushId);
            Robolectric.buildActivity(IntroActivity.class).setup();
            assertNotNull(pushId, shadowOf(app).getNextStartedService());
        }
        app.getMyProperty().put("PUSH_ID", "1234567890");
        Robolectric.buildActivity(IntroActivity.class).setup();
        assertNull(shadowOf(app).getNextStartedService());
    }

    private Notification receive(String upmuId, String modId) {
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").setClass(app, MyGcmListenerService.class)
                .putExtra("from", "/topics/global").putExtra("upmu_id", upmuId).putExtra("upmu_nm", "영업")
                .putExtra("grp_nm", "공지").putExtra("mod_id", modId).putExtra("message", "새 글이 있습니다");
        Robolectric.buildService(MyGcmListenerService.class, message).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(Integer.parseInt(com.jalvetor.nwaar.module.util.NWCommonUtil.str2Ascii(upmuId)));
    }

    @Test
    public void messageBecomesNotificationWhoseTapOpensThePushList() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        jsNative(intro).NWSetPreference("APP_BADGE_COUNT", "2");

        Notification shown = receive("A1", "MD01");
        assertEquals("영업 > 공지", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("새 글이 있습니다", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(3, shown.number);

        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        Robolectric.buildActivity(IntroActivity.class, tap).setup();
        assertEquals(SERVER + "/main/push_list.html", app.getMyProperty().get("PUSH_NEXT_URL"));
    }

    @Test
    public void defaultModuleShowsTheGroupAloneAndBadgeStartsAtOne() {
        Robolectric.buildActivity(IntroActivity.class).setup();
        Notification shown = receive("B2", "XSB00");
        assertEquals("공지", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(1, shown.number);
        assertEquals(1, app.getBadgeCount());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
