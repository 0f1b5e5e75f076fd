/*
 * Shows a curriculum vitae in a list. The CV is either the logged-in citizen's own or a
 * candidate's, identified by a GUID, and company or operator users can add it to favourites or
 * contact the candidate. onCreate reads the intent extras and calls loadCv, which starts a
 * GetCvTask and a progress dialog. The task's onPostExecute hands the CV to showResult, which
 * stores it in mCv and fills the list. setUi runs on each onResume and picks which bottom-bar
 * buttons appear from the CV type and the current user. The favourites and message actions read
 * mCv, so they do nothing until the fetch has finished; onStop cancels both tasks and onRestart
 * refetches an interrupted load.
 */
package com.altefen.android.icliclavorosmart.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.altefen.android.icliclavorosmart.IClicLavoroApplication;
import com.altefen.android.icliclavorosmart.R;
import com.altefen.android.icliclavorosmart.model.CurriculumVitae;
import com.altefen.android.icliclavorosmart.model.UserDetails;
import com.altefen.android.icliclavorosmart.services.WebServicesConnector;
import com.altefen.android.icliclavorosmart.utils.CustomAdapterCurriculum;
import com.altefen.android.icliclavorosmart.views.PopupMessage;

public class ViewCVActivity extends MasterActivity  {
	private static final String TAG = "icliclavoro ViewCVActivity";
	
	/**
	 * Extra keys for the launching intent. Each extra must be put with the type it is read with:
	 * the favourite flag and description as strings, the CV type as an int and the two percettore
	 * flags as booleans.
	 */
	public static final String INTENT_KEY_GUID = "com.altefen.android.icliclavorosmart.offerGuid";
	public static final String INTENT_KEY_CV_TYPE = "com.altefen.android.icliclavorosmart.cvType";
	public static final String INTENT_KEY_IS_PERCETTORE = "com.altefen.android.icliclavorosmart.isPercettore";
	public static final String INTENT_KEY_IS_PERCETTORE_INTERNO = "com.altefen.android.icliclavorosmart.isPercettoreInterno";
	public static final String INTENT_KEY_FAVORITE_DESCR = "com.altefen.android.icliclavorosmart.favDescr";
	public static final String INTENT_KEY_IS_FAVORITE = "com.altefen.android.icliclavorosmart.isFavorite";

	// candidate's CV
	public static final int CV_TYPE_CANDIDATE = 0;
	// logged user's own CV
	public static final int CV_TYPE_USER = 1;


	/**
	 * Null from loadCv until showResult stores the fetched CV, and it stays null if the fetch
	 * returned nothing.
	 */
	private CurriculumVitae mCv;	
	private GetCvTask mGetCvTask;
	private SaveCvTask mSaveCvTask;
	/**
	 * True only when onStop cancelled a CV fetch that was still running, so onRestart knows it
	 * must fetch again.
	 */
	private boolean mCvStopped;
	/**
	 * Either CV_TYPE_CANDIDATE or CV_TYPE_USER; it selects both the fetch loadCv starts and the
	 * buttons setUi shows, and any other value matches neither branch in either method.
	 */
	private int mCvType;
	private CustomAdapterCurriculum mAdapter;
	private ListView mListView;
	/**
	 * Whether the shown CV is already among the user's favourites; setUi hides the add button and
	 * its frame when it is.
	 */
	private Boolean mIsFavorite;

	@Override
    public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        // set the content view
        setContentView(R.layout.cv_view);
        
        addTopBar(R.id.parentLayout,
        		TOP_BAR_TYPE_GENERIC,
        		R.string.activity_title_visualizzacv);
        
        TextView txtContact = (TextView) findViewById(R.id.txtVContatta);
        TextView txtSave = (TextView) findViewById(R.id.txtVAddTo);

        txtContact.setTypeface(typeFaceHelveticaLTStdRoman);
        txtSave.setTypeface(typeFaceHelveticaLTStdRoman);

