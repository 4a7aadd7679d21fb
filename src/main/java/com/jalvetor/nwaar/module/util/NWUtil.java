/*
 * Small static helpers for toasts, an alert that closes its Activity, splitting names and
 * extensions out of paths, an app's version code, looking up a running service or process by name,
 * and Base64 and URL encoding of strings.
 */
package com.jalvetor.nwaar.module.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Base64;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;

public class NWUtil {
    public NWUtil(){

    }
    public static void showToast(
            Context ctx,
            String message, int duration){
        Toast.makeText(ctx, message, duration).show();
    }
    public static void showAlertDialog(final Activity act,String msg)
    {
        AlertDialog.Builder alert_confirm = new AlertDialog.Builder(act);
        alert_confirm.setTitle("알림");
        alert_confirm.setMessage(msg);
        alert_confirm.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                // Confirming the alert also finishes act; dismissing it with Back leaves act open.
                act.finish();
            }
        });
        alert_confirm.show();
    }
    /**
     * 파일명 확장자포함
     */
    public static String getFileName(String url)throws Exception {
        // The NWFileUtil version: the text after the last '/'.
        return NWFileUtil.getFileName(url);
    }
    /**
     * 파일명
     */
    public static String getFileNameOnly(String url)throws Exception {
        // "a/b/c.png" gives "c"; with no '.', or a dot only before the last '/', the end index
        // falls before the start and substring throws.
        int slash = url.lastIndexOf("/");
        int ext = url.lastIndexOf(".");

        String fileName = url.substring(slash + 1, ext);
        return fileName;
    }
    /**
     * 확장자
     */
    public static String getFileExtOnly(String url)throws Exception {

        // "x/y.tar.gz" gives "gz"; with no '.' the whole string comes back.
        int ext = url.lastIndexOf(".");
        int len = url.length();

        String fileExt  = url.substring(ext+1,len);
        return fileExt;
    }
    /**
     * Manifest.xml  VersionCode
     */
    public static int getAppVersionCode(Context ctx,String packageName)
    {
        int appVer = 0;
        try{
            // Stays 0 when the package is not installed or the lookup fails.
            appVer = ctx.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  appVer;
    }
    public static boolean isMyServiceRunning(Context ctx,String strService) {
        ActivityManager manager = (ActivityManager)ctx.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            // strService must be the fully qualified class name, as getClassName returns it.
            if (strService.equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
    public static  boolean isRunningProcess(Context ctx,String strProcessName) {
        final ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
        for (final ActivityManager.RunningAppProcessInfo processInfo : procInfos) {
            // Needs an exact match with the process name.
            if (processInfo.processName.equals(strProcessName)) return true;
        }
        return false;
    }

    public static void test1(){
    }
    public static String getBase64encode(String str) {
        // Base64.DEFAULT appends a line break and wraps long output; getBytes uses the platform
        // charset.
        return Base64.encodeToString(str.getBytes(), Base64.DEFAULT);
    }

    public static String getBase64decode(String str) {
        // Decodes with the platform charset, as the encoder above uses it.
        return new String(Base64.decode(str, Base64.DEFAULT));
    }

    public static String getURLEncode(String str, String enc) {
        String temp = null;
        try {
            // Spaces become '+': "a b&c" with "UTF-8" gives "a+b%26c"; an unknown enc gives null.
            temp = URLEncoder.encode(str, enc);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        return temp;
    }

    public static String getURLDecode(String str, String enc) {
        String temp = null;
        try {
            // Reverses getURLEncode, turning '+' back into a space; an unknown enc gives null.
            temp = URLDecoder.decode(str, enc);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        return temp;
    }
}
