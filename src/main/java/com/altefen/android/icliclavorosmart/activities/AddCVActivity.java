/*
 * Runs a two-page form that builds a curriculum vitae and sends it to a web service. The first
 * page takes residence municipality, zip code, contact data and email. Pressing next validates
 * those fields, loads experience types in the background, and switches to the second page only
 * when that load returns. Four autocomplete fields start a background lookup when the user submits
 * at least three characters; the returned rows are maps with "Cod" and "Descr" keys, and they
 * replace the list field that both the adapter and the validation read. Picking a row copies its
 * code into a hidden id view, and sending copies those ids with the stored user details into a
 * CurriculumVitae that a second background task posts, both tasks reporting back through the
 * showResult overloads, which close the progress dialog.
 */
package com.altefen.android.icliclavorosmart.activities;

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
import android.widget.ViewSwitcher;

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

public class AddCVActivity extends MasterActivity {

	private static final String TAG = "icliclavoro AddCVActivity";
	
	/**
	 * Item type keys travel as the first task parameter. They choose both the web service call in
	 * GetDropDownItemsTask and the branch taken in showResult, and both places compare them
	 * ignoring case.
	 */
	private static final String ITEM_TYPE_MUNICIPALITIES = "itemTypeMunicipalities";
	private static final String ITEM_TYPE_OCCUPATIONS = "itemTypeOccupations";
	private static final String ITEM_TYPE_QUALIF_HELD = "itemTypeQualifHeld";
	private static final String ITEM_TYPE_QUALIFICATIONS = "itemTypeQualifications";
	private static final String ITEM_TYPE_EXPERIENCE = "itemTypeExperience";
	
	private ViewSwitcher mSwitcher;
	private Button mButtonNext;
	private Button mButtonBack;
	private Button mButtonSend;
	private AutoCompleteTextView mSearchTextMunicipalities;
	private AutoCompleteTextView mSearchTextOccupations;
	private AutoCompleteTextView mSearchTextQualifHeld;
	private AutoCompleteTextView mSearchTextQualifications;
	private Spinner mSpinnerTypeExp;
	
	private SpinnerCustomAdapter mAdapterTypeExp;
	private AutocompleteTextViewCustomAdapter mAdapterMunicipalities;
	private AutocompleteTextViewCustomAdapter mAdapterOccupations;
	private AutocompleteTextViewCustomAdapter mAdapterQualifHeld;
	private AutocompleteTextViewCustomAdapter mAdapterQualifications;
	
	/**
	 * Each list holds the rows last loaded for one field. These fields are reassigned rather than
	 * changed in place, so each adapter must be rebuilt over the new list. The click listeners and
	 * the validation read the field at call time, and a failed lookup can leave a field null.
	 */
	private List<HashMap<String, String>> municipalities = new ArrayList<HashMap<String, String>>();
	private List<HashMap<String, String>> qualifHeld = new ArrayList<HashMap<String, String>>();
	private List<HashMap<String, String>> qualifications = new ArrayList<HashMap<String, String>>();
	private List<HashMap<String, String>> occupations = new ArrayList<HashMap<String, String>>();
	private List<HashMap<String, String>> experiences = new ArrayList<HashMap<String, String>>();
	
	/**
	 * Only the most recently started task of each kind is held here, which is the one stopTasks
	 * cancels.
	 */
	private SendCvTask mSendCvTask;
	private GetDropDownItemsTask mGetDropDownItemsTask;
	
