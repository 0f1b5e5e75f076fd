/*
 * Collects the second page of a CV and sends it. The page has a spinner for the experience type
 * and three autocomplete fields: qualification held, education title and desired occupation. Each
 * autocomplete field runs a web-service search once its text reaches three characters. The chosen
 * row's code is written into a hidden id view. GetDropDownItemsTask fetches rows in the background
 * and hands them to showResult(String, List), which replaces the matching list and adapter. On
 * send, the fields are validated against those lists. A CurriculumVitae is then built from the
 * stored user details, the previous page's intent extras and the hidden codes, and SendCvTask
 * submits it. On success the user goes to ProfileActivity.
 */
package com.altefen.android.icliclavorosmart.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.altefen.android.icliclavorosmart.IClicLavoroApplication;
import com.altefen.android.icliclavorosmart.R;
import com.altefen.android.icliclavorosmart.model.CurriculumVitae;
import com.altefen.android.icliclavorosmart.model.UserDetails;
import com.altefen.android.icliclavorosmart.services.WebServicesConnector;
import com.altefen.android.icliclavorosmart.utils.AutocompleteTextViewCustomAdapter;
import com.altefen.android.icliclavorosmart.utils.SpinnerCustomAdapter;
import com.altefen.android.icliclavorosmart.views.PopupMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

/**
 * Every background start here is paired with showProgressDialog, and each result handler begins
 * with dismissProgressDialog. onStop cancels the tasks and dismisses the dialog itself.
 */
public class AddCVSecondPageActivity extends MasterActivity {

	private static final String TAG = "icliclavoro AddCVSecondPageActivity";
	
	/**
	 * Tags passed as the first task parameter and handed back to showResult, where they pick which
	 * list and adapter the rows replace. They are compared ignoring case.
	 */
	private static final String ITEM_TYPE_OCCUPATIONS = "itemTypeOccupations";
	private static final String ITEM_TYPE_QUALIF_HELD = "itemTypeQualifHeld";
	private static final String ITEM_TYPE_QUALIFICATIONS = "itemTypeQualifications";
	private static final String ITEM_TYPE_EXPERIENCE = "itemTypeExperience";
	
	/**
	 * Rows are read by their "Cod" and "Descr" keys. These fields are reassigned rather than
	 * changed in place, so the listeners and validation read whichever list is current when they
	 * run.
	 */
	private List <HashMap <String, String>> qualifHeld = new ArrayList<HashMap<String, String>>();
	private List <HashMap <String, String>> qualifications = new ArrayList<HashMap<String, String>>();
	private List <HashMap <String, String>> occupations = new ArrayList<HashMap<String, String>>();
	/**
	 * Starts empty, which onStop's isEmpty check relies on until the first load assigns the
	 * result. After that the result may be null, which the code guards against.
	 */
	private List <HashMap <String, String>> experiences = new ArrayList<HashMap<String, String>>();
	
	private AutocompleteTextViewCustomAdapter mAdapterQualifHeld;
	private AutocompleteTextViewCustomAdapter mAdapterQualifications;
	private AutocompleteTextViewCustomAdapter mAdapterOccupations;
	private SpinnerCustomAdapter mAdapterTypeExp;
	
	private AutoCompleteTextView mSearchTextQualifHeld;
	private AutoCompleteTextView mSearchTextQualifications;
	private AutoCompleteTextView mSearchTextOccupations;
	private Spinner mSpinnerTypeExp;
	private Button mButtonSend;
	
	/**
	 * Kept so stopTasks can cancel them. Each new lookup overwrites mGetDropDownItemsTask, so only
	 * the latest one is held.
	 */
	private SendCvTask mSendCvTask;
	private GetDropDownItemsTask mGetDropDownItemsTask;
	
	/**
	 * Built by sendCv on the UI thread and read by SendCvTask.doInBackground through the outer
	 * instance.
	 */
	private CurriculumVitae mCv;
	/**
	 * Set in onStop when the experience-type load was cut off before any rows arrived. Read in
	 * onRestart.
	 */
	private boolean mExperiencesStopped;
	
