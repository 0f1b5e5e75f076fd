/*
 * Lets the user type a message and sends it to the web services, choosing the call from a message
 * type passed in the launching intent. The types cover job applications, replies to job offers,
 * candidate contacts, replies to candidates and replies to earlier messages. setUi reads the same
 * extras to set the title and, for replies, to show the previous message's date and text. Pressing
 * send validates the text and starts a background task that reads the extras again and calls the
 * matching connector method, with a progress dialog shown until showResult closes it. Success
 * returns to the previous screen and failure shows a warning, while leaving the screen cancels a
 * pending send.
 */
package com.altefen.android.icliclavorosmart.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.altefen.android.icliclavorosmart.IClicLavoroApplication;
import com.altefen.android.icliclavorosmart.R;
import com.altefen.android.icliclavorosmart.model.UserDetails;
import com.altefen.android.icliclavorosmart.services.WebServicesConnector;
import com.altefen.android.icliclavorosmart.views.PopupMessage;

public class SendMessageActivity extends MasterActivity {

	private static final String TAG = "icliclavoro SendMessageActivity";

	/* Intent keys */
	public static final String INTENT_KEY_MESSAGE_TYPE = "com.altefen.android.icliclavorosmart.msgType";
	// message types
	public static final int MESSAGE_TYPE_APPLY_FOR_JOB = 0x00;
	/**
	 * The values are not in declaration order: contact candidate is 0x01. A missing type extra
	 * reads as 0 from Bundle.getInt, which equals MESSAGE_TYPE_APPLY_FOR_JOB, so an intent without
	 * the key is handled as a job application.
	 */
	public static final int MESSAGE_TYPE_REPLY_TO_CANDIDATE = 0x02;
	public static final int MESSAGE_TYPE_REPLY_TO_JOB_OFFER = 0x03;
	public static final int MESSAGE_TYPE_REPLY_TO_MSG = 0x04;
	public static final int MESSAGE_TYPE_CONTACT_CANDIDATE = 0x01;
	// IsResponse key
	public static final String INTENT_KEY_IS_RESPONSE = "com.altefen.android.icliclavorosmart.isResponse";

	/**
	 * Id of the message being answered; only the reply-to-message type reads it.
	 */
	public static final String INTENT_KEY_MESSAGE_ID = "com.altefen.android.icliclavorosmart.msgId";

	// previous message details keys (only for replies)
	public static final String INTENT_KEY_MESSAGE_TEXT = "com.altefen.android.icliclavorosmart.msgText";
	public static final String INTENT_KEY_MESSAGE_DATE = "com.altefen.android.icliclavorosmart.msgDate";

	// candidate key, used when replying to a candidate
	public static final String INTENT_KEY_CANDIDATE_ID = "com.altefen.android.icliclavorosmart.candidateId";

	// offer and cv keys
	public static final String INTENT_KEY_OFFER_GUID = "com.altefen.android.icliclavorosmart.offerGuid";
	/**
	 * The offer GUID is read by the apply, reply-to-offer, contact and reply-to-candidate sends;
	 * the CV id is read only by contact candidate.
	 */
	public static final String INTENT_KEY_CV_ID = "com.altefen.android.icliclavorosmart.cvId";

	// 'percettore' flag, used when contacting a candidate
	public static final String INTENT_KEY_IS_PERCETTORE = "com.altefen.android.icliclavorosmart.isPercettore";

	/**
	 * The send task in flight, if any; onStop cancels it and clears this field.
	 */
	private SendMessageTask mWebServiceQueryTask;

	// ==================================================
	// LIFECYCLE
	// ==================================================
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");

		super.onCreate(savedInstanceState);

		setContentView(R.layout.send_message);

		Bundle bundle = getIntent().getExtras();
		// Without extras the activity goes back right away; setUi still runs but does nothing,
		// because it repeats the null check.
		if (bundle == null) {
			goToPreviousActivity();
		}

