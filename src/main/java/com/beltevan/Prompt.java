/*
 * Static helpers wrap each action in a Runnable given to run, so the loading and view dialog
 * fields are only read or replaced on the main thread. A new dialog of either kind first dismisses
 * the one it replaces, so repeated show calls leave only one on screen. The hide calls clear the
 * field, so later setText calls do nothing.
 */
package com.beltevan;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

/**
 * Toasts, the one loading dialog and the one view dialog. Calls from other threads run on the
 * main looper.
 */
public class Prompt {
	private static ProgressDialog loading;
	private static Dialog viewDialog;

	/**
	 * On the main thread the action runs before the call returns; from any other thread it is
	 * posted and runs later, in posting order.
	 */
	private static void run(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			new Handler(Looper.getMainLooper()).post(r);
		}
	}

	private static void dismiss(Dialog dialog) {
		// isShowing skips a dialog that is already closed, for example one a user closed with
		// back.
		if (dialog != null && dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (IllegalArgumentException e) {
				// its window went with a destroyed activity
			}
		}
	}

	public static void showToast(final Context context, final String text) {
		run(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void showLoading(Context context) {
		showLoading(context, "正在加载...");
	}

	public static void showLoading(Context context, String text) {
		showLoading(context, text, true);
	}

	/**
	 * With cancelable false, back does not close the dialog; hideLoading or another showLoading
	 * must do it.
	 */
	public static void showLoading(final Context context, final String text, final boolean cancelable) {
		run(new Runnable() {
			@Override
			public void run() {
				dismiss(loading);
				loading = new ProgressDialog(context);
				loading.setMessage(text);
				loading.setCancelable(cancelable);
				loading.show();
			}
		});
	}

	public static void setText(final String text) {
		run(new Runnable() {
			@Override
			public void run() {
				if (loading != null) {
					loading.setMessage(text);
				}
			}
		});
	}

	public static void hideLoading() {
		run(new Runnable() {
			@Override
			public void run() {
				dismiss(loading);
				loading = null;
			}
		});
	}

	public static void showView(final Context context, final View view) {
		run(new Runnable() {
			@Override
			public void run() {
				dismiss(viewDialog);
				viewDialog = new Dialog(context);
				viewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				viewDialog.setContentView(view);
				viewDialog.show();
			}
		});
	}

	public static void hideView() {
		run(new Runnable() {
			@Override
			public void run() {
				dismiss(viewDialog);
				viewDialog = null;
			}
		});
	}
}
