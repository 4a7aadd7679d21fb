package com.dorravan.sokbo;

import android.provider.Settings;

import com.dorravan.sokbo.base.MyApplication;

/** A real device always has an ANDROID_ID; Robolectric's has none until one is put. */
public class TestApplication extends MyApplication {
    @Override
    public void onCreate() {
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        super.onCreate();
    }
}
