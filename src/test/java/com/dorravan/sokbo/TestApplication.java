package com.dorravan.sokbo;

import android.os.Environment;
import android.provider.Settings;

import androidx.core.content.FileProvider;

import com.dorravan.sokbo.base.MyApplication;
import com.jalvetor.nwaar.module.db.DBAdapter;

import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Makes Robolectric's device like a real one before the app starts: it gets an ANDROID_ID, its
 * public folders (Download, ...) lie in its external storage, and each test starts like a new
 * process, without the singletons of the test before (whose folders are gone).
 */
public class TestApplication extends MyApplication {
    @Override
    public void onCreate() {
        try {
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        DBAdapter.instance = null;
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toPath().getParent());
        super.onCreate();
    }
}
