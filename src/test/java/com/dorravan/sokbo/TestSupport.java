package com.dorravan.sokbo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.webkit.WebView;

import com.dorravan.server.CompanyServer;
import com.dorravan.sokbo.base.Js_NativeInterface;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** The company-server stand-in on the app's port, and waiting for the app's background work. */
public class TestSupport {
    public static final String SERVER = "http://localhost:18089";

    public static HttpServer startServer(File folder) throws Exception {
        return CompanyServer.start(18089, folder);
    }

    public static File folder() throws Exception {
        return Files.createTempDirectory("www").toFile();
    }

    /** Runs the main looper until the condition holds (background threads post their results there). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    public static WebView webView(Activity activity) {
        return activity.findViewById(R.id.wv_body);
    }

    /** The bridge that the screen attached to its web view, as a page sees it. */
    public static Js_NativeInterface jsNative(Activity activity) {
        return (Js_NativeInterface) shadowOf(webView(activity)).getJavascriptInterface("jsNative");
    }

    /** The URI and title of the one download that the app enqueued. */
    public static String enqueuedDownload(Context context) {
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        try (Cursor c = dm.query(new DownloadManager.Query())) {
            c.moveToFirst();
            return c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI)) + " " + c.getString(c.getColumnIndex(DownloadManager.COLUMN_TITLE));
        }
    }

    public static String lastUrl(Activity activity) {
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }
}
