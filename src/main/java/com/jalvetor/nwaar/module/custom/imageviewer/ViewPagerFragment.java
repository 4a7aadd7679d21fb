/*
 * Shows one gallery page. Given an image URL, it inflates a zoomable image view and loads the
 * bitmap over the network with a Volley ImageRequest, setting it on the view when the response
 * arrives. The URL survives recreation: onSaveInstanceState stores it and onCreateView reads it
 * back.
 */
package com.jalvetor.nwaar.module.custom.imageviewer;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.jalvetor.nwaar.R;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

public class ViewPagerFragment extends Fragment{

    private static final String BUNDLE_ASSET = "asset";
    private String url;

    /**
     * Must be called before the fragment creates its view, since onCreateView reads url when it
     * builds the request.
     */
    public void setAsset(String url) {

        this.url = url;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.view_pager_page, container, false);
        // A page the system re-creates after rotation or process death gets its URL back here.
        if (url == null && savedInstanceState != null) {
            url = savedInstanceState.getString(BUNDLE_ASSET);
        }

        final SubsamplingScaleImageView imageView = rootView.findViewById(R.id.imageView);

        // Width and height limits of 0 ask Volley for the bitmap without downscaling; a failed
        // load leaves the view empty because the error listener does nothing.
        ImageRequest ir = new ImageRequest(url,
                new Response.Listener< Bitmap >() {
                    @Override
                    public void onResponse(Bitmap response) {

                        imageView.setImage(ImageSource.bitmap(response));

                    }
                }, 0, 0, null,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
        // Access the RequestQueue through your singleton class.
        MySingleton.getInstance(getActivity()).addToRequestQueue(ir);

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        // The URL is saved only while the view exists, so a fragment whose view has been destroyed
        // writes nothing here.
        if (getView() != null) {
            outState.putString(BUNDLE_ASSET, url);
        }
    }
}
