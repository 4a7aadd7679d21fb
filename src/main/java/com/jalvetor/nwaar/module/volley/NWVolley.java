/*
 * Sends form-encoded POST requests through a Volley queue and hands each result to the creating
 * Context when it implements NWListener. A URL with a query string is split: splitURL gives the
 * address that is posted to, and splitParameter, called from getParams when Volley builds the
 * body, turns the query pairs into the form fields. Success and error paths both pass NWHttpPost a
 * map with DATA, CALLBACKFNC and SELECTION_WEBVIEW, so the receiver can route the reply to a
 * callback and a web view. The four-argument post also shows a toast and closes NWLoading when a
 * timeout arrives without a network response.
 */
package com.jalvetor.nwaar.module.volley;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.jalvetor.nwaar.module.listener.NWListener;
import com.jalvetor.nwaar.module.util.NWLoading;

import org.json.JSONObject;

import java.net.URLDecoder;
import java.util.HashMap;

public class NWVolley {
    private final String TAG = "NWVolley";
    private NWVolley mInstance = null;
    private RequestQueue mRequestQueue;
    private NWListener wvListener = null;
    /**
     * Socket timeout per attempt, in milliseconds; with zero retries in both post methods, a
     * request gets a single 20-second attempt before the error listener runs.
     */
    private static int MY_SOCKET_TIMEOUT_MS = 20000;


    public NWVolley(Context context) {
        // Each instance owns its own queue, created here and shared by every post call on this
        // instance.
        mRequestQueue = Volley.newRequestQueue(context);

        // The listener is optional; contexts that do not implement it get no callbacks
        try {
            this.wvListener = (NWListener) context;
        } catch (ClassCastException e) {
            this.wvListener = null;
        }
    }

