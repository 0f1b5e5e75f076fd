/*
 * Searches and lists job offers or CVs, and opens a detail screen for the tapped row. onCreate
 * checks the network, reads the list type, job title and place from the intent, starts
 * SearchOfferTask and shows a progress message suited to the type. The task chooses a service call
 * by type, and its onPostExecute closes the dialog and passes the list to showResults, which
 * stores it in mOffers and binds an OfferListRowAdapter. A row tap reads mOffers at the same
 * position and sends CV rows to ViewCVActivity and offer rows to OfferDetailActivity. onStop
 * cancels an unfinished search, and onRestart runs it again.
 */
package com.altefen.android.icliclavorosmart.activities.searchoffers;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.altefen.android.icliclavorosmart.IClicLavoroApplication;
import com.altefen.android.icliclavorosmart.R;
import com.altefen.android.icliclavorosmart.activities.MasterActivity;
import com.altefen.android.icliclavorosmart.activities.ViewCVActivity;
import com.altefen.android.icliclavorosmart.model.OfferItem;
import com.altefen.android.icliclavorosmart.model.OfferItemList;
import com.altefen.android.icliclavorosmart.model.UserDetails;
import com.altefen.android.icliclavorosmart.services.WebServicesConnector;
import com.altefen.android.icliclavorosmart.utils.OfferListRowAdapter;
import com.altefen.android.icliclavorosmart.views.PopupMessage;

/**
 * Activity that shows the list of offers or cvs
 *
 */
public class OfferListActivity extends MasterActivity {

	private static final String TAG = "icliclavoro OfferListActivity";

	//////////////////////////////////////////////
	// Intent keys used to send values to this activity 
	/////////////////////////////////////////////
	
	public static final String INTENT_KEY_OFFER_TYPE 	= "com.altefen.android.icliclavorosmart.offerType"; 
	/**
	 * The type is passed as the first task argument. The three user-bound types are handled in the
	 * task, while any other value, such as these two, goes straight to
	 * WebServicesConnector.getOffers.
	 */
	public static final String OFFER_TYPE_JOBS 			= "Offerte"; 
	public static final String OFFER_TYPE_CANDIDATES 	= "Candidature"; 
	/** Get offers list only for the passed company. Used to show the company's published job openings. */
	public static final String OFFER_TYPE_PUBLISHED_JOB_OPENINGS = "publishedJobOpenings";
	/** Get selected offers list only for the passed citizen. Used to show the citizen's selected offers. */
	public static final String OFFER_TYPE_SELECTED_JOBS = "selectedJobs";
	/** Get selected cv list only for the passed company or operator. Used to show the selected cvs. */
	public static final String OFFER_TYPE_SELECTED_CVS = "selectedCvs";
	
	/**
	 * These are the same key strings as OfferDetailActivity's title and place keys, and the values
	 * read here are passed on under them.
	 */
	public static final String INTENT_KEY_OFFER_JOB_TITLE = "com.altefen.android.icliclavorosmart.jobTitle"; 
	public static final String INTENT_KEY_OFFER_PLACE = "com.altefen.android.icliclavorosmart.place"; 
		
	private SearchOfferTask mWebServiceQueryTask;

	private String mJobTitle;
	private String mPlace;
	private String mOfferType;

	private OfferItemList mOffers;
	private OfferListRowAdapter mAdapter;
	/**
	 * Set in onStop when the search had not finished. onRestart starts a new search only in that
	 * case.
	 */
	private boolean mSearchStopped;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		Log.d(TAG, "onCreate");

		super.onCreate(savedInstanceState);

		// 	Start by setting the content view
		setContentView(R.layout.search_offers_offer_list);
		addTopBar(R.id.parentLayout, TOP_BAR_TYPE_GENERIC, R.string.activity_title_offer_list);

		// Check if the device is connected to the network
		if(!WebServicesConnector.isDeviceConnectedToNetwork())
		{
			// With no network, only the dialog is shown and no task is started, so onStop finds no
			// task to cancel.
			PopupMessage.showNetworkConnectionDialog(this, true);
			return;
		}