	/**
	 * Filled on the UI thread by sendCv before SendCvTask starts, then read on that task's
	 * background thread, so it must be complete before execute is called.
	 */
	private CurriculumVitae mCv;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Wires the views, the three buttons, and one adapter plus an editor listener and a click
		// listener for each autocomplete field. The lists are empty at this point, so nothing can
		// be picked until a lookup returns.
		Log.d(TAG, "onCreate");
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cv_add);
		
		// Carico la topbar
		addTopBar(R.id.parentLayout, TOP_BAR_TYPE_GENERIC, R.string.activity_title_inseriscicv);
		
		mSwitcher = (ViewSwitcher) findViewById(R.id.viewSwitcher1);
		
		mSearchTextMunicipalities = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextComuni);
		mSearchTextQualifHeld = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextQualifica);
		mSearchTextQualifications = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextTitoloStudio);
		mSearchTextOccupations = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextProfessione);
		
		mSpinnerTypeExp = (Spinner) findViewById(R.id.spinner_tipoEsp);
		
		mButtonNext = (Button) findViewById(R.id.buttonAvanti);
		mButtonBack = (Button) findViewById(R.id.buttonIndietro);
		mButtonSend = (Button) findViewById(R.id.buttonInvia);
		
		// Page one is validated first, but the page itself changes later, in showResult, once the
		// experience types arrive.
		mButtonNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (checkFirstPageFields())
					showNextPage();
			}
		});
		
		// Going back keeps everything typed on page two, because the switcher only hides that
		// page.
		mButtonBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mSwitcher.showPrevious();
			}
		});
		
		// Validation runs before the connectivity check, so an offline user with invalid fields
		// sees the field warning first.
		mButtonSend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (checkSecondPageFields()) {
					if (!WebServicesConnector.isDeviceConnectedToNetwork()) {
						PopupMessage.showNetworkConnectionDialog(v.getContext(), false);
					} else {
						sendCv();
					}
				}
			}
		});
		
		// Imposto l'adapter per l'autocomplete dei comuni
        mAdapterMunicipalities = new AutocompleteTextViewCustomAdapter(this, R.layout.cv_dropdown_list_item,
                municipalities, new String[] { "Cod", "Descr" }, new int[] { R.id.autoCompleteTextComuniId, R.id.autoCompleteTextComuni });
        // The key and view id arrays pair up by position: "Cod" goes to the hidden id view and
        // "Descr" to the visible field.
        mSearchTextMunicipalities.setAdapter(mAdapterMunicipalities);
        
        mSearchTextMunicipalities.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the key-up half of a key press starts a lookup, so one key press sends one
                // request. The soft keyboard's action key comes with no event and starts one too.
                if (event == null || event.getAction() == KeyEvent.ACTION_UP) {
                    // Fewer than three characters starts no lookup. Instead, the list and adapter
                    // are replaced with empty ones, so old suggestions vanish and the field fails
                    // validation until a new lookup. For "Ro" the else branch runs; for "Rom" a
                    // request goes out with "Rom".
                    if (v.getText().length() >= 3) {
                        getDropDownItems(ITEM_TYPE_MUNICIPALITIES, v.getText().toString());
                    } else {
                        municipalities = new ArrayList<HashMap<String,String>>();
                        mAdapterMunicipalities = new AutocompleteTextViewCustomAdapter(AddCVActivity.this, R.layout.cv_dropdown_list_item,
                                municipalities, new String[] { "Cod", "Descr" }, new int[] { R.id.autoCompleteTextComuniId, R.id.autoCompleteTextComuni });
                        mSearchTextMunicipalities.setAdapter(mAdapterMunicipalities);
                        mAdapterMunicipalities.notifyDataSetChanged();
                    }
                }
                // Returning true marks the action as handled for every event, including the
                // key-down half that is otherwise ignored.
                return true;
            }
        });
        
        mSearchTextMunicipalities.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes the municipalities list the adapter was last built over.
				// The chosen row's code goes to the hidden view that validation and sendCv read.
				HashMap<String, String> value = municipalities.get(position);
				TextView tv = (TextView) findViewById(R.id.autoCompleteTextComuniId);
				tv.setText(value.get("Cod"));
			}
		});
        
     // Imposto l'adapter per l'autocomplete delle professioni
        mAdapterOccupations = new AutocompleteTextViewCustomAdapter(this, R.layout.cv_dropdown_list_item,
                occupations, new String[] { "Cod", "Descr" }, new int[] { R.id.autoCompleteTextProfessioneId, R.id.autoCompleteTextProfessione });
        mSearchTextOccupations.setAdapter(mAdapterOccupations);
        
        mSearchTextOccupations.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Same key-up rule and three-character threshold as the municipality field; a
                // short entry empties the occupation list.
                if (event == null || event.getAction() == KeyEvent.ACTION_UP) {
                    if (v.getText().length() >= 3) {
                        getDropDownItems(ITEM_TYPE_OCCUPATIONS, v.getText().toString());
                    } else {
                        occupations = new ArrayList<HashMap<String,String>>();
                        mAdapterOccupations = new AutocompleteTextViewCustomAdapter(AddCVActivity.this, R.layout.cv_dropdown_list_item,
                                occupations, new String[] { "Cod", "Descr" }, new int[] { R.id.autoCompleteTextProfessioneId, R.id.autoCompleteTextProfessione });
                        mSearchTextOccupations.setAdapter(mAdapterOccupations);
                        mAdapterOccupations.notifyDataSetChanged();
                    }
                }
                return true;
            }
        });
        
        mSearchTextOccupations.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Writes the picked occupation's code to the hidden view that validation compares
				// and sendCv sends as the desired job id.
				HashMap<String, String> value = occupations.get(position);
				TextView tv = (TextView) findViewById(R.id.autoCompleteTextProfessioneId);
				tv.setText(value.get("Cod"));
			}
		});
        
        // Imposto l'adapter per l'autocomplete delle qualifiche possedute
        mAdapterQualifHeld = new AutocompleteTextViewCustomAdapter(this, R.layout.cv_dropdown_list_item,
                qualifHeld, new String[] { "Cod", "Descr" }, new int[] { R.id.autoCompleteTextQualificaId, R.id.autoCompleteTextQualifica });
        mSearchTextQualifHeld.setAdapter(mAdapterQualifHeld);
        
        mSearchTextQualifHeld.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Same key-up rule and threshold; the lookup result lands in qualifHeld.
                if (event == null || event.getAction() == KeyEvent.ACTION_UP) {
                    if (v.getText().length() >= 3) {
                        getDropDownItems(ITEM_TYPE_QUALIF_HELD, v.getText().toString());
                    } else {
                        qualifHeld = new ArrayList<HashMap<String,String>>();
                        mAdapterQualifHeld = new AutocompleteTextViewCustomAdapter(AddCVActivity.this, R.layout.cv_dropdown_list_item,
                                qualifHeld, new String[] { "Cod", "Descr" }, new int[] { R.id.autoCompleteTextQualificaId, R.id.autoCompleteTextQualifica });
                        mSearchTextQualifHeld.setAdapter(mAdapterQualifHeld);
                        mAdapterQualifHeld.notifyDataSetChanged();
                    }
                }
                return true;
            }
        });
        
        mSearchTextQualifHeld.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HashMap<String, String> value = qualifHeld.get(position);
				TextView tv = (TextView) findViewById(R.id.autoCompleteTextQualificaId);
				tv.setText(value.get("Cod"));
			}
		});
        
        // Imposto l'adapter per l'autocomplete dei titoli di studio
        mAdapterQualifications = new AutocompleteTextViewCustomAdapter(this, R.layout.cv_dropdown_list_item,
                qualifications, new String[] { "Cod", "Descr" }, new int[] { R.id.autoCompleteTextTitoloStudioId, R.id.autoCompleteTextTitoloStudio });
        mSearchTextQualifications.setAdapter(mAdapterQualifications);
        
        mSearchTextQualifications.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Same key-up rule and threshold; the lookup result lands in qualifications.
                if (event == null || event.getAction() == KeyEvent.ACTION_UP) {
                    if (v.getText().length() >= 3) {
                        getDropDownItems(ITEM_TYPE_QUALIFICATIONS, v.getText().toString());
                    } else {
                        qualifications = new ArrayList<HashMap<String,String>>();
                        mAdapterQualifications = new AutocompleteTextViewCustomAdapter(AddCVActivity.this, R.layout.cv_dropdown_list_item,
                                qualifications, new String[] { "Cod", "Descr" }, new int[] { R.id.autoCompleteTextTitoloStudioId, R.id.autoCompleteTextTitoloStudio });
                        mSearchTextQualifications.setAdapter(mAdapterQualifications);
                        mAdapterQualifications.notifyDataSetChanged();
                    }
                }
                return true;
            }
        });
        
        mSearchTextQualifications.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HashMap<String, String> value = qualifications.get(position);
				TextView tv = (TextView) findViewById(R.id.autoCompleteTextTitoloStudioId);
				tv.setText(value.get("Cod"));
			}
		});
        
        // Imposto l'adapter per lo spinner dei tipi di esperienze
        mAdapterTypeExp = new SpinnerCustomAdapter(this, android.R.layout.simple_spinner_item, experiences);
        mSpinnerTypeExp.setAdapter(mAdapterTypeExp);
        
        // Gestione on selected dello spinner
        mSpinnerTypeExp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// Stores the selected type's code in a hidden view. checkSecondPageFields requires
				// that view to be non-empty, and sendCv sends it as the experience type.
				TextView txtV = (TextView) findViewById(R.id.txtVTipoEspId);
				txtV.setText(experiences.get(pos).get("Cod"));
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	
	@Override
    protected void onStop() {
        super.onStop();
        
        // Cancelled AsyncTasks skip onPostExecute, so showResult never runs for them and the
        // progress dialog has to be dismissed here.
        stopTasks();
        dismissProgressDialog();
    }
	
	/**
	 * Checks run in order and stop at the first failing field, so only one warning shows at a
	 * time. Address, phone, cell phone and fax are not required.
	 */
	private boolean checkFirstPageFields() {
		// Controllo se tutti i campi obbligatori della prima pagina sono stati riempiti
		
		// Campo comune di residenza
		if (!isMunicipalityFieldValid()) {
			PopupMessage.showMessageDialog(this, getString(R.string.warning), 
					getString(R.string.check_municipality_field), false);
			return false;				
		} 
		
		// Cap
		if (!isZipcodeFieldValid()) {
			PopupMessage.showMessageDialog(this, getString(R.string.warning), 
					getString(R.string.check_zip_code_field), false);
			return false;				
		}	
		
		// Indirizzo mail
		if (!isEmailFieldValid()) {
			PopupMessage.showMessageDialog(this, getString(R.string.warning), 
					getString(R.string.check_email_field), false);
			return false;				
		}
		
		return true;
	}
	
	/**
	 * Same order and early return as page one: the contract type, then the three autocomplete
	 * fields.
	 */
	private boolean checkSecondPageFields() {
		// Controllo se tutti i campi obbligatori della seconda pagina sono stati riempiti
		
		// Tipo di Contratto
		if (!isContractFieldValid()) {
			PopupMessage.showMessageDialog(this, getString(R.string.warning), 
					getString(R.string.check_contract_field), false);
			return false;				
		}
		
		// Descrizione qualifica
		if (!isExperienceDescrFieldValid()) {
			PopupMessage.showMessageDialog(this, getString(R.string.warning), 
					getString(R.string.check_experience_descr_field), false);
			return false;				
		}
		
		// Titolo di studio
		if (!isQualificationFieldValid()) {
			PopupMessage.showMessageDialog(this, getString(R.string.warning), 
					getString(R.string.check_qualification_field), false);
			return false;				
		}
		
		// Professione cercata
		if (!isDesiredJobFieldValid()) {
			PopupMessage.showMessageDialog(this, getString(R.string.warning), 
					getString(R.string.check_desired_job_field), false);
			return false;				
		}
		
		return true;
	}
	
	/**
	 * The dialog is shown right after execute and is dismissed by showResult(String, List) or by
	 * onStop.
	 */
	private void getDropDownItems(String itemType, String queryString) {
		mGetDropDownItemsTask = new GetDropDownItemsTask(this);
		mGetDropDownItemsTask.execute(itemType, queryString);
		showProgressDialog(null, getString(R.string.wait));
	}
	
	/**
	 * Only emptiness is checked here; any non-empty text passes.
	 */
	private boolean isEmailFieldValid() {
		TextView txtV = (TextView) findViewById(R.id.editTxt_email);
		return (txtV.getText().length() != 0);
	}
	
	private boolean isZipcodeFieldValid() {
		TextView txtV = (TextView) findViewById(R.id.editTxt_zipCode);
		return (txtV.getText().length() != 0);
	}
	
	private boolean isMunicipalityFieldValid() {
		return isAutocompleteFieldValid(R.id.autoCompleteTextComuni, R.id.autoCompleteTextComuniId, municipalities);
	}
	
	/**
	 * Non-empty once a type was selected in the spinner or the first loaded type was written by
	 * showResult.
	 */
	private boolean isContractFieldValid() {
		TextView txtV = (TextView) findViewById(R.id.txtVTipoEspId);
		return (txtV.getText().length() != 0);
	}
	
	private boolean isExperienceDescrFieldValid() {
		return isAutocompleteFieldValid(R.id.autoCompleteTextQualifica, R.id.autoCompleteTextQualificaId, qualifHeld);
	}
	
	private boolean isQualificationFieldValid() {
		return isAutocompleteFieldValid(R.id.autoCompleteTextTitoloStudio, R.id.autoCompleteTextTitoloStudioId, qualifications);
	}
	
	private boolean isDesiredJobFieldValid() {
		return isAutocompleteFieldValid(R.id.autoCompleteTextProfessione, R.id.autoCompleteTextProfessioneId, occupations);
	}
	
	/**
	 * A field counts as valid only when its visible text equals, ignoring case, a "Descr" in the
	 * list last loaded for that field, and its hidden id view holds that row's "Cod". The hidden
	 * id is written only by the item click listeners. A null or empty list always fails.
	 */
	private boolean isAutocompleteFieldValid(int fieldViewId, int hiddenFieldViewId, List<HashMap<String,String>> values) {
		String selectedValueDescr = ((TextView)findViewById(fieldViewId)).getText().toString();
		boolean valueFound = false;
		
		if ((selectedValueDescr == null) || (selectedValueDescr.length() == 0))
			return false;

		if ((values == null) || (values.size() == 0))
			return false;
		
		// Example: visible text "milano" against a row with Descr "Milano" and Cod "A1" passes
		// only if the hidden view holds "A1". If the user typed the name without picking it, the
		// hidden view is empty and the loop finds no match.
		for (HashMap<String, String> map:values) {
			if (selectedValueDescr.equalsIgnoreCase(map.get("Descr"))
					&& ((TextView) findViewById(hiddenFieldViewId)).getText().toString().equals(map.get("Cod"))) {
				valueFound = true;
				break;
			}
		}
		if (!valueFound) return false;
		
		// Reached only after a match, so the hidden text equals some row's "Cod"; it is non-empty
		// unless that code itself is empty.
		TextView txtV = (TextView) findViewById(hiddenFieldViewId);		
		return ((txtV != null) && (txtV.getText().length() != 0));
	}
	
	/**
	 * Does nothing, and shows no message, when the application holds no user details.
	 */
	private void sendCv() {
		if (!WebServicesConnector.isDeviceConnectedToNetwork()) {
			PopupMessage.showNetworkConnectionDialog(this, false);
		} else {

			UserDetails userDetails = IClicLavoroApplication.getUserDetails();
			if (userDetails != null) {
				mCv = new CurriculumVitae();
				mCv.setNome(userDetails.getNome());
				mCv.setCognome(userDetails.getCognome());
				mCv.setCodiceFiscale(userDetails.getCodFiscale());
				mCv.setSesso(userDetails.getSesso());
				mCv.setDataNascita(userDetails.getDataNascita());
				mCv.setIdComuneNascita(userDetails.getCodComuneNascita());
				mCv.setIdCittadinanza(userDetails.getCodCittadinanza());
				
				// The ids come from the hidden views filled by item clicks and the spinner, not
				// from the visible text. The visible text is sent only as a description, for the
				// held qualification and the desired job.
				TextView municipalityIdView = (TextView) findViewById(R.id.autoCompleteTextComuniId);
				mCv.setIdComuneResidenza(municipalityIdView.getText().toString());
				TextView zipCodeView = (TextView) findViewById(R.id.editTxt_zipCode);
				mCv.setCap(zipCodeView.getText().toString());				
				TextView addressView = (TextView) findViewById(R.id.editTxt_address);
				mCv.setIndirizzo(addressView.getText().toString());
				TextView phoneView = (TextView) findViewById(R.id.editTxt_phoneNum1);
				mCv.setTelefono(phoneView.getText().toString());
				TextView cellPhoneView = (TextView) findViewById(R.id.editTxt_cellPhoneNum);
				mCv.setCellulare(cellPhoneView.getText().toString());
				TextView faxView = (TextView) findViewById(R.id.editTxt_fax);
				mCv.setFax(faxView.getText().toString());				
				TextView emailView = (TextView) findViewById(R.id.editTxt_email);
				mCv.setEmail(emailView.getText().toString());

				// Esperienza
				CurriculumVitae.WorkExperience we = mCv.new WorkExperience();
				// Each section receives exactly one entry, built from the single value picked on
				// page two and attached through the list getter.
				TextView typeExpView = (TextView) findViewById( R.id.txtVTipoEspId);
				we.setTipoEsperienza(typeExpView.getText().toString());

				TextView qualifHeldIdView = (TextView) findViewById(R.id.autoCompleteTextQualificaId);
				we.setQualificaSvolta(qualifHeldIdView.getText().toString());
				TextView qualifHeldView = (TextView) findViewById(R.id.autoCompleteTextQualifica);
				we.setDescrQualificaSvolta(qualifHeldView.getText().toString());
				mCv.getEsperienzeLavorative().add(we);
				
				// Istruzione
				CurriculumVitae.Education ed = mCv.new Education();
				TextView qualificationIdView = (TextView) findViewById(R.id.autoCompleteTextTitoloStudioId);
				ed.setTitoloStudio(qualificationIdView.getText().toString());
				mCv.getIstruzione().add(ed);
				
				// Professioni desiderate
				CurriculumVitae.DesiredJob dj = mCv.new DesiredJob();
				TextView occupationIdView = (TextView) findViewById(R.id.autoCompleteTextProfessioneId);
				dj.setIdProfessione(occupationIdView.getText().toString());
				TextView occupationView = (TextView) findViewById(R.id.autoCompleteTextProfessione);
				dj.setDescrProfessione(occupationView.getText().toString());
				mCv.getProfessioniDesiderate().add(dj);
				
				// Fixed values, not taken from the form.
				mCv.setAreaDiffusione("03");
				
				// Formatted in the device's default time zone, with no zone marker in the string.
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
				Date now = new Date();
				mCv.setDataInserimento(dateFormat.format(now));
				
				// Imposto la scadenza tra 61 giorni
				Calendar calendar = GregorianCalendar.getInstance();
				calendar.setTime(now);
				// Adding to DAY_OF_YEAR carries over into later months and into the next year as
				// needed. The expiry keeps only the date part of the moment 61 days after
				// insertion.
				calendar.add(GregorianCalendar.DAY_OF_YEAR, 61);
				SimpleDateFormat expiryDateFormat = new SimpleDateFormat("yyyy-MM-dd");
				mCv.setDataScadenza(expiryDateFormat.format(calendar.getTime()));
				
				mCv.setVisibilita("NO");
				mCv.setCodiceCandidatura("0000000000000000000000000");
				mCv.setTipoCandidatura("01");
				mCv.setPercettore("NO");
				
		        // launch task
				mSendCvTask = new SendCvTask(AddCVActivity.this);
				// The task receives only the user id and reads the CV from mCv.
				mSendCvTask.execute(userDetails.getStringID());
				showProgressDialog(getString(R.string.wait), getString(R.string.sending_cv));
				
			}
		
		}
	}
	
	private void showNextPage() {
		if (!WebServicesConnector.isDeviceConnectedToNetwork()) {
			PopupMessage.showNetworkConnectionDialog(this, false);
		} else {
	        // launch task
			mGetDropDownItemsTask = new GetDropDownItemsTask(this);
			// Only the type is passed; the experience branch of the task never reads a second
			// parameter.
			mGetDropDownItemsTask.execute(ITEM_TYPE_EXPERIENCE);
			showProgressDialog(null, getString(R.string.wait));
		}
	}
	
	private void showResult(Boolean value) {
		dismissProgressDialog();
		
		// A null result and FALSE both show the failure warning; only TRUE shows the confirmation.
		if ((value != null) && (!value.equals(Boolean.FALSE))) {
			// Se il cv è stato aggiunto correttamente mostro il messaggio di conferma
			PopupMessage.showMessageDialog(this, null, getString(R.string.cv_has_been_added), true);
		} else {
			PopupMessage.showMessageDialog(this, getString(R.string.warning), 
					getString(R.string.coud_not_save_cv), false);
		}
	}
	
	/**
	 * Runs on the UI thread with the type the task was started with. Each branch replaces the list
	 * field before building the adapter over it, keeping the click listeners' position lookups
	 * aligned with what is shown. A null result leaves the field null, and validating an
	 * autocomplete field over it then returns false.
	 */
	public void showResult(String itemsType, List<HashMap<String,String>> result) {
		dismissProgressDialog();
		
		if (itemsType.equalsIgnoreCase(ITEM_TYPE_EXPERIENCE)) {
			experiences = result;
			// Imposto l'adapter per lo spinner dei tipi di esperienza
	        mAdapterTypeExp = new SpinnerCustomAdapter(this, android.R.layout.simple_spinner_item, experiences);
	        mSpinnerTypeExp.setAdapter(mAdapterTypeExp);
	        // The page switch happens even when the load returns null or an empty list. In that
	        // case the hidden type keeps its old text, and page two's contract check fails if that
	        // text is empty.
	        mSwitcher.showNext();
	        // Writes the first code directly because the spinner starts on position 0; the
	        // selection listener writes the same code if it fires.
	        if ((experiences != null) && (experiences.size() > 0)) {
	        	TextView tv = (TextView)findViewById(R.id.txtVTipoEspId);
	        	tv.setText(experiences.get(0).get("Cod"));
	        }
		} else if (itemsType.equalsIgnoreCase(ITEM_TYPE_MUNICIPALITIES)) {
			municipalities = result;
	        mAdapterMunicipalities = new AutocompleteTextViewCustomAdapter(this, R.layout.cv_dropdown_list_item,
	                municipalities, new String[] { "Cod", "Descr" }, new int[] { R.id.autoCompleteTextComuniId, R.id.autoCompleteTextComuni });
	        mSearchTextMunicipalities.setAdapter(mAdapterMunicipalities);
	        mAdapterMunicipalities.notifyDataSetChanged();
	        // Opens the list right away, since the lookup was started by an editor action rather
	        // than by typing.
	        mSearchTextMunicipalities.showDropDown();
	    } else if (itemsType.equalsIgnoreCase(ITEM_TYPE_QUALIFICATIONS)) {
	    	qualifications = result;
	    	
	    	mAdapterQualifications = new AutocompleteTextViewCustomAdapter(this, R.layout.cv_dropdown_list_item,
	                qualifications, new String[] { "Cod", "Descr" }, new int[] { R.id.autoCompleteTextTitoloStudioId, R.id.autoCompleteTextTitoloStudio });
	    	mSearchTextQualifications.setAdapter(mAdapterQualifications);
	    	mAdapterQualifications.notifyDataSetChanged();
	        
	    	mSearchTextQualifications.showDropDown();
		} else if (itemsType.equalsIgnoreCase(ITEM_TYPE_QUALIF_HELD)) {
			qualifHeld = result;
			mAdapterQualifHeld = new AutocompleteTextViewCustomAdapter(this, R.layout.cv_dropdown_list_item,
	                qualifHeld, new String[] { "Cod", "Descr" }, new int[] { R.id.autoCompleteTextQualificaId, R.id.autoCompleteTextQualifica });
	        mSearchTextQualifHeld.setAdapter(mAdapterQualifHeld);
	        mAdapterQualifHeld.notifyDataSetChanged();
	        
	        mSearchTextQualifHeld.showDropDown();
		} else if (itemsType.equalsIgnoreCase(ITEM_TYPE_OCCUPATIONS)) {
			occupations = result;
			mAdapterOccupations = new AutocompleteTextViewCustomAdapter(this, R.layout.cv_dropdown_list_item,
	                occupations, new String[] { "Cod", "Descr" }, new int[] { R.id.autoCompleteTextProfessioneId, R.id.autoCompleteTextProfessione });
	        mSearchTextOccupations.setAdapter(mAdapterOccupations);
	        mAdapterOccupations.notifyDataSetChanged();
	        
	        mSearchTextOccupations.showDropDown();
		}
	}
	
	private void stopTasks() {
        if (mSendCvTask != null) mSendCvTask.cancel(true);
        // Nulling the fields after cancel means later actions create fresh tasks, as an AsyncTask
        // instance can be executed only once.
        mSendCvTask = null;
        if (mGetDropDownItemsTask != null) mGetDropDownItemsTask.cancel(true);
        mGetDropDownItemsTask = null;
    }
	
	private class SendCvTask extends AsyncTask<String, Void, Boolean> {
		/**
		 * Set once in the constructor. onPostExecute runs on the UI thread and hands the result
		 * back through it.
		 */
		private AddCVActivity mCallingActivity;
		
		public SendCvTask(AddCVActivity activity) {
        	mCallingActivity = activity;
        }
		
		@Override
		protected Boolean doInBackground(String... params) {
	        String userId = params[0];
			// Returns whatever the connector returns, possibly null, which showResult treats as a
			// failure.
			return WebServicesConnector.sendCv(userId, mCv); 
	    }
	    
	    @Override
	    protected void onPostExecute(Boolean result) {
            if (mCallingActivity != null) {
                mCallingActivity.showResult(result);
            }
        }
	}
	
	private class GetDropDownItemsTask extends AsyncTask<String, Void, List<HashMap<String,String>>> {
		private String mItemsType;
		private AddCVActivity mCallingActivity;
		
		public GetDropDownItemsTask(AddCVActivity activity) {
        	mCallingActivity = activity;
        }
		
		@Override
		protected List<HashMap<String,String>> doInBackground(String... params) {
			// Stored in a field so that onPostExecute, which receives only the result, knows which
			// list to replace. AsyncTask makes writes made in doInBackground visible there.
			mItemsType = params[0];
			
			List<HashMap<String,String>> items = null;
			
			// Held qualifications share the occupation lookup, so both fields show rows from the
			// same source and differ only in the field they fill.
			if (mItemsType.equalsIgnoreCase(ITEM_TYPE_OCCUPATIONS) || mItemsType.equalsIgnoreCase(ITEM_TYPE_QUALIF_HELD)) {
				items = WebServicesConnector.getOccupations(params[1]);
			} else if (mItemsType.equalsIgnoreCase(ITEM_TYPE_MUNICIPALITIES)) {
				items = WebServicesConnector.getMunicipalities(params[1]);
			} else if (mItemsType.equalsIgnoreCase(ITEM_TYPE_QUALIFICATIONS)) {
				items = WebServicesConnector.getQualifications(params[1]);
			} else if (mItemsType.equalsIgnoreCase(ITEM_TYPE_EXPERIENCE)) {
				items = WebServicesConnector.getExperiences();
			}
			
			// An unknown type yields null, and showResult then only dismisses the dialog because
			// no branch matches.
			return items;
	    }
	    
	    @Override
	    protected void onPostExecute(List<HashMap<String,String>> result) {
            if (mCallingActivity != null) {
                mCallingActivity.showResult(mItemsType, result);
            }
        }
	}
}
