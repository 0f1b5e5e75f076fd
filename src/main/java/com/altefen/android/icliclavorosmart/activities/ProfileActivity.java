/*
 * Shows the current user's details as a title/description list and sets up three action buttons
 * whose visibility depends on the kind of user. Citizens get the CV and messages buttons, while
 * companies and operators get the offers and messages buttons. Every button click first checks
 * network connectivity and shows a connection dialog instead when the device is offline. The CV
 * button starts an asynchronous check that the user has filled in a CV, with a progress dialog
 * shown until didFinishCheckingCv receives the outcome and either opens the CV viewer or asks the
 * user to add a CV.
 */
package com.altefen.android.icliclavorosmart.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.altefen.android.icliclavorosmart.IClicLavoroApplication;
import com.altefen.android.icliclavorosmart.R;
import com.altefen.android.icliclavorosmart.activities.searchoffers.OfferListActivity;
import com.altefen.android.icliclavorosmart.model.UserDetails;
import com.altefen.android.icliclavorosmart.services.WebServicesConnector;
import com.altefen.android.icliclavorosmart.utils.TitleDescriptionAdapter;
import com.altefen.android.icliclavorosmart.views.PopupMessage;

public class ProfileActivity extends MasterActivity implements
		CheckIfCvIsFilledActivity {

	private static final String TAG = "icliclavoro ProfileActivity";

	/**
	 * Built once in onCreate from the value list of the application-wide user details; the list
	 * view reads its rows from it.
	 */
	private TitleDescriptionAdapter mAdapter;

	// ==================================================
	// LIFECYCLE
	// ==================================================
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");

		super.onCreate(savedInstanceState);

		setContentView(R.layout.profile);

		addTopBar(R.id.parentLayout, TOP_BAR_TYPE_GENERIC, R.string.activity_title_pagpersonale);

		// User details come from the application object, not from the intent, so the screen shows
		// whatever user is currently stored there.
		UserDetails user = IClicLavoroApplication.getUserDetails();
		mAdapter = new TitleDescriptionAdapter(this,
				R.layout.title_description_list_row, user.getValueList());

		ListView listView = (ListView) findViewById(R.id.listV_userDetails);

		listView.setAdapter(mAdapter);

		// setUi must run after setContentView, because it looks up the buttons in the inflated
		// layout.
		setUi();
	}

	/**
	 * Applies the shared typeface to all three buttons, then picks a button set by user kind.
	 * Citizen is checked first, so a user who reports both citizen and company gets the citizen
	 * set. A user who is none of these keeps the layout's default visibility and gets no click
	 * listeners.
	 */
	private void setUi() {
		Button viewCVbtn = (Button) findViewById(R.id.btn_viewCv);
		viewCVbtn.setTypeface(typeFaceHelveticaLTStdRoman);

		Button viewOffersBtn = (Button) findViewById(R.id.btn_viewOffers);
		viewOffersBtn.setTypeface(typeFaceHelveticaLTStdRoman);

		Button viewMsgsBtn = (Button) findViewById(R.id.btn_viewMessages);
		viewMsgsBtn.setTypeface(typeFaceHelveticaLTStdRoman);

		UserDetails user = IClicLavoroApplication.getUserDetails();
		if (user.isCitizen()) {
			setUiForUserCitizen();
		} else if (user.isCompany() || user.isOperator()) {
			setUiForUserCompanyOperator();
		}
	}

	private void setUiForUserCitizen() {
		// show 'view cv' button
		enableViewCvBtn();
		// show 'view messages' button
		enableViewMessagesBtn();
		// hide 'view offers' button
		disableViewOffersBtn();
	}

	private void setUiForUserCompanyOperator() {
		// show 'view offers' button
		enableViewOffersBtn();
		// show 'view messages' button
		enableViewMessagesBtn();
		// hide 'view cv' button
		disableViewCvBtn();
	}

	/**
	 * The enable methods both show a button and attach its click listener, while the disable
	 * methods only hide it, so a hidden button never gets a listener from this screen.
	 */
	private void enableViewCvBtn() {
		Button viewCVbtn = (Button) findViewById(R.id.btn_viewCv);
		viewCVbtn.setVisibility(View.VISIBLE);
		viewCVbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Check the user's CV if there's an Internet connection.
				if (!WebServicesConnector.isDeviceConnectedToNetwork()) {
					PopupMessage.showNetworkConnectionDialog(v.getContext(),
							false);
				} else {
					checkIfUserFilledCv();
				}
			}
		});
	}

	private void disableViewCvBtn() {
		Button viewCVbtn = (Button) findViewById(R.id.btn_viewCv);
		viewCVbtn.setVisibility(View.GONE);
	}

	private void enableViewOffersBtn() {
		Button viewOffersbtn = (Button) findViewById(R.id.btn_viewOffers);
		viewOffersbtn.setVisibility(View.VISIBLE);
		viewOffersbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Start the offer list activity if there's an Internet
				// connection.
				if (!WebServicesConnector.isDeviceConnectedToNetwork()) {
					PopupMessage.showNetworkConnectionDialog(v.getContext(),
							false);
				} else {
					startOfferListActivity();
				}
			}
		});
	}

	private void disableViewOffersBtn() {
		Button viewOffersbtn = (Button) findViewById(R.id.btn_viewOffers);
		viewOffersbtn.setVisibility(View.GONE);
	}

	private void enableViewMessagesBtn() {
		Button viewMessagesbtn = (Button) findViewById(R.id.btn_viewMessages);
		viewMessagesbtn.setVisibility(View.VISIBLE);
		viewMessagesbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Start the messaging activity if there's an Internet
				// connection.
				if (!WebServicesConnector.isDeviceConnectedToNetwork()) {
					PopupMessage.showNetworkConnectionDialog(v.getContext(),
							false);
				} else {
					startMessagingActivity();
				}
			}
		});
	}

	// ==================================================
	// CHECK IF CV IS FILLED
	// ==================================================
	private void checkIfUserFilledCv() {
		// The progress dialog is shown before the task starts and is dismissed in
		// didFinishCheckingCv, so the two steps must stay paired.
		showProgressDialog(getString(R.string.wait),
				getString(R.string.checking_cv));

		CheckIfUserFilledCvTask task = new CheckIfUserFilledCvTask(this);
		task.execute();
	}

	/**
	 * Receives the outcome of the CV check started in checkIfUserFilledCv: a filled CV opens the
	 * viewer, otherwise a dialog asks the user to add a CV first.
	 */
	public void didFinishCheckingCv(Boolean isCvFilled) {
		dismissProgressDialog();

		if (isCvFilled) {
			startViewCVActivity();
		} else {
			// ask the user to add a cv first
			PopupMessage.showAddCvDialog(this);
		}
	}

	private void startViewCVActivity() {
		Intent intent = new Intent(this, ViewCVActivity.class);
		// Passes CV_TYPE_USER under the cvType key; the key string has to match the one
		// ViewCVActivity looks up.
		intent.putExtra("com.altefen.android.icliclavorosmart.cvType", ViewCVActivity.CV_TYPE_USER);
		startActivity(intent);
	}

	// ==================================================
	// START OFFER LIST ACTIVITY
	// ==================================================
	private void startOfferListActivity() {
		Intent intent = new Intent(this, OfferListActivity.class);
		// The offer list is opened with the published job openings value under the offerType key;
		// both strings must match what OfferListActivity reads.
		intent.putExtra("com.altefen.android.icliclavorosmart.offerType",
				"publishedJobOpenings");
		startActivity(intent);

	}

	// ==================================================
	// START MESSAGING ACTIVITY
	// ==================================================
	private void startMessagingActivity() {
		Intent intent = new Intent(this, MessagingActivity.class);
		startActivity(intent);
	}
}
