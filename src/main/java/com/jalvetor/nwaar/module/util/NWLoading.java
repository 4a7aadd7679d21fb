/*
 * A ProgressDialog shared per Context: getInstance returns the existing dialog, or makes a new one
 * when there is none or the Context differs from the last one. show, text and close don't touch
 * the dialog directly; each posts its change to the Handler built with it.
 */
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
	/**
	 * Handler() binds to the Looper of the constructing thread, so the dialog must be built on a
	 * thread that has one.
	 */
	private Handler mHandler = new Handler();

	public NWLoading(Context act) {
		super(act);
	}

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
		// Show, text and close are posted in call order, so a close right after a show hides it.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// A show while already showing does nothing, so its message is ignored; text
				// changes it.
				if (!isShowing()) {
					try {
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
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				setMessage(msg);
			}
		});

	}

	public void close() {
		mHandler.post(new Runnable() {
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
