/*
 * Robolectric tests of the JavaScript bridge used the way a page would use it. setUp starts a
 * local HttpServer on a temporary folder and an IntroActivity, then takes the activity's
 * Js_NativeInterface and the MyApplication instance. Tests call bridge methods and check what the
 * page or user would observe: the javascript: URL last loaded into the web view, started intents,
 * toasts, dialogs, stored properties and preferences, and written files.
 */
package com.dorravan.sokbo;

import static com.dorravan.sokbo.TestSupport.SERVER;
import static com.dorravan.sokbo.TestSupport.await;
import static com.dorravan.sokbo.TestSupport.jsNative;
import static com.dorravan.sokbo.TestSupport.lastUrl;
import static com.dorravan.sokbo.TestSupport.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.dorravan.sokbo.base.Js_NativeInterface;
import com.dorravan.sokbo.base.MyApplication;
import com.jalvetor.nwaar.module.async.AsyncVolleyLoader;
import com.jalvetor.nwaar.module.conf.NWProperty;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PageBridgeTest {
    private HttpServer server;
    private IntroActivity intro;
    private Js_NativeInterface js;
    private MyApplication app;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer(TestSupport.folder());
        intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        js = jsNative(intro);
        app = (MyApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void propertiesAndPreferences() throws Exception {
        // Property keys are case-insensitive and appear upper-cased, as UPLOAD_MAX_SIZE, in the
        // GET dump. A key never set reads as an empty string.
        assertTrue(js.NWSetPropertyOne("upload_max_size", "5"));
        assertEquals("5", js.NWGetPropertyOne("Upload_Max_Size"));
        assertEquals("", js.NWGetPropertyOne("never_set"));
        JSONObject all = new JSONObject(js.NWGetProperty()).getJSONObject("GET");
        assertEquals("5", all.getString("UPLOAD_MAX_SIZE"));
        assertEquals(SERVER, all.getString("URL"));

        // NWSetProperty takes a JSON object, and its auto_login value also becomes readable as a
        // preference. Text that is not JSON gives false.
        assertTrue(js.NWSetProperty("{\"user_id\":\"kim\",\"auto_login\":\"Y\"}"));
        assertEquals("kim", js.NWGetPropertyOne("USER_ID"));
        assertEquals("Y", js.NWGetPreference("auto_login"));
        assertFalse(js.NWSetProperty("not json"));

        js.NWSetPreference("app_badge_count", "3");
        assertEquals("3", js.NWGetPreference("APP_BADGE_COUNT"));
        // After NWPrefClear, a preference read gives an empty string.
        js.NWPrefClear();
        assertEquals("", js.NWGetPreference("APP_BADGE_COUNT"));

        // Version code and name both come back as strings.
        assertEquals("1", js.NWAppVersion("code"));
        assertEquals("1.0", js.NWAppVersion("name"));
    }

    @Test
    public void httpPostAnswersThePageCallback() throws Exception {
        // The query pairs are posted as form fields, and the reply is handed to the named page
        // function as javascript:cbList(json), with user_id and page present in it.
        js.NWHttpPost(SERVER + "/main/list.do?user_id=kim&page=2", "cbList");
        await(() -> lastUrl(intro).startsWith("javascript:cbList("));
        assertTrue(lastUrl(intro).contains("\"RETURN_CODE\":\"200\""));
        assertTrue(lastUrl(intro).contains("\"user_id\":\"kim\""));
        assertTrue(lastUrl(intro).contains("\"page\":\"2\""));

        // AsyncVolleyLoader takes the URL and the callback name and ends in the same kind of
        // javascript: callback.
        new AsyncVolleyLoader(intro).execute(SERVER + "/main/list.do?user_id=lee", "cbLoader");
        await(() -> lastUrl(intro).startsWith("javascript:cbLoader("));
        assertTrue(lastUrl(intro).contains("\"user_id\":\"lee\""));
    }

    @Test
    public void unreachableServerAnswersReturnCode500() throws Exception {
        server.stop(0);
        js.NWHttpPost(SERVER + "/main/list.do?a=1", "cbList");
        await(() -> lastUrl(intro).startsWith("javascript:cbList("));
        // The callback still runs when the connection fails, with RETURN_CODE 500. This error
        // object is written as an unquoted key followed by a space after the colon, so the check
        // matches that exact text.
        assertTrue(lastUrl(intro).contains("RETURN_CODE: \"500\""));
    }

    @Test
    public void withoutConnectivityMultiPostOnlyShowsToast() throws Exception {
        // The broadcast clears the application's connectivity flag. With the flag cleared,
        // NWHttpPostMulti only shows the network toast.
        intro.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        await(() -> !app.isConnectivity());
        js.NWHttpPostMulti(SERVER + "/main/list.do?a=1", "cbList", 1);
        await(() -> "네트워크 연결상태를 확인하세요..".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void popupClosesWithCallbackToOpener() throws Exception {
        // The 0.5 ratio travels with the intent to PopActivity, and the popup comes back under
        // request code 500.
        js.NWPopupOpen("PopActivity", SERVER + "/pop.html", 0.5f);
        ShadowActivity.IntentForResult opened = shadowOf(intro).getNextStartedActivityForResult();
        assertEquals(PopActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals(500, opened.requestCode);

        PopActivity pop = Robolectric.buildActivity(PopActivity.class, opened.intent).setup().get();
        assertEquals(SERVER + "/pop.html", lastUrl(pop));
        // The expected height is the display height times the ratio, truncated by the int cast: a
        // 1280-px display gives 640.
        int screen = intro.getWindowManager().getDefaultDisplay().getHeight();
        assertEquals((int) (screen * 0.5f), pop.getWindow().getAttributes().height);

        // The popup finishes, and once its result reaches the opener, the opener evaluates cbPop
        // with both arguments in double quotes, passing the quote and %27 through unchanged.
        jsNative(pop).NWCloseAndCallback("cbPop", "SAVE", "it's%27");
        assertTrue(pop.isFinishing());
        // Robolectric does not route the result by itself, so the test hands the popup's result
        // code and intent to the opener.
        shadowOf(intro).receiveResult(opened.intent, shadowOf(pop).getResultCode(), shadowOf(pop).getResultIntent());
        assertEquals("cbPop(\"SAVE\", \"it's%27\"); ", shadowOf(TestSupport.webView(intro)).getLastEvaluatedJavascript());
    }

    @Test
    public void screensAndNavigation() throws Exception {
        // The screen class is named by its simple name, and the page goes in the URL extra, the
        // same extra IntroActivity reads.
        js.NWActivityOpen("TabActivity", SERVER + "/tab.html");
        ShadowActivity.IntentForResult opened = shadowOf(intro).getNextStartedActivityForResult();
        assertEquals(TabActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals(SERVER + "/tab.html", opened.intent.getStringExtra("URL"));

        js.NWGoPage(SERVER + "/main/notice.html");
        js.NWPageTitle("공지사항");
        // NWGoPage loads asynchronously, so the URL is awaited, while the title is set on the
        // activity itself.
        await(() -> lastUrl(intro).equals(SERVER + "/main/notice.html"));
        assertEquals("공지사항", intro.getTitle().toString());

        app.getMyProperty().put("USER_PWD", "secret");
        // Logout must drop USER_PWD, set AUTO_LOGIN to N and finish the screen.
        js.NWLogout();
        assertNull(app.getMyProperty().get("USER_PWD"));
        assertEquals("N", app.getMyProperty().get("AUTO_LOGIN"));
        assertTrue(intro.isFinishing());
    }

    @Test
    public void closeAndFinishEndTheScreen() {
        js.NWActivityClose();
        assertTrue(intro.isFinishing());
        IntroActivity other = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // A second activity is needed because the first is already finishing after
        // NWActivityClose.
        jsNative(other).NWAppFinish();
        assertTrue(other.isFinishing());
    }

    @Test
    public void toastsLoadingAndBadge() throws Exception {
        // NWToastShow needs awaiting, while NWToast shows its text immediately.
        js.NWToastShow("저장되었습니다");
        await(() -> "저장되었습니다".equals(ShadowToast.getTextOfLatestToast()));
        js.NWToast("완료");
        assertEquals("완료", ShadowToast.getTextOfLatestToast());

        js.NWLoadingShow();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog loading = ShadowDialog.getLatestDialog();
        js.NWLoadingHide();
        await(() -> !loading.isShowing());
        // Show and hide are queued back to back; after the main looper drains, the captured dialog
        // must still be hidden.
        js.NWLoadingShow();
        js.NWLoadingHide(); // before either has run
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(loading.isShowing());

        // The count is stored on the application and broadcast as BADGE_COUNT_UPDATE, naming
        // IntroActivity's class.
        js.NWSetBadgeCount(4);
        await(() -> app.getBadgeCount() == 4);
        Intent badge = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction())).findFirst().get();
        assertEquals(4, badge.getIntExtra("badge_count", 0));
        assertEquals(IntroActivity.class.getName(), badge.getStringExtra("badge_count_class_name"));
    }

    @Test
    public void alertAndConfirmDialogsAnswerThePage() throws Exception {
        WebView web = webView(intro);
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        boolean[] answer = new boolean[1];
        // The JsResult listener records the value the dialog confirmed, so pressing the positive
        // button must yield true.
        JsResult alert = new JsResult(r -> answer[0] = r.getResult());
        // A message containing || is split into the dialog title and body.
        chrome.onJsAlert(web, SERVER, "안내||저장되었습니다", alert);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("안내", shadowOf(dialog).getTitle().toString());
        assertEquals("저장되었습니다", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(answer[0]);

        JsResult confirm = new JsResult(r -> { });
        // Without ||, the confirm dialog gets a default title, and its negative button cancels the
        // result.
        chrome.onJsConfirm(web, SERVER, "삭제하시겠습니까?", confirm);
        shadowOf(Looper.getMainLooper()).idle();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("알림", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(confirm).wasCancelled());

        // onCreateWindow must put a new WebView into the transport and return true to accept the
        // new window.
        Message newWindow = Message.obtain(new Handler(Looper.getMainLooper()), 0, web.new WebViewTransport());
        assertTrue(chrome.onCreateWindow(web, false, true, newWindow));
        assertNotNull(((WebView.WebViewTransport) newWindow.obj).getWebView());
    }

    @Test
    public void browserAndMapIntents() {
        // Both methods start a view intent that carries the given URL as its data.
        js.callBrowser("http://example.org/a");
        assertEquals("http://example.org/a", shadowOf(intro).getNextStartedActivity().getDataString());
        js.NWBrowserOpen("http://example.org/b");
        assertEquals("http://example.org/b", shadowOf(intro).getNextStartedActivity().getDataString());
        // The place name goes into a geo query, and the intent is pinned to one maps app package.
        js.NWMapShow("서울시청");
        Intent map = shadowOf(intro).getNextStartedActivity();
        assertEquals("geo:0,0?q=서울시청", map.getDataString());
        assertEquals("com.google.android.apps.maps", map.getPackage());
    }

    @Test
    public void signatureIsSavedInTheSignFolder() {
        // A small PNG is base64-encoded and passed once with a data: prefix and once bare. Both
        // must be decoded and written under PATH_SIGN, even though the names end in .jpg.
        Bitmap sign = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        sign.compress(Bitmap.CompressFormat.PNG, 100, png);
        String data = Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);

        js.NWSign("sign1.jpg", "data:image/png;base64," + data);
        js.NWSign("sign2.jpg", data);
        assertTrue(new File(NWProperty.Storage.PATH_SIGN, "sign1.jpg").length() > 0);
        assertTrue(new File(NWProperty.Storage.PATH_SIGN, "sign2.jpg").length() > 0);
    }
}
