/*
 * Robolectric tests for file download, viewer launch and app upgrade. setUp serves a temporary
 * folder over a local HttpServer, with files/report.pdf inside it. Each test triggers a bridge
 * call and then waits for the started activity or dialog, because the bridge call returns before
 * the result arrives. The checks fix where files land, the FileProvider content URI and MIME type
 * that the ACTION_VIEW intent carries, and how the installer-session activity reports each status.
 */
package com.dorravan.sokbo;

import static com.dorravan.sokbo.TestSupport.SERVER;
import static com.dorravan.sokbo.TestSupport.await;
import static com.dorravan.sokbo.TestSupport.jsNative;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Environment;
import android.os.Looper;

import com.dorravan.sokbo.base.AsyncHttpFileDownload;
import com.dorravan.sokbo.base.InstallApkSessionApi;
import com.dorravan.sokbo.base.Js_NativeInterface;
import com.jalvetor.nwaar.module.conf.NWProperty;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DownloadUpgradeTest {
    /**
     * Small byte markers. The tests only compare contents, so these need not be valid PDF or APK
     * files.
     */
    private static final byte[] PDF = "%PDF-1.4 sample".getBytes();
    private static final byte[] APK = "PK apk bytes".getBytes();
    private File www;
    private HttpServer server;
    private IntroActivity intro;
    private Js_NativeInterface js;

    @Before
    public void setUp() throws Exception {
        www = TestSupport.folder();
        new File(www, "files").mkdirs();
        Files.write(new File(www, "files/report.pdf").toPath(), PDF);
        server = TestSupport.startServer(www);
        intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        js = jsNative(intro);
    }

    @After
    public void tearDown() {
        // Stops immediately, without waiting for open exchanges; every setUp serves again at the
        // one fixed SERVER address.
        server.stop(0);
    }

    /**
     * Polls with TestSupport.await until the shadow activity records a started intent. The
     * one-slot array lets the lambda store what it found, because a lambda cannot assign a local
     * variable.
     */
    private Intent nextStarted() throws InterruptedException {
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(intro).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void downloadToTheAppFolderThenOpenItsViewer() throws Exception {
        // NWDownMgr2 saves into a Dorravan folder under the public Downloads directory and then
        // opens the saved file.
        js.NWDownMgr2(SERVER + "/files/report.pdf", "report.pdf");
        Intent view = nextStarted();
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Dorravan/report.pdf");
        assertArrayEquals(PDF, Files.readAllBytes(saved.toPath()));
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The viewer receives a FileProvider content URI rather than a file path, and read
        // permission is its only flag.
        assertEquals("content://com.dorravan.sokbo.fileprovider/dorravan/report.pdf", view.getDataString());
        assertEquals("application/pdf", view.getType());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, view.getFlags());
    }

    @Test
    public void frameworkDownloadSavesInExternalDownloadAndViewsThatFile() throws Exception {
        // NWDownMgr saves into download under external storage, and its URI root is download,
        // unlike the dorravan root used by NWDownMgr2.
        new File(Environment.getExternalStorageDirectory(), "download").mkdirs(); // a device has it
        js.NWDownMgr(SERVER + "/files/report.pdf", "report.pdf");
        Intent view = nextStarted();
        File saved = new File(Environment.getExternalStorageDirectory(), "download/report.pdf");
        assertArrayEquals(PDF, Files.readAllBytes(saved.toPath()));
        assertEquals("content://com.dorravan.sokbo.fileprovider/download/report.pdf", view.getDataString());
    }

    @Test
    public void aNameClimbingOutOfTheFolderOrAMissingFileOpensNothing() throws Exception {
        // A name containing .. and a file the server lacks must both end without any viewer. The
        // fixed sleep and the main-looper idle give the background work time to finish before
        // asserting that nothing started.
        js.NWDownMgr2(SERVER + "/files/report.pdf", "../report.pdf");
        js.NWDownMgr2(SERVER + "/files/none.pdf", "none.pdf");
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(intro).getNextStartedActivity());
        // The .. name would have left the Dorravan folder and landed directly in Downloads, so
        // that file must not exist.
        assertFalse(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "report.pdf").exists());
    }

    @Test
    public void viewerTypeFollowsTheExtension() {
        // Matching goes by extension regardless of case, as a.JPG shows, and docx and pptx map to
        // the msword and ms-powerpoint types.
        String[][] types = {{"a.mp3", "audio/*"}, {"a.mp4", "video/*"}, {"a.JPG", "image/*"}, {"a.png", "image/*"},
                {"a.txt", "text/*"}, {"a.docx", "application/msword"}, {"a.xls", "application/vnd.ms-excel"},
                {"a.pptx", "application/vnd.ms-powerpoint"}, {"a.pdf", "application/pdf"}, {"a.hwp", "application/haansofthwp"}};
        String folder = Environment.getExternalStorageDirectory() + "/download";
        for (String[] type : types) {
            AsyncHttpFileDownload.viewFile(intro, folder, type[0]);
            // The first argument is the assertion message, so a mismatch names the file that
            // failed.
            assertEquals(type[0], type[1], shadowOf(intro).getNextStartedActivity().getType());
        }
    }

    @Test
    public void systemDownloadAndImageFolderCleanup() throws Exception {
        // NWDownloadMgr enqueues the request in the system DownloadManager, and
        // TestSupport.enqueuedDownload reports it as the URL, a space, then the title.
        js.NWDownloadMgr(SERVER + "/files/report.pdf", "월간 보고서");
        assertEquals(SERVER + "/files/report.pdf 월간 보고서", TestSupport.enqueuedDownload(intro));
        // Even this URL enqueues a request, which brings the shadow's request count to 2.
        js.NWDownloadMgr(SERVER + "/?id=3", "보고서"); // no path segment to name the file
        assertEquals(2, shadowOf((DownloadManager) intro.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());

        File img = new File(Environment.getExternalStorageDirectory(), "Dorravan/img");
        img.mkdirs();
        Files.write(new File(img, "a.jpg").toPath(), PDF);
        // NWDorravanImageDel must empty Dorravan/img but leave the folder in place: list() returns
        // null for a missing directory, and the length check would then throw.
        js.NWDorravanImageDel();
        assertEquals(0, img.list().length);
    }

    @Test
    public void upgradeDownloadsTheApkAndOpensIt() throws Exception {
        new File(www, "apk").mkdirs();
        // The upgrade fetches apk/FILE_APK from the server root, so the file is written before the
        // call.
        Files.write(new File(www, "apk/" + NWProperty.Storage.FILE_APK).toPath(), APK);
        js.NWAppUpgrade();
        Intent view = nextStarted();
        // The APK is saved as LOCAL_BASE + FILE_APK and opened with the package-archive type
        // through the files root of the FileProvider.
        File apk = new File(NWProperty.Storage.LOCAL_BASE + NWProperty.Storage.FILE_APK);
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
        assertEquals("content://com.dorravan.sokbo.fileprovider/files/Dorravansokbo.apk", view.getDataString());
        assertEquals("application/vnd.android.package-archive", view.getType());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, view.getFlags());
    }

    @Test
    public void upgradeThroughAnInstallerSessionReportsItsStatus() throws Exception {
        new File(www, "apk").mkdirs();
        Files.write(new File(www, "apk/" + NWProperty.Storage.FILE_APK).toPath(), APK);
        // NWAppUpgrade2 does not open a viewer. It starts InstallApkSessionApi, and setting that
        // activity up leaves exactly one PackageInstaller session.
        js.NWAppUpgrade2();
        Intent install = nextStarted();
        assertEquals(InstallApkSessionApi.class.getName(), install.getComponent().getClassName());
        ActivityController<InstallApkSessionApi> installer = Robolectric.buildActivity(InstallApkSessionApi.class, install).setup();
        assertEquals(1, intro.getPackageManager().getPackageInstaller().getAllSessions().size());

        // the installer answers through the session's PendingIntent, filling in the status
        Intent status = new Intent(intro, InstallApkSessionApi.class).setAction("com.example.android.apis.content.SESSION_API_PACKAGE_INSTALLED");
        // With FLAG_NO_CREATE, getActivity returns null instead of creating an intent, so send
        // only works if setup already registered a matching one for this action and component.
        PendingIntent receiver = PendingIntent.getActivity(intro, 0, status, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE);
        receiver.send(intro, 0, new Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS));
        // The activity is already running, so the fired intent is delivered to it through
        // newIntent.
        installer.newIntent(shadowOf(intro.getApplication()).getNextStartedActivity());
        assertEquals("패키지가 설치되었습니다.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(installer.get().isFinishing()); // the notice stays until it is confirmed

        installer.newIntent(status.putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE_INVALID)
                .putExtra(PackageInstaller.EXTRA_STATUS_MESSAGE, "bad apk"));
        // The failure text carries the numeric status (4 for STATUS_FAILURE_INVALID) followed by
        // the installer's message.
        assertEquals("패키지 설치에 실패하였습니다.\nstatus : 4, message : bad apk",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // An aborted install finishes the activity at once, unlike the success notice, which waits
        // for confirmation.
        installer.newIntent(status.putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE_ABORTED));
        assertTrue(installer.get().isFinishing());
    }

    @Test
    public void aMissingApkGivesTheUpgradeErrorDialog() throws Exception {
        // No apk folder was written to the server in this test, so the download fails and the
        // generic upgrade-failure dialog appears.
        js.NWAppUpgrade2();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("업그레이드 실패! 잠시후 다시 이용해주세요!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
