/*
 * Sends one POST request, on a background thread, to the first URL passed to execute, through the
 * NWVolley helper built from the given Context, and only logs the outcome.
 */
package com.dorravan.sokbo.gcm;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.jalvetor.nwaar.module.volley.NWVolley;

import java.util.HashMap;

public class AsyncPushReceiverLoader extends AsyncTask<String, Void, HashMap<String, Object>> {

private NWVolley mVolley = null;
private final String TAG = "pushreceiver";
public AsyncPushReceiverLoader(Context context) {
        mVolley = new NWVolley(context);
        }

@Override
protected void onPreExecute() {
        super.onPreExecute();
        }

@Override
protected HashMap<String, Object> doInBackground(String... urls) {
        // The map is never filled, so onPostExecute always gets an empty map. Any exception,
        // including calling execute with no URL, is caught and logged.
        HashMap<String, Object> retMap = new HashMap<String, Object>();
        try {
        Log.d(TAG, "RECEIVER [1] SEND SERVER >>>" + urls[0]);
        mVolley.post(urls[0], "", 0);
        } catch (Exception E) {
        E.printStackTrace();
        Log.d(TAG, ">>>" + E.toString());
        }
        return retMap;
        }

@Override
protected void onPostExecute(HashMap<String, Object> result) {
        super.onPostExecute(result);
        Log.d(TAG, "RECEIVER [1] SEND SERVER 요청 완료 onPostExecute >>>");
        }
    }
