package com.jalvetor.nwaar.module.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

/**
 * Loading
 */
public class NWLoading extends ProgressDialog {
	private static volatile NWLoading instance;
	private static Context preAct;
	private Context act;
	private Handler mHandler = new Handler();

	public NWLoading(Context act) {
		super(act);
	}

	/**
	 * One dialog is cached per Context; asking with a different Context replaces the cached
	 * instance and never dismisses the old one.
	 */
	public static NWLoading getInstance(
			Context preAct) {
		if (instance == null || NWLoading.preAct != preAct) {
			synchronized (NWLoading.class) {
				if (instance == null || NWLoading.preAct != preAct) {
					NWLoading.preAct = preAct;
					instance = new NWLoading(preAct);
				}
			}
		}
		return instance;
	}

	public void show(final String msg) {
		// Posting to the front of the queue lets show, text and close overtake pending work on the
		// handler's thread, while keeping their own relative order.
		mHandler.postAtFrontOfQueue(new Runnable() {
			@Override
			public void run() {
				if (!isShowing()) {
					try {
						// Non-cancelable while shown; close switches it back before dismissing.
						setCancelable(false);
						setMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						try {
							hide();
						} catch (Exception e2) {
						}
						return;
					}
					try {
						show();
					} catch (Exception e) {
					}
				}
			}
		});
	}

	public void text(final String msg) {
		mHandler.postAtFrontOfQueue(new Runnable() {
			@Override
			public void run() {
				setMessage(msg);
			}
		});

	}

	public void close() {
		mHandler.postAtFrontOfQueue(new Runnable() {
			@Override
			public void run() {
				if (isShowing()) {
					setCancelable(true);
					dismiss();
				}
			}
		});
	}

}
