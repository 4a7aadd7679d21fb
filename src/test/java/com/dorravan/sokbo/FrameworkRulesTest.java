/*
 * Tests of standalone framework helpers, run under Robolectric so that Android classes such as
 * Parcel, Intent and ConnectivityManager work. Most tests feed edge inputs such as null, missing
 * files, empty queries or tiny sizes and pin the exact return value. Network tests shape
 * ConnectivityManager state through its shadow, and the tick test drives a receiver subclass
 * directly.
 */
package com.dorravan.sokbo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Parcel;

import com.jalvetor.nwaar.module.custom.application.MessengerParcelable;
import com.jalvetor.nwaar.module.parser.json.NWJsonParser;
import com.jalvetor.nwaar.module.receiver.NWTimeTickReceiver;
import com.jalvetor.nwaar.module.util.NWCheckUtil;
import com.jalvetor.nwaar.module.util.NWFileUtil;
import com.jalvetor.nwaar.module.volley.NWVolley;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FrameworkRulesTest {

    @Test
    public void requestUrlAndItsQueryAreSplitIntoFormFields() {
        // splitURL keeps only the part before ?, and returns a URL without a query unchanged.
        assertEquals("http://h/a.do", NWVolley.splitURL("http://h/a.do?x=1&y=2"));
        assertEquals("http://h/a.do", NWVolley.splitURL("http://h/a.do"));

        Map<String, String> expected = new HashMap<>();
        expected.put("x", "1");
        expected.put("y", "");
        expected.put("z", "YQ==");
        expected.put("memo", "a b+c");
        // Only %xx escapes are decoded: %20 becomes a space but + stays a plus. A key without =
        // maps to an empty string, and = inside a value, as in z, is kept.
        assertEquals(expected, NWVolley.splitParameter("http://h/a.do?x=1&y&z=YQ==&memo=a%20b+c"));
        // A URL without a query yields an empty map, not null.
        assertEquals(new HashMap<String, String>(), NWVolley.splitParameter("http://h/a.do"));
    }

    @Test
    public void mapsListsAndArraysBecomeNestedJson() throws Exception {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("name", "김");
        map.put("tags", Arrays.asList("a", 1));
        map.put("codes", new int[] {1, 2});
        map.put("ids", new long[] {5L, 6L});
        map.put("none", null);
        map.put("inner", new HashMap<>(Map.of("k", "v")));
        // mapToJsonStringer wraps the map under the given key, here GET, so the test unwraps it
        // first.
        JSONObject got = new JSONObject(new NWJsonParser().mapToJsonStringer("GET", map)).getJSONObject("GET");
        assertEquals("김", got.getString("name"));
        // Lists, int arrays and long arrays all become JSON arrays that keep element types. A null
        // value becomes JSON null, and a nested map becomes a nested object.
        assertEquals("[\"a\",1]", got.getJSONArray("tags").toString());
        assertEquals("[1,2]", got.getJSONArray("codes").toString());
        assertEquals("[5,6]", got.getJSONArray("ids").toString());
        assertTrue(got.isNull("none"));
        assertEquals("v", got.getJSONObject("inner").getString("k"));
    }

    @Test
    public void koreanPhoneNumbersAreNormalized() {
        // +82 becomes a leading 0, and the 11 digits split 3-4-4. The 10-digit 0212345678 splits
        // 3-3-4, and 12345, too short to match, comes back untouched.
        assertEquals("010-1234-5678", NWCheckUtil.phoneNoCheck("+821012345678"));
        assertEquals("021-234-5678", NWCheckUtil.phoneNoCheck("0212345678"));
        assertEquals("12345", NWCheckUtil.phoneNoCheck("12345"));
        // checkPhoneNo returns undashed digits with the 82 prefix turned into 0, and a null input
        // also yields 01012345678 here.
        assertEquals("01012345678", NWCheckUtil.checkPhoneNo("821012345678"));
        assertEquals("01012345678", NWCheckUtil.checkPhoneNo(null));
    }

    @Test
    public void fileNamesAndTheSelectionSizeInMegabytes() throws Exception {
        // The name is the text after the last slash, so dots in the file name or in folder names
        // do not affect it.
        assertEquals("b.c.png", NWFileUtil.getFileName("http://h/a/b.c.png"));
        assertEquals("README", NWFileUtil.getFileName("/a.b/README"));
        File dir = Files.createTempDirectory("size").toFile();
        File three = new File(dir, "3mb"), one = new File(dir, "1mb");
        try (RandomAccessFile a = new RandomAccessFile(three, "rw"); RandomAccessFile b = new RandomAccessFile(one, "rw")) {
            a.setLength(3 * 1024 * 1024);
            b.setLength(1024 * 1024);
        }
        // fileSizeCheck takes |-separated paths, tolerates a trailing separator, skips missing
        // files and sums whole megabytes: 3 MB plus 1 MB gives 4.
        assertEquals(4, NWFileUtil.fileSizeCheck(three + "|" + one + "|" + dir + "/missing|"));
        assertEquals(0, NWFileUtil.fileSizeCheck(dir + "/missing|"));

        File tiny = new File(dir, "tiny"), gb = new File(dir, "1gb");
        Files.write(tiny.toPath(), new byte[100]);
        // A 100-byte file counts as 0 megabytes.
        assertEquals(0, NWFileUtil.fileSizeCheck(tiny + "|"));
        try (RandomAccessFile g = new RandomAccessFile(gb, "rw")) {
            g.setLength(1L << 30);
        }
        // 1L << 30 bytes is 1024 MB, and the check only requires at least that.
        assertTrue(NWFileUtil.fileSizeCheck(gb + "|") >= 1024);
    }

    @Test
    public void fileCopyReadAndDeleteTellWhatHappened() throws Exception {
        File dir = Files.createTempDirectory("files").toFile();
        File text = new File(dir, "a.txt");
        Files.write(text.toPath(), "one\ntwo".getBytes());
        // Folder and file name are passed separately, and the text comes back with its newline
        // intact.
        assertEquals("one\ntwo", NWFileUtil.ReadFileStream(dir.getPath(), "a.txt"));
        // copyFile answers false when the target folder does not exist, rather than creating it.
        assertFalse(NWFileUtil.copyFile(text, dir + "/missing/b.txt"));
        assertTrue(NWFileUtil.copyFile(text, dir + "/b.txt"));
        // DeleteAllFiles given a plain file instead of a folder answers false.
        assertFalse(new NWFileUtil().DeleteAllFiles(text.getPath()));
        Files.write(text.toPath(), new byte[0]);
        // An empty file reads as an empty string, not null.
        assertEquals("", NWFileUtil.ReadFileStream(dir.getPath(), "a.txt"));
    }

    @Test
    public void networkChecksTakeAMissingInterfaceAsNotConnected() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE));
        cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null); // a Wi-Fi-only device
        cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // A null mobile entry counts as disconnected rather than failing, and a connected Wi-Fi
        // alone is enough.
        assertTrue(NWCheckUtil.checkNetwokState1(activity));

        cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertFalse(NWCheckUtil.checkNetwokState1(activity)); // offline, and no WiMAX either

        cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null); // no Wi-Fi, on mobile data
        cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(NWCheckUtil.checkNetwokState(activity));
        // Both checks accept connected mobile data when the Wi-Fi entry is null.
        assertTrue(NWCheckUtil.isNetworkStat(activity, false));
    }

    @Test
    public void timeTickJobRunsEveryNthMinute() {
        int[] runs = new int[1];
        // The subclass only counts startJob calls. Seven TIME_TICK broadcasts with a period of 3
        // hold two full periods, giving 2, and the SCREEN_ON intent adds nothing; a null Context
        // does not break onReceive.
        NWTimeTickReceiver receiver = new NWTimeTickReceiver(3) {
            @Override
            public void startJob() {
                runs[0]++;
            }
        };
        for (int minute = 0; minute < 7; minute++) {
            receiver.onReceive(null, new Intent(Intent.ACTION_TIME_TICK));
        }
        receiver.onReceive(null, new Intent(Intent.ACTION_SCREEN_ON));
        assertEquals(2, runs[0]);
    }

    @Test
    public void messengerDataSurvivesAParcel() {
        Parcel parcel = Parcel.obtain();
        new MessengerParcelable(56, "데이터").writeToParcel(parcel, 0);
        // Reading must restart at position 0, where writeToParcel began; otherwise
        // createFromParcel would read past the written data.
        parcel.setDataPosition(0);
        MessengerParcelable back = (MessengerParcelable) MessengerParcelable.CREATOR.createFromParcel(parcel);
        assertEquals(56, back.get_key());
        assertEquals("데이터", back.get_data());
    }
}
