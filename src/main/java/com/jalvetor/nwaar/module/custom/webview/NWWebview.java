/*
 * WebView subclass that needs an Activity context. Once setDefaultOption is called, it enables
 * JavaScript, DOM storage and multiple windows, disables caching, and installs this module's web
 * and chrome clients.
 */
package com.jalvetor.nwaar.module.custom.webview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class NWWebview extends WebView {
	private Activity thisApp;

	public NWWebview(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The context must be an Activity, or this cast throws ClassCastException.
		this.thisApp = (Activity) context;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Invalidating on every draw schedules the next one, so the view redraws continuously.
		this.invalidate();
		super.onDraw(canvas);
	};

	public void setDefaultOption() {
		this.requestFocus();

		getSettings().setJavaScriptEnabled(true);
		getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		getSettings().setLoadsImagesAutomatically(true);// Load the image from
														// the server
		getSettings().setDomStorageEnabled(true);
		this.setHorizontalScrollBarEnabled(false);
		this.setVerticalScrollBarEnabled(false);
		
		getSettings().setDefaultFontSize(16);
		
		// viewport 헤더 파라미터에 맞춤
		getSettings().setUseWideViewPort(true);
		getSettings().setLoadWithOverviewMode(true);

		getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		
		getSettings().setSupportMultipleWindows(true);

		// Resources are always fetched from the network rather than the cache.
		getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		
		this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		// Both clients receive the same Activity taken from the constructor context.
		setWebViewClient(new NWWebClient(this.thisApp));
		setWebChromeClient(new NWWebChromeClient(this.thisApp));
		getSettings().setTextZoom(100);
	}
}
