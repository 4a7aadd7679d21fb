package com.jalvetor.nwaar.module.custom.webview;

import android.app.Activity;
import android.webkit.WebViewClient;

/**
 * 페이지 이동을 외부 브라우저가 아닌 해당 웹뷰 안에서 처리한다.
 */
public class NWWebClient extends WebViewClient {
	Activity thisApp;

	public NWWebClient(Activity thisApp) {
		super();
		this.thisApp = thisApp;
	}
}
