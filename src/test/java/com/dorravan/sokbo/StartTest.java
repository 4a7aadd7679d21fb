/*
 * Checks the start screen and the app's receivers under Robolectric. It covers which page
 * IntroActivity loads and which bridge it attaches, the offline page on connectivity changes, the
 * two-press exit, the logout after a long pause, the restart and package receivers, and the push
 * URL extra. Results are read from shadows, such as the last loaded URL, go-back counts, toasts
 * and logs, and from the application's preferences and property map. After each broadcast or
 * lifecycle step, the main looper is idled so that the work the app posted runs before the
 * assertions.
 */
package com.dorravan.sokbo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.dorravan.sokbo.base.Js_NativeInterface;
import com.dorravan.sokbo.base.MyApplication;
import com.dorravan.sokbo.base.ReStartReceiver;
import com.jalvetor.nwaar.module.receiver.NWPackageReceiver;
import com.jalvetor.nwaar.module.receiver.NetworkChangeReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsServerStartPageWithBridge() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        WebView web = intro.findViewById(R.id.wv_body);
        String url = shadowOf(web).getLastLoadedUrl();
        Object bridge = shadowOf(web).getJavascriptInterface("jsNative");
        // This print is only diagnostic output; the assertions that follow decide the result.
        System.out.println("screen: " + intro.getClass().getSimpleName() + " \"" + intro.getTitle()
                + "\" loads " + url + ", jsNative " + (bridge == null ? "missing" : "attached: " + bridge.getClass().getSimpleName()));

        // The start page is the server root on port 18089, the same address the other tests serve
        // from.
        assertEquals("http://localhost:18089", url);
        assertTrue(bridge instanceof Js_NativeInterface);
    }

    @Test
    public void offlinePageWhenTheNetworkDropsAndBackWhenItReturns() {
        ActivityController<IntroActivity> controller = Robolectric.buildActivity(IntroActivity.class).setup();
        IntroActivity intro = controller.get();
        WebView web = intro.findViewById(R.id.wv_body);
        // Allowing the web view to go back is what lets a returning connection restore the earlier
        // page with goBack.
        shadowOf(web).setCanGoBack(true);
        // A connectivity broadcast with EXTRA_NO_CONNECTIVITY set to true counts as a drop: the
        // bundled error page is loaded, and no goBack happens yet.
        intro.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("file:///android_asset/error/error_connect.html", shadowOf(web).getLastLoadedUrl());
        assertEquals(0, shadowOf(web).getGoBackInvocations());

        // The same action without that extra counts as the network coming back, and the screen
        // leaves the error page with exactly one goBack.
        intro.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(web).getGoBackInvocations());

        controller.destroy(); // the screen stops listening when it goes
        // The receiver is registered and unregistered on the application, not on the activity, so
        // the check reads the application's list.
        assertTrue(shadowOf(intro.getApplication()).getRegisteredReceivers().stream()
                .noneMatch(r -> r.getBroadcastReceiver() instanceof NetworkChangeReceiver));
    }

    @Test
    public void backOnceWarnsAndTwiceLeaves() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // The first press only shows the warning toast and must not finish the screen.
        intro.onBackPressed();
        assertEquals("'뒤로'버튼을 한번 더 누르시면 종료됩니다.", ShadowToast.getTextOfLatestToast());
        assertFalse(intro.isFinishing());
        // Moves the looper's clock ahead 3 seconds, past the time in which a second press would
        // count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        intro.onBackPressed(); // too late: it warns again
        assertFalse(intro.isFinishing());
        // A press that follows the warning right away finishes the screen.
        intro.onBackPressed();
        assertTrue(intro.isFinishing());
    }

    @Test
    public void resumeAfterALongPauseLogsThePageOut() {
        ActivityController<IntroActivity> controller = Robolectric.buildActivity(IntroActivity.class).setup();
        SharedPreferences prefs = ((MyApplication) RuntimeEnvironment.getApplication()).getMyPreferences();
        // A pause followed at once by a resume is shorter than the idle time, so the flag stays
        // "N".
        controller.pause();
        controller.resume();
        assertEquals("N", prefs.getString("AUTO_LOGOUT", ""));

        controller.pause();
        // The property is read as minutes, since it is multiplied by 60000. For example, a value
        // of 30 moves TICK_PREV_TIME back by 31 × 60000 = 1,860,000 ms, one minute more than the
        // limit.
        long idle = Integer.parseInt(controller.get().getString(R.string.prop_idle_time));
        // commit writes at once, so the following resume reads the shifted time.
        prefs.edit().putLong("TICK_PREV_TIME", prefs.getLong("TICK_PREV_TIME", 0) - (idle + 1) * 60000).commit();
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Y", prefs.getString("AUTO_LOGOUT", ""));
        WebView web = controller.get().findViewById(R.id.wv_body);
        // The resume marks AUTO_LOGOUT "Y" and tells the page to log out by loading this script.
        assertEquals("javascript: $.fn.autoLogout();", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void restartBroadcastOpensTheStartScreenAndPackageBroadcastsAreTaken() {
        Application app = RuntimeEnvironment.getApplication();
        // An explicit intent reaches the manifest receiver directly.
        app.sendBroadcast(new Intent(app, ReStartReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), restart.getComponent().getClassName());
        // The receiver runs in a non-activity context, and such a context needs
        // FLAG_ACTIVITY_NEW_TASK to start an activity.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.google.zxing.client.android"))
                .setClass(app, NWPackageReceiver.class)); // Android 8 on delivers it to manifest receivers only by name
        shadowOf(Looper.getMainLooper()).idle();
        // The first log under the tag pkgreceiver shows that NWPackageReceiver handled the
        // replaced package.
        assertEquals("app 업데이트", ShadowLog.getLogsForTag("pkgreceiver").get(0).msg);
    }

    @Test
    public void pushNextUrlFromIntentReachesProperty() {
        // A push intent carries the next URL as an extra, and setting up the screen must copy it
        // into the application's property map.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IntroActivity.class)
                .putExtra("PUSH_NEXT_URL", "http://localhost:18089/main/push_list.html");
        Robolectric.buildActivity(IntroActivity.class, intent).setup();
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        assertEquals("http://localhost:18089/main/push_list.html", app.getMyProperty().get("PUSH_NEXT_URL"));
    }
}
