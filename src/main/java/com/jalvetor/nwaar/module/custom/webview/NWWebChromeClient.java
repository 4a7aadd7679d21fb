/*
 * Replaces the page's JavaScript alert and confirm boxes with native AlertDialogs, plays
 * full-screen HTML video in the activity, and supplies WebViews for pages that open new windows.
 * Both dialog handlers first close the shared NWLoading dialog, then post the dialog to mHandler
 * at the front of the queue. A message of the form "Title||Body" is split into a title and body;
 * anything else is shown whole under a default title. Each dialog is non-cancelable, so the page's
 * JsResult is settled only through a button.
 */
package com.jalvetor.nwaar.module.custom.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.jalvetor.nwaar.module.util.NWLoading;

public class NWWebChromeClient extends WebChromeClient {
	Activity thisApp;
	private Bitmap mDefaultVideoPoster;

	protected Handler mHandler = new Handler();

	public NWWebChromeClient(Activity thisApp) {
		super();
		this.thisApp = thisApp;
	}

	@Override
	public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {
		// Any visible loading dialog is closed before the alert appears.
		if (NWLoading.getInstance(this.thisApp).isShowing()) {
			NWLoading.getInstance(this.thisApp).dismiss();
		}

		try {
			this.mHandler.postAtFrontOfQueue(new Runnable() {
				@Override
				public void run() {
					String title = "알림";
					String body = null;
					try {
						// Splits on the literal "||": "Saved||Data stored" gives title "Saved" and
						// body "Data stored". "a||b||c" (three parts), or text without the
						// separator, is shown whole.
						String[] tmp = message.split("\\|\\|");
						if (tmp.length == 2) {
							title = tmp[0];
							body = tmp[1];
						} else {
							body = message;
						}
					} catch (Exception e) {
						body = message;
						if (body == null) {
							body = "";
						}
					}

					try {
						// With the dialog non-cancelable, the button is the only way out, and it
						// confirms the result.
						new AlertDialog.Builder(thisApp).setTitle(title).setMessage(body).setPositiveButton("확인", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
								result.confirm();
							}
						}).setCancelable(false).create().show();
					} catch (Exception e) {
						e.printStackTrace();
						// The page waits for the alert to be confirmed.
						result.confirm();
					}
				}
			});
		} catch (Exception e) {
		}
		// Returning true tells WebView this client handles the alert, so the page waits until
		// result.confirm() is called.
		return true;
	}
	
	@Override
	public void onProgressChanged(WebView view, int progress) {
	}
	
	@Override
	public void onHideCustomView() {
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		super.onShowCustomView(view, callback);

		// Handles only a FrameLayout whose focused child is a VideoView. The video is detached
		// from the frame and becomes the activity's whole content view, and the activity finishes
		// when playback completes.
		if (view instanceof FrameLayout) {
			FrameLayout frame = (FrameLayout) view;
			if (frame.getFocusedChild() instanceof VideoView) {
				final VideoView video = (VideoView) frame.getFocusedChild();
				frame.removeView(video);
				thisApp.setContentView(video);
				video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						thisApp.finish();
					}
				});

				video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						// Returning false reports the error as not handled by this listener.
						return false;
					}
				});
				video.start();
			}
		}
	}

	// Display Q&A dialog box
	@Override
	public boolean onJsConfirm(final WebView view, String url, final String message, final JsResult result) {
		if (NWLoading.getInstance(this.thisApp).isShowing()) {
			NWLoading.getInstance(this.thisApp).dismiss();
		}

		this.mHandler.postAtFrontOfQueue(new Runnable() {
			@Override
			public void run() {
				String title = "알림";
				String body = null;
				try {
					String[] tmp = message.split("\\|\\|");
					if (tmp.length == 2) {
						title = tmp[0];
						body = tmp[1];
					} else {
						body = message;
					}
				} catch (Exception e) {
					body = message;
					if (body == null) {
						body = "";
					}
				}

				AlertDialog.Builder dialog = new AlertDialog.Builder(thisApp);
				// The OK button confirms, so JavaScript confirm returns true; the Cancel button
				// cancels, so it returns false.
				dialog.setTitle(title).setMessage(body).setCancelable(false).setPositiveButton("확인", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						result.confirm();
					}
				}).setNegativeButton("취소", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						result.cancel(); // 취소
					}
				});
				dialog.create().show();
			}
		});
		return true;
	}

	/**
	 * Opens a requested new window in a fresh WebView handed back through the transport message.
	 */
	@Override
	public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
		// The new WebView gets JavaScript and this same client, so alerts and nested window
		// requests inside it are handled the same way.
		WebView newWebView = new WebView(thisApp);
		newWebView.getSettings().setJavaScriptEnabled(true);
		newWebView.setWebChromeClient(this);
		newWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

		WebView.WebViewTransport transport = (WebView.WebViewTransport)resultMsg.obj;

	    transport.setWebView(newWebView);
	    // Sending resultMsg hands newWebView back to the WebView that asked for the window;
	    // returning true reports that one was created.
	    resultMsg.sendToTarget();

		return true;
	}
}
