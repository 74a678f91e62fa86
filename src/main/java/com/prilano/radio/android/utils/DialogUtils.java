/*
 * Shows modal AlertDialogs built with AlertDialog.Builder: simple alerts, a single-choice list, a
 * retry prompt, and a blocking network dialog whose instance is kept in a static field so
 * hideNetworkDialog can dismiss it later.
 */
package com.prilano.radio.android.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.prilano.radio.android.R;

public class DialogUtils {
	
	private static AlertDialog networkDialog;

	public static void showAlertDialog(Context context, int titleResId, int messageResId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(titleResId);
		builder.setMessage(messageResId);
		// A null listener still closes the dialog, because AlertDialog dismisses itself after a
		// button press.
		builder.setPositiveButton(android.R.string.ok, null);
		builder.create().show();

	}

	public static void showSocialChooserDialog(Context context, String title, CharSequence[] items, DialogInterface.OnClickListener itemsOnClickListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// -1 leaves no item checked; the listener receives the chosen item's index as which.
		builder.setSingleChoiceItems(items, -1, itemsOnClickListener);
		builder.setTitle(title);
		builder.setNegativeButton(android.R.string.cancel, null);
		builder.create().show();
	}

	public static void showNetworkDialog(Context context, int messageResId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(messageResId);

		builder.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Ending the process is the only way out, since the dialog cannot be cancelled
				// with back or outside touches.
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});

		builder.setCancelable(false);
		networkDialog = builder.create();
		networkDialog.show();
	}

	public static void hideNetworkDialog() {
		// Clearing the field after dismissing makes repeated calls harmless.
		if(networkDialog != null) {
			networkDialog.dismiss();
			networkDialog = null;
		}
	}

	public static void showRetryDialog(Context context, int titleResId, int messageResId, DialogInterface.OnClickListener onClickListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(titleResId);
		builder.setMessage(messageResId);
		builder.setNegativeButton(android.R.string.cancel, null);
		builder.setPositiveButton(R.string.retry, onClickListener);
		builder.create().show();
	}
	
}