    /**
     * Results arrive asynchronously through the two listeners below; the caller only gets the
     * request queued.
     */
    public void post(String url, final String mCallBackFunction, final int mSelectionWebview) {
        StringRequest sr = new StringRequest(Request.Method.POST, splitURL(url), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.i(TAG, "onResponse : " + response + "|");
                // On success DATA is the raw response body, passed on unparsed.
                HashMap<String, Object> hashPost = new HashMap<String, Object>();
                hashPost.put("DATA", response);
                hashPost.put("CALLBACKFNC", mCallBackFunction);
                hashPost.put("SELECTION_WEBVIEW", mSelectionWebview);

                if (wvListener != null) {
                    wvListener.NWHttpPost(hashPost);
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "onErrorResponse : " + error.getLocalizedMessage() + "|");

                HashMap<String, Object> hashPost = new HashMap<String, Object>();
                // The error message is quoted as a string literal; the receiver gets RETURN_CODE
                // "500" for every failure, including timeouts.
                hashPost.put("DATA", "{RETURN_MSG: " + JSONObject.quote(error.getLocalizedMessage()) + ", ServiceFlag: \"\", RETURN_CODE: \"500\"}");
                hashPost.put("CALLBACKFNC", mCallBackFunction);
                hashPost.put("SELECTION_WEBVIEW", mSelectionWebview);

                if (wvListener != null) {
                    wvListener.NWHttpPost(hashPost);
                }

                error.printStackTrace();
            }
        }) {

            @Override
            protected HashMap<String, String> getParams() throws com.android.volley.AuthFailureError {
                // Volley calls this while building the body, so the query is parsed from url here;
                // a URL without '?' yields an empty map and an empty body.
                HashMap<String, String> param = splitParameter(url);
                Log.d(TAG, "param|" + param);
                return param;
            }
        };

        // Zero retries means the backoff multiplier never takes effect.
        sr.setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        mRequestQueue.add(sr);
    }

    /**
     * ctx must be able to show a Toast and serve NWLoading, since the error path uses it for UI.
     */
    public void post(final Context ctx, String url, final String mCallBackFunction, final int mSelectionWebview) {
        StringRequest sr = new StringRequest(Request.Method.POST, splitURL(url), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.i(TAG, "onResponse : " + response + "|");
                HashMap<String, Object> hashPost = new HashMap<String, Object>();
                hashPost.put("DATA", response);
                hashPost.put("CALLBACKFNC", mCallBackFunction);
                hashPost.put("SELECTION_WEBVIEW", mSelectionWebview);

                if (wvListener != null) {
                    wvListener.NWHttpPost(hashPost);
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Only a timeout with no network response gets the toast; exact class equality
                // means subclasses of TimeoutError do not match, and every error still falls
                // through to the "500" payload below.
                if (error.networkResponse == null) {
                    if (error.getClass().equals(TimeoutError.class)) {
                        // Show timeout error message
                        Toast.makeText(ctx, "Timeout error!", Toast.LENGTH_LONG).show();
                        NWLoading.getInstance(ctx).close();
                    }
                }
                Log.e(TAG, "onErrorResponse : " + error.getLocalizedMessage() + "|");

                HashMap<String, Object> hashPost = new HashMap<String, Object>();
                hashPost.put("DATA", "{RETURN_MSG: " + JSONObject.quote(error.getLocalizedMessage()) + ", ServiceFlag: \"\", RETURN_CODE: \"500\"}");
                hashPost.put("CALLBACKFNC", mCallBackFunction);
                hashPost.put("SELECTION_WEBVIEW", mSelectionWebview);

                if (wvListener != null) {
                    wvListener.NWHttpPost(hashPost);
                }

                error.printStackTrace();
            }
        }) {

            @Override
            protected HashMap<String, String> getParams() throws com.android.volley.AuthFailureError {
                HashMap<String, String> param = splitParameter(url);
                Log.d(TAG, "param|" + param);
                return param;
            }
        };

        sr.setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mRequestQueue.add(sr);
    }

    /**
     * Exposes the shared queue so callers can add or cancel other requests on it.
     */
    public RequestQueue getRequestQueue() {

        return mRequestQueue;
    }

    public static String splitURL(String url) {

        String[] splitdomain = url.split("\\?");


        if (splitdomain.length > 0) {
            return splitdomain[0];
        } else {
            // Reached when split returns no elements, as for a URL made only of '?' characters,
            // since Java drops trailing empty strings.
            return url;
        }
    }

    public static HashMap<String, String> splitParameter(String url) {
        HashMap<String, String> retValue = new HashMap<String, String>();

        String key = "";
        String value = "";
        String[] splitdomain = url.split("\\?");

        // Only parse when something follows the domain part
        if (splitdomain.length > 0 && url.length() > splitdomain[0].length()) {
            String domain = splitdomain[0];
            // Everything after the first '?' is taken, so later '?' characters stay in the pairs;
            // "x?a=1&b" gives the pieces "a=1" and "b".
            String[] vars_strB = url.substring(domain.length() + 1, url.length()).split("\\&");
            for (int i = 0; i < vars_strB.length; i++) {
                // Only the first '=' separates; later ones, as in padded Base64, stay in the value.
                String[] vars = vars_strB[i].split("\\=", 2);
                if (vars.length == 2) {
                    key = vars[0] != null ? decode(vars[0]) : "";
                    value = vars[1] != null ? decode(vars[1]) : "";
                } else if (vars.length == 1) {
                    key = vars[0] != null ? decode(vars[0]) : "";
                    value = "";
                } else {
                    key = "";
                    value = "";
                }
                // Duplicate keys overwrite, so "a=1&a=2" leaves a mapped to "2".
                retValue.put(key, value);
            }
        }

        return retValue;
    }

    /**
     * Percent-escapes are decoded, because Volley encodes the values again; '+' stays a plus, and
     * text that is not valid percent-encoding is sent as it is.
     */
    private static String decode(String text) {
        try {
            // Pluses are escaped first so the decoder keeps them: "a+b%20c" becomes "a%2Bb%20c"
            // and then "a+b c".
            return URLDecoder.decode(text.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            // A malformed escape such as "%zz" makes the decoder throw, and the text is returned
            // unchanged.
            return text;
        }
    }
}
