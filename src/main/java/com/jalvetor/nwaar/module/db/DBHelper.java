/*
 * Opens the SQLite file at PATH_DB + FILE_DB through SQLiteOpenHelper and creates the PATH_DB
 * directory first. onCreate and onUpgrade are empty, so the helper itself never creates or
 * migrates tables.
 */
package com.jalvetor.nwaar.module.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalvetor.nwaar.module.conf.NWProperty;
import com.jalvetor.nwaar.module.util.NWFileUtil;

/**
 * 앱 DB 파일(PATH_DB + FILE_DB)을 연다. 테이블은 DBAdapter.createDatabase가 스키마 파일로 만든다.
 */
public class DBHelper extends SQLiteOpenHelper {
  private static final int DATABASE_VERSION = 1;

  public static String DATABASE_FULLNAME = "";

  public DBHelper(Context context) {
    super(context, databaseFullName(), null, DATABASE_VERSION);
  }

  /**
   * Runs as the super(...) argument, so the directory exists before the helper is built. It also
   * stores the full path in the static DATABASE_FULLNAME, which each new helper overwrites.
   */
  private static String databaseFullName() {
    NWFileUtil.makeDirectory(NWProperty.Storage.PATH_DB);
    DATABASE_FULLNAME = NWProperty.Storage.PATH_DB + NWProperty.Storage.FILE_DB;
    return DATABASE_FULLNAME;
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  }
}
