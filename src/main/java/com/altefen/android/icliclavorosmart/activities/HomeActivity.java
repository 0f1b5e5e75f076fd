/*
 * Six buttons open the search, profile, personal offers, favourites, desk finder and news screens.
 * The profile, favourites and personal offers buttons show a login dialog when no user is stored.
 * Each onResume starts DownloadTopTenOffersTask. That task downloads the top-ten offers at most
 * once per calendar day and caches them in a static field and a private JSON file. It then hands
 * the list to showResult, which lays the offers out as 1500px text views and scrolls them without
 * end. A click on mTapListener turns the animation's current offset into the offer under it and
 * opens that offer's detail. onStop cancels the task and the animation.
 */
package com.altefen.android.icliclavorosmart.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.altefen.android.icliclavorosmart.IClicLavoroApplication;
import com.altefen.android.icliclavorosmart.R;
import com.altefen.android.icliclavorosmart.activities.finddesk.FindDeskActivity;
import com.altefen.android.icliclavorosmart.activities.searchoffers.OfferDetailActivity;
import com.altefen.android.icliclavorosmart.activities.searchoffers.OfferListActivity;
import com.altefen.android.icliclavorosmart.activities.searchoffers.SearchOfferActivity;
import com.altefen.android.icliclavorosmart.model.OfferTopTenItem;
import com.altefen.android.icliclavorosmart.model.OfferTopTenItemList;
import com.altefen.android.icliclavorosmart.model.UserDetails;
import com.altefen.android.icliclavorosmart.services.WebServicesConnector;
import com.altefen.android.icliclavorosmart.utils.FileUtils;
import com.altefen.android.icliclavorosmart.views.PopupMessage;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class HomeActivity extends MasterActivity {

	private static final String TAG = "icliclavoro HomeActivity";

	/**
	 * mTapListener does not open a screen of its own; its clicks are translated into a tap on the
	 * scrolling offer strip.
	 */
	private Button mSearchButton,
				mProfileButton,
				mPersonalOffersButton,
				mFavouritesButton,
				mFindDeskButton,
				mAreaSocialButton,
				mTapListener;
	
	private TextView mButtonText;
	
	private LinearLayout mLinearLayout;
	private DownloadTopTenOffersTask mWebServiceTask;
	/**
	 * Static, so once loaded the list is shared by every HomeActivity instance for the life of the
	 * process; the file is read only while it is null.
	 */
	private static OfferTopTenItemList topTenOffers;
	/**
	 * Starts empty so the tap handler does nothing before the first showResult, which is also
	 * where mTransAnim is created.
	 */
	private OfferTopTenItemList mTopTenList = new OfferTopTenItemList();
	private TranslateAnimation mTransAnim;
	private List<TextView> mTopTenTextView = new ArrayList<TextView>();
	
	private static final String FILE_NAME_TOP_TEN_OFFERS = "topTenOffers.json";
	
	/**
	 * Durations in milliseconds of one pass of the strip, which covers displayWidth + 15000
	 * pixels; for example a 480-pixel width at 140000 ms moves 15480 px in 140 s, about 110 px per
	 * second, so a longer time scrolls slower.
	 */
	private static final int LDPI_TOP_TEN_ANIMATION_TIME = 240000; //speed of the scrolling on a ldpi device
	private static final int MDPI_TOP_TEN_ANIMATION_TIME = 190000; //speed of the scrolling on a mdpi device	
	private static final int HDPI_TOP_TEN_ANIMATION_TIME = 140000; //speed of the scrolling on a hdpi device
	private static final int XHDPI_TOP_TEN_ANIMATION_TIME = 100000; //speed of the scrolling on a xhdpi device
	private static final int TABLET_10_TOP_TEN_ANIMATION_TIME = 140000; //speed of the scrolling on a tablet

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		addTopBar(R.id.parentLayout, TOP_BAR_TYPE_HOME, null);
		
		mSearchButton = (Button) findViewById(R.id.buttonCerca);
		mProfileButton = (Button) findViewById(R.id.buttonPagPersonale);
		mPersonalOffersButton = (Button) findViewById(R.id.buttonOfferte);
		mFavouritesButton = (Button) findViewById(R.id.buttonPreferiti);
		mFindDeskButton = (Button) findViewById(R.id.buttonTrovaSportello);
		mAreaSocialButton = (Button) findViewById(R.id.buttonAreaSocial);
		mTapListener = (Button) findViewById(R.id.buttonTapListener);
		mLinearLayout = (LinearLayout) findViewById(R.id.LinearLayoutTopTenOffers);
		
		// The six labels on the home buttons all get the bold typeface.
		int[] TEXTBUTTONS = { R.id.txtButton1,
				R.id.txtButton2,
				R.id.txtButton3,
				R.id.txtButton4,
				R.id.txtButton5,
				R.id.txtButton6,
				 };
		
		for(int i=0;i<TEXTBUTTONS.length;++i){
			mButtonText= (TextView) findViewById(TEXTBUTTONS[i]);
			mButtonText.setTypeface(typeFaceHelveticaLTStdBold);
		}
		// define listeners and start the activity associated with the button pressed.
		mSearchButton.setOnClickListener(new View.OnClickListener() { 
		
			 public void onClick(View buttonPressed) {  
		            // do something when the button is clicked  
				 HomeActivity.this.startActivity(new Intent(HomeActivity.this,SearchOfferActivity.class)); 
			 }
		 });
		
		mProfileButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View profileButtonPressed) {
				if (isUserLoggedIn()) {
					HomeActivity.this.startActivity(new Intent(HomeActivity.this,ProfileActivity.class));
				}
				else {
					PopupMessage.showLoginDialog(profileButtonPressed.getContext(), profileButtonPressed.getContext().getString(R.string.you_must_login));
				}
			}
		});
		
		mFindDeskButton.setOnClickListener(new View.OnClickListener() { 
			
 			public void onClick(View buttonPressed) {  
				// do something when the button is clicked  
	            HomeActivity.this.startActivity(new Intent(HomeActivity.this,FindDeskActivity.class));  
			 }
		 });
		
		mAreaSocialButton.setOnClickListener(new View.OnClickListener() { 
			
			public void onClick(View buttonPressed) {
				// do something when the button is clicked  
	            HomeActivity.this.startActivity(new Intent(HomeActivity.this,NewsActivity.class));  
			}
		});

		mFavouritesButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View buttonPressed) {
				if (isUserLoggedIn())
					startFavoriteListActivity();
				else {
					PopupMessage.showLoginDialog(buttonPressed.getContext(), buttonPressed.getContext().getString(R.string.you_must_login));
				}
			}
		});
		
		mPersonalOffersButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View personalOffersButtonPressed) {
				UserDetails loggedUser = IClicLavoroApplication.getUserDetails();
				// No stored user means the login dialog; otherwise the user's citizen flag decides
				// which list the next screen shows.
				if (loggedUser == null)
					PopupMessage.showLoginDialog(personalOffersButtonPressed.getContext(), personalOffersButtonPressed.getContext().getString(R.string.you_must_login));
				else
					startOfferListActivity(loggedUser.isCitizen());
				
			}
		});
				
		mTapListener.setOnClickListener(new View.OnClickListener() {
	 			public void onClick(View tapListenerButtonPressed) {
	 				
	 				// showResult sets the list and mTransAnim in the same UI-thread call, so a
	 				// non-empty list also means mTransAnim is not null here.
	 				if(mTopTenList.size() != 0){
	 					Transformation transformation = new Transformation();
	 					// Samples the running animation at the animation clock's current time,
	 					// giving the strip's present horizontal shift in MTRANS_X.
	 					mTransAnim.getTransformation(AnimationUtils.currentAnimationTimeMillis(), transformation);
	 					Matrix matrix = transformation.getMatrix(); 
	 					float[] matrixValues = new float[9];
	 					matrix.getValues(matrixValues);
	 					// each offer occupies a 1500px wide slot in the scrolling strip
	 					float animSpace = - ( ( matrixValues[Matrix.MTRANS_X] ) - ( getResources().getDisplayMetrics().widthPixels ) );
	 					int offerIndex = 0;
	 					// animSpace is displayWidth minus that shift: 0 when a pass starts at x =
	 					// displayWidth, rising to displayWidth + 15000 at x = -15000. Taps after
	 					// it passes 15000 map to no slot.
	 					if(animSpace >= 0 && animSpace <= 15000){
	 						// Walks ten 1500px slots, so offerIndex ends as the index of the offer
	 						// under the tap. Example: width 480 and MTRANS_X -2520 give animSpace
	 						// 3000, which falls in (1500, 3000], so offerIndex is 1, the second
	 						// offer. offerIndex < size skips slots with no offer.
	 						for(int slotStart=0;slotStart<=15000;slotStart+=1500){
	 							if(animSpace > slotStart && animSpace <= slotStart+1500 && offerIndex < mTopTenList.size()){
	 								// The network is checked only after a slot matches, so a tap
	 								// between offers or past the last one shows no dialog.
	 								if (!WebServicesConnector.isDeviceConnectedToNetwork()) {
	 									PopupMessage.showNetworkConnectionDialog(tapListenerButtonPressed.getContext(), false);
	 									return;
	 								}
	 								Intent intent = new Intent(tapListenerButtonPressed.getContext(),OfferDetailActivity.class);
	 								intent.putExtra("com.altefen.android.icliclavorosmart.favDescr", mTopTenList.get(offerIndex).getDescrizioneRisultato());
	 								intent.putExtra("com.altefen.android.icliclavorosmart.guid", mTopTenList.get(offerIndex).getGuidPubblico());
	 								intent.putExtra(OfferDetailActivity.INTENT_KEY_OFFER_EXTERNAL_URL, mTopTenList.get(offerIndex).getLinkEsterno());
	 								// A null getInterno is sent as "false"; the flag travels as a
	 								// string, like the isOfferInternal flag sent from the
	 								// favourites list.
	 								intent.putExtra("com.altefen.android.icliclavorosmart.isOfferInternal", (mTopTenList.get(offerIndex).getInterno()!=null) ? mTopTenList.get(offerIndex).getInterno().toString() : "false");
	 								startActivity(intent);
	 							}
	 							// offerIndex advances on every slot, so it always equals the slot
	 							// number; the ranges (slotStart, slotStart+1500] never overlap, so
	 							// at most one detail screen starts per tap.
	 							++offerIndex;
	 						}
	 					}
	 				}
	 			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume; the once-a-day check inside the task keeps the network call rare
		// while the strip is rebuilt each time. Setting the label here makes it follow the
		// currently stored user.
		downloadTopTenOffers();
		setPersonalOffersBtn();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Cancelling keeps onPostExecute from calling showResult, so the spinner that showResult
		// would have hidden is hidden here instead.
		stopTasks();
		if (mTransAnim != null)
			mTransAnim.cancel();
		stopTopTenSpinningWheel();
	}
	
	// returns true if the list of TopTenOffers was not already downloaded today, false otherwise
	private boolean canDownloadTopTenOffers() {
		// The file's last-modified time serves as the last download date, since storeTopTenOffers
		// rewrites the file only after a non-empty download; an empty download therefore allows
		// another try on the next resume. Example: a file from day 200 of last year matches
		// today's DAY_OF_YEAR on day 200 but not YEAR, so a download is allowed.
		if (FileUtils.isFileSaved(this, FILE_NAME_TOP_TEN_OFFERS)) {
			Calendar lastDownloadDate = GregorianCalendar.getInstance();
			lastDownloadDate.setTimeInMillis(FileUtils.getFileLastModifiedDate(this, FILE_NAME_TOP_TEN_OFFERS));
			Calendar today = GregorianCalendar.getInstance();
			today.setTimeInMillis(System.currentTimeMillis());
			// The day of the year and the year are both compared.
			if (lastDownloadDate.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)
					&& lastDownloadDate.get(Calendar.YEAR) == today.get(Calendar.YEAR))
				return false;
			else return true;
		}
		else return true;
	}
	
	private void downloadTopTenOffers() {
		showTopTenSpinningWheel();
		// The spinner is shown first; showResult or onStop hides it.
		mWebServiceTask = new DownloadTopTenOffersTask(this);
		mWebServiceTask.execute();
	}
	
	/**
	 * Called from the task's background thread. Returns the static list, else the list parsed from
	 * the cached file, else an empty list, so it never returns null; any read or parse exception
	 * is printed and treated as no cache.
	 */
	public OfferTopTenItemList getTopTenOffers() {
		if (topTenOffers == null) {
			try {
				String jsonTopTenOffers = FileUtils.getSerializedJsonFromFile(this, FILE_NAME_TOP_TEN_OFFERS);
				Gson gson = new Gson();
				topTenOffers = gson.fromJson(jsonTopTenOffers, OfferTopTenItemList.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (topTenOffers == null)
			topTenOffers = new OfferTopTenItemList();
		return topTenOffers;
	}
	
	/**
	 * Picks one of three labels: one when no user is stored, one for citizens, one for any other
	 * user.
	 */
	public void setPersonalOffersBtn() {
		TextView btn_personalOffers = (TextView) findViewById(R.id.txtButton3);
		UserDetails loggedUser = IClicLavoroApplication.getUserDetails();
		if (loggedUser == null)
			btn_personalOffers.setText(R.string.home_btn_offerte_lavoratori);
		else if (loggedUser.isCitizen())
			btn_personalOffers.setText(R.string.home_btn_offerte);
		else
			btn_personalOffers.setText(R.string.home_btn_lavoratori);
	}
	
    // show the tap top ten offers text view animation results
	private void showResult(OfferTopTenItemList list) {
		
		stopTopTenSpinningWheel();
		
		// Views from the previous call are removed, since showResult runs again after every
		// resume.
		mLinearLayout.removeAllViews();
		mTopTenList = list;
		
		int displayWidth = getResources().getDisplayMetrics().widthPixels;
		
		// The strip starts just off the right edge at x = displayWidth and ends at x = -15000, the
		// width of ten 1500px slots, with no vertical move; the tap handler relies on these same
		// numbers.
		mTransAnim = new TranslateAnimation(displayWidth, -15000.0f, 0.0f, 0.0f);
				Log.d(TAG, "displayWidth: "+displayWidth);
				// These exact pixel widths set their own duration. Any other width, such as a
				// 1080-pixel phone, takes the xhdpi one.
				if(displayWidth == LDPI_DISPLAY_WIDTH)	  		mTransAnim.setDuration(LDPI_TOP_TEN_ANIMATION_TIME);
				else if(displayWidth == MDPI_DISPLAY_WIDTH)	mTransAnim.setDuration(MDPI_TOP_TEN_ANIMATION_TIME);
				else if(displayWidth == HDPI_DISPLAY_WIDTH)  	mTransAnim.setDuration(HDPI_TOP_TEN_ANIMATION_TIME);
				else if(displayWidth == XHDPI_DISPLAY_WIDTH)  	mTransAnim.setDuration(XHDPI_TOP_TEN_ANIMATION_TIME);
				else if((displayWidth == TABLET_10_PORT_DISPLAY_WIDTH)||
						(displayWidth == TABLET_10_LAND_DISPLAY_WIDTH)||
						(displayWidth == TABLET_7_LAND_DISPLAY_WIDTH)||
						(displayWidth == TABLET_7_PORT_DISPLAY_WIDTH)
						)				  		mTransAnim.setDuration(TABLET_10_TOP_TEN_ANIMATION_TIME);
				else							mTransAnim.setDuration(XHDPI_TOP_TEN_ANIMATION_TIME);
				mTransAnim.setInterpolator(new LinearInterpolator());
				// Each repeat restarts from x = displayWidth, so the strip scrolls in from the
				// right again.
				mTransAnim.setRepeatCount(Animation.INFINITE);
				
        int i = 0;
        for (OfferTopTenItem result : mTopTenList) {
        	TextView tv = new TextView(this);
            // The 1500px width is the slot width the tap handler steps by; changing one means
            // changing the other.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(1500,android.view.ViewGroup.LayoutParams.WRAP_CONTENT,0.1f);
            tv.setLayoutParams(layoutParams);
            tv.setSingleLine(true);
            tv.setId(i++);
            SpannableString text = new SpannableString("    PROFILO RICERCATO: " + result.getDescrizioneRisultato());
           	tv.setText(text, TextView.BufferType.SPANNABLE);
        	tv.setTextColor(getResources().getColor(R.color.clicgreen));
        	// Only the two 10-inch widths enlarge the text, to 30dp.
        	if(displayWidth == TABLET_10_PORT_DISPLAY_WIDTH || displayWidth == TABLET_10_LAND_DISPLAY_WIDTH){
        		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
        	}
        	tv.setTypeface(typeFaceHelveticaLTStdRoman);
            mTopTenTextView.add(tv);
            mLinearLayout.addView(tv);
        }
        TextView txtV_noTopTenOffers = (TextView)findViewById(R.id.txtV_noTopTenOffers);
        txtV_noTopTenOffers.setTypeface(typeFaceHelveticaLTStdRoman);
        // The animation starts only when there are offers to show; an empty list shows the
        // no-offers text instead.
        if(mTopTenList.size() > 0){
	        mLinearLayout.startAnimation(mTransAnim);
	        txtV_noTopTenOffers.setVisibility(View.GONE);
	        mLinearLayout.setVisibility(View.VISIBLE);
        }else{
        	txtV_noTopTenOffers.setVisibility(View.VISIBLE);
        	mLinearLayout.setVisibility(View.GONE);
        }
        
    }
	
	// shows the spinning wheel under the Top Ten Offers area
	private void showTopTenSpinningWheel() {
		ProgressBar pb = (ProgressBar) findViewById(R.id.progressBar_topTenOffers);
		pb.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Sets the static cache and writes its JSON to the private file, replacing the old content and
	 * so renewing the date that canDownloadTopTenOffers compares. Null is ignored. A write failure
	 * is only logged, and the in-memory list stays updated. Runs on the task's background thread.
	 */
	public void storeTopTenOffers(OfferTopTenItemList topTenOffers) {
		if (topTenOffers != null) {
			this.topTenOffers = topTenOffers;
			Gson gson = new Gson();
			FileOutputStream outputStream = null;
			try {
				String jsonTopTenOffers = gson.toJson(topTenOffers);
				outputStream = IClicLavoroApplication.getAppContext().openFileOutput(FILE_NAME_TOP_TEN_OFFERS, Context.MODE_PRIVATE);
				outputStream.write(jsonTopTenOffers.getBytes());
			} catch (FileNotFoundException e) {
				Log.d(TAG, "FileNotFoundException: " + e);
			} catch (IOException e) {
				Log.d(TAG, "IOException: " + e);				
			} finally {
				FileUtils.closeOutputStreamSilently(outputStream);
			}
		}
	}
	
	private void stopTopTenSpinningWheel() {
		ProgressBar pb = (ProgressBar) findViewById(R.id.progressBar_topTenOffers);
		pb.setVisibility(View.GONE);
	}
	
	private void startFavoriteListActivity() {
		Intent intent = new Intent(this, FavoriteListActivity.class);
		startActivity(intent);
	}
	
	private void startOfferListActivity(boolean isCitizen) {
		Intent intent = new Intent(this, OfferListActivity.class);
		// offerType tells OfferListActivity which list to show: selectedJobs for citizens,
		// selectedCvs for anyone else.
		if (isCitizen)
			intent.putExtra("com.altefen.android.icliclavorosmart.offerType", "selectedJobs");
		else intent.putExtra("com.altefen.android.icliclavorosmart.offerType", "selectedCvs");
		startActivity(intent);
	}
	
	// stop all the running tasks
	private void stopTasks() {
		// cancel(true) may interrupt the download thread; the field is cleared so a repeat call
		// does nothing.
		if (mWebServiceTask != null)
			mWebServiceTask.cancel(true);
		mWebServiceTask = null;
	}
	
	// DownloadTopTenOffersTask AsyncTask subclass
	private class DownloadTopTenOffersTask extends AsyncTask<Void, Void, OfferTopTenItemList> {

		private HomeActivity mCallingActivity;
		
		public DownloadTopTenOffersTask(HomeActivity activity) {
			this.mCallingActivity = activity;
		}
		
		@Override
		protected OfferTopTenItemList doInBackground(Void... params) {
			// When today's list is already saved, or the download returns no offers, the cached
			// list is returned unchanged; otherwise the new list is stored and returned.
			if (canDownloadTopTenOffers()) {
				OfferTopTenItemList downloadedTopTenOffers = WebServicesConnector.getOffersTopTenList();
				if (downloadedTopTenOffers.size() > 0)
					storeTopTenOffers(downloadedTopTenOffers);
			}
			return getTopTenOffers();
		}

		/**
		 * AsyncTask skips this after cancel, so a stopped activity is not updated.
		 */
		protected void onPostExecute(OfferTopTenItemList result) {
			if (mCallingActivity != null) {
				mCallingActivity.showResult(result);
			}
		};
	}
}
