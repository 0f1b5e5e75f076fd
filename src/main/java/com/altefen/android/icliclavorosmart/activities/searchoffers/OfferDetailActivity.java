/*
 * Shows the details of one job offer and lets the user apply for it, save it to favorites or open
 * its external link. onCreate reads the intent extras and takes one of three paths: offers reached
 * from messaging and internal offers are loaded by GetOfferDetailTask, while external offers are
 * built at once from the title, link and place extras. The flags set in onCreate are read again by
 * setUi on every onResume, which shows or hides the buttons by user role. The apply and favorites
 * clicks record mAction and start a CV check, and didFinishCheckingCv then runs the chosen action.
 * onStop cancels running tasks, and onRestart reloads an offer whose load was cut off.
 */
package com.altefen.android.icliclavorosmart.activities.searchoffers;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.altefen.android.icliclavorosmart.IClicLavoroApplication;
import com.altefen.android.icliclavorosmart.R;
import com.altefen.android.icliclavorosmart.activities.CheckIfCvIsFilledActivity;
import com.altefen.android.icliclavorosmart.activities.MasterActivity;
import com.altefen.android.icliclavorosmart.activities.SendMessageActivity;
import com.altefen.android.icliclavorosmart.model.OfferDetails;
import com.altefen.android.icliclavorosmart.model.UserDetails;
import com.altefen.android.icliclavorosmart.services.WebServicesConnector;
import com.altefen.android.icliclavorosmart.utils.TitleDescriptionAdapter;
import com.altefen.android.icliclavorosmart.views.PopupMessage;

import java.util.ArrayList;
import java.util.List;

public class OfferDetailActivity extends MasterActivity implements CheckIfCvIsFilledActivity {

	private static final String TAG = "icliclavoro OfferDetailActivity";

	/**
	 * Every extra is read with getString, so senders must put flags such as the internal, favorite
	 * and messaging keys as strings like "true". Boolean.valueOf turns any other text, or a
	 * missing key, into false.
	 */
	public static final String INTENT_KEY_GUID = "com.altefen.android.icliclavorosmart.guid";
	public static final String INTENT_KEY_FAVORITE_DESCR = "com.altefen.android.icliclavorosmart.favDescr";
	public static final String INTENT_KEY_IS_OFFER_INTERNAL = "com.altefen.android.icliclavorosmart.isOfferInternal";
	public static final String INTENT_KEY_IS_OFFER_FROM_MESSAGING = "com.altefen.android.icliclavorosmart.isOfferFromMessaging";
	public static final String INTENT_KEY_IS_FAVORITE = "com.altefen.android.icliclavorosmart.isFavorite";
	public static final String INTENT_KEY_OFFER_JOB_TITLE = "com.altefen.android.icliclavorosmart.jobTitle";
	public static final String INTENT_KEY_OFFER_PLACE = "com.altefen.android.icliclavorosmart.place";
	public static final String INTENT_KEY_OFFER_EXTERNAL_URL = "com.altefen.android.icliclavorosmart.externalUrl";
	
	/**
	 * mAction holds one of these two values, so didFinishCheckingCv knows which action the CV
	 * check was started for.
	 */
	private static final int ACTION_APPLY_FOR_JOB 				= 1;
	private static final int ACTION_ADD_OFFER_TO_FAVORITES 	= 0;

	private String mOfferGuid;
	private int mAction;
	/**
	 * These boxed flags are filled in onCreate. mOfferIsInternal and mOfferIsFavorite are set only
	 * on the non-messaging path, and the setUi code that reads them runs only on that path.
	 */
	private Boolean mOfferIsInternal;
	private Boolean mOfferIsFavorite;
	private Boolean mOfferIsFromMessaging;
	
	private GetOfferDetailTask mGetOfferTask;
	private SaveOfferTask mSaveOfferTask;
	/**
	 * True only when onStop cancelled a GetOfferDetailTask that had not finished.
	 */
	private boolean mOfferStopped;

	private TitleDescriptionAdapter mAdapter;

	/**
	 * Holds the last offer passed to showResult(OfferDetails). It stays null until a load
	 * finishes, or when the load returned nothing.
	 */
	private OfferDetails mOfferDetails;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		Log.d(TAG, "onCreate");
		
