/*
 * Shows the logged user's favourites, each a CV or a job offer, and opens or deletes them.
 * onCreate checks the network, wires row taps and starts DownloadFavoritesTask, whose result fills
 * the list through showResults(List). deleteFavorite runs DeleteFavoriteTask; success downloads
 * the whole list again and failure shows a warning. Each task shows a progress dialog that its
 * onPostExecute dismisses, and onStop cancels both, noting in mDownloadStopped whether onRestart
 * must reload.
 */
package com.altefen.android.icliclavorosmart.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.altefen.android.icliclavorosmart.IClicLavoroApplication;
import com.altefen.android.icliclavorosmart.R;
import com.altefen.android.icliclavorosmart.activities.searchoffers.OfferDetailActivity;
import com.altefen.android.icliclavorosmart.model.FavoriteItem;
import com.altefen.android.icliclavorosmart.model.UserDetails;
import com.altefen.android.icliclavorosmart.services.WebServicesConnector;
import com.altefen.android.icliclavorosmart.utils.FavoriteRowAdapter;
import com.altefen.android.icliclavorosmart.views.PopupMessage;

import java.util.ArrayList;
import java.util.List;

public class FavoriteListActivity extends MasterActivity {

	private static final String TAG = "icliclavoro FavoriteListActivity";

