package com.prilano.library.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Shows at most one dialog per instance. A request is dropped, not queued, when the activity is
 * null or finishing, or when a dialog is already showing. getStatus() reports the kind of the last
 * dialog shown until destroy() resets it to IDLE.
 */
public class Messages {
	public static final int IDLE = 0;
	public static final int ROOTED = 1;
	public static final int NETWORK_DOWN = 2;
	public static final int APPLICATION_UPDATE = 3;
	public static final int ERROR = 4;
	public static final int MESSAGE = 5;

	protected AlertDialog dialog;
	private int mStatus = IDLE;

	/**
	 * Can be called more than once. It dismisses the dialog only if it is still showing, then
	 * clears the reference so that isActive() and the show methods treat the instance as free.
	 */
	public void destroy() {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = null;
		}
		mStatus = IDLE;
	}

	public boolean isActive() {
		return (dialog != null && dialog.isShowing());
	}

	/**
	 * Rooted - warning dialog that informs user about security risks with phones that are rooted.
	 * On positive button closes activity.
	 *
	 * @param activity calling activity to finish
	 * @param title shared/user-facing title
	 * @param message shared/user-facing message
	 * @param positive shared/user-facing positive button message
	 * @param negative shared/user-facing negative button message
	 */
	public void rooted(final Activity activity, String title, String message, String positive, String negative) {
		if (activity == null || activity.isFinishing() || (dialog != null && dialog.isShowing())) {
			return;
		}

		dialog = new AlertDialog.Builder(activity)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(positive, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Finishes and clears only when the activity is not already finishing.
						// Otherwise the dialog reference and the status are left as they are.
						if (!activity.isFinishing()) {
							activity.finish();
							destroy();
						}
					}
				})
				.setNegativeButton(negative, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						destroy();
					}
				})
				.setCancelable(false)
				.create();
		dialog.show();
		mStatus = ROOTED;
	}

	/**
	 * Network Down - message that informs user that there is no network connection.
	 * The neutral button restarts the calling activity, the negative button finishes it.
	 *
	 * @param activity calling activity to finish
	 * @param message shared/user-facing message
	 * @param negative shared/user-facing negative button message
	 * @param neutral shared/user-facing neutral button message
	 */
	public void networkDown(final Activity activity, String message, String negative, String neutral) {
		if (activity == null || activity.isFinishing() || (dialog != null && dialog.isShowing())) {
			return;
		}

		// This dialog is not marked non-cancelable, so back can close it without either button.
		// The status then stays NETWORK_DOWN, because only destroy() resets it.
		dialog = new AlertDialog.Builder(activity)
				.setMessage(message)
				.setNeutralButton(neutral, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The intent is read before finish() so the same activity starts again
						// with its original intent, which acts as a retry.
						Intent intent = activity.getIntent();
						activity.finish();
						activity.startActivity(intent);
						destroy();
					}
				})
				.setNegativeButton(negative, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.finish();
						destroy();
					}
				})
				.create();
		dialog.show();
		mStatus = NETWORK_DOWN;
	}

	/**
	 * Application Update - forces user to update the app before continuing.
	 * Finishes the calling activity on positive button.
	 *
	 * @param activity calling activity to finish
	 * @param url URL of the store page that leads to application
	 * @param title shared/user-facing header
	 * @param message shared/user-facing content message
	 * @param positive shared/user-facing positive button message
	 * @param negative shared/user-facing negative button message
	 */
	public void applicationUpdate(final Activity activity, final String url, String title, String message, String positive, String negative) {
		// Same guard as the other methods, written as the condition to proceed.
		if ((dialog == null || !dialog.isShowing()) && activity != null && !activity.isFinishing()) {
			dialog = new AlertDialog.Builder(activity)
					.setTitle(title)
					.setMessage(message)
					.setPositiveButton(positive, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(url));
							// Opens the store page in a task separate from the calling activity,
							// which is finished right after.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							activity.startActivity(intent);
							activity.finish();
							destroy();
						}
					})
					.setNegativeButton(negative, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							activity.finish();
							destroy();
						}
					})
					.create();
			dialog.show();
			mStatus = APPLICATION_UPDATE;
		}
	}

	public void error(final Activity activity, String title, String message, String negative, String neutral) {
		if (activity == null || activity.isFinishing() || (dialog != null && dialog.isShowing())) {
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setCancelable(false);
		// A button is added only when its label is non-empty. If both labels are empty, the dialog
		// has no buttons and, being non-cancelable, closes only through destroy().
		if (!TextUtils.isEmpty(negative)) {
			builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					activity.finish();
					destroy();
				}
			});
		}
		if (!TextUtils.isEmpty(neutral)) {
			builder.setNeutralButton(neutral, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = activity.getIntent();
					activity.finish();
					activity.startActivity(intent);
					destroy();
				}
			});
		}
		dialog = builder.create();
		dialog.show();
		mStatus = ERROR;
	}

	public void message(final Activity activity, String title, String message) {
		if (activity == null || activity.isFinishing() || (dialog != null && dialog.isShowing())) {
			return;
		}

		// This dialog has no buttons, so the user closes it by cancelling. Cancelling does not
		// call destroy(), so the status stays MESSAGE.
		dialog = new AlertDialog.Builder(activity)
				.setTitle(title)
				.setMessage(message)
				.setCancelable(true)
				.create();
		dialog.show();
		mStatus = MESSAGE;
	}

	public int getStatus() {
		return mStatus;
	}

}
