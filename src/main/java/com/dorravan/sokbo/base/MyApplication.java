/*
 * Runs once when the application process starts and fills the shared settings that the rest of the
 * app reads. It first records the package version, device details, device id, IP and connectivity
 * in myProperty. It then opens the private USR_SAVE_DATA preferences and seeds login and push
 * defaults on a first run. Next it sets the static NWProperty server URLs and storage paths from
 * string resources. Finally it copies the saved login and push values and those URLs into
 * myProperty, so the preference edits must be committed before they are read back.
 */
package com.dorravan.sokbo.base;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.dorravan.sokbo.R;
import com.jalvetor.nwaar.module.conf.NWProperty;
import com.jalvetor.nwaar.module.custom.application.NWDexApplication;
import com.jalvetor.nwaar.module.log.NWLog;
import com.jalvetor.nwaar.module.util.NWDeviceInfo;
import com.jalvetor.nwaar.module.util.NWTelephonyMgr;

import java.io.File;

public class MyApplication extends NWDexApplication {

    @Override
    public void onCreate() {
        // The base class's onCreate runs before setProperty, so the properties are filled only
        // after that setup.
        super.onCreate();

        setProperty();

    }

    /**
     * property 세팅
     */
    public void setProperty() {
        try {

            PackageManager packageInfo = getPackageManager();
            PackageInfo pkg = packageInfo.getPackageInfo(getPackageName(), 0);

            // Concatenating with an empty string turns the numeric version code into text, e.g. 12
            // becomes "12".
            myProperty.put("VERSION_CODE", pkg.versionCode + "");
            myProperty.put("VERSION_NAME", pkg.versionName + "");

            // Keys put after this merge, such as DEVICE_ID or BUILD_MODEL, replace any value with
            // the same key from the device info map.
            myProperty.putAll(NWDeviceInfo.get(this));


            myProperty.put("DEVICE_ID", NWDeviceInfo.getUUID(this));
            myProperty.put("BUILD_BRAND", Build.BRAND);
            myProperty.put("BUILD_MODEL", Build.MODEL);
            myProperty.put("IP", NWTelephonyMgr.getLocalIpAddress(NWTelephonyMgr.INET4ADDRESS));
            myProperty.put("CONNECTIVITY", connectivity + "");

            myPreferences = getSharedPreferences("USR_SAVE_DATA", MODE_PRIVATE);
            SharedPreferences.Editor myEdit = getMyPreferences().edit();

            // login
            if (getMyPreferences().getString("USER_ID", "").equals("")) {
                myEdit.putString("USER_ID", "");
                myEdit.putString("USER_PWD", "");
                myEdit.putString("AUTO_LOGIN", "N");
            }

            // Push
            if (getMyPreferences().getString("OPTION_PUSH_ALRAM", "").equals("")) {
                myEdit.putString("OPTION_PUSH_ALRAM", "true");
                myEdit.putString("OPTION_PUSH_USER_ID", "");
            }

            // Without this commit the edits stay in the editor, and the getString calls further
            // down would not see the seeded defaults.
            myEdit.commit();

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Server URLs are joined with File.separator, which is "/" on Android, e.g. URL_APK
        // becomes <server url>/apk/<apk file name>.
        NWProperty.Server.URL = getString(R.string.prop_server_url);
        NWProperty.Server.URL_APK = getString(R.string.prop_server_url) + File.separator + "apk" + File.separator + getString(R.string.prop_file_apk);
        NWProperty.Server.URL_UPLOAD = getString(R.string.prop_server_url) + File.separator + getString(R.string.prop_server_upload);

        // Appending an empty string turns the app-private files directory into a path string;
        // every local path below is built under it.
        NWProperty.Storage.ROOT_PATH = getFilesDir() + "";
        NWProperty.Storage.LOCAL_BASE = NWProperty.Storage.ROOT_PATH + File.separator + getString(R.string.prj_nm);
        // The log path names a file, <files>/<prj_nm>/log/<prj_nm>.txt, while the db, img, temp
        // and sign paths end with a separator so a file name can be appended directly.
        NWProperty.Storage.PATH_LOG = NWProperty.Storage.LOCAL_BASE + File.separator + "log" + File.separator + getString(R.string.prj_nm) + ".txt";
        NWProperty.Storage.PATH_DB = NWProperty.Storage.LOCAL_BASE + File.separator + "db" + File.separator;
        NWProperty.Storage.PATH_IMG = NWProperty.Storage.LOCAL_BASE + File.separator + "img" + File.separator;
        NWProperty.Storage.PATH_TEMP = NWProperty.Storage.LOCAL_BASE + File.separator + "temp" + File.separator;
        NWProperty.Storage.PATH_SIGN = NWProperty.Storage.LOCAL_BASE + File.separator + "sign" + File.separator;
        NWProperty.Storage.PATH_ASSETS = getString(R.string.prop_path_assets);

        NWProperty.Storage.FILE_DB = getString(R.string.prop_file_db);
        NWProperty.Storage.FILE_SCHEME = getString(R.string.prop_file_scheme);
        NWProperty.Storage.FILE_APK = getString(R.string.prop_file_apk);


        NWProperty.Setting.isUpgrade = true;
        NWProperty.Setting.isCapture = false;
        NWProperty.Setting.isService = false;
        NWProperty.Setting.isBind = false;

        myProperty.put("PROJECT_NM", "샘플상사");


        // These reads run after the commit above, so on a first run they return the seeded empty
        // strings and "N"; a missing push option falls back to "true".
        myProperty.put("USER_ID", myPreferences.getString("USER_ID", ""));
        myProperty.put("USER_PWD", myPreferences.getString("USER_PWD", ""));
        myProperty.put("AUTO_LOGIN", myPreferences.getString("AUTO_LOGIN", ""));
        myProperty.put("OPTION_PUSH_ALRAM", myPreferences.getString("OPTION_PUSH_ALRAM", "true"));

        myProperty.put("DEVICE_GBN", "ANDR");


        myProperty.put("PUSH_NEXT_URL", "");

        // The URLs and asset path are mirrored into myProperty, so code reading the map sees the
        // same values as the NWProperty fields; URL_HOME is copied as NWProperty holds it, since
        // this method does not set it.
        myProperty.put("PATH_ASSETS", NWProperty.Storage.PATH_ASSETS);
        myProperty.put("URL", NWProperty.Server.URL);
        myProperty.put("URL_HOME", NWProperty.Server.URL_HOME);
        myProperty.put("URL_APK", NWProperty.Server.URL_APK);
        myProperty.put("URL_UPLOAD", NWProperty.Server.URL_UPLOAD);


        NWLog.d("prop", "-------------------------------------------------------");

        NWLog.d("prop", "USER_ID:" + myPreferences.getString("USER_ID", ""));


        NWLog.d("myProperty", "---------------------myProperty----------------------------------");
        // only the keys are logged so stored credentials stay out of the log
        NWLog.d("myProperty", "propertyInfo :" + myProperty.keySet().toString());

    }
}