        Bundle extras = getIntent().getExtras();

        // Without extras neither the CV type nor the GUID is known, so the screen is left before
        // any fetch starts.
        if (extras == null) {
            goToPreviousActivity();
            return;
        }
        
        // Boolean.valueOf gives true only for "true" in any case, so a missing or differently
        // spelled extra counts as not a favourite.
        mIsFavorite = Boolean.valueOf(extras.getString(ViewCVActivity.INTENT_KEY_IS_FAVORITE));
        
        // getInt returns 0 for a missing extra, which equals CV_TYPE_CANDIDATE.
        mCvType = extras.getInt(INTENT_KEY_CV_TYPE);
		
        loadCv(extras, mCvType);
    }

	@Override
	public void onResume() {
		super.onResume();

		// Buttons are set up again on every resume, so they follow whichever user the application
		// holds at that moment, for example after a login made elsewhere.
		setUi();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// The CV that onStop kept from arriving is loaded again.
		if (mCvStopped)
			loadCv(getIntent().getExtras(), mCvType);
	}

	@Override
	protected void onStop() {
		super.onStop();

		// A task cancelled here never reaches onPostExecute, so its result is not passed to
		// showResult. A CV still loading is loaded again by onRestart.
		mCvStopped = isRunning(mGetCvTask);
		// The running state is read first because stopTasks sets mGetCvTask to null.
		stopTasks();

		dismissProgressDialog();
	}
	
	/**
	 * Own CV: bar hidden. Candidate CV with no logged user: both buttons only open a login prompt.
	 * Logged citizen: bar hidden. Company or operator: the message button opens
	 * SendMessageActivity, and the add button calls addCvToFavorites unless mIsFavorite is set, in
	 * which case the button and its frame are hidden.
	 */
	protected void setUi() {
		
		ViewGroup layout = (ViewGroup) findViewById(R.id.layout_bottomBar);
		UserDetails user = IClicLavoroApplication.getUserDetails();
		
		if (mCvType == CV_TYPE_USER) {
			
			layout.setVisibility(View.GONE);
			
		} else if (mCvType == CV_TYPE_CANDIDATE) {
			
			// case anonymous user
			if (user == null) {
				layout.setVisibility(View.VISIBLE);
				Button btn = (Button) findViewById(R.id.btn_addToFavorites);
				btn.setVisibility(View.VISIBLE);
				btn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						PopupMessage.showLoginDialog(ViewCVActivity.this, getString(R.string.you_must_login_to_add_a_cv_to_your_favorites));
					}
				});
									
				btn = (Button) findViewById(R.id.btn_sendMsg);
				btn.setVisibility(View.VISIBLE);
				btn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						PopupMessage.showLoginDialog(ViewCVActivity.this, getString(R.string.you_must_login_to_contact_a_candidate));
					}
				});

			} 
			// case logged user
			else {

				// case citizen
				if (user.isCitizen()) {
					layout.setVisibility(View.GONE);
					
				} 
				// case company or operator
				else if (user.isCompany() || user.isOperator()) {
					layout.setVisibility(View.VISIBLE);
					
					// get button "ADD TO FAVOURITES" view
					Button btn = (Button) findViewById(R.id.btn_addToFavorites);
					ViewGroup btnLayout = (ViewGroup) findViewById(R.id.frameLayout2);

					// case the current CV is in the user favourites
					if (mIsFavorite) {
						btn.setVisibility(View.GONE);
						btnLayout.setVisibility(View.GONE);
						
					} else {
						btn.setVisibility(View.VISIBLE);
						btn.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								addCvToFavorites();
							}
						});
						
						btnLayout.setVisibility(View.VISIBLE);

					}
					
					btn = (Button) findViewById(R.id.btn_sendMsg);
					btn.setVisibility(View.VISIBLE);
					btn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Log.d(TAG, "startSendMessageActivity");
							startSendMessageActivity();
						}
					});
									
					layout.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	 /**
	  * For the own CV the task gets only the user's id, which makes it call getUserCV. For a
	  * candidate it gets the GUID plus both flags as "true"/"false" strings, which makes it call
	  * getCandidateCV. showResult dismisses the progress dialog shown at the end.
	  */
	 protected void loadCv(Bundle extras, int cvType) {

	    	// Cleared first so the favourites and message actions stay inert while the new CV
	    	// loads.
	    	mCv = null;
	        
	        mGetCvTask = new GetCvTask(this);
			
	        // case CV_TYPE_USER
	        if (cvType == CV_TYPE_USER) {
				UserDetails userDetails = IClicLavoroApplication.getUserDetails();
				if (userDetails != null) {
					if (userDetails.isCitizen()) {
						mGetCvTask.execute(userDetails.getStringID());
					}	
				}
			}
	        // case CV_TYPE_CANDIDATE
			else if (cvType == CV_TYPE_CANDIDATE) {
				String guid = extras.getString(ViewCVActivity.INTENT_KEY_GUID);
				// getBoolean gives false for a missing flag.
				Boolean isPercettore = extras.getBoolean(ViewCVActivity.INTENT_KEY_IS_PERCETTORE);
				Boolean isPercettoreInterno = extras.getBoolean(ViewCVActivity.INTENT_KEY_IS_PERCETTORE_INTERNO);
				
				if (guid != null) {
					// The order id, percettore, percettore interno is the order in which GetCvTask
					// reads params by index.
					mGetCvTask.execute(guid, isPercettore.toString(), isPercettoreInterno.toString());
				}
			}
	        
	        showProgressDialog(null, getString(R.string.wait));
	    }
	    
	/**
	 * Sends the user's id, the CV's public GUID, the description from the intent, "true" as the CV
	 * flag and the percettore flag to SaveCvTask, whose Boolean reaches showResult(Boolean).
	 */
	protected void addCvToFavorites() {
		UserDetails userDetails = IClicLavoroApplication.getUserDetails();
		Bundle extras = getIntent().getExtras();
		
		// Nothing is sent before the CV has arrived, as in startSendMessageActivity.
		if (mCv == null)
			return;
		// Here only "NO" in any case maps to "false". Every other value, including "false" and a
		// missing one, maps to "true".
		String isPercettore = "NO".equalsIgnoreCase(mCv.getPercettore()) ? "false" : "true";

		mSaveCvTask = new SaveCvTask(this);
		mSaveCvTask.execute(
				userDetails.getStringID(),
				mCv.getGuidPubblico(),
				extras.getString(INTENT_KEY_FAVORITE_DESCR),
				Boolean.toString(true),
				isPercettore);
		
		showProgressDialog(null, getString(R.string.wait));
	}
	
	/**
	 * Both null and false count as failure; only TRUE shows the added message.
	 */
	private void showResult(Boolean result) {
		dismissProgressDialog();
			
		if (result == null || result.equals(Boolean.FALSE)) {
			PopupMessage.showMessageDialog(this
					,getString(R.string.warning)
					,getString(R.string.view_cv_could_not_add_to_favourites)
					,false);
			
		} else {
			PopupMessage.showMessageDialog(this
					,getString(R.string.warning)
					,getString(R.string.view_cv_cv_added_to_favourites)
					,false);

		}
	}
	
	/**
	 * Result of GetCvTask. A null CV shows the not-found dialog, whose last argument is true
	 * unlike the favourites dialogs. Otherwise a new adapter gets the CV's values and headers and
	 * replaces the list's adapter.
	 */
	private void showResult(CurriculumVitae result) {
		// hide progress dialog
		dismissProgressDialog();

		mCv = result;

		if (mCv == null) {
			PopupMessage.showMessageDialog(this
					,getString(R.string.warning)
					,getString(R.string.view_cv_could_not_find_cv)
					,true);

		} else {
			mAdapter = new CustomAdapterCurriculum(this);
			mAdapter.setItems(mCv.getValueList());
			mAdapter.setHeaders(mCv.getHeaderSet());

			mListView = (ListView) findViewById(R.id.listCurriculum);
			mListView.setAdapter(mAdapter);
		}
	}

	protected void startSendMessageActivity() {
		if (mCv != null) {
			// normalize the "percettore" flag to "true" / "false"
			String isPercettore = mCv.getPercettore();
			// Unlike addCvToFavorites, unrecognised values pass through: "NO" or "false" become
			// "false", "SI" or "true" become "true", and anything else, including null, is sent as
			// it is.
			if (isPercettore != null) {
				if (isPercettore.equalsIgnoreCase("NO") || isPercettore.equalsIgnoreCase("false")) {
					isPercettore = "false";
				} else if (isPercettore.equalsIgnoreCase("SI") || isPercettore.equalsIgnoreCase("true")) {
					isPercettore = "true";
				}
			}

			// The GUID and percettore keys equal INTENT_KEY_GUID and INTENT_KEY_IS_PERCETTORE, but
			// the percettore value here is a String, not a boolean.
			Intent intent = new Intent(this, SendMessageActivity.class);
			intent.putExtra("com.altefen.android.icliclavorosmart.msgType", SendMessageActivity.MESSAGE_TYPE_CONTACT_CANDIDATE);
			intent.putExtra("com.altefen.android.icliclavorosmart.cvId", mCv.getId());
			intent.putExtra("com.altefen.android.icliclavorosmart.offerGuid", mCv.getGuidPubblico());
			intent.putExtra("com.altefen.android.icliclavorosmart.isPercettore", isPercettore);
			startActivity(intent);
		}
	}

	/**
	 * cancel(true) also interrupts a background call in progress; dropping the references makes
	 * the next loadCv or addCvToFavorites create fresh tasks.
	 */
	private void stopTasks() {
		if (mSaveCvTask != null) {
			mSaveCvTask.cancel(true);
		}
		mSaveCvTask = null;

		if (mGetCvTask != null) {
			mGetCvTask.cancel(true);
		}
		mGetCvTask = null;
	}

	/**
	 * One parameter selects the own-CV call; three select the candidate call.
	 */
	private class GetCvTask extends AsyncTask<String, Void, CurriculumVitae> {
		private ViewCVActivity mCallingActivity;

		public GetCvTask(ViewCVActivity activity) {
			mCallingActivity = activity;
		}

		@Override
		protected CurriculumVitae doInBackground(String... params) {
			String id = null;
			String isPercettore = null;
			String isPercettoreInterno = null;

			// the user's own CV is requested with the id only
			try {
				id = params[0];
				isPercettore = params[1];
				isPercettoreInterno = params[2];
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}

			if (isPercettore == null) {
				return WebServicesConnector.getUserCV(id);
			}
			// Boolean.valueOf maps only "true", in any case, to true.
			return WebServicesConnector.getCandidateCV(id,
					Boolean.valueOf(isPercettore).booleanValue(),
					Boolean.valueOf(isPercettoreInterno).booleanValue());
		}

		@Override
		protected void onPostExecute(CurriculumVitae result) {
			if (mCallingActivity != null) {
				mCallingActivity.showResult(result);
			}
		}
	}

	/**
	 * Reads five string parameters by position in the order addCvToFavorites passes them, and
	 * hands the web service's Boolean to showResult(Boolean).
	 */
	private class SaveCvTask extends AsyncTask<String, Void, Boolean> {
		private ViewCVActivity mCallingActivity;

		public SaveCvTask(ViewCVActivity activity) {
			mCallingActivity = activity;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			String idUser = params[0];
			String guid = params[1];
			String description = params[2];
			String isCv = params[3];
			String isPercettore = params[4];

			return WebServicesConnector.addOfferToFavorites(idUser, guid, description, isCv, isPercettore);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (mCallingActivity != null) {
				mCallingActivity.showResult(result);
			}
		}
	}
}
