/*
 * Drives the start screen's JavaScript bridge under Robolectric to check two native features:
 * starting an external barcode scanner and opening the image viewer. Each test builds
 * IntroActivity and calls a bridge method as a page would. It then reads what the shadows
 * recorded, such as the started intent, the latest dialog or the JavaScript evaluated back into
 * the web view. The viewer test serves real PNG files from a temporary folder through the local
 * HTTP server on the app's port. That server must stay up until the finally block, because the
 * test waits on the main looper until the pages have loaded their images.
 */
package com.dorravan.sokbo;

import static com.dorravan.sokbo.TestSupport.SERVER;
import static com.dorravan.sokbo.TestSupport.await;
import static com.dorravan.sokbo.TestSupport.jsNative;
import static com.dorravan.sokbo.TestSupport.lastUrl;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.jalvetor.nwaar.module.custom.imageviewer.ViewPagerActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ScanAndViewerTest {

    @Test
    public void withoutTheScannerAppTheInstallDialogShowsAndNoScanStarts() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        jsNative(intro).NWZxingScan("barcode1");
        // No package is registered with the shadow package manager, so the bridge shows the
        // install dialog instead of the scanner, and nothing is started for a result.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("바코드 스캐너가 설치되어 있지 않습니다."));
        assertNull(shadowOf(intro).getNextStartedActivityForResult());
    }

    @Test
    public void scanResultReachesThePageEscaped() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // Registering a PackageInfo under the scanner's package name is what makes the package
        // manager report the scanner as installed.
        PackageInfo scanner = new PackageInfo();
        scanner.packageName = "com.google.zxing.client.android";
        shadowOf(intro.getPackageManager()).installPackage(scanner);

        // The id holds a quote and a backslash, and both must come back escaped inside the
        // single-quoted JavaScript argument.
        jsNative(intro).NWZxingScan("item's\\code");
        ShadowActivity.IntentForResult scan = shadowOf(intro).getNextStartedActivityForResult();
        assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());
        assertEquals(600, scan.requestCode);
        // receiveResult matches the started intent, so the activity gets the result under request
        // code 600 with RESULT_OK; the newline and the %27 in the scan text test the second
        // argument's escaping.
        shadowOf(intro).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "8801%27\n890").putExtra("SCAN_RESULT_FORMAT", "EAN_13"));
        // The evaluation is posted to the main looper, so it has to be idled before the last
        // evaluated script can be read.
        shadowOf(Looper.getMainLooper()).idle();
        // run as script, not as a javascript: URL that would decode %27 into a quote
        assertEquals("$.fn.callZxingBarcode('item\\'s\\\\code', '8801%27\\n890'); ",
                shadowOf(TestSupport.webView(intro)).getLastEvaluatedJavascript());
    }

    @Test
    public void imageViewerShowsTheChosenImageAndDownloadsIt() throws Exception {
        File www = TestSupport.folder();
        for (String name : new String[] {"a1.png", "a2.png"}) {
            // Writes two blank 40x30 PNGs into the folder the server serves, so that the viewer
            // has real images to decode.
            ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", new File(www, name));
        }
        HttpServer server = TestSupport.startServer(www);
        try {
            IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
            // The URLs are passed as one comma-separated string, and index 1 selects the second
            // one, a2.png.
            jsNative(intro).NWImageViewer("현장 사진", SERVER + "/a1.png," + SERVER + "/a2.png", 1);
            // Robolectric does not launch the started intent, so the viewer is built from it by
            // hand.
            ActivityController<ViewPagerActivity> controller = Robolectric.buildActivity(ViewPagerActivity.class,
                    shadowOf(intro).getNextStartedActivity()).setup();
            ViewPagerActivity viewer = controller.get();
            // Lets tasks the viewer posted with a short delay run before the checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

            assertEquals(1, ((ViewPager) viewer.findViewById(R.id.pager)).getCurrentItem());
            assertEquals("현장 사진", ((TextView) viewer.findViewById(R.id.note)).getText().toString());
            assertEquals(View.VISIBLE, viewer.findViewById(R.id.text).getVisibility());
            // Both pages must end with a decoded image; loading happens in the background, hence
            // the wait instead of a single idle.
            await(() -> loadedPages(viewer) == 2);

            viewer.findViewById(R.id.btn_down).performClick();
            // The download targets the page being shown (a2.png, not a1.png), and its title is the
            // file name taken from the URL.
            assertEquals(SERVER + "/a2.png a2.png", TestSupport.enqueuedDownload(viewer));

            controller.recreate(); // the pages that the system restores load their images again
            // After recreation, the fragments restored by the fragment manager must load their
            // images again, or the count stays below 2.
            await(() -> loadedPages(controller.get()) == 2);
        } finally {
            server.stop(0);
        }
    }

    /**
     * Counts the fragments whose image view holds a decoded image. Each fragment must already have
     * its view, because a fragment without one would throw here.
     */
    private static int loadedPages(ViewPagerActivity viewer) {
        int loaded = 0;
        for (Fragment page : viewer.getSupportFragmentManager().getFragments()) {
            SubsamplingScaleImageView image = page.getView().findViewById(R.id.imageView);
            loaded += image.hasImage() ? 1 : 0;
        }
        return loaded;
    }

    @Test
    public void aViewerWithoutTitleStillDownloads() {
        // Opens the viewer with only the URL array, so there is no title and no start index; the
        // download must still be enqueued for the single image. No server is needed, since the
        // request is only enqueued.
        Intent open = new Intent().putExtra("PIC_URL_ARR", new String[] {SERVER + "/a1.png"});
        ViewPagerActivity viewer = Robolectric.buildActivity(ViewPagerActivity.class, open).setup().get();
        viewer.findViewById(R.id.btn_down).performClick();
        assertEquals(SERVER + "/a1.png a1.png", TestSupport.enqueuedDownload(viewer));
    }
}
