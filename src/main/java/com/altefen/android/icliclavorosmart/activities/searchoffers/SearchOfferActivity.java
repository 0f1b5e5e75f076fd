/*
 * Shows the offer search form and opens the result list. onCreate picks the starting search type
 * from the signed-in user and stores it in mSelectedOfferType. setUi must run after that, because
 * it reads the field to highlight a tab. The two tab buttons then change the field, and the search
 * button reads it when it builds the Intent for OfferListActivity. Before that screen opens, the
 * entered text is checked and the network state is tested.
 */
package com.altefen.android.icliclavorosmart.activities.searchoffers;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.altefen.android.icliclavorosmart.IClicLavoroApplication;
import com.altefen.android.icliclavorosmart.R;
import com.altefen.android.icliclavorosmart.activities.MasterActivity;
import com.altefen.android.icliclavorosmart.model.UserDetails;
import com.altefen.android.icliclavorosmart.services.WebServicesConnector;
import com.altefen.android.icliclavorosmart.views.PopupMessage;

public class SearchOfferActivity extends MasterActivity {

	/****************************************************************
	 * CLASS ATTRIBUTES
	 ****************************************************************/
	
	// log cat checker
	private static final String TAG = "icliclavoro " + SearchOfferActivity.class.getSimpleName();
	
	// intent extra keys
	public static final String INTENT_KEY_OFFER_GUID = "com.altefen.android.icliclavorosmart.offerGuid";
	public static final String INTENT_KEY_OFFER_IS_PERCETTORE = "com.altefen.android.icliclavorosmart.isPercettore";
	public static final String INTENT_KEY_OFFER_IS_INTERNAL = "com.altefen.android.icliclavorosmart.isInternal";
	
	
	/****************************************************************
	 * INSTANCE ATTRIBUTES
	 ****************************************************************/

	private String mSelectedOfferType;
	/**
	 * These are looked up again in each setUi call and kept as fields so that each tab's listener
	 * can reset the other tab's background.
	 */
	private Button mJobButton;
	private Button mWorkerButton;
	

