/*
 * Thin static wrappers over android.util.Log with a default tag. Both d methods always log, while
 * i, e, saveServer and saveImage are gated by the BOOL_LOG constant.
 */
package com.jalvetor.nwaar.module.log;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class NWLog {
  private static final boolean BOOL_LOG = true;
  private static final String TAG = "jalvetor";

  public static void d( String tag, String s){
    Log.d(tag, s);
  }
  public static void d( String s){
    Log.d(TAG, s);
  }
  public static void i(String tag, String s){
    if(BOOL_LOG) Log.i(tag, s);
  }
  /**
   * Logs the full stack trace instead of s, and also prints it to standard error.
   */
  public static void e( String s,Exception e){
    if(BOOL_LOG) Log.e(TAG, ""+ getStackTrace(e));
    e.printStackTrace();
  }
  /**
   * The class and message arguments are ignored; only the stack trace is logged.
   */
  public static void e(Class<?> C, String s, Exception e){
    if(BOOL_LOG) Log.e(TAG, ""+ getStackTrace(e));
  }
  public static void saveServer(String s){
    if(BOOL_LOG) Log.i(TAG, s);
  }
  public static void saveImage(String s){
    if(BOOL_LOG) Log.i(TAG, s);
  }
  /**
   * Renders the stack trace into a string through a StringWriter.
   */
  public static String getStackTrace(Throwable e) {

    StringWriter result = new StringWriter();
    PrintWriter printWriter = new PrintWriter(result, true);
    e.printStackTrace(printWriter);

    return result.getBuffer().toString();
  }
}