	private DownloadFavoritesTask mDownloadFavoritesTask;
	private DeleteFavoriteTask mDeleteFavoriteTask;
	private FavoriteRowAdapter mAdapter;
	/**
	 * Set only by a non-empty download, and it is the same list the adapter shows, so a row
	 * position is also an index into it.
	 */
	private List<FavoriteItem> mFavorites;
	/**
	 * True when onStop cut off a download or a delete; onRestart then downloads the list again.
	 */
	private boolean mDownloadStopped;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorite_list);
		addTopBar(R.id.parentLayout, TOP_BAR_TYPE_GENERIC, R.string.activity_title_favorites);
		
		if (!WebServicesConnector.isDeviceConnectedToNetwork()) {
			PopupMessage.showNetworkConnectionDialog(this, true);
		}
		else {
			ListView listView = (ListView)findViewById(R.id.listV_favorites);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View row, int position,
						long id) {
					// Rows exist only after showResults has set mFavorites to the very list they
					// were built from, so position always points at the tapped favourite.
					startDetailActivity(mFavorites.get(position));	
				}
			});
			downloadFavorites();
		}
	}
		
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onRestart() {
		super.onRestart();
		// The list that onStop kept from arriving is downloaded again.
		if (mDownloadStopped)
			downloadFavorites();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Cancelling here means AsyncTask skips onPostExecute, so a finished task cannot act on a
		// stopped activity. The dialog is dismissed because a cancelled task would never dismiss
		// it. A download or a delete still running leaves the list to download again on restart.
		mDownloadStopped = isRunning(mDownloadFavoritesTask) || isRunning(mDeleteFavoriteTask);
		stopTasks();
		dismissProgressDialog();
	}
	
	/**
	 * The argument is the favourite's public GUID, passed to the task as params[0]. The row is not
	 * removed locally; a successful delete reloads the full list.
	 */
	public void deleteFavorite(String guidPubblico) {
		mDeleteFavoriteTask = new DeleteFavoriteTask(this);
		mDeleteFavoriteTask.execute(guidPubblico);
		// The dialog is dismissed in the task's onPostExecute, or in onStop if the task is
		// cancelled first.
		showProgressDialog(getString(R.string.wait),getString(R.string.favorites_deleting_favorite));
	}
	
	private void downloadFavorites(){
		mDownloadFavoritesTask = new DownloadFavoritesTask(this);
		mDownloadFavoritesTask.execute();
		showProgressDialog(getString(R.string.wait),getString(R.string.favorites_downloading_favorites));
	}
	
	/**
	 * getIsCv picks the screen: a CV opens ViewCVActivity with the GUID under offerGuid, anything
	 * else opens OfferDetailActivity as an internal offer with the GUID under guid.
	 */
	private void startDetailActivity(FavoriteItem favItem) {
		if (favItem.getIsCv()){
			Intent intent = new Intent(this, ViewCVActivity.class);
			// isFavorite here and isOfferInternal below are passed as the string "true", which the
			// detail screens read as strings; isPercettore travels as a Boolean.
			intent.putExtra("com.altefen.android.icliclavorosmart.offerGuid", favItem.getGuidPubblico());
			intent.putExtra("com.altefen.android.icliclavorosmart.isPercettore", favItem.getIsPercettore());
			intent.putExtra("com.altefen.android.icliclavorosmart.isFavorite", "true");
			startActivity(intent);
		}
		else {
			Intent intent = new Intent(this, OfferDetailActivity.class);
			intent.putExtra("com.altefen.android.icliclavorosmart.guid", favItem.getGuidPubblico());
			intent.putExtra("com.altefen.android.icliclavorosmart.isOfferInternal", "true");
			intent.putExtra("com.altefen.android.icliclavorosmart.isFavorite", "true");
			startActivity(intent);
		}
	}
	
	/**
	 * A failed delete leaves the rows on screen unchanged; only a success triggers a new download.
	 */
	private void showResults(Boolean result){
		if (!result)
			PopupMessage.showMessageDialog(this, getString(R.string.warning),getString(R.string.favorites_could_not_delete_favorite),false);
		else downloadFavorites();
	}
	
	private void showResults(List<FavoriteItem> favoriteList) {
		TextView txtV_noResults = (TextView)findViewById(R.id.txtV_noResults);
		
		// A null list from the web service is handled the same as an empty one.
		if (favoriteList == null || favoriteList.size() == 0) {
			PopupMessage.showMessageDialog(this, getString(R.string.warning), getString(R.string.favorites_no_favorites), true);
			txtV_noResults.setVisibility(View.VISIBLE);
			// The rows of an earlier download, such as the favourite just deleted, go too.
			((ListView)findViewById(R.id.listV_favorites)).setAdapter(null);
		} else {
			txtV_noResults.setVisibility(View.INVISIBLE);
			mFavorites = favoriteList;
			mAdapter = new FavoriteRowAdapter(this, R.layout.list_row_favorite,favoriteList);
			ListView listFavorites = (ListView)findViewById(R.id.listV_favorites);
			listFavorites.setAdapter(mAdapter);
		}
	}
	
	/**
	 * cancel(true) lets the worker thread be interrupted; clearing the references makes a second
	 * call do nothing.
	 */
	private void stopTasks() {
		if (mDownloadFavoritesTask != null)
			mDownloadFavoritesTask.cancel(true);
		mDownloadFavoritesTask = null;
		if (mDeleteFavoriteTask != null)
			mDeleteFavoriteTask.cancel(true);
		mDeleteFavoriteTask = null;
	}
	
	/**
	 * Runs with no parameters; with no stored user it returns an empty list, which showResults
	 * treats as having no favourites.
	 */
	private class DownloadFavoritesTask extends AsyncTask<String, Void, List<FavoriteItem>> {
		private FavoriteListActivity mCallingActivity;
		
		public DownloadFavoritesTask(FavoriteListActivity activity) {
			this.mCallingActivity = activity;
		}

		@Override
		protected List<FavoriteItem> doInBackground(String... params) {
			UserDetails loggedUser = IClicLavoroApplication.getUserDetails();
			if (loggedUser == null)
				return new ArrayList<FavoriteItem>();
			// The user is identified by getStringID, the same ID the delete task sends.
			return WebServicesConnector.getFavorites(loggedUser.getStringID());
		}
		
		protected void onPostExecute(List<FavoriteItem> results) {
			if (mCallingActivity != null) {
				mCallingActivity.dismissProgressDialog();
				mCallingActivity.showResults(results);
			}
		}

	}
	
	/**
	 * Expects the favourite's public GUID as params[0]; a missing user or argument returns false,
	 * so the user sees the warning rather than a reload.
	 */
	private class DeleteFavoriteTask extends AsyncTask<String, Void, Boolean> {
		private FavoriteListActivity mCallingActivity;
		
		public DeleteFavoriteTask(FavoriteListActivity activity) {
			this.mCallingActivity = activity;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			UserDetails loggedUser = IClicLavoroApplication.getUserDetails();
			if (loggedUser == null || params == null || params.length == 0)
				return false;
			return WebServicesConnector.deleteFavorite(loggedUser.getStringID(), params[0]);
		}
		
		protected void onPostExecute(Boolean results) {
			if (mCallingActivity != null) {
				mCallingActivity.dismissProgressDialog();
				mCallingActivity.showResults(results);
			}
		}

	}
}
