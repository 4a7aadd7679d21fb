/*
 * Covers uploading files from a page. The bridge's NWFileUploader starts NWUploader2 for a result,
 * and NWUploader2 opens a gallery, the camera or a file picker. Its answer intent lists the chosen
 * paths in FILE_INFO, each followed by |. Handed back to IntroActivity, that intent makes it
 * upload the files to the local server and call the page's callback. Robolectric starts no
 * activity by itself, so the tests build each started activity from its recorded intent and pass
 * each result back with receiveResult, in the order the app would. The server stores uploads in
 * www, where tests count and read them.
 */
package com.dorravan.sokbo;

import static com.dorravan.sokbo.TestSupport.SERVER;
import static com.dorravan.sokbo.TestSupport.await;
import static com.dorravan.sokbo.TestSupport.jsNative;
import static com.dorravan.sokbo.TestSupport.lastUrl;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dorravan.sokbo.base.Js_NativeInterface;
import com.dorravan.sokbo.base.NWUploader2;
import com.dorravan.sokbo.base.NWUploader3;
import com.jalvetor.nwaar.module.act.NWUploader;
import com.jalvetor.nwaar.module.conf.NWProperty;
import com.jalvetor.nwaar.module.module.uploader.PictureUploader;
import com.nbsp.materialfilepicker.ui.FilePickerActivity;
import com.sun.net.httpserver.HttpServer;
import com.tangxiaolv.telegramgallery.GalleryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    /**
     * The folder the server writes uploaded files into; tests check its contents.
     */
    private File www;
    private HttpServer server;
    private IntroActivity intro;
    private Js_NativeInterface js;

    @Before
    public void setUp() throws Exception {
        www = TestSupport.folder();
        server = TestSupport.startServer(www);
        intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        js = jsNative(intro);
        // With a limit of 10, the small test files never trigger the question asked before a
        // mobile-data upload. The last test lowers the limit to 1 so that a 2 MB file triggers it.
        js.NWSetPropertyOne("UPLOAD_MAX_SIZE", "10");
        js.NWSetPropertyOne("UPLOAD_MSG", "모바일 데이터로 올립니다");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static File picture(File dir, String name) throws Exception {
        // Creates the folder first, because ImageIO does not create parent folders.
        dir.mkdirs();
        File file = new File(dir, name);
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    /** Runs the picker that the uploader opened, then hands its answer back as the app does. */
    private Intent pickerAnswer(ShadowActivity.IntentForResult asked, Activity picker, Activity uploader) {
        // Passes the picker's own result code and intent to the uploader, which must then finish
        // at once with result code 10000 and its answer.
        shadowOf(uploader).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertTrue(uploader.isFinishing());
        assertEquals(10000, shadowOf(uploader).getResultCode());
        return shadowOf(uploader).getResultIntent();
    }

    /**
     * The intent IntroActivity started, kept so that uploadAnswer can return a result that matches
     * its request.
     */
    private Intent uploaderAsked;

    private NWUploader2 openUploader(String type) {
        // The type chooses the picker, 2 is the most files that can be chosen, and "main" and "cb"
        // come back in the answer and in the page call main('cb', ...).
        js.NWFileUploader(type, 2, "main", "cb");
        ShadowActivity.IntentForResult asked = shadowOf(intro).getNextStartedActivityForResult();
        assertEquals(10000, asked.requestCode);
        uploaderAsked = asked.intent;
        // Setting up NWUploader2 starts its picker at once, so callers can read it as the next
        // started activity.
        return Robolectric.buildActivity(NWUploader2.class, asked.intent).setup().get();
    }

    private void uploadAnswer(Intent answer) {
        // The answer is returned under result code 10000, the code the uploader finishes with, not
        // RESULT_OK.
        shadowOf(intro).receiveResult(uploaderAsked, 10000, answer);
    }

    @Test
    public void twoGalleryPicturesAreUploadedAndEachAnswersThePage() throws Exception {
        // TestApplication places external storage so that pictures in its DCIM folder are listed
        // by the gallery by absolute path.
        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
        File p1 = picture(dcim, "p1.jpg"), p2 = picture(dcim, "p2.jpg"), p3 = picture(dcim, "p3.jpg");
        NWUploader2 uploader = openUploader("PIC");
        ShadowActivity.IntentForResult asked = shadowOf(uploader).getNextStartedActivityForResult();
        assertEquals(2001, asked.requestCode);
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, asked.intent).setup().get();
        // In this layout, child 0 is the button that confirms the choice and child 1 is the list.
        ViewGroup layout = (ViewGroup) ((ViewGroup) gallery.findViewById(android.R.id.content)).getChildAt(0);
        ListView list = (ListView) layout.getChildAt(1);
        // All three pictures are clicked, but the count of 2 given to the uploader leaves only the
        // first two checked.
        for (File picked : Arrays.asList(p1, p2, p3)) {
            for (int i = 0; i < list.getCount(); i++) {
                if (picked.getAbsolutePath().equals(list.getItemAtPosition(i))) {
                    list.performItemClick(null, i, i);
                }
            }
        }
        assertEquals(2, list.getCheckedItemCount()); // the limit
        layout.getChildAt(0).performClick();

        Intent answer = pickerAnswer(asked, gallery, uploader);
        assertEquals("PIC", answer.getStringExtra("TYPE"));
        assertEquals(p1 + "|" + p2 + "|", answer.getStringExtra("FILE_INFO"));

        uploadAnswer(answer);
        await(() -> lastUrl(intro).contains("\"ORG_NM_2\":\"p2.jpg\""));
        assertTrue(lastUrl(intro), lastUrl(intro).startsWith("javascript:main('cb', '{\"RETURN_CODE\":\"200\""));
        assertEquals(2, www.list().length);
    }

    @Test
    public void cameraShotGoesThroughTheFileProviderIsUploadedThenDeleted() throws Exception {
        NWUploader2 uploader = openUploader("CAMERA");
        ShadowActivity.IntentForResult camera = shadowOf(uploader).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera is given a content URI from the app's FileProvider, not a file path.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.dorravan.sokbo.fileprovider", output.getAuthority());
        // Writes the file the camera would have written, under the URI's last segment in PATH_IMG.
        File shot = picture(new File(NWProperty.Storage.PATH_IMG), output.getLastPathSegment());

        // The camera returns RESULT_OK with an empty intent, and the uploader answers right away
        // with the file it chose.
        shadowOf(uploader).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        Intent answer = shadowOf(uploader).getResultIntent();
        assertEquals("PIC", answer.getStringExtra("TYPE"));
        assertEquals(shot.getAbsolutePath() + "|", answer.getStringExtra("FILE_INFO"));

        uploadAnswer(answer);
        await(() -> lastUrl(intro).contains("ORG_NM_2"));
        assertTrue(lastUrl(intro).contains("\"ORG_NM_2\":\"" + shot.getName() + "\""));
        await(() -> !shot.exists());
        assertEquals(1, www.list().length);
    }

    @Test
    public void aCancelledCameraAnswersNoFile() {
        NWUploader2 uploader = openUploader("CAMERA");
        ShadowActivity.IntentForResult camera = shadowOf(uploader).getNextStartedActivityForResult();
        // A cancelled shot answers with an empty FILE_INFO instead of no answer.
        shadowOf(uploader).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        assertEquals("", shadowOf(uploader).getResultIntent().getStringExtra("FILE_INFO"));
    }

    @Test
    public void aFailedUploadIsToldToThePage() throws Exception {
        File report = new File(Environment.getExternalStorageDirectory(), "report.txt");
        java.nio.file.Files.write(report.toPath(), "보고서".getBytes("UTF-8"));
        // Called only to record the request that the answer below returns to; its picker is
        // ignored.
        openUploader("FILE");
        // With the server stopped, the upload fails, and the page gets RETURN_CODE 500 through the
        // same callback.
        server.stop(0);
        uploadAnswer(new Intent().putExtra("TYPE", "FILE").putExtra("MAINCALLBK", "main").putExtra("CALLBK", "cb")
                .putExtra("FILE_INFO", report + "|"));
        await(() -> lastUrl(intro).startsWith("javascript:main('cb', '{\"RETURN_CODE\":\"500\""));
    }

    @Test
    public void aFileNameWithSpacesAndKoreanIsSentAsItIs() throws Exception {
        File receipt = new File(Environment.getExternalStorageDirectory(), "영수 증.txt");
        java.nio.file.Files.write(receipt.toPath(), "x".getBytes());
        HashMap<String, Object> params = new HashMap<>();
        params.put("url", SERVER + "/upload.do");
        params.put("file_path", receipt.getPath());
        params.put("user_id", "kim");
        params.put("upload_type", "FILE");
        // Calls the uploader directly with its parameter map, without the bridge or any activity,
        // and checks the FILE_NM in the server's reply.
        String answer = new PictureUploader().sendMultipartUpload(params);
        assertTrue(answer, answer.contains("\"FILE_NM\":\"영수 증.txt\""));
    }

    @Test
    public void filePickerAnswerIsUploadedAsItIs() throws Exception {
        File docs = new File(Environment.getExternalStorageDirectory(), "docs");
        docs.mkdirs();
        File report = new File(docs, "report.txt");
        java.nio.file.Files.write(report.toPath(), "보고서".getBytes("UTF-8"));
        NWUploader2 uploader = openUploader("FILE");
        ShadowActivity.IntentForResult asked = shadowOf(uploader).getNextStartedActivityForResult();
        // 2002 is the request code for the file picker, as 2001 is for the gallery.
        assertEquals(2002, asked.requestCode);
        FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class, asked.intent).setup().get();
        ListView list = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        // Opening the docs folder makes ".." the first entry, and clicking the file chooses it.
        list.performItemClick(null, indexOf(list, "docs/"), 0);
        assertEquals("..", list.getItemAtPosition(0));
        list.performItemClick(null, indexOf(list, "report.txt"), 0);

        Intent answer = pickerAnswer(asked, picker, uploader);
        assertEquals("FILE", answer.getStringExtra("TYPE"));
        assertEquals(report + "|", answer.getStringExtra("FILE_INFO"));
        uploadAnswer(answer);
        await(() -> lastUrl(intro).contains("\"ORG_NM_2\":\"report.txt\""));
        // The uploaded copy must keep the UTF-8 text byte for byte.
        assertEquals("보고서", new String(java.nio.file.Files.readAllBytes(www.listFiles()[0].toPath()), "UTF-8"));
    }

    private static int indexOf(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            if (name.equals(list.getItemAtPosition(i))) {
                return i;
            }
        }
        // Fails the test with the missing entry's name.
        throw new AssertionError(name);
    }

    @Test
    public void otherUploadersGiveTheSameAnswers() {
        // Each of these uploaders is built straight from an intent with TYPE and CNT, without the
        // bridge, and must answer with the same FILE_INFO format as NWUploader2.
        for (Class<? extends Activity> type : Arrays.<Class<? extends Activity>>asList(NWUploader3.class, NWUploader.class)) {
            Activity pic = Robolectric.buildActivity(type, new Intent().putExtra("TYPE", "PIC").putExtra("CNT", 2)).setup().get();
            ShadowActivity.IntentForResult gallery = shadowOf(pic).getNextStartedActivityForResult();
            assertEquals(GalleryActivity.class.getName(), gallery.intent.getComponent().getClassName());
            shadowOf(pic).receiveResult(gallery.intent, Activity.RESULT_OK,
                    new Intent().putExtra("PHOTOS", new ArrayList<>(Arrays.asList("/a.jpg", "/b.jpg"))));
            assertEquals("/a.jpg|/b.jpg|", shadowOf(pic).getResultIntent().getStringExtra("FILE_INFO"));

            Activity file = Robolectric.buildActivity(type, new Intent().putExtra("TYPE", "FILE")).setup().get();
            ShadowActivity.IntentForResult picker = shadowOf(file).getNextStartedActivityForResult();
            assertEquals(FilePickerActivity.class.getName(), picker.intent.getComponent().getClassName());
            // The file picker answers with one path in result_file_path.
            shadowOf(file).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("result_file_path", "/c.pdf"));
            assertEquals("/c.pdf|", shadowOf(file).getResultIntent().getStringExtra("FILE_INFO"));

            // the camera is given a file, which is the answer
            Activity cam = Robolectric.buildActivity(type, new Intent().putExtra("TYPE", "CAMERA")).setup().get();
            ShadowActivity.IntentForResult shot = shadowOf(cam).getNextStartedActivityForResult();
            Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            shadowOf(cam).receiveResult(shot.intent, Activity.RESULT_OK, null);
            assertEquals(new File(NWProperty.Storage.PATH_IMG, output.getLastPathSegment()) + "|",
                    shadowOf(cam).getResultIntent().getStringExtra("FILE_INFO"));
        }
    }

    @Test
    public void onMobileDataABigUploadAsksFirstAndOnWifiItDoesNot() throws Exception {
        File big = new File(Environment.getExternalStorageDirectory(), "big.dat");
        try (RandomAccessFile f = new RandomAccessFile(big, "rw")) {
            // setLength makes a 2 MB file without writing its content.
            f.setLength(2 * 1024 * 1024);
        }
        js.NWSetPropertyOne("UPLOAD_MAX_SIZE", "1");
        openUploader("FILE");
        Intent answer = new Intent().putExtra("TYPE", "FILE").putExtra("MAINCALLBK", "main").putExtra("CALLBK", "cb")
                .putExtra("FILE_INFO", big + "|");
        uploadAnswer(answer);
        // In the default test setup, the active network counts as mobile data, so the 2 MB file
        // over a limit of 1 asks first, with the size appended to UPLOAD_MSG.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("모바일 데이터로 올립니다(선택 용량:2 MB)", shadowOf(ask).getMessage().toString());
        // Declining closes the dialog, and no upload starts, so the web view still shows the start
        // page.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ask.isShowing());
        assertEquals(SERVER, lastUrl(intro));

        ConnectivityManager cm = (ConnectivityManager) intro.getSystemService(ConnectivityManager.class);
        // With Wi-Fi as the active network, the same answer uploads without asking.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Clears the earlier dialog so that the null check sees only dialogs from the second
        // attempt.
        ShadowAlertDialog.reset();
        openUploader("FILE");
        uploadAnswer(answer);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        await(() -> lastUrl(intro).contains("\"ORG_NM_2\":\"big.dat\""));
    }
}