		// Get the data sent to this activity and go back if it is missing
		Bundle intentBundle = getIntent().getExtras();
		if(intentBundle == null) {
			goToPreviousActivity();
			return;
		}
		ListView lv = (ListView) findViewById(R.id.listV_offers);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> a, View v, int position, long id) {
				// mOffers is set only when showResults receives a non-empty list, which is also
				// when the adapter is bound, so row positions match its items.
				startOfferDetailActivity(mOffers.get(position));
			}
		});


		mOfferType 	= intentBundle.getString(INTENT_KEY_OFFER_TYPE);
		mJobTitle 		= intentBundle.getString(INTENT_KEY_OFFER_JOB_TITLE);
		mPlace 			= intentBundle.getString(INTENT_KEY_OFFER_PLACE);

		mWebServiceQueryTask = new SearchOfferTask(this);  
		// The arguments are positional (type, job title, place) and must match
		// SearchOfferTask.doInBackground.
		mWebServiceQueryTask.execute(mOfferType, mJobTitle, mPlace);

		// The comparison ignores case, so "offerte" also counts as OFFER_TYPE_JOBS. An unknown
		// type gets the generic searching message, as does every rerun started from onRestart.
		if(mOfferType.equalsIgnoreCase(OFFER_TYPE_JOBS) || mOfferType.equalsIgnoreCase(OFFER_TYPE_SELECTED_JOBS) || mOfferType.equalsIgnoreCase(OFFER_TYPE_PUBLISHED_JOB_OPENINGS))
			showProgressDialog(getString(R.string.wait), getString(R.string.search_offer_searching_for_offers));
		else if(mOfferType.equalsIgnoreCase(OFFER_TYPE_CANDIDATES)|| mOfferType.equalsIgnoreCase(OFFER_TYPE_SELECTED_CVS))
			showProgressDialog(getString(R.string.wait), getString(R.string.search_offer_searching_for_cvs));
		else
			showProgressDialog(getString(R.string.wait), getString(R.string.searching));
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// The search that onStop kept from arriving runs again.
		if (mSearchStopped) {
			mWebServiceQueryTask = new SearchOfferTask(this);
			mWebServiceQueryTask.execute(mOfferType, mJobTitle, mPlace);
			showProgressDialog(getString(R.string.wait), getString(R.string.searching));
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// This is read before stopTask clears mWebServiceQueryTask, because afterwards there is no
		// task left to check.
		mSearchStopped = isRunning(mWebServiceQueryTask);
		stopTask();
		dismissProgressDialog();
	}


	private void startOfferDetailActivity(OfferItem offerItem){
		// This test uses equals, so only exact type strings open the CV screen. Any other type
		// goes to OfferDetailActivity.
		if(mOfferType.equals(OFFER_TYPE_CANDIDATES) || mOfferType.equals(OFFER_TYPE_SELECTED_CVS) )
		{

			Log.d("Desc", offerItem.getDescrizioneRisultato());
			Log.d("Guid", offerItem.getGuidPubblico());
			Log.d("isPerc", offerItem.getIsPercettore().toString());
			Log.d("isPercInt", offerItem.getIsPercettoreInterno().toString());

			Intent intent = new Intent(this, ViewCVActivity.class);
			// The keys are literal strings that ViewCVActivity must read under the same names. The
			// isPercettore flags are passed as objects, not as strings.
			intent.putExtra("com.altefen.android.icliclavorosmart.favDescr", offerItem.getDescrizioneRisultato() );
			intent.putExtra("com.altefen.android.icliclavorosmart.offerGuid", offerItem.getGuidPubblico() );
			intent.putExtra("com.altefen.android.icliclavorosmart.isPercettore", offerItem.getIsPercettore() );
			intent.putExtra("com.altefen.android.icliclavorosmart.isPercettoreInterno", offerItem.getIsPercettoreInterno() );

			startActivity(intent);
		}
		else
		{
			Intent intent = new Intent(this, OfferDetailActivity.class);
			intent.putExtra(OfferDetailActivity.INTENT_KEY_FAVORITE_DESCR, offerItem.getDescrizioneRisultato());
			intent.putExtra(OfferDetailActivity.INTENT_KEY_GUID, offerItem.getGuidPubblico());
			// The flag is sent as a string because OfferDetailActivity reads it with getString and
			// Boolean.valueOf. A null getInterno becomes "false", so the offer is shown as
			// external. No favorite flag is sent, so the detail screen treats the offer as not a
			// favorite.
			intent.putExtra(OfferDetailActivity.INTENT_KEY_IS_OFFER_INTERNAL, ((offerItem.getInterno() != null) ? offerItem.getInterno().toString() : "false"));
			intent.putExtra(OfferDetailActivity.INTENT_KEY_OFFER_JOB_TITLE, mJobTitle);
			intent.putExtra(OfferDetailActivity.INTENT_KEY_OFFER_PLACE, mPlace);
			intent.putExtra(OfferDetailActivity.INTENT_KEY_OFFER_EXTERNAL_URL, offerItem.getLinkEsterno());

			startActivity(intent);
		}
	}

	/** Called when the task finish. */
	private void showResults(OfferItemList offers) {

		// Null and empty lists both show the no-results dialog, and mOffers and the list stay as
		// they were.
		if(offers == null || offers.size() == 0)
		{
			PopupMessage.showMessageDialog(this, getString(R.string.warning), getString(R.string.search_offer_no_results), true);
		}
		else
		{
			this.mOffers = offers;

			this.mAdapter = new OfferListRowAdapter(this, 
					R.layout.search_offers_offer_list_row,
					this.mOfferType,  
					offers);

			ListView lv = (ListView) findViewById(R.id.listV_offers);
			lv.setAdapter(this.mAdapter);
		}
	}

	private void stopTask() {
		if(mWebServiceQueryTask != null)
			mWebServiceQueryTask.cancel(true);
		mWebServiceQueryTask = null;
	}


	/**
	 * This async task loads the list for the requested type
	 */
	private class SearchOfferTask extends AsyncTask <String, Void, OfferItemList>{

		private OfferListActivity mCallingActivity;

		public SearchOfferTask(OfferListActivity activity) {
			this.mCallingActivity = activity;
		}

		/**
		 * Loads the selected jobs, the published job openings or the selected cvs of the logged user,
		 * or else searches the offers by type, job title and place
		 */
		@Override
		protected OfferItemList doInBackground(String... param) 
		{ 
			OfferItemList offers = null;
		
			String type 	= param[0];
			String jobTitle = param[1];
			String place 	= param[2];

			// The three user-bound types use the logged-in user's id and ignore jobTitle and
			// place. With no user, an OfferItemList built from nulls is returned and the service
			// is not called.
			if(type.equalsIgnoreCase(OFFER_TYPE_SELECTED_JOBS))
			{
				UserDetails ud = IClicLavoroApplication.getUserDetails();
				if(ud == null)
					offers = new OfferItemList(null, null);
				else
					offers = WebServicesConnector.getSelectedJobs(ud.getStringID());
			} 
			else if(type.equalsIgnoreCase(OFFER_TYPE_PUBLISHED_JOB_OPENINGS))
			{
				UserDetails ud = IClicLavoroApplication.getUserDetails();
				if(ud == null)
					offers = new OfferItemList(null, null);
				else
					offers = WebServicesConnector.getPublishedJobOpenings(ud.getStringID());
			}
			else if(type.equalsIgnoreCase(OFFER_TYPE_SELECTED_CVS))
			{
				UserDetails ud = IClicLavoroApplication.getUserDetails();
				if(ud == null)
					offers = new OfferItemList(null, null);
				else
					offers = WebServicesConnector.getSelectedCvs(ud.getStringID());
			}
			else
			{
				offers = WebServicesConnector.getOffers(type, jobTitle, place);
			}

			return offers;		
		}

		@Override
		protected void onPostExecute(OfferItemList offers) {
			if (this.mCallingActivity != null) 
			{
				// The dialog is closed here, not in showResults, so showResults never touches it.
				this.mCallingActivity.dismissProgressDialog();
				this.mCallingActivity.showResults(offers);
			}
		}
	}
}
