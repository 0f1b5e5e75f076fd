/*
 * Shows the logged user's received or sent messages, one tab at a time, downloading the chosen
 * list in the background each time a tab is picked. showTab records the list type in mMsgListType
 * and calls downloadMessages, whose DownloadMessagesTask asks WebServicesConnector for that list
 * and passes it to showResults on the UI thread. deleteMessage runs a DeleteMessageTask with the
 * id and the current type, and its result reloads the current tab before a popup reports the
 * outcome. onStop cancels both tasks and records whether one was still running, so that onRestart
 * can download the tab again.
 */
package com.altefen.android.icliclavorosmart.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.altefen.android.icliclavorosmart.IClicLavoroApplication;
import com.altefen.android.icliclavorosmart.R;
import com.altefen.android.icliclavorosmart.model.MessageItemList;
import com.altefen.android.icliclavorosmart.model.UserDetails;
import com.altefen.android.icliclavorosmart.services.WebServicesConnector;
import com.altefen.android.icliclavorosmart.utils.CustomAdapterMessage;
import com.altefen.android.icliclavorosmart.views.PopupMessage;

/**
 * Received and sent messages of the logged user, one tab each. Rows come through
 * CustomAdapterMessage; its delete popup calls back deleteMessage.
 */
public class MessagingActivity extends MasterActivity {

	private static final String TAG = "icliclavoro MessagingActivity";

	/**
	 * List types: CustomAdapterMessage compares against the sent one, and deleteMessage sends the
	 * current one as the action.
	 */
	public static final String MESSAGE_TYPE_RECEIVED = "messageTypeReceived";
	public static final String MESSAGE_TYPE_SENT = "messageTypeSent";

