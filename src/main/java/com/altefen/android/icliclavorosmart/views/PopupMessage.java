/*
 * Static helpers that build and show AlertDialogs, each starting an intent or calling back into an
 * activity when the positive button is pressed. The negative buttons only close the dialog.
 * showNetworkConnectionDialog and showAuthenticationDialog reuse showMessageDialog. The delete and
 * logout popups cast the context to the screen that owns the action, so they can only be shown
 * from that screen.
 */
package com.altefen.android.icliclavorosmart.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.altefen.android.icliclavorosmart.R;
import com.altefen.android.icliclavorosmart.activities.AddCVActivity;
import com.altefen.android.icliclavorosmart.activities.FavoriteListActivity;
import com.altefen.android.icliclavorosmart.activities.LoginActivity;
import com.altefen.android.icliclavorosmart.activities.MasterActivity;
import com.altefen.android.icliclavorosmart.activities.MessagingActivity;
import com.altefen.android.icliclavorosmart.model.FavoriteItem;
import com.altefen.android.icliclavorosmart.model.MessageItem;

/**
 * Every dialog of the app. Where a boolean is passed, true closes the calling activity when the
 * dialog is confirmed, so the context must then be an Activity. The delete popups cast the
 * context to the list screen that owns the item.
 */
public class PopupMessage {
	private static final String TAG = "icliclavoro PopupMessage";

	/**
	 * There is only an OK button. Cancelling the dialog with back does not run the listener, so
	 * closeActivity has no effect then.
	 */
	public static void showMessageDialog(final Context context, String title, String message, final boolean closeActivity) {
		Log.d(TAG, "showMessageDialog");
		new AlertDialog.Builder(context)
			.setTitle(title)
			.setMessage(message)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (closeActivity)
						((Activity) context).finish();
				}
			})
			.show();
	}

	public static void showNetworkConnectionDialog(Context context, boolean closeActivity) {
		// Both texts come from resources, so only the close flag varies between callers.
		showMessageDialog(context, context.getString(R.string.warning),
				context.getString(R.string.no_internet_connection_available), closeActivity);
	}

	/**
	 * Same dialog as showMessageDialog; the login screen passes true on success to close itself.
	 */
	public static void showAuthenticationDialog(Context context, String title, String message, boolean closeActivity) {
		showMessageDialog(context, title, message, closeActivity);
	}

	public static void showLoginDialog(final Context context, String message) {
		new AlertDialog.Builder(context)
			.setTitle(R.string.warning)
			.setMessage(message)
			.setPositiveButton(R.string.btn_login, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// LoginActivity is started from the given context, so the calling screen stays
					// underneath it.
					context.startActivity(new Intent(context, LoginActivity.class));
				}
			})
			.setNegativeButton(android.R.string.cancel, null)
			.show();
	}

	public static void showAddCvDialog(final Context context) {
		new AlertDialog.Builder(context)
			.setTitle(R.string.warning)
			.setMessage(R.string.cv_required_for_application)
			.setPositiveButton(R.string.btn_fill_cv, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The positive button starts AddCVActivity from the given context.
					context.startActivity(new Intent(context, AddCVActivity.class));
				}
			})
			.setNegativeButton(android.R.string.cancel, null)
			.show();
	}

	public static void showPopupAskForLoggingOut(final Context context) {
		new AlertDialog.Builder(context)
			.setTitle(R.string.warning)
			.setMessage(R.string.ask_for_logging_out)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					((MasterActivity) context).logOut();
				}
			})
			.setNegativeButton(android.R.string.cancel, null)
			.show();
	}

	public static void showPopupWebBrowser(final Context context, String text, final String url) {
		new AlertDialog.Builder(context)
			.setTitle(R.string.warning)
			.setMessage(text)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The address is opened with ACTION_VIEW only after the user confirms.
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
			})
			.setNegativeButton(android.R.string.cancel, null)
			.show();
	}

	/**
	 * Opens the mail composer straight away, with the address as recipient.
	 */
	public static void showPopupSendMail(Context context, String address) {
		context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address)));
	}

	public static void showPopupDeleteFavorite(final Context context, final FavoriteItem favorite) {
		new AlertDialog.Builder(context)
			.setTitle(R.string.warning)
			.setMessage(R.string.search_offer_delete_favorite_confirm)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					((FavoriteListActivity) context).deleteFavorite(favorite.getGuidPubblico());
				}
			})
			.setNegativeButton(android.R.string.cancel, null)
			.show();
	}

	public static void showPopupDeleteMessage(final Context context, final MessageItem message) {
		new AlertDialog.Builder(context)
			.setTitle(R.string.warning)
			.setMessage(R.string.messaging_delete_message_confirm)
			.setPositiveButton(R.string.messaging_txtv_elimina, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					((MessagingActivity) context).deleteMessage(message.getId());
				}
			})
			.setNegativeButton(R.string.messaging_txtv_cancella, null)
			.show();
	}
}