	/**
	 * Extras keys filled by the previous page. sendCv copies each one into the CV's contact
	 * fields, and a missing key yields a null value.
	 */
	public final static String INTENT_KEY_MUNICIPALITY_ID = "com.altefen.android.icliclavorosmart.municipalityId";
	public final static String INTENT_KEY_ZIP_CODE = "com.altefen.android.icliclavorosmart.zipCode";
	public final static String INTENT_KEY_ADDRESS = "com.altefen.android.icliclavorosmart.address";
	public final static String INTENT_KEY_PHONE_NUM = "com.altefen.android.icliclavorosmart.phoneNum";
	public final static String INTENT_KEY_CELL_PHONE_NUM = "com.altefen.android.icliclavorosmart.cellPhoneNum";
	public final static String INTENT_KEY_FAX_NUM = "com.altefen.android.icliclavorosmart.faxNum";
	public final static String INTENT_KEY_EMAIL = "com.altefen.android.icliclavorosmart.email";
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cv_add_second_page);
		//activity layout and top bar
        addTopBar(R.id.parentLayout, TOP_BAR_TYPE_GENERIC, R.string.activity_title_inseriscicv);
        
		// The three autocomplete fields are wired the same way. An editor action searches or
		// clears, and an item click stores the row's code in that field's hidden id view.
		mSearchTextQualifHeld = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextQualifica);
		mSearchTextQualifications = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextTitoloStudio);
		mSearchTextOccupations = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextProfessione);
		mSpinnerTypeExp = (Spinner) findViewById(R.id.spinner_tipoEsp);
		mButtonSend = (Button) findViewById(R.id.buttonInvia);
		
		// Field validation comes before the network check. sendCv runs only when both pass, and
		// checks the network once more itself.
		mButtonSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (checkPageFields()) {
					if (!WebServicesConnector.isDeviceConnectedToNetwork()) {
						PopupMessage.showNetworkConnectionDialog(view.getContext(), false);
					} else {
						AddCVSecondPageActivity.this.sendCv();
					}		
				}
			}
		});
		// Binds "Cod" to the hidden id view and "Descr" to the visible field of each dropdown row.
		mAdapterOccupations =  new AutocompleteTextViewCustomAdapter(
				this, R.layout.cv_dropdown_list_item, occupations,
				new String[] { "Cod","Descr" },
				new int[] { R.id.autoCompleteTextProfessioneId, R.id.autoCompleteTextProfessione });
		mSearchTextOccupations.setAdapter(mAdapterOccupations);
		mSearchTextOccupations.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
            	
    			// Acts only on key release, so a single press starts one lookup, not one for down
    			// and one for up. The soft keyboard's action key comes with no event and starts one.
    			if (event == null || event.getAction() == KeyEvent.ACTION_UP) {
	            	// Three characters is the minimum query. For example, "cuo" starts a search,
	            	// while "cu" binds a fresh empty list and adapter. Any earlier selection then
	            	// fails validation, because an empty list never validates.
	            	if(textView.getText().length() >= 3){
	            		AddCVSecondPageActivity.this.getDropDownItems(ITEM_TYPE_OCCUPATIONS,textView.getText().toString());
					} else {		
						// Reassigning the field also changes the list that onItemClick and
						// isDesiredJobFieldValid read.
						occupations = new ArrayList<HashMap<String, String>>(); 
						
						mAdapterOccupations =  new AutocompleteTextViewCustomAdapter(
								AddCVSecondPageActivity.this, R.layout.cv_dropdown_list_item, occupations,
								new String[] { "Cod","Descr" },
								new int[] { R.id.autoCompleteTextProfessioneId, R.id.autoCompleteTextProfessione });
						mSearchTextOccupations.setAdapter(mAdapterOccupations);
						mAdapterOccupations.notifyDataSetChanged();
					}
    			}
                // Returns true for every editor action, consuming it whether or not a search
                // started.
                return true;
            }
		});
		// Position indexes the current occupations list. Both showResult and the short-query
		// branch replace the list and the adapter together, so they stay in step.
		mSearchTextOccupations.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,int position, long id) {
        		HashMap<String,String> value = occupations.get(position);
        		TextView tv = (TextView) findViewById(R.id.autoCompleteTextProfessioneId);
        		// The hidden id view is what validation compares against "Cod" and what sendCv
        		// sends as the occupation id.
        		tv.setText(value.get("Cod"));
        	}
		});			
				

		// Same wiring as occupations, with searches tagged ITEM_TYPE_QUALIF_HELD and the hidden
		// view autoCompleteTextQualificaId.
		mAdapterQualifHeld =  new AutocompleteTextViewCustomAdapter(
				this, R.layout.cv_dropdown_list_item, this.qualifHeld,
				new String[] { "Cod","Descr" },
				new int[] { R.id.autoCompleteTextQualificaId, R.id.autoCompleteTextQualifica });
		mSearchTextQualifHeld.setAdapter(mAdapterQualifHeld);
		mSearchTextQualifHeld.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
            	
    			if (event == null || event.getAction() == KeyEvent.ACTION_UP) {
	            	if(textView.getText().length() >= 3){
	            		AddCVSecondPageActivity.this.getDropDownItems(ITEM_TYPE_QUALIF_HELD,textView.getText().toString());              		
					} else {		
						qualifHeld = new ArrayList<HashMap<String, String>>();
						mAdapterQualifHeld =  new AutocompleteTextViewCustomAdapter(
								AddCVSecondPageActivity.this, R.layout.cv_dropdown_list_item, qualifHeld,
								new String[] { "Cod","Descr" },
								new int[] { R.id.autoCompleteTextQualificaId, R.id.autoCompleteTextQualifica });
						
						mSearchTextQualifHeld.setAdapter(mAdapterQualifHeld);
						mAdapterQualifHeld.notifyDataSetChanged();
					}
    			}
                return true;
            }
		});
		mSearchTextQualifHeld.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
		    public void onItemClick(AdapterView<?> arg0, View arg1,int position, long id) {	
				HashMap<String,String> value =  qualifHeld.get(position);
				TextView tv = (TextView) findViewById(R.id.autoCompleteTextQualificaId);
        		tv.setText(value.get("Cod"));
			}
			
		});	
		
		// Same wiring for the education title, with searches tagged ITEM_TYPE_QUALIFICATIONS.
		mAdapterQualifications =  new AutocompleteTextViewCustomAdapter(
				this, R.layout.cv_dropdown_list_item, qualifications,
				new String[] { "Cod","Descr" },
				new int[] { R.id.autoCompleteTextTitoloStudioId, R.id.autoCompleteTextTitoloStudio });
		mSearchTextQualifications.setAdapter(mAdapterQualifications);
		mSearchTextQualifications.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
            	
    			if (event == null || event.getAction() == KeyEvent.ACTION_UP) {
	            	if(textView.getText().length() >= 3){
	            		AddCVSecondPageActivity.this.getDropDownItems(ITEM_TYPE_QUALIFICATIONS,textView.getText().toString());

					} else{		
						qualifications = new ArrayList<HashMap<String, String>>(); 
						
						mAdapterQualifications =  new AutocompleteTextViewCustomAdapter(
								AddCVSecondPageActivity.this, R.layout.cv_dropdown_list_item, qualifications,
								new String[] { "Cod","Descr" },
								new int[] { R.id.autoCompleteTextTitoloStudioId, R.id.autoCompleteTextTitoloStudio });
						
						mSearchTextQualifications.setAdapter(mAdapterQualifications);
						mAdapterQualifications.notifyDataSetChanged();
					}
    			}
                return true;
            }
		});
		mSearchTextQualifications.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
		    public void onItemClick(AdapterView<?> arg0, View arg1,int position, long id) {	
				HashMap<String,String> value =  qualifications.get(position);
				TextView tv = (TextView) findViewById(R.id.autoCompleteTextTitoloStudioId);
				tv.setText(value.get("Cod"));
			}
		});	
				
		// Bound to the empty experiences list until the startup load returns and showResult
		// rebinds it.
		mAdapterTypeExp =  new SpinnerCustomAdapter(
				this, android.R.layout.simple_spinner_item, experiences);
		mSpinnerTypeExp.setAdapter(mAdapterTypeExp);
		mSpinnerTypeExp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				// Copies the selected type's code into the hidden view that isContractFieldValid
				// and sendCv read.
				TextView txtV = (TextView) findViewById(R.id.txtVTipoEspId);
				
				txtV.setText( (experiences.get(pos).get("Cod")));
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			
			}
		});
		// Experience types are loaded at start, and again by onRestart, with no query string;
		// doInBackground only reads params[1] for the search types.
		mGetDropDownItemsTask = new GetDropDownItemsTask(this);
		mGetDropDownItemsTask.execute(ITEM_TYPE_EXPERIENCE);
		// Dismissed by showResult when the rows arrive, or by onStop if the activity stops first.
		showProgressDialog(null,getString(R.string.wait)); 
		
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// The experience types that onStop kept from arriving are loaded again.
		if (mExperiencesStopped) {
			mGetDropDownItemsTask = new GetDropDownItemsTask(this);
			mGetDropDownItemsTask.execute(ITEM_TYPE_EXPERIENCE);
			showProgressDialog(null,getString(R.string.wait));
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cancelled AsyncTasks do not run onPostExecute, so the progress dialog their results
		// would dismiss is dismissed here instead. The experience types, loaded first while the
		// list is still empty, are loaded again by onRestart.
		mExperiencesStopped = isRunning(mGetDropDownItemsTask) && experiences != null && experiences.isEmpty();
		// The check must come before stopTasks, because stopTasks sets the task reference to null.
		stopTasks();
		dismissProgressDialog();
	}

	
	/**
	 * Checks the fields in screen order and shows a warning only for the first invalid one. For
	 * example, a missing experience type hides any problem with the education title until it is
	 * fixed.
	 */
	private boolean checkPageFields() {
		boolean fieldsOK = false;
		
		if(!isContractFieldValid()) {
			PopupMessage.showMessageDialog(this, getString(R.string.warning),getString(R.string.check_contract_field), false);
		} else if (!isExperienceDescrFieldValid()) {
			PopupMessage.showMessageDialog(this, getString(R.string.warning),getString(R.string.check_experience_descr_field), false);
		} else if (!isQualificationFieldValid()) {
			PopupMessage.showMessageDialog(this, getString(R.string.warning),getString(R.string.check_qualification_field), false);
		} else if (!isDesiredJobFieldValid()) {
			PopupMessage.showMessageDialog(this, getString(R.string.warning),getString(R.string.check_desired_job_field), false);
		} else {
			fieldsOK = true;
		}
		return fieldsOK;
	}
	
	/**
	 * Replaces mGetDropDownItemsTask on every call. A lookup that is still running keeps running,
	 * and its rows still reach showResult.
	 */
	private void getDropDownItems(String itemType, String queryString){
		mGetDropDownItemsTask = new GetDropDownItemsTask(this);
		mGetDropDownItemsTask.execute(itemType,queryString);
		showProgressDialog(null,getString(R.string.wait));
	}
	
	/**
	 * With FLAG_ACTIVITY_CLEAR_TOP, an existing ProfileActivity in the back stack is reused and
	 * the activities above it, this one included, are finished. Back therefore does not return to
	 * the form.
	 */
	protected void goToProfileActivity() {
		Intent intent = new Intent(this, ProfileActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
		
	private boolean isContractFieldValid() {
		// Empty until the experience load sets the first row's code or the user selects a spinner
		// item.
		TextView txtV = (TextView)findViewById(R.id.txtVTipoEspId);
		return txtV.getText().length() == 0 ? false : true;
	}
	
	private boolean isExperienceDescrFieldValid() {
		return isAutocompleteFieldValid(R.id.autoCompleteTextQualifica,R.id.autoCompleteTextQualificaId,qualifHeld);
	}
	
	private boolean isQualificationFieldValid() {
		return isAutocompleteFieldValid(R.id.autoCompleteTextTitoloStudio,R.id.autoCompleteTextTitoloStudioId,qualifications);
	}
	
	private boolean isDesiredJobFieldValid() {
		return isAutocompleteFieldValid(R.id.autoCompleteTextProfessione,R.id.autoCompleteTextProfessioneId,occupations);
	}
	
	/**
	 * Valid only when the typed text equals some row's "Descr" ignoring case and the hidden id
	 * view holds that row's "Cod". Example: typed "cuoco" matches a row with Descr "Cuoco". A null
	 * or empty list always fails, so a field cannot pass before a search has returned rows.
	 */
	private boolean isAutocompleteFieldValid(int fieldViewId, int hiddenFieldViewId, List <HashMap <String, String>> values) {
		TextView textView;
		String selectedValueDescr;
		boolean valueFound = false;
		
		textView = (TextView)findViewById(fieldViewId);
		selectedValueDescr = textView.getText().toString();
	
		if (selectedValueDescr == null || selectedValueDescr.length() == 0 || values == null || values.size() == 0) {
			return false;
		} else {
			for (HashMap<String,String> map : values) {
				if (selectedValueDescr.equalsIgnoreCase(map.get("Descr"))
						&& ((TextView)findViewById(hiddenFieldViewId)).getText().toString().equals(map.get("Cod"))) {
					valueFound = true;
					break;
				}
			}
			if (!valueFound) {
				return false;
			}
		}
		
		// A row whose typed text and code both match still fails when that code is empty. Such a
		// row matches an empty hidden view in the loop but is rejected here.
		textView =(TextView)findViewById(hiddenFieldViewId);

		return (textView != null && textView.getText().length() != 0);
	}

	

	
	
	private void sendCv() {
		if (!WebServicesConnector.isDeviceConnectedToNetwork()) {
			PopupMessage.showNetworkConnectionDialog(AddCVSecondPageActivity.this, false);
		} else {		
			// Without extras there is no contact data from the previous page, so the user is sent
			// back instead.
			Bundle extras = getIntent().getExtras();
			if(extras==null){
				this.goToPreviousActivity();
				return;
			}
			
		    UserDetails userDetails = IClicLavoroApplication.getUserDetails();
		    // When there are no stored user details, nothing is sent and no message is shown.
		    if (userDetails != null) {
				this.mCv = new CurriculumVitae();
				//aggiungere anagrafica
				  //nome
				this.mCv.setNome(userDetails.getNome());
				//cognome
				this.mCv.setCognome(userDetails.getCognome());
				//codice_fiscale
				this.mCv.setCodiceFiscale(userDetails.getCodFiscale());
				//sesso
				this.mCv.setSesso(userDetails.getSesso());
				  //data nascita
				this.mCv.setDataNascita(userDetails.getDataNascita());
				  //id comune nascita
				this.mCv.setIdComuneNascita(userDetails.getCodComuneNascita());
				//idCittadinanza
				this.mCv.setIdCittadinanza(userDetails.getCodCittadinanza());
	//aggiungere recapiti
				mCv.setIdComuneResidenza(extras.getString(AddCVSecondPageActivity.INTENT_KEY_MUNICIPALITY_ID));
				mCv.setCap(extras.getString(AddCVSecondPageActivity.INTENT_KEY_ZIP_CODE));
				mCv.setIndirizzo(extras.getString(AddCVSecondPageActivity.INTENT_KEY_ADDRESS));
				mCv.setTelefono(extras.getString(AddCVSecondPageActivity.INTENT_KEY_PHONE_NUM));
				mCv.setCellulare(extras.getString(AddCVSecondPageActivity.INTENT_KEY_CELL_PHONE_NUM));
				mCv.setFax(extras.getString(AddCVSecondPageActivity.INTENT_KEY_FAX_NUM));
				mCv.setEmail(extras.getString(AddCVSecondPageActivity.INTENT_KEY_EMAIL));
	    // aggiungere esperienza lavorativa
				CurriculumVitae.WorkExperience we = mCv.new WorkExperience();
          // aggiungere tipo esperienza
				TextView txtV = (TextView) findViewById(R.id.txtVTipoEspId);
				we.setTipoEsperienza(txtV.getText().toString());
				txtV = (TextView) findViewById(R.id.autoCompleteTextQualificaId);
				we.setQualificaSvolta(txtV.getText().toString());
				txtV = (TextView) findViewById(R.id.autoCompleteTextQualifica);
				we.setDescrQualificaSvolta(txtV.getText().toString());
				mCv.getEsperienzeLavorative().add(we);
	//aggiungere titolo studio				
				CurriculumVitae.Education ed = mCv.new Education();
			
				txtV = (TextView) findViewById(R.id.autoCompleteTextTitoloStudioId);
				ed.setTitoloStudio(txtV.getText().toString());
				mCv.getIstruzione().add(ed);
	//aggiungere professione desiderata	
				CurriculumVitae.DesiredJob dj = mCv.new DesiredJob();
			
				txtV = (TextView) findViewById(R.id.autoCompleteTextProfessioneId);
				dj.setIdProfessione(txtV.getText().toString());
				txtV = (TextView) findViewById(R.id.autoCompleteTextProfessione);
				dj.setDescrProfessione(txtV.getText().toString());
				mCv.getProfessioniDesiderate().add(dj);
				
				mCv.setAreaDiffusione("03");
				
				// The insertion time is local time to the second, with no zone. The expiry below
				// keeps only the date.
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
				Date now = new Date();
				mCv.setDataInserimento(dateFormat.format(now));

				Calendar expiry = GregorianCalendar.getInstance();
				expiry.setTime(now);
				// Adding to DAY_OF_YEAR carries into months and years, so the expiry is 61
				// calendar days after now, even late in December.
				expiry.add(Calendar.DAY_OF_YEAR, 61);
				dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				mCv.setDataScadenza(dateFormat.format(expiry.getTime()));
				
				mCv.setVisibilita("NO");
				
				mCv.setCodiceCandidatura("0000000000000000000000000");
				
				mCv.setTipoCandidatura("01");
				
				mCv.setPercettore("NO");
				

		    	// The task gets only the user id and reads the CV itself from mCv.
		    	this.mSendCvTask = new SendCvTask(this);
		    	this.mSendCvTask.execute(userDetails.getStringID());		    	
		    	showProgressDialog(getString(R.string.wait),getString(R.string.sending_cv));
		    }
		}
	}

	/**
	 * Delivers the web service's Boolean to showResult(Boolean) on the UI thread.
	 */
	private class SendCvTask extends AsyncTask<String, Void, Boolean> {
		
		private AddCVSecondPageActivity mCallingActivity;
		
		public SendCvTask(AddCVSecondPageActivity activity) {
			this.mCallingActivity = activity;				
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			String userId = params[0];
			// Runs off the UI thread. mCv is set before execute and not changed again until the
			// next send.
			return WebServicesConnector.sendCv(userId,AddCVSecondPageActivity.this.mCv);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if(this.mCallingActivity != null) {
				this.mCallingActivity.showResult(result);

			}
		}
	}
	
	private void showResult(Boolean value) {
			
			
			dismissProgressDialog();
			// Null and false both count as failure and keep the user on the filled form. True
			// moves to the profile.
			if (value == null || value.equals(Boolean.FALSE)) {
				PopupMessage.showMessageDialog(AddCVSecondPageActivity.this, getString(R.string.warning), getString(R.string.coud_not_save_cv), false );
			} else {
				this.goToProfileActivity();
			}
	}
	
	/**
	 * mItemsType is set in doInBackground and read in onPostExecute, so the rows are routed by the
	 * tag the task was started with.
	 */
	private class GetDropDownItemsTask extends AsyncTask<String, Void, List<HashMap<String, String>>> {
		private AddCVSecondPageActivity mCallingActivity;
		private String mItemsType;
		
		public GetDropDownItemsTask(AddCVSecondPageActivity activity) {
			this.mCallingActivity = activity;				
		}
			
		@Override
		protected List<HashMap<String, String>> doInBackground(String ... params) {
			this.mItemsType = params[0];
			List<HashMap<String, String>> items = null;
			// The occupation and held-qualification tags both query getOccupations with the search
			// text in params[1]. A tag that matches no branch returns null.
			if(this.mItemsType.equalsIgnoreCase(ITEM_TYPE_OCCUPATIONS)
			|| this.mItemsType.equalsIgnoreCase(ITEM_TYPE_QUALIF_HELD)) {				
				items = WebServicesConnector.getOccupations(params[1]);
				
			} else if (mItemsType.equalsIgnoreCase(ITEM_TYPE_QUALIFICATIONS)){
				items = WebServicesConnector.getQualifications(params[1]);
				
			} else if (mItemsType.equalsIgnoreCase(ITEM_TYPE_EXPERIENCE)){
				items = WebServicesConnector.getExperiences();
			}
			return items;
		}

		@Override
		protected void onPostExecute(List<HashMap<String, String>> result) {
			if(mCallingActivity != null) {
				mCallingActivity.showResult(this.mItemsType, result);
			}
		}
	}
	
	/**
	 * Each branch replaces the list field and binds a new adapter over it, keeping click positions
	 * and validation in step with what is shown. The autocomplete branches then open the dropdown
	 * so the matches appear without more typing.
	 */
	public void showResult(String itemsType, List<HashMap<String, String>> result) {

		dismissProgressDialog();
		
		if(itemsType.equalsIgnoreCase(ITEM_TYPE_EXPERIENCE)){
			this.experiences = result;
			
			this.mAdapterTypeExp =  new SpinnerCustomAdapter(
					this, android.R.layout.simple_spinner_item, experiences);
			
			this.mSpinnerTypeExp.setAdapter(this.mAdapterTypeExp);
			// Writing the first row's code gives a default experience type that passes
			// isContractFieldValid without any selection. An empty or null result leaves the
			// hidden view as it was.
			if (experiences != null && experiences.size() > 0) {
				TextView tv = (TextView) findViewById(R.id.txtVTipoEspId);
				tv.setText(experiences.get(0).get("Cod"));
			}
			
			
		} else if (itemsType.equalsIgnoreCase(ITEM_TYPE_QUALIFICATIONS)) {
			this.qualifications = result;
			
			this.mAdapterQualifications =  new AutocompleteTextViewCustomAdapter(
					this, R.layout.cv_dropdown_list_item, this.qualifications,
					new String[] { "Cod","Descr" },
					new int[] { R.id.autoCompleteTextTitoloStudioId, R.id.autoCompleteTextTitoloStudio });
			
			this.mSearchTextQualifications.setAdapter(this.mAdapterQualifications);
			this.mAdapterQualifications.notifyDataSetChanged();
			mSearchTextQualifications.showDropDown();
			
		} else if (itemsType.equalsIgnoreCase(ITEM_TYPE_QUALIF_HELD)){
			this.qualifHeld = result;
			
			this.mAdapterQualifHeld =  new AutocompleteTextViewCustomAdapter(
					this, R.layout.cv_dropdown_list_item, this.qualifHeld,
					new String[] { "Cod","Descr" },
					new int[] { R.id.autoCompleteTextQualificaId, R.id.autoCompleteTextQualifica });
			
			this.mSearchTextQualifHeld.setAdapter(this.mAdapterQualifHeld);
			this.mAdapterQualifHeld.notifyDataSetChanged();
			mSearchTextQualifHeld.showDropDown();
			
		} else if (itemsType.equalsIgnoreCase(ITEM_TYPE_OCCUPATIONS)){
			this.occupations = result;
			this.mAdapterOccupations =  new AutocompleteTextViewCustomAdapter(
					this, R.layout.cv_dropdown_list_item, this.occupations,
					new String[] { "Cod","Descr" },
					new int[] { R.id.autoCompleteTextProfessioneId, R.id.autoCompleteTextProfessione });
			
			this.mSearchTextOccupations.setAdapter(this.mAdapterOccupations);
			this.mAdapterOccupations.notifyDataSetChanged();
			mSearchTextOccupations.showDropDown();
		}
	}
	
	/**
	 * cancel(true) may interrupt a thread blocked in the web service call. The references are set
	 * to null so that a later onStop passes null to isRunning.
	 */
	private void stopTasks() {
		if (this.mSendCvTask != null) {
			this.mSendCvTask.cancel(true);
		}
		this.mSendCvTask = null;
		
		if (this.mGetDropDownItemsTask != null) {
			this.mGetDropDownItemsTask.cancel(true);
		}
		this.mGetDropDownItemsTask = null;

	}



}