	/**
	 * The latest download. It is replaced on every tab change and set to null by stopTasks.
	 */
	private DownloadMessagesTask mDownloadMessagesTask;
	private DeleteMessageTask mDeleteMessageTask;
	/**
	 * Always one of the two constants. showTab sets it before the first download, and
	 * downloadMessages, the adapter and deleteMessage read it later.
	 */
	private String mMsgListType;
	private Button mReceivedButton;
	private Button mSentButton;
	/**
	 * Set only in onStop and read in onRestart. It stays true until the next onStop recomputes it.
	 */
	private boolean mDownloadStopped;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);

		setContentView(R.layout.messaging);
		addTopBar(R.id.parentLayout, TOP_BAR_TYPE_GENERIC, R.string.activity_title_messaging);

		mReceivedButton = (Button) findViewById(R.id.btn_tab_received);
		mReceivedButton.setTypeface(typeFaceHelveticaLTStdRoman);
		mReceivedButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTab(MESSAGE_TYPE_RECEIVED);
			}
		});

		mSentButton = (Button) findViewById(R.id.btn_tab_sent);
		mSentButton.setTypeface(typeFaceHelveticaLTStdRoman);
		mSentButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTab(MESSAGE_TYPE_SENT);
			}
		});

		TextView txtV_noMessages = (TextView) findViewById(R.id.txtV_noMessages);
		txtV_noMessages.setTypeface(typeFaceHelveticaLTStdRoman);

		// The received tab opens first. This also sets mMsgListType before any delete can send it.
		showTab(MESSAGE_TYPE_RECEIVED);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// The tab that onStop kept from arriving is downloaded again.
		if (mDownloadStopped)
			downloadMessages();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// A cancelled task skips onPostExecute, so the dialog is dismissed here. A download or a
		// delete still running leaves the tab to download again on restart.
		mDownloadStopped = isRunning(mDownloadMessagesTask) || isRunning(mDeleteMessageTask);
		stopTasks();
		dismissProgressDialog();
	}

	/**
	 * Called from the delete popup. Then the current tab is downloaded again.
	 */
	public void deleteMessage(String messageId) {
		mDeleteMessageTask = new DeleteMessageTask(this);
		// The order of the arguments, id first and list type second, must match the params that
		// DeleteMessageTask.doInBackground reads.
		mDeleteMessageTask.execute(messageId, mMsgListType);
		// The dialog is closed either by the task's onPostExecute or by onStop when the task is
		// cancelled.
		showProgressDialog(getString(R.string.wait), getString(R.string.deleting_message));
	}

	private void showTab(String msgListType) {
		// Stored before downloadMessages runs, because that method and the new adapter read it.
		mMsgListType = msgListType;
		// Any value other than the received constant highlights the sent tab.
		boolean received = MESSAGE_TYPE_RECEIVED.equals(msgListType);
		mReceivedButton.setBackgroundResource(received ? R.drawable.button_tab_selected : R.drawable.button_tab);
		mSentButton.setBackgroundResource(received ? R.drawable.button_tab : R.drawable.button_tab_selected);
		downloadMessages();
	}

	private void downloadMessages() {
		// A download still running for the other tab is dropped with its dialog.
		if (mDownloadMessagesTask != null)
			mDownloadMessagesTask.cancel(true);
		// Any dialog still open is dismissed before the new one is shown, so each running download
		// has only its own dialog.
		dismissProgressDialog();
		mDownloadMessagesTask = new DownloadMessagesTask(this);
		mDownloadMessagesTask.execute(mMsgListType);
		showProgressDialog(getString(R.string.wait), getString(R.string.downloading_messages));
	}

	/** Handles the download result. */
	private void showResults(MessageItemList messages) {
		TextView txtV_noMessages = (TextView) findViewById(R.id.txtV_noMessages);
		ListView listView = (ListView) findViewById(R.id.listV_messages);

		// A null list, as when no user is logged in, and an empty list both show the no-messages
		// text.
		if (messages == null || messages.size() == 0) {
			txtV_noMessages.setVisibility(View.VISIBLE);
			// Clearing the adapter removes the rows left over from the tab shown before.
			listView.setAdapter(null);
		}
		else {
			txtV_noMessages.setVisibility(View.GONE);
			// The list type goes to the adapter so that each row can tell a sent message from a
			// received one.
			listView.setAdapter(new CustomAdapterMessage(this, R.layout.message_item_list_row, messages, mMsgListType));
		}
	}

	/** Handles the delete result; null means a missing id. */
	private void showResults(Boolean deleted) {
		// Reload first, so the popup opens over the progress dialog.
		downloadMessages();
		// Both Boolean.FALSE and null lead to the warning popup. Only Boolean.TRUE confirms the
		// delete.
		if (deleted != null && deleted)
			PopupMessage.showMessageDialog(this, null, getString(R.string.message_deleted), false);
		else
			PopupMessage.showMessageDialog(this, getString(R.string.warning), getString(R.string.message_could_not_be_deleted), false);
	}

	private void stopTasks() {
		if (mDownloadMessagesTask != null)
			mDownloadMessagesTask.cancel(true);
		// The fields are set to null so that a later downloadMessages finds no old task to cancel.
		mDownloadMessagesTask = null;
		if (mDeleteMessageTask != null)
			mDeleteMessageTask.cancel(true);
		mDeleteMessageTask = null;
	}

	/**
	 * params[0] is the list type. Without a logged user nothing is asked and no messages show.
	 */
	private class DownloadMessagesTask extends AsyncTask<String, Void, MessageItemList> {
		private MessagingActivity mCallingActivity;

		public DownloadMessagesTask(MessagingActivity activity) {
			mCallingActivity = activity;
		}

		@Override
		protected MessageItemList doInBackground(String... params) {
			UserDetails loggedUser = IClicLavoroApplication.getUserDetails();
			// With no logged user, no request is made and showResults shows the empty state.
			if (loggedUser == null)
				return null;
			// Any type other than the sent constant asks for the received list.
			if (MESSAGE_TYPE_SENT.equals(params[0]))
				return WebServicesConnector.getSentMessages(loggedUser.getStringID());
			return WebServicesConnector.getReceivedMessages(loggedUser.getStringID());
		}

		@Override
		protected void onPostExecute(MessageItemList messages) {
			if (mCallingActivity != null) {
				// The dialog is dismissed before the results are shown.
				mCallingActivity.dismissProgressDialog();
				mCallingActivity.showResults(messages);
			}
		}
	}

	/**
	 * params[0] is the message id, params[1] the list type sent as the action.
	 */
	private class DeleteMessageTask extends AsyncTask<String, Void, Boolean> {
		private MessagingActivity mCallingActivity;

		public DeleteMessageTask(MessagingActivity activity) {
			mCallingActivity = activity;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// The service result is returned as it is, so it can be null. showResults(Boolean)
			// accepts null.
			return WebServicesConnector.deleteMessage(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(Boolean deleted) {
			if (mCallingActivity != null) {
				mCallingActivity.dismissProgressDialog();
				// The Boolean argument selects the delete overload of showResults, which reloads
				// the current tab and then shows the popup.
				mCallingActivity.showResults(deleted);
			}
		}
	}
}