		setUi();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Cancelling here means a send still running when the screen stops never reaches
		// showResult, because AsyncTask skips onPostExecute for a cancelled task; the progress
		// dialog is dismissed to match.
		stopTasks();
		dismissProgressDialog();
	}

	// ==================================================
	// SETUP UI COMPONENTS
	// ==================================================
	protected void setUi() {
		Bundle bundle = getIntent().getExtras();

		if (bundle != null) {
			EditText editText = (EditText) findViewById(R.id.editTxt_message);
			editText.setTypeface(typeFaceHelveticaLTStdRoman);

			// Only apply-for-job gets its own title; all other types share the messaging title.
			int msgType = bundle.getInt(SendMessageActivity.INTENT_KEY_MESSAGE_TYPE);
			if (msgType == MESSAGE_TYPE_APPLY_FOR_JOB) {
				addTopBar(R.id.parentLayout, TOP_BAR_TYPE_GENERIC, R.string.activity_title_apply_for_job);
			} else {
				addTopBar(R.id.parentLayout, TOP_BAR_TYPE_GENERIC, R.string.activity_title_messaging);
			}

			Button sendBtn = (Button) findViewById(R.id.btn_sendMsg);
			sendBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					sendMessage();
				}
			});

			ViewGroup msgDetailsView = (ViewGroup) findViewById(R.id.layout_msgDetails);

			// check if this is a reply scenario, and initialize the previous
			// message
			// details part of the layout accordingly
			Boolean isResponse = Boolean.valueOf(bundle.getString(SendMessageActivity.INTENT_KEY_IS_RESPONSE));

			// The flag arrives as a String and is parsed by Boolean.valueOf, so only a
			// case-insensitive "true" makes this a reply; null or any other text hides the
			// previous-message panel.
			if (isResponse) {
				String msgDate = bundle.getString(SendMessageActivity.INTENT_KEY_MESSAGE_DATE);
				TextView dateTextView = (TextView) findViewById(R.id.txtV_msgDate);

				// Shows only the first ten characters of the passed date, and an empty label when
				// no date was passed.
				dateTextView.setText(msgDate != null ? msgDate.substring(0, 10) : "");
				dateTextView.setTypeface(typeFaceHelveticaLTStdRoman);

				TextView msgTextView = (TextView) findViewById(R.id.txtV_prevMsg);
				msgTextView.setText(bundle.getString(SendMessageActivity.INTENT_KEY_MESSAGE_TEXT));
				msgTextView.setTypeface(typeFaceHelveticaLTStdRoman);

				TextView dateTxtView = (TextView) findViewById(R.id.dateTxtView);
				dateTxtView.setTypeface(typeFaceHelveticaLTStdRoman);
				TextView prevMsgTxtView = (TextView) findViewById(R.id.prevMsgTxtV);
				prevMsgTxtView.setTypeface(typeFaceHelveticaLTStdRoman);

				msgDetailsView.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the panel's space in the layout.
				msgDetailsView.setVisibility(View.INVISIBLE);
			}
		}
	}

	// ==================================================
	// MESSAGE SEND METHOD
	// ==================================================
	protected void sendMessage() {
		Bundle bundle = getIntent().getExtras();

		if (bundle != null) {
			EditText editText = (EditText) findViewById(R.id.editTxt_message);
			String messageText = editText.getEditableText().toString();

			// Empty text is rejected before any task is created; text made only of whitespace
			// passes this check.
			if (messageText == null || messageText.length() == 0) {
				PopupMessage.showMessageDialog(this, getString(R.string.warning), getString(R.string.empty_msg), false);
			} else {
				mWebServiceQueryTask = new SendMessageTask(this);
				mWebServiceQueryTask.execute(messageText);
				// The dialog is shown right after execute, and showResult dismisses it when the
				// task posts back.
				showProgressDialog(getString(R.string.wait), null);
			}
		}
	}

	// ==================================================
	// CALLBACK METHOD TO HANDLE TASK RESULT
	// ==================================================
	private void showResult(Boolean result) {
		dismissProgressDialog();

		// A null result is reported the same way as a failed send. The task returns null when the
		// extras or the user are missing, or when the type matches no branch.
		if (result == null || result.equals(Boolean.FALSE)) {
			PopupMessage.showMessageDialog(this, getString(R.string.warning),
					getString(R.string.send_message_message_could_not_be_sent), false);
		} else {
			goToPreviousActivity();
		}
	}

	// ==================================================
	// STOP TASKS
	// ==================================================
	private void stopTasks() {
		if (mWebServiceQueryTask != null) {
			mWebServiceQueryTask.cancel(true);
		}
		mWebServiceQueryTask = null;
	}

	// ===========================================================
	// SEND MESSAGE TASK
	// ===========================================================
	private class SendMessageTask extends AsyncTask<String, Void, Boolean> {

		/**
		 * Activity that receives the result in onPostExecute.
		 */
		private SendMessageActivity mCallingActivity;

		public SendMessageTask(SendMessageActivity callingActivity) {
			super();
			mCallingActivity = callingActivity;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Stays null unless one of the branches below runs.
			Boolean result = null;

			// get a reference to this activity's bundle
			Bundle bundle = SendMessageActivity.this.getIntent().getExtras();
			if (bundle != null) {
				int msgType = bundle.getInt(INTENT_KEY_MESSAGE_TYPE);

				UserDetails user = IClicLavoroApplication.getUserDetails();
				if (user != null) {
					// Applying for a job and replying to a job offer make the same applyForJob
					// call, with the user id, the typed text and the offer GUID.
					if (msgType == MESSAGE_TYPE_APPLY_FOR_JOB
							|| msgType == MESSAGE_TYPE_REPLY_TO_JOB_OFFER) {
						String userId = user.getStringID();
						String message = params[0];
						String offerGuid = bundle.getString(SendMessageActivity.INTENT_KEY_OFFER_GUID);

						result = WebServicesConnector.applyForJob(userId, message, offerGuid);
					} else if (msgType == MESSAGE_TYPE_CONTACT_CANDIDATE) {
						String userId = user.getStringID();
						String message = params[0];
						String cvId = bundle.getString(INTENT_KEY_CV_ID);
						String offerGuid = bundle.getString(INTENT_KEY_OFFER_GUID);
						String isPercettoreString = bundle.getString(INTENT_KEY_IS_PERCETTORE);

						// The percettore flag also arrives as a String and becomes true only for a
						// case-insensitive "true".
						result = WebServicesConnector.contactCandidate(userId, Boolean.valueOf(isPercettoreString),
								cvId, offerGuid, message);
					} else if (msgType == MESSAGE_TYPE_REPLY_TO_CANDIDATE) {
						String userId = user.getStringID();
						String message = params[0];
						String offerGuid = bundle.getString(INTENT_KEY_OFFER_GUID);
						String candidateId = bundle.getString(INTENT_KEY_CANDIDATE_ID);

						result = WebServicesConnector.replyToCandidate(userId, message, offerGuid, candidateId);
					} else if (msgType == MESSAGE_TYPE_REPLY_TO_MSG) {
						// Replying to a message sends only the original message id and the new
						// text, but a stored user is still required to reach this branch.
						String messageId = bundle.getString(SendMessageActivity.INTENT_KEY_MESSAGE_ID);
						String messageText = params[0];

						result = WebServicesConnector.replyToMessage(messageId, messageText);
					}
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Runs on the UI thread after doInBackground and passes the result, possibly null, on
			// to showResult.
			if (mCallingActivity != null) {
				mCallingActivity.showResult(result);
			}
		}

	}
}
