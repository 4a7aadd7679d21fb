/*
 * Lazily builds one Volley RequestQueue on the first getInstance call and adds later requests to
 * it. getInstance is synchronized so that concurrent first calls create only one instance.
 */
package com.jalvetor.nwaar.module.custom.imageviewer;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * 앱 전체에서 하나의 Volley RequestQueue를 쓴다.
 */
public class MySingleton {
    private static MySingleton mInstance;
    private final RequestQueue mRequestQueue;

    private MySingleton(Context context) {
        // Built from the application context so the queue does not keep the Activity that first
        // asked.
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized MySingleton getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new MySingleton(context);
        }
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        mRequestQueue.add(req);
    }
}