		super.onCreate(savedInstanceState);

		// Without extras there is no offer to show, so the activity goes back before any layout or
		// task is set up.
		Bundle extras = getIntent().getExtras();
		if(extras == null) {
			goToPreviousActivity();
			return;
		}

		// Boolean.valueOf gives true only for the text "true", in any case. A missing key gives
		// false, which selects the standard detail layout.
		mOfferIsFromMessaging = Boolean.valueOf(extras.getString(INTENT_KEY_IS_OFFER_FROM_MESSAGING));

		// Offers from messaging are always fetched from the service and use their own layout and
		// title. The internal and favorite flags are left unset on this path.
		if(mOfferIsFromMessaging)
		{			
			setContentView(R.layout.search_offers_offer_detail_messaging);
			addTopBar(R.id.parentLayout, TOP_BAR_TYPE_GENERIC, R.string.activity_title_visualizza_offerta);

			mOfferGuid = extras.getString(INTENT_KEY_GUID);

			mGetOfferTask = new GetOfferDetailTask(this);  
			mGetOfferTask.execute(mOfferGuid);

			showProgressDialog(null, getString(R.string.wait));
		}
		else 
		{			
			setContentView(R.layout.search_offers_offer_detail);
			addTopBar(R.id.parentLayout, TOP_BAR_TYPE_GENERIC, R.string.activity_title_offer_detail);

			mOfferGuid 				= extras.getString(INTENT_KEY_GUID);
			mOfferIsInternal 		= Boolean.valueOf(extras.getString(INTENT_KEY_IS_OFFER_INTERNAL));
			mOfferIsFavorite		= Boolean.valueOf(extras.getString(INTENT_KEY_IS_FAVORITE));

			// Internal offers are fetched by guid. External offers are not fetched at all and are
			// shown from the three extras the caller passed.
			if(mOfferIsInternal)
			{
				mGetOfferTask = new GetOfferDetailTask(this);
				mGetOfferTask.execute(mOfferGuid);
				showProgressDialog(null, getString(R.string.wait));
			}
			else
			{	
				// Each row is a {label, value} pair for TitleDescriptionAdapter. A missing extra
				// leaves its value null in the row.
				List<String[]> values = new ArrayList<String[]>();
				values.add(new String[]{getString(R.string.search_offer_txtv_title)+":",extras.getString(INTENT_KEY_OFFER_JOB_TITLE)});
				values.add(new String[]{getString(R.string.search_offer_txtv_link)+":",extras.getString(INTENT_KEY_OFFER_EXTERNAL_URL)});
				values.add(new String[]{getString(R.string.search_offer_txtv_municipality)+":",extras.getString(INTENT_KEY_OFFER_PLACE)});
				showResult(values);
			}
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// setUi runs on every resume and reads the current user each time, so the buttons follow a
		// login or logout made in another screen while this one was paused.
		setUi();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// The offer that onStop kept from arriving is loaded again.
		if (mOfferStopped) {
			mGetOfferTask = new GetOfferDetailTask(this);
			mGetOfferTask.execute(mOfferGuid);
			showProgressDialog(null, getString(R.string.wait));
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// A cancelled AsyncTask does not call onPostExecute, so no result reaches the activity
		// after it stops. An offer still loading is loaded again by onRestart.
		mOfferStopped = isRunning(mGetOfferTask);
		stopTasks();
		dismissProgressDialog();
	}

	/**
	 * Imposta la UI in base al ruolo dell'utente. Se può {@link IClicLavoroApplication#getUserDetails()}
	 * restituisce un oggetto valorizzato con tutti i dati dell'utente loggato.
	 */
	private void setUi() 
	{
		// The role-based buttons are left untouched for offers reached from messaging.
		if(!mOfferIsFromMessaging)
		{
			UserDetails ud = IClicLavoroApplication.getUserDetails();
			
			// A user who is neither citizen, company nor operator matches no branch, and the
			// buttons keep their current state.
			if(ud == null)
				setUiForUserLoggedOut();
			else if(ud.isCitizen())
				setUiForUserCitizen();
			else if(ud.isCompany() || ud.isOperator())
				setUiForUserCompanyOperator();
		}
	}

	/**
	 * Imposta la UI per utente cittadino
	 */
	private void setUiForUserCitizen() {
		// A citizen may apply to and save internal offers, but the favorites button is hidden when
		// the offer is already a favorite. For external offers only the link button is shown.
		if(mOfferIsInternal)
		{
			enableApplyForJobBtn();
			if(mOfferIsFavorite)
				disableAddToFavoritesBtn();
			else
				enableAddToFavoritesBtn();
			disableShowExternalLinkBtn();
		}
		else
		{
			disableApplyForJobBtn();
			disableAddToFavoritesBtn();
			enableShowExternalLinkBtn();
		}
		disableContactApplicantBtn();
	}

	/**
	 * Imposta la UI per utente azienda e operatore
	 */
	private void setUiForUserCompanyOperator() {
		disableApplyForJobBtn();
		disableShowExternalLinkBtn();
		disableAddToFavoritesBtn();

		disableContactApplicantBtn();
	}

	/**
	 * Imposta la UI per utente non loggato
	 */
	private void setUiForUserLoggedOut() {
		// Logged-out users see the same buttons as citizens for internal offers, including
		// favorites whatever mOfferIsFavorite holds. The click handlers then ask them to log in.
		if(mOfferIsInternal)
		{
			enableAddToFavoritesBtn();
			enableApplyForJobBtn();
			disableShowExternalLinkBtn();
		}
		else
		{
			disableAddToFavoritesBtn();
			disableApplyForJobBtn();
			enableShowExternalLinkBtn();
		}
		disableContactApplicantBtn();
	}
	
	private void disableContactApplicantBtn()
	{
		Button contactApplicantBtn = (Button) findViewById(R.id.btn_contactApplicant);
		contactApplicantBtn.setVisibility(View.GONE);
	}

	/**
	 * Abilita il bottone per aggiungere l'offerta ai favoriti
	 */
	private void enableAddToFavoritesBtn() {
		Button addToFavBtn = (Button) findViewById(R.id.btn_saveToFavorites);
		addToFavBtn.setVisibility(View.VISIBLE);
		addToFavBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The user is read again at click time, because the login state can change after
				// the button was set up.
				UserDetails ud = IClicLavoroApplication.getUserDetails();
				if(ud == null)
					PopupMessage.showLoginDialog(OfferDetailActivity.this, getString(R.string.you_must_login_to_add_a_job_to_your_favorites));
				else
				{
					// mAction must be set before the check starts, because didFinishCheckingCv
					// reads it to choose the action.
					mAction = ACTION_ADD_OFFER_TO_FAVORITES;
					checkIfUserFilledCv();
				}
			}
		});
	}

	/**
	 * Disabilita il bottone per aggiungere l'offerta ai favoriti
	 */
	private void disableAddToFavoritesBtn() {
		Button addToFavBtn = (Button) findViewById(R.id.btn_saveToFavorites);
		addToFavBtn.setVisibility(View.GONE);
	}

	/**
	 * Abilita il bottone per aprire l'offerta con un browser esterno
	 */
	private void enableShowExternalLinkBtn() {
		Button showExternalLinkBtn = (Button) findViewById(R.id.btn_showExternalLink);
		showExternalLinkBtn.setVisibility(View.VISIBLE);
		showExternalLinkBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startBrowserActivity();
			}
		});
	}

	/**
	 * Disabilita il bottone per aprire l'offerta con un browser esterno
	 */
	private void disableShowExternalLinkBtn() {
		Button showExternalLinkBtn = (Button) findViewById(R.id.btn_showExternalLink);
		showExternalLinkBtn.setVisibility(View.GONE);
	}

	/**
	 * Disabilita il bottone per candidarsi all'offerta
	 */
	private void disableApplyForJobBtn() {
		Button applyForJobBtn = (Button) findViewById(R.id.btn_applyForJob);
		applyForJobBtn.setVisibility(View.GONE);
	}

	/**
	 * Abilita il bottone per candidarsi all'offerta
	 */
	private void enableApplyForJobBtn() {
		Button applyForJobBtn = (Button) findViewById(R.id.btn_applyForJob);
		applyForJobBtn.setVisibility(View.VISIBLE);
		applyForJobBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				UserDetails ud = IClicLavoroApplication.getUserDetails();
				if(ud == null)
					PopupMessage.showLoginDialog(OfferDetailActivity.this, getString(R.string.you_must_login_to_apply_for_a_job));
				else 
				{
					mAction = ACTION_APPLY_FOR_JOB;
					checkIfUserFilledCv();
				}
			}
		});
	}

	/**
	 * Aggiunge l'offerta ai favoriti dell'utente
	 */
	private void addOfferToFavorites()
	{
		// Reached only through didFinishCheckingCv after a click whose handler had found a
		// logged-in user, so ud is not null at that moment.
		UserDetails ud = IClicLavoroApplication.getUserDetails();
		Bundle extras = getIntent().getExtras();
		mSaveOfferTask = new SaveOfferTask(this);  
		// The arguments are positional and must match SaveOfferTask.doInBackground: user id, offer
		// guid, favorite description, then "false" for isCv and for isPercettore.
		mSaveOfferTask.execute(ud.getStringID(), mOfferGuid, extras.getString(INTENT_KEY_FAVORITE_DESCR), "false", "false");
		showProgressDialog(getString(R.string.wait), null);
	}	

	/**
	 * Lancia un async task per controllare se l'utente ha il cv compilato.
	 */
	private void checkIfUserFilledCv() 
	{
		// The dialog opened here is closed at the start of didFinishCheckingCv.
		showProgressDialog(getString(R.string.wait), getString(R.string.checking_cv));
		CheckIfUserFilledCvTask task = new CheckIfUserFilledCvTask(this);
		task.execute();
	}
	
   /**
	 * Riceve il valore dal task che controlla se l'utente ha compilato il cv
	 */
	@Override
	public void didFinishCheckingCv(Boolean cvExists) 
	{
		dismissProgressDialog();
		
		// With a CV, the action recorded in mAction runs: apply opens SendMessageActivity and
		// favorites starts SaveOfferTask. Without a CV, the user is shown the add-CV dialog and
		// mAction keeps its value.
		if(cvExists)
		{
			if(mAction == ACTION_APPLY_FOR_JOB)
				startSendMessageActivity();
			else if(mAction == ACTION_ADD_OFFER_TO_FAVORITES)
				addOfferToFavorites();	
		}
		else
		{
			PopupMessage.showAddCvDialog(this);
		}
	}

	/**
	 * Gestisce il risultato dell'aggiunta dell'offerta ai favoriti
	 */
	private void showResult(Boolean result) 
	{
		// Called by SaveOfferTask. A null result and a false result both count as failure.
		dismissProgressDialog();
		
		if(result == null || result.equals(false))
		{
			PopupMessage.showMessageDialog(this, 
					getString(R.string.warning), 
					getString(R.string.search_offer_could_not_add_to_favourites), 
					false);
		}
		else
		{
			PopupMessage.showMessageDialog(this, 
					getString(R.string.warning), 
					getString(R.string.search_offer_offer_added_to_favourites), 
					false);
		}
	}

	/**
	 * Gestisce il risultato del caricamento dell'offerta
	 */
	private void showResult(OfferDetails offerDetails) 
	{
		dismissProgressDialog();
		
		// Called by GetOfferDetailTask. Offers from messaging use their own row layout and
		// getValueListMessaging in place of getValueList.
		mOfferDetails = offerDetails;
		
		if(mOfferDetails == null)
		{
			PopupMessage.showMessageDialog(this, 
					getString(R.string.warning), 
					getString(R.string.search_offer_no_results), 
					true);
		}
		else
		{
			if(mOfferIsFromMessaging)
			{
				mAdapter = new TitleDescriptionAdapter(this, R.layout.search_offers_offer_item_messaging,  offerDetails.getValueListMessaging());
				ListView lv = (ListView) findViewById(R.id.listV_offerDetails);
				lv.setAdapter(mAdapter);
			}
			else 
			{
				mAdapter = new TitleDescriptionAdapter(this, R.layout.title_description_list_row,  offerDetails.getValueList());
				ListView lv = (ListView) findViewById(R.id.listV_offerDetails);
				lv.setAdapter(mAdapter);
			}
		}
	}
	
	private void showResult(List<String[]> values)
	{
		// Used for external offers, whose rows come from the intent extras and not from a task.
		dismissProgressDialog();
		
		if(values == null)
		{
			PopupMessage.showMessageDialog(this, 
					getString(R.string.warning), 
					getString(R.string.search_offer_no_results), 
					true);
		}
		else
		{
			mAdapter = new TitleDescriptionAdapter(this, R.layout.title_description_list_row,  values);
			ListView lv = (ListView) findViewById(R.id.listV_offerDetails);
			lv.setAdapter(mAdapter);
		}
	}


	/**
	 * Apre la pagina web dell'offerta esterna con un browser
	 */
	protected void startBrowserActivity(){ 	
		Bundle extras = getIntent().getExtras();
		// Nothing happens when the extras or the URL are missing.
		if(extras != null) {
			String url = extras.getString(INTENT_KEY_OFFER_EXTERNAL_URL);
			if(url != null)
				PopupMessage.showPopupWebBrowser(this,getString(R.string.ask_for_web_browser), url);
		}
	}

	/**
	 * Avvia l'activity per scrivere un messaggio all'azienda proprietaria dell'offerta
	 */
	protected void startSendMessageActivity() 
	{
		Intent intent = new Intent(this, SendMessageActivity.class);
		// The keys are literal strings, so they must match the names SendMessageActivity reads.
		// The guid sent is the one this screen was opened with.
		intent.putExtra("com.altefen.android.icliclavorosmart.msgType", SendMessageActivity.MESSAGE_TYPE_APPLY_FOR_JOB);
		intent.putExtra("com.altefen.android.icliclavorosmart.offerGuid", mOfferGuid);
		startActivity(intent);		
	}
	
	private void stopTasks()
	{
		// A cancelled task skips onPostExecute, so no stale result reaches the screen. Setting the
		// fields to null leaves nothing for a later stopTasks to cancel.
		if(mGetOfferTask != null)
			mGetOfferTask.cancel(true);
		mGetOfferTask = null;
		if(mSaveOfferTask != null)
			mSaveOfferTask.cancel(true);
		mSaveOfferTask = null;
	}
	
	/**
	 * This async task loads the details of the offer
	 */
	private class GetOfferDetailTask extends AsyncTask <String, Void, OfferDetails>{
		private OfferDetailActivity mCallingActivity;

		public GetOfferDetailTask(OfferDetailActivity activity) {
			this.mCallingActivity = activity;
		}

		@Override
		protected OfferDetails doInBackground(String... param) 
		{ 
			OfferDetails offerDetails;
			String guid = param[0];

			if(mOfferIsFromMessaging)
				offerDetails = WebServicesConnector.getOfferDetailsMessaging(guid);
			else
				offerDetails = WebServicesConnector.getOfferDetails(guid);

			return offerDetails;
		}

		@Override
		protected void onPostExecute(OfferDetails offer) {
			if (this.mCallingActivity != null) {
				// Java picks the showResult(OfferDetails) overload here from the static type of
				// offer.
				this.mCallingActivity.showResult(offer);
			}
		}
	}
	
	/**
	 * Saves the offer as a favorite for the user and passes the service's Boolean answer to
	 * showResult(Boolean).
	 */
	private class SaveOfferTask extends AsyncTask <String, Void, Boolean>{
		private OfferDetailActivity mCallingActivity;

		public SaveOfferTask(OfferDetailActivity activity) {
			this.mCallingActivity = activity;
		}

		@Override
		protected Boolean doInBackground(String... param) 
		{ 
			String idUser = param[0];
			String guid = param[1];
			String description = param[2];
			String isCv = param[3];
			String isPercettore = param[4];

			return WebServicesConnector.addOfferToFavorites(idUser, guid, description, isCv, isPercettore);		
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (this.mCallingActivity != null)
				this.mCallingActivity.showResult(result);
		}
	}
}
