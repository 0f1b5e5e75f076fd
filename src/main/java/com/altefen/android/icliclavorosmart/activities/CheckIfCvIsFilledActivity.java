/*
 * Reports to an implementer whether the logged user has completed a CV. CheckIfUserFilledCvTask is
 * built with that implementer. In the background it logs in again with the stored user name and
 * password. It then passes the server's CV flag to didFinishCheckingCv on the UI thread. No stored
 * user, or a failed login, gives false.
 */
package com.altefen.android.icliclavorosmart.activities;

import android.os.AsyncTask;

import com.altefen.android.icliclavorosmart.IClicLavoroApplication;
import com.altefen.android.icliclavorosmart.model.UserDetails;
import com.altefen.android.icliclavorosmart.services.WebServicesConnector;

public interface CheckIfCvIsFilledActivity {

	public void didFinishCheckingCv(Boolean result); // result = true if the logged user has completed his cv, result = false otherwise.
	
	public static class CheckIfUserFilledCvTask extends AsyncTask<Void,Void,Boolean> {

		private CheckIfCvIsFilledActivity mCallingActivity;
		
		public CheckIfUserFilledCvTask(CheckIfCvIsFilledActivity activity) {
			this.mCallingActivity = activity;
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			Boolean result;
			UserDetails loggedUser = IClicLavoroApplication.getUserDetails();
			if (loggedUser == null)
				result = false;
			else {
				// The flag is read from the user returned by this new login, not from the stored
				// details.
				loggedUser = WebServicesConnector.login(loggedUser.getUserName(), loggedUser.getPassword());
				if (loggedUser == null)
					result = false;
				else 
					result = new Boolean(loggedUser.getCvInserito());
			}
			return result;
		}

		protected void onPostExecute(Boolean result) {
			if (mCallingActivity != null) {
				mCallingActivity.didFinishCheckingCv(result);
			}
		};
		
	}
}
