/*
 * Signs the user in from a username and password. When the device is online and both fields are
 * non-blank, the work runs on a background task while a progress dialog is shown. The task calls
 * the web service connector and stores the returned user details in the application unless it was
 * cancelled. It then dismisses the dialog and shows a failure popup or a greeting that depends on
 * the kind of user. Stopping or destroying the screen cancels the task and clears its reference,
 * and stopping also dismisses the dialog.
 */
package com.altefen.android.icliclavorosmart.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.altefen.android.icliclavorosmart.IClicLavoroApplication;
import com.altefen.android.icliclavorosmart.R;
import com.altefen.android.icliclavorosmart.model.UserDetails;
import com.altefen.android.icliclavorosmart.services.WebServicesConnector;
import com.altefen.android.icliclavorosmart.views.PopupMessage;

public class LoginActivity extends MasterActivity {
	private static final String TAG = "icliclavoro LoginActivity";

	private static final String URL_CLICLAVORO = "http://www.cliclavoro.gov.it/Pagine/Registrazione.aspx";

	/**
	 * Login task in flight; null before the first attempt and after stopTask.
	 */
	private LoginTask mWebServiceQueryTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);

		setContentView(R.layout.login);
		// The login bar type leaves the activity marked as non-root, so logging out from here
		// navigates back to the home screen.
		addTopBar(R.id.parentLayout, TOP_BAR_TYPE_LOGIN, R.string.activity_title_login);

		TextView linkTxtV = (TextView) findViewById(R.id.textViewInfo);
		linkTxtV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows a popup that asks about registration and offers to open the registration
				// page in a browser.
				PopupMessage.showPopupWebBrowser(v.getContext(), getString(R.string.ask_for_registration), URL_CLICLAVORO);
			}
		});

		Button confirmBtn = (Button) findViewById(R.id.confirm_btn);
		confirmBtn.setTypeface(typeFaceHelveticaLTStdRoman);
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();	
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Usually onStop has already cancelled the task; calling again is harmless because
		// stopTask checks for null.
		stopTask();
	}

	@Override
	public void onPause() {
		Log.d(TAG, "onPause");		
		super.onPause();
	}

	@Override
	public void onStart() {
		Log.d(TAG, "onStart");
		super.onStart();
	}

	@Override
	public void onStop() {
		Log.d(TAG, "onStop");
		super.onStop();

		// Cancelling here means onPostExecute is not run, so no result popup appears on a stopped
		// screen, and the dialog opened in login is closed.
		stopTask();
		dismissProgressDialog();
	}

	@Override
	public void onRestart() {
		Log.d(TAG, "onRestart");
		super.onRestart();
	}

	@Override
	public void onResume(){
		Log.d(TAG, "onResume");		
		super.onResume();
	}

	private void login() {
		// Check the network connection.
		if (!WebServicesConnector.isDeviceConnectedToNetwork()) {
			PopupMessage.showNetworkConnectionDialog(this, false);
		} else {
			EditText usernameEditTxt = (EditText) findViewById(R.id.username_editTxt);
			String username = usernameEditTxt.getText().toString();
			EditText passwordEditTxt = (EditText) findViewById(R.id.password_editTxt);
			String password = passwordEditTxt.getText().toString();
			
			// A field holding only spaces counts as empty, for example "  " trims to "". The
			// values are still passed untrimmed to the task.
			if ((username.trim().equals("") && password.trim().equals("")) ||
					username.trim().equals("") ||
					password.trim().equals("")) {
				PopupMessage.showMessageDialog(this, getString(R.string.warning), getString(R.string.empty_authentication_data), false);
			} else {
				// A new task is created for each attempt because an AsyncTask can be executed only
				// once.
				mWebServiceQueryTask = new LoginTask(this);
				mWebServiceQueryTask.execute(username, password);
				// The dialog is dismissed by onPostExecute on completion, or by onStop if the user
				// leaves first.
				showProgressDialog(getString(R.string.wait), getString(R.string.authenticating));
			}
		}		
	}

	/**
	 * cancel(true) also interrupts the background thread if it is running; nulling the field makes
	 * repeated calls no-ops.
	 */
	private void stopTask() {
		if (mWebServiceQueryTask != null)
			mWebServiceQueryTask.cancel(true);
		mWebServiceQueryTask = null;
	}

	/**
	 *  Asynchronous task to perform the login
	 */
	private class LoginTask extends AsyncTask<String, Void, UserDetails> {
		private static final String TAG = "icliclavoro LoginTask";

		private LoginActivity mCallingActivity;

		private String mUsername;
		private String mPassword;

		public LoginTask(LoginActivity activity) {
			mCallingActivity = activity;
		}

		@Override
		protected UserDetails doInBackground(String... params) {
			// Parameters arrive in the order login passes them: username first, password second.
			mUsername = params[0];
			mPassword = params[1];

			UserDetails userDetails = WebServicesConnector.login(mUsername, mPassword);
			// A null result means authentication failed. If the task was cancelled, the details
			// are returned but not stored, so leaving the screen mid-request does not create a
			// session.
			if(userDetails == null) {
				return null;
			} else if (isCancelled()) {
				return userDetails;
			}
			else {
				IClicLavoroApplication.storeUserDetails(userDetails);
				Log.d(TAG, "stored user details");

				return userDetails;
			}
		}

		@Override
		protected void onPostExecute(UserDetails userDetails) {
			// Runs on the UI thread, and only when the task was not cancelled.
			if(mCallingActivity != null) {
				mCallingActivity.dismissProgressDialog();

				if (userDetails == null) {
					PopupMessage.showAuthenticationDialog(mCallingActivity, getString(R.string.authentication_failed), getString(R.string.wrong_authentication_data), false);
				}
				else {
					// Checked in the order citizen, company, operator. The citizen greeting joins
					// getNome and getCognome with one space. If none of the three matches, the
					// dialog is closed but no popup is shown.
					if (userDetails.isCitizen()) {
						String name = userDetails.getNome() + " " + userDetails.getCognome();
						PopupMessage.showAuthenticationDialog(mCallingActivity, getString(R.string.authentication_succeeded), getString(R.string.hello) + " " + name, true);						
					} else if (userDetails.isCompany()) {
						String name = userDetails.getDenominazione();
						PopupMessage.showAuthenticationDialog(mCallingActivity, getString(R.string.authentication_succeeded), getString(R.string.welcome_company) + " " + name, true);						
					} else if (userDetails.isOperator()) {
						String name = userDetails.getDenominazione();
						PopupMessage.showAuthenticationDialog(mCallingActivity, getString(R.string.authentication_succeeded), getString(R.string.welcome_operator) + " " + name, true);						
					}
				}
			}
		}
	}
}