	/****************************************************************
	 * ANDROID ACTIVITY LIFECYCLE
	 ****************************************************************/
	
	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// onCreate sets the layout and the starting search type once; the views are filled in
		// later, in onResume.
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_offers_form);
		
		// top bar
		addTopBar(R.id.parentLayout, TOP_BAR_TYPE_GENERIC, R.string.activity_title_search_offer);
		
		// The search type is chosen from the user profile. Companies and operators start on
		// "Candidature". Private users, and a session with no user details, start on "Offerte". A
		// tab tap changes it later, so a resume keeps the last choice.
		UserDetails userDetails = IClicLavoroApplication.getUserDetails();
		if (userDetails != null) {
			if (userDetails.isCompany() || userDetails.isOperator())
				setOfferType("Candidature");
			else
				setOfferType("Offerte");
		} 
		else {
			setOfferType("Offerte");
		}
	}
	
	/**
	 * Called when the activity will start interacting with the user.
	 * At this point the activity is at the top of the activity stack, 
	 * with user input going to it.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// setUi runs on every resume, so the greeting matches the user details held at that
		// moment. The click listeners are also set again, replacing the earlier ones.
		setUi();
		
	}
	
	/** 
	 * Set the user interface of the page.
	 */
	private void setUi() {

		// The greeting block shows only when user details exist. INVISIBLE hides it but keeps its
		// space in the layout.
		ViewGroup layout_userDetails = (ViewGroup)findViewById(R.id.layout_userDetails);
		UserDetails userDetails = IClicLavoroApplication.getUserDetails();
		if (userDetails != null) {
		
			layout_userDetails.setVisibility(View.VISIBLE);
			TextView userNameTxtV = (TextView)findViewById(R.id.txtv_userName);
			userNameTxtV.setTypeface(typeFaceHelveticaLTStdRoman);
			
			TextView welcomeTxtV = (TextView)findViewById(R.id.txtV_welcome);
			welcomeTxtV.setTypeface(typeFaceHelveticaLTStdRoman);
			
			// The company check comes before the operator check, so a profile that reports both
			// gets the company greeting.
			if (userDetails.isCompany()) {
				userNameTxtV.setText(userDetails.getDenominazione());
				welcomeTxtV.setText(getString(R.string.welcome_company));
			}
			else {
				if (userDetails.isOperator()) {
					userNameTxtV.setText(userDetails.getDenominazione());
					welcomeTxtV.setText(getString(R.string.welcome_operator));
				}
				else {
					// A private user is greeted by first and last name joined with one space.
					userNameTxtV.setText(userDetails.getNome() + " " + userDetails.getCognome());
					welcomeTxtV.setText(getString(R.string.hello));
				}
			}
		}
		else {
			layout_userDetails.setVisibility(View.INVISIBLE);
		}

		Button btn = (Button)findViewById(R.id.btn_search);
		btn.setOnClickListener(new View.OnClickListener() {
				
			@Override
			public void onClick(View v) {
				
				EditText editTxt = (EditText)findViewById(R.id.jobTitle_editTxt);
				editTxt.setTypeface(SearchOfferActivity.typeFaceHelveticaLTStdRoman);
				String jobTitle = editTxt.getText().toString();
				
				editTxt = (EditText)findViewById(R.id.place_editTxt);
				editTxt.setTypeface(SearchOfferActivity.typeFaceHelveticaLTStdRoman);
				String place = editTxt.getText().toString();
				
				// The search needs at least one field that is not blank after trimming. For
				// example, title "  " with place "Roma" passes. The untrimmed texts are passed on
				// as typed.
				if (jobTitle.trim().equals("") && place.trim().equals("")) { 
					PopupMessage.showMessageDialog(v.getContext(), 
												   getString(R.string.warning), 
												   getString(R.string.search_offer_required_fields), 
												   false);
				}
				else {
					searchOffer(jobTitle, place);
				}
			}
		});
		
		mJobButton = (Button)findViewById(R.id.btn_tab_job);
		mWorkerButton = (Button)findViewById(R.id.btn_tab_worker);
		
		// Only the selected tab's background is set here; the other keeps the background given by
		// the layout. The comparison ignores case.
		if (mSelectedOfferType.equalsIgnoreCase("Offerte")) {
			mJobButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_tab_selected));
		}
		else {
			mWorkerButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_tab_selected));
		}
		
		mJobButton.setTypeface(SearchOfferActivity.typeFaceHelveticaLTStdRoman);
		mJobButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The tab tap only records the type and swaps the two backgrounds. The type is
				// read when the user searches.
				setOfferType("Offerte");
				mJobButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_tab_selected));
				mWorkerButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_tab));
			}
		});
		
		mWorkerButton.setTypeface(SearchOfferActivity.typeFaceHelveticaLTStdRoman);
		mWorkerButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				setOfferType("Candidature");
				mJobButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_tab));
				mWorkerButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_tab_selected));
			}
		});
	}
	
	/** 
	 * Do searching.
	 */
	private void searchOffer(String jobTitle, String place) {
		
		// If device is not connected to the network
		if (!WebServicesConnector.isDeviceConnectedToNetwork()) {
			
			// Shows the connection alert dialog
			PopupMessage.showNetworkConnectionDialog(SearchOfferActivity.this, false);
		}
		else {
			// Uses whatever mSelectedOfferType holds at the moment of the click.
			startOfferListActivity(mSelectedOfferType, jobTitle, place);
		}
	}
	
	
	/****************************************************************
	 * SETTERS
	 ****************************************************************/

	/**
	 * Set the offer type.
	 * @param searchType
	 */
	private void setOfferType(String searchType) {
		// The guard skips assigning an equal value, so the result is the same as a plain
		// assignment.
		if (mSelectedOfferType == null || !mSelectedOfferType.equals(searchType))
			this.mSelectedOfferType = searchType;
	}
	
	
	/****************************************************************
	 * INTENT METHODS
	 ****************************************************************/
	
	/** 
	 * Start the offer list activity.
	 */
	private void startOfferListActivity(String offerType, String jobTitle, String place) {
		// These extra keys are literal strings, separate from the INTENT_KEY constants above, so
		// the receiving activity must read these exact keys.
		Intent intent = new Intent(this, OfferListActivity.class);
		intent.putExtra("com.altefen.android.icliclavorosmart.offerType", offerType);
		intent.putExtra("com.altefen.android.icliclavorosmart.jobTitle", jobTitle);
		intent.putExtra("com.altefen.android.icliclavorosmart.place", place);
		startActivity(intent);
	}
	
}
