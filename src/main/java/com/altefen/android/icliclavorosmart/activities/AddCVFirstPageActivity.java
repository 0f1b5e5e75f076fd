/*
 * Collects the first page of a CV form and hands it to AddCVSecondPageActivity: a municipality
 * picked from a server-backed autocomplete list, plus zip code, address, phone, mobile, fax and
 * email. An editor action in the municipality field with at least three characters starts
 * GetDropDownItemsTask, which fetches matches off the main thread. The task passes them to
 * showResult, which replaces the list and the adapter and opens the drop-down. Picking an item
 * copies its Cod into a hidden view. The Next button validates the fields in order, checks
 * connectivity, then starts the next page. The municipalities list is read by the adapter, the
 * item click handler and the validator, so all three depend on it being replaced together with the
 * adapter.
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
import android.widget.TextView;

import com.altefen.android.icliclavorosmart.R;
import com.altefen.android.icliclavorosmart.services.WebServicesConnector;
import com.altefen.android.icliclavorosmart.utils.AutocompleteTextViewCustomAdapter;
import com.altefen.android.icliclavorosmart.views.PopupMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AddCVFirstPageActivity extends MasterActivity {

	private static final String TAG = "icliclavoro AddCVFirstPageActivity";
	private static final String ITEM_TYPE_MUNICIPALITIES = "itemTypeMunicipalities";

	private AutoCompleteTextView mSearchTextMunicipalities;
	private Button mButtonNext;

	private GetDropDownItemsTask mGetDropDownItemsTask;
	private AutocompleteTextViewCustomAdapter mAdapterMunicipalities;

	/**
	 * Each row holds the keys "Cod" and "Descr". The list is replaced as a whole on each fetch or
	 * clear, never mutated in place, which is why the adapter is rebuilt each time.
	 */
	private List<HashMap<String, String>> municipalities = new ArrayList<HashMap<String, String>>();
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");

		super.onCreate(savedInstanceState);
		setContentView(R.layout.cv_add_first_page);
		addTopBar(R.id.parentLayout, TOP_BAR_TYPE_GENERIC, R.string.activity_title_inseriscicv);

		mSearchTextMunicipalities = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextComuni);
		mButtonNext  = (Button)findViewById(R.id.buttonAvanti);
		
		mButtonNext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (checkPageFields()) {
					showNextPage();
				}
				
			}
		});

		// The key array maps to the view ids by position: Cod goes to the hidden id view and Descr
		// to the visible text view.
		mAdapterMunicipalities = new AutocompleteTextViewCustomAdapter(this,
				R.layout.cv_dropdown_list_item, municipalities, new String[] {
						"Cod", "Descr" }, new int[] {
						R.id.autoCompleteTextComuniId,
						R.id.autoCompleteTextComuni });
		mSearchTextMunicipalities.setAdapter(mAdapterMunicipalities);

		mSearchTextMunicipalities
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {

						// Only key-up events with a non-null KeyEvent act. An action that arrives
						// with a null event is still consumed, because true is returned.
						if (event != null && event.getAction() == KeyEvent.ACTION_UP) {
							// Eseguo la request (se ho inserito almeno tre caraterri)
							if (v.getText().length() >= 3) {
								// For example, "Rom" (3 characters) sends a query, while "Ro" (2
								// characters) empties the list below.
								getDropDownItems(ITEM_TYPE_MUNICIPALITIES, v
										.getText().toString());
							} else {
								// Se cancello la stringa svuoto l'autocomplete
								// text (con una lista vuota)
								municipalities = new ArrayList<HashMap<String, String>>();
								// An empty list also makes isAutocompleteFieldValid fail until a
								// new fetch brings rows back.
								mAdapterMunicipalities = new AutocompleteTextViewCustomAdapter(
										AddCVFirstPageActivity.this,
										R.layout.cv_dropdown_list_item,
										municipalities, new String[] { "Cod",
												"Descr" }, new int[] {
												R.id.autoCompleteTextComuniId,
												R.id.autoCompleteTextComuni });
								mSearchTextMunicipalities
										.setAdapter(mAdapterMunicipalities);
								mAdapterMunicipalities.notifyDataSetChanged();
							}
						}

						return true;
					}
				});

		mSearchTextMunicipalities
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// position indexes the current municipalities list, so it must be the same
						// list the current adapter was built from.
						HashMap<String, String> value = municipalities.get(position);

						TextView tv = (TextView) findViewById(R.id.autoCompleteTextComuniId);
						// Only this line fills the hidden code. The validator later requires this
						// code to equal the Cod of the row whose Descr matches the visible text.
						tv.setText(value.get("Cod"));
					}
				});
	}

	/**
	 * A cancelled AsyncTask skips onPostExecute, so showResult never dismisses the dialog; that is
	 * why it is dismissed here.
	 */
	protected void onStop() {
		super.onStop();
		stopTasks();
		dismissProgressDialog();
	}

	/**
	 * Checks stop at the first failing field, in the order municipality, zip code, email, so each
	 * click shows one warning at most.
	 */
	private boolean checkPageFields() {

		//Controllo il field del comune
		if (!isMunicipalityFieldValid()) {
			PopupMessage.showMessageDialog(this, getString(R.string.warning),
					getString(R.string.check_municipality_field), false);

		// Controllo il field del cap
		} else if (!isZipcodeFieldValid()) {
			PopupMessage.showMessageDialog(this, getString(R.string.warning),
					getString(R.string.check_zip_code_field), false);

		// Controllo il field della mail
		} else if (!isEmailFieldValid()) {
				PopupMessage.showMessageDialog(this, getString(R.string.warning),
						getString(R.string.check_email_field), false);

		} else {
			return true;
		}
		
		return false;
	}

	private void getDropDownItems(String itemType, String queryString) {
		// The field keeps only the newest task, and that task is the one stopTasks cancels. The
		// dialog shown next is closed by showResult or onStop.
		mGetDropDownItemsTask = new GetDropDownItemsTask(this);
		mGetDropDownItemsTask.execute(new String[] { itemType, queryString });
		showProgressDialog(null, getString(R.string.wait));
	}

	private boolean isEmailFieldValid() {		
		TextView txtV = (TextView) findViewById(R.id.editTxt_email);
		// Only non-emptiness is checked here, not the address format.
		if (txtV.getText().length() != 0) {
			return true;
		} else {
			return false;
		}
	}

	private boolean isZipcodeFieldValid() {
		TextView txtV = (TextView) findViewById(R.id.editTxt_zipCode);
		// Any non-empty text passes; neither length nor digits are checked.
		if (txtV.getText().length() != 0) {
			return true;
		} else {
			return false;
		}
	}

	private boolean isMunicipalityFieldValid() {
		return isAutocompleteFieldValid(R.id.autoCompleteTextComuni,
				R.id.autoCompleteTextComuniId, municipalities);
	}
	
	/**
	 * Valid only when the visible text matches a Descr of the last fetched list (case-insensitive)
	 * and the hidden code field holds that row's Cod. The code field is filled only by picking an
	 * item, so typed text alone is never valid.
	 */
	private boolean isAutocompleteFieldValid(int fieldViewId, int hiddenFieldViewId, List<HashMap<String, String>> values) {
		String selectedValueDescr = ((TextView) findViewById(fieldViewId)).getText().toString();
		if ((selectedValueDescr == null) || (selectedValueDescr.length() == 0)) {
			return false;
		}
		if ((values == null) || (values.size() == 0)) {
			return false;
		}
		
		boolean found = false;
		// Example: text "alpha", a row {Cod "12", Descr "Alpha"} and hidden text "12" give a
		// match. The same text with hidden text "" or "7" does not.
		for (HashMap<String, String> map : values) {
			if (selectedValueDescr.equalsIgnoreCase(map.get("Descr"))
					&& ((TextView) findViewById(hiddenFieldViewId)).getText().toString().equals(map.get("Cod"))) {
				found = true;
				break;
			}
		}
		if (!found) {
			return false;
		}
		
		TextView txtV = (TextView) findViewById(hiddenFieldViewId);
		if ((txtV != null) && txtV.getText().length() != 0) {
			return true;
		}
		
		return false;
	}

	/**
	 * Mostra la pagina successiva
	 */
	private void showNextPage() {		
		
		if (!WebServicesConnector.isDeviceConnectedToNetwork()) {
			// When offline, only the dialog is shown and the user stays on this page.
			PopupMessage.showNetworkConnectionDialog(this, false);
		} else {
			
			
			Intent intent = new Intent(AddCVFirstPageActivity.this, AddCVSecondPageActivity.class);
			// The municipality is passed as the hidden Cod, not as the visible name.
			intent.putExtra("com.altefen.android.icliclavorosmart.municipalityId", ((TextView) findViewById(R.id.autoCompleteTextComuniId)).getText().toString());
			intent.putExtra("com.altefen.android.icliclavorosmart.zipCode", ((TextView) findViewById(R.id.editTxt_zipCode)).getText().toString());
			intent.putExtra("com.altefen.android.icliclavorosmart.address", ((TextView) findViewById(R.id.editTxt_address)).getText().toString());
			intent.putExtra("com.altefen.android.icliclavorosmart.phoneNum", ((TextView) findViewById(R.id.editTxt_phoneNum1)).getText().toString());
			intent.putExtra("com.altefen.android.icliclavorosmart.cellPhoneNum", ((TextView) findViewById(R.id.editTxt_cellPhoneNum)).getText().toString());
			intent.putExtra("com.altefen.android.icliclavorosmart.faxNum", ((TextView) findViewById(R.id.editTxt_fax)).getText().toString());
			intent.putExtra("com.altefen.android.icliclavorosmart.email", ((TextView) findViewById(R.id.editTxt_email)).getText().toString());
			startActivity(intent);
		}		
	}

	/**
	 * itemsType is not used here. result is null when doInBackground gets an unknown type, which
	 * leaves municipalities null, so validation fails until the next fetch.
	 */
	public void showResult(String itemsType,
			List<HashMap<String, String>> result) {
		dismissProgressDialog();

		municipalities = result;

		mAdapterMunicipalities = new AutocompleteTextViewCustomAdapter(this,
				R.layout.cv_dropdown_list_item, municipalities, new String[] {
						"Cod", "Descr" }, new int[] {
						R.id.autoCompleteTextComuniId,
						R.id.autoCompleteTextComuni });
		mSearchTextMunicipalities.setAdapter(mAdapterMunicipalities);
		mAdapterMunicipalities.notifyDataSetChanged();
		// Opens the list at once, without waiting for further typing.
		mSearchTextMunicipalities.showDropDown();
	}

	private void stopTasks() {

		if (mGetDropDownItemsTask != null) {
			mGetDropDownItemsTask.cancel(true);
		}
		mGetDropDownItemsTask = null;
	}

	private class GetDropDownItemsTask extends
			AsyncTask<String, Void, List<HashMap<String, String>>> {

		private AddCVFirstPageActivity mCallingActivity;
		private String mItemsType;

		public GetDropDownItemsTask(AddCVFirstPageActivity activity) {
			mCallingActivity = activity;
		}

		@Override
		protected List<HashMap<String, String>> doInBackground(String... params) {
			// params[0] is the item type and params[1] the query text, in the order
			// getDropDownItems passes them.
			mItemsType = params[0];
			List<HashMap<String, String>> items = null;
			if (mItemsType.equalsIgnoreCase(ITEM_TYPE_MUNICIPALITIES)) {
				items = WebServicesConnector
						.getMunicipalities(params[1]);
			}

			return items;
		}

		@Override
		protected void onPostExecute(List<HashMap<String, String>> result) {
			// onPostExecute runs on the main thread, where showResult updates the views and closes
			// the progress dialog.
			if (mCallingActivity != null) {
				mCallingActivity.showResult(mItemsType, result);
			}
		}
	}
}
