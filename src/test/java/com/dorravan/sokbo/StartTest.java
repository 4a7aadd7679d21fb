package com.dorravan.sokbo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.dorravan.sokbo.base.Js_NativeInterface;
import com.dorravan.sokbo.base.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsServerStartPageWithBridge() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        WebView web = intro.findViewById(R.id.wv_body);
        String url = shadowOf(web).getLastLoadedUrl();
        Object bridge = shadowOf(web).getJavascriptInterface("jsNative");
        System.out.println("screen: " + intro.getClass().getSimpleName() + " \"" + intro.getTitle()
                + "\" loads " + url + ", jsNative " + (bridge == null ? "missing" : "attached: " + bridge.getClass().getSimpleName()));

        assertEquals("http://localhost:18089", url);
        assertTrue(bridge instanceof Js_NativeInterface);
    }

    @Test
    public void pushNextUrlFromIntentReachesProperty() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IntroActivity.class)
                .putExtra("PUSH_NEXT_URL", "http://localhost:18089/main/push_list.html");
        Robolectric.buildActivity(IntroActivity.class, intent).setup();
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        assertEquals("http://localhost:18089/main/push_list.html", app.getMyProperty().get("PUSH_NEXT_URL"));
    }
}
