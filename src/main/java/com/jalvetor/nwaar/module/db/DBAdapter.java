/*
 * Wraps one SQLite database behind a shared adapter: getInstance builds a DBAdapter for the given
 * Context and opens it, and after that queries, statements and transactions all go through the
 * single mDb handle. Reads come back in one of three forms: a raw Cursor, a hand-built array
 * string with the row total kept in mSelectCount, or a JSONObject holding a return code, a message
 * and a LIST of rows. createDatabase runs a schema script from the app assets statement by
 * statement. close, dispose and deleteDatabase release the handle. Apart from getExecuteQuery, the
 * query, statement and transaction methods use mDb without a null check, so open must have run
 * first.
 */
package com.jalvetor.nwaar.module.db;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.jalvetor.nwaar.module.conf.NWConf;
import com.jalvetor.nwaar.module.conf.NWProperty;
import com.jalvetor.nwaar.module.log.NWLog;
import com.jalvetor.nwaar.module.util.NWFileUtil;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DBAdapter {
  private String TAG="CommonDBAdapter";

  /**
   * Shared adapter; volatile so the double-checked creation in getInstance hands other threads a
   * fully built object.
   */
  public static volatile DBAdapter instance = null;

  /**
   * Static, so each construction replaces the context seen by every instance, including the one
   * createDatabase uses for the asset lookup.
   */
  private static Context mContext;
  private boolean isOpened = false;
  private String mErrMessage = "";

  private SQLiteDatabase mDb = null;
  private DBHelper mDbHelper = null;

  /**
   * Row total of the last getExecuteQuery call; that method resets it to 0 at its start.
   */
  private int mSelectCount = 0;

  /**
   * Only builds the helper; the database stays unopened until open is called.
   */
  public DBAdapter(Context context) {
    mContext = context;
    mDbHelper = new DBHelper(mContext);
  }

  /**
   * Context last passed to getInstance; getInstance compares it with mContext to decide whether to
   * build a new adapter.
   */
  private static Context  preContext;

  /**
   * Builds and opens a new adapter when none exists or when mContext and preContext differ, and
   * repeats the check inside the class lock so two threads cannot both build one. Both fields are
   * set to the same context here, so a later call with another context returns the existing
   * adapter unless mContext was changed meanwhile, for example by a direct constructor call.
   */
  public static DBAdapter getInstance(Context context) {
    if (instance == null || mContext != preContext) {
      synchronized (DBAdapter.class) {
        if (instance == null || mContext != preContext) {
          mContext = context;
          preContext = context;
          instance = new DBAdapter(context);
          instance.open();
        }
      }
    }
    return instance;
  }

  
  public DBAdapter open() {
    //isOpened 변수를 통해 Database가 Open되었는지 체크
    //Database 상태와 관계 없이 쓰기 가능한 데이터 베이스를 생성하려 하나,
    //실패한 경우는 읽기 전용 Database를 생성
    if (!isOpened) {
      try {
        mDb = mDbHelper.getWritableDatabase();
      } catch (SQLiteException e) {
        // If this also throws, the exception leaves open with isOpened still false.
        mDb = mDbHelper.getReadableDatabase();
      }
    }
    // Set even when the read-only fallback was used, so later calls do nothing until close resets
    // the flag.
    isOpened = true;
    return this;
  }

  /**
   * Keeps the helper, so open can reopen the same database afterwards.
   */
  public void close() {
    if(mDb != null){
      mDb.close();
      mDb = null;
    }

    isOpened  = false;
  }

  /**
   * Unlike close, this also drops the helper and clears the shared instance, so the next
   * getInstance builds a fresh adapter and this object has no helper left to open with.
   */
  public void dispose() {
    if(mDb != null){
      mDb.close();
      mDb = null;
    }
    isOpened  = false;

    mDbHelper=null;
    instance=null;
  }


  /**
   * Any transaction already open is ended before the new one starts; that earlier one is rolled
   * back unless setTransactionSuccessful was called for it.
   */
  public void beginTransaction() {
    if (mDb.inTransaction()){
      mDb.endTransaction();
    }
    mDb.beginTransaction();
    NWLog.d("db","mDb.inTransaction():"+mDb.inTransaction());
  }
  /**
   * Pairs with beginTransaction; changes are committed only if setTransactionSuccessful ran in
   * between.
   */
  public void endTransaction() {
    mDb.endTransaction();
    NWLog.d("db","mDb.endTransaction():"+mDb.inTransaction());
  }
  public void setTransactionSuccessful(){
    mDb.setTransactionSuccessful();
    NWLog.d("db","mDb.setTransactionSuccessful():"+mDb.inTransaction());
  }

  //쿼리문 실행시켜주는
  public Cursor getQuery(String query) {
    return mDb.rawQuery(query, null);
  }

  public int getSelectCount() {
    return mSelectCount;
  }

  public String getErrMessage() {
    return mErrMessage;
  }


  /**
   * Each row becomes an object with a 1-based "no" counter followed by every column as a quoted
   * string, and SQL NULL prints as null. For example, two rows with a column name give
   * [{"no":"1","name":"a",},{"no":"2","name":"b",},], where each object and the array keep a
   * trailing comma and values are not escaped.
   */
  public String getExecuteQuery(String sql) {
    String data = "[";

    mSelectCount = 0;
    mErrMessage = "";

    Cursor cursor;

    // With no open database the result is [] and the reason is left in mErrMessage.
    if (mDb == null) {
      mErrMessage = "▶◀ getExecuteQuery 1 - SQLLite Database is null";
      Log.i(TAG, mErrMessage);

      data = "[]";

      return data;
    }

    Log.i(TAG, "QUERY : " + sql);
    // rawQuery runs outside the try, so invalid SQL throws out of this method instead of setting
    // mErrMessage.
    cursor = mDb.rawQuery(sql, null);

    try {
      int count = 0;
      while (cursor.moveToNext()) {
        String row = "";
        row += "{";
        count++;
        row += String.format("\"no\":\"%d\",", count);
        for (int i = 0; i < cursor.getColumnCount(); i++) {
          row += String.format("\"%s\":\"%s\",", cursor.getColumnName(i), cursor.getString(i));
        }
        row += "}";
        data += row;
        data += ",";
      }
      // Set only after the loop finishes, so a failure while reading rows leaves it at 0 while
      // data keeps the rows built so far.
      mSelectCount = count;

    }
    catch (Exception e) {
      mErrMessage = "▶◀ getExecuteQuery 1 error";
      Log.e(TAG, mErrMessage);
      Log.e(TAG, e.getMessage());
    }
    finally {
      if (cursor != null) {
        cursor.close();
      }
    }

    data += "]";
    Log.i(TAG, "RESULT : " + data);

    return data;
  }

  /**
   * Runs a statement that returns no rows. A failure is logged, sets mErrMessage and gives false.
   * A success does not clear an earlier mErrMessage.
   */
  public boolean execute(String sql) {
    boolean result = true;

    Log.i("execute", sql);
    try {
      mDb.execSQL(sql);
    } catch (Exception e) {
      mErrMessage = "execute error";
      Log.i(TAG, mErrMessage);
      Log.e(TAG, e.getMessage());
      result = false;
    }
    return result;
  }

  /**
   * The argument is used as the table name with no where clause, so every row of that table is
   * removed. Returns the number of rows deleted, or -1 on failure.
   */
  public int delete(String sql) {
    int result = -1;
    try {
      result = mDb.delete(sql, null, null);
    } catch (Exception e) {
      mErrMessage = "delete error";
      Log.i(TAG, mErrMessage);
      Log.e(TAG, e.getMessage());
      result = -1;
    }
    return result;
  }

  /**
   * Binds an InsertHelper to the table named by the argument on the current handle.
   */
  public  DatabaseUtils.InsertHelper InsertHelper(String sql) {
    return new DatabaseUtils.InsertHelper(mDb,sql);
  }

  /**
   * db 파일 존재 여부를 확인.
   */
  public boolean isDatabaseFile() {
    NWLog.d("scheme", "DB file >>>>>>>>>>>>>>>....."+DBHelper.DATABASE_FULLNAME);
    return NWFileUtil.checkDBFile(DBHelper.DATABASE_FULLNAME);
  }

  /**
   * Splits the asset script at every semicolon and runs each piece whose trimmed length is above
   * 5, which skips blank text such as whatever follows the last semicolon. A semicolon inside a
   * literal or a trigger body would also split there. Any SQL error reaches the caller, and tables
   * created before it stay.
   */
  public void createDatabase() throws Exception {
    NWLog.d("scheme", "DB Create >>>>>>>>>>>>>>>....."+DBHelper.DATABASE_FULLNAME);
    String scheme = "";
    scheme = getMasterSchema(
            mContext, "db/" + NWProperty.Storage.FILE_SCHEME
    );

    NWLog.d("scheme", "scheme.length():" + (scheme.length()));
    if (scheme.length() > 0) {
      open();

      // 로컬 마스터 테이블 생성
      String[] createTables = scheme.split("\\;");
      NWLog.d("scheme", "createTables.lengsths:" + createTables.length);

      for (int inx = 0; inx < createTables.length; inx++) {
        NWLog.d("scheme", inx +"테이블생성: "+createTables[inx]);
        if(createTables[inx].trim().length()>5){
          mDb.execSQL(createTables[inx]);
        }
      }
      NWLog.d("scheme", "로컬 마스터 테이블 생성 성공:" + createTables.length);
    }
  }

  /**
   * 데이터베이스를 삭제한다.
   */
  public void deleteDatabase() {
    // Closes the handle before removing files, and removes the whole PATH_DB directory rather than
    // a single file.
    close();
    NWFileUtil.removeDirectory(NWProperty.Storage.PATH_DB);
    NWLog.d("scheme", "db 삭제 : "+NWProperty.Storage.PATH_DB);
  }

  /**
   * Reads the asset in one read sized by available() and decodes it with the platform default
   * charset.
   */
  public String getMasterSchema(Context context, String filename) throws IOException {
    AssetManager assetManager = context.getAssets();

    InputStream input = assetManager.open(filename);
    int size = input.available();
    byte[] buffer = new byte[size];

    input.read(buffer);
    input.close();

    return new String(buffer);
  }

  /**
   * 쿼리실행 > 커서 결과를 JSONObject 로 리턴
   */
  public JSONObject selectCursorToJSON(String query){

    /**
     * 커서 to JSONObject
     */
    NWLog.d("DB 조회 요청(selectCursorToJSON) >>>"+query);
    // The result holds RETURN_CODE, RETURN_MSG and LIST, with one object per row keyed by column
    // name and SQL NULL stored as an empty string. On failure the code is ERR, the message is the
    // exception text, and LIST keeps the rows read before the failure.
    String RETURN_CODE = "";
    String RETURN_MSG = "";
    JSONArray jsonArray = new JSONArray();
    JSONObject jsonRValue = new JSONObject();
    Cursor cr = null;

    try {
      cr = getQuery(query);

      NWLog.d("SELECT COUNT :  >>>"+cr.getCount());
      cr.moveToFirst();
      while (!cr.isAfterLast()) {
        int total_colum = cr.getColumnCount();
        JSONObject resultObject = new JSONObject();
        for (int i = 0; i < total_colum; i++) {
          if (cr.getColumnName(i) != null) {
            if (cr.getString(i) != null) {
              resultObject.put(cr.getColumnName(i), cr.getString(i));
            } else {
              resultObject.put(cr.getColumnName(i), "");
            }
          }
        }
        jsonArray.put(resultObject);
        cr.moveToNext();
      }
      RETURN_CODE = NWConf.ReturnCode.SUCCESS;

    } catch (Exception e) {
      RETURN_MSG = e.toString();
      RETURN_CODE = NWConf.ReturnCode.ERR;
      e.printStackTrace();
    } finally {
      if (cr != null) {
        cr.close();
      }
    }
    // Built after the cursor is closed, so a JSONObject is returned even when the query failed.
    try {
      jsonRValue.put(NWConf.JsonCode.RETURN_CODE, RETURN_CODE);
      jsonRValue.put(NWConf.JsonCode.RETURN_MSG, RETURN_MSG);
      jsonRValue.put("LIST", jsonArray);
      NWLog.d("" + jsonRValue.toString());
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return jsonRValue;
  }

  /**
   * The statement is compiled against the current handle and depends on it staying open.
   */
  public SQLiteStatement compileStatement(String sql) {
    return mDb.compileStatement(sql);
  }
}
