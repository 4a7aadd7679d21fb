/*
 * Robolectric tests of the database path. Each test starts a fresh IntroActivity, takes its JS
 * bridge, and runs SQL either through the bridge (NWExecuteUpdate, NWExecuteQuery, NWDropDatabase)
 * or directly on the DBAdapter singleton. They fix the bridge's JSON reply shape (RETURN_CODE,
 * RETURN_MSG, LIST) and the hand-built text that getExecuteQuery returns.
 */
package com.dorravan.sokbo;

import static com.dorravan.sokbo.TestSupport.jsNative;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorravan.sokbo.base.Js_NativeInterface;
import com.jalvetor.nwaar.module.conf.NWProperty;
import com.jalvetor.nwaar.module.db.DBAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    private IntroActivity intro;
    private Js_NativeInterface js;

    @Before
    public void setUp() {
        intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        js = jsNative(intro);
    }

    @Test
    public void pageCreatesFillsQueriesAndDropsItsDatabase() throws Exception {
        assertTrue(js.NWExecuteUpdate("CREATE TABLE memo (id INTEGER, txt TEXT)"));
        assertTrue(js.NWExecuteUpdate("INSERT INTO memo VALUES (1, '첫째')"));
        assertTrue(js.NWExecuteUpdate("INSERT INTO memo VALUES (2, NULL)"));
        // After the updates, the file must exist at the same path DBHelper composes, and
        // NWDropDatabase must later delete it.
        File db = new File(NWProperty.Storage.PATH_DB + NWProperty.Storage.FILE_DB);
        assertTrue(db.exists());

        JSONObject answer = new JSONObject(js.NWExecuteQuery("SELECT * FROM memo ORDER BY id"));
        assertEquals("200", answer.getString("RETURN_CODE"));
        assertEquals("", answer.getString("RETURN_MSG"));
        JSONArray rows = answer.getJSONArray("LIST");
        assertEquals(2, rows.length());
        assertEquals("첫째", rows.getJSONObject(0).getString("txt"));
        // Through the bridge, a SQL NULL comes back as an empty string; getExecuteQuery below
        // writes the text null instead.
        assertEquals("", rows.getJSONObject(1).getString("txt"));

        assertTrue(js.NWDropDatabase());
        assertFalse(db.exists());
    }

    @Test
    public void badSqlAnswersReturnCode500() throws Exception {
        JSONObject answer = new JSONObject(js.NWExecuteQuery("SELECT * FROM missing_table"));
        assertEquals("500", answer.getString("RETURN_CODE"));
        // A failure keeps the same reply shape: code 500, the SQLite error text as the message,
        // and an empty LIST rather than a missing key. NWExecuteUpdate reports the same failure as
        // false.
        assertTrue(answer.getString("RETURN_MSG").contains("no such table"));
        assertEquals(0, answer.getJSONArray("LIST").length());
        assertFalse(js.NWExecuteUpdate("INSERT INTO missing_table VALUES (1)"));
    }

    @Test
    public void createDatabaseRunsTheSchemaAsset() throws Exception {
        DBAdapter db = DBAdapter.getInstance(intro);
        db.createDatabase();
        assertTrue(db.isDatabaseFile());
        // Rows are numbered from 1 under no, every value is quoted, and each object and the array
        // close with a trailing comma, so the expectation is an exact string rather than parsed
        // JSON.
        assertEquals("[{\"no\":\"1\",\"name\":\"TB_LOCAL_DATA\",},]",
                db.getExecuteQuery("SELECT name FROM sqlite_master WHERE name = 'TB_LOCAL_DATA'"));
        assertEquals(1, db.getSelectCount());
    }

    @Test
    public void executeQueryListsRowsNumbered() {
        DBAdapter db = DBAdapter.getInstance(intro);
        db.execute("CREATE TABLE t (a TEXT, b TEXT)");
        db.execute("INSERT INTO t VALUES ('x', NULL)");
        db.execute("INSERT INTO t VALUES ('y', 'z')");
        // Rows follow ORDER BY a, so x is row 1 and y is row 2, and the NULL in b is written as
        // the quoted text null.
        assertEquals("[{\"no\":\"1\",\"a\":\"x\",\"b\":\"null\",},{\"no\":\"2\",\"a\":\"y\",\"b\":\"z\",},]",
                db.getExecuteQuery("SELECT a, b FROM t ORDER BY a"));
        assertEquals(2, db.getSelectCount());
        // With no matching rows the text is just [], and getSelectCount, which follows the last
        // getExecuteQuery, drops to 0.
        assertEquals("[]", db.getExecuteQuery("SELECT a FROM t WHERE a = 'none'"));
        assertEquals(0, db.getSelectCount());
    }
}
