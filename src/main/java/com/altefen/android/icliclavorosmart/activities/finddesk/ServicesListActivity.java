/*
 * Loads the service offices for one province and service type on a background AsyncTask and lists
 * them. Tapping an office opens ServiceDetailsActivity with the office serialized as JSON. With no
 * network a connection dialog is shown and no query starts. Each task start shows a progress
 * dialog, which is dismissed when results arrive or the activity stops. onStop records in
 * mQueryStopped whether a query was still running, and onRestart starts it again from scratch.
 */
package com.altefen.android.icliclavorosmart.activities.finddesk;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.altefen.android.icliclavorosmart.R;
import com.altefen.android.icliclavorosmart.activities.MasterActivity;
import com.altefen.android.icliclavorosmart.model.ServiceItem;
import com.altefen.android.icliclavorosmart.model.ServiceItemList;
import com.altefen.android.icliclavorosmart.services.WebServicesConnector;
import com.altefen.android.icliclavorosmart.utils.Const;
import com.altefen.android.icliclavorosmart.utils.CustomAdapterService;
import com.altefen.android.icliclavorosmart.views.PopupMessage;

public class ServicesListActivity extends MasterActivity {

	private final static String TAG = "icliclavoro ServicesListActivity";

	private GetServiceListTask mWebServiceQueryTask;
	private ListView mServicesList;
	private TextView mProvince;
	private Const.ServiceType mService;
	private CustomAdapterService mAdapterService;
	/**
	 * True when onStop cancelled a query that had not yet delivered its results.
	 */
	private boolean mQueryStopped;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");

		super.onCreate(savedInstanceState);

		setContentView(R.layout.find_desk_services_list);
		addTopBar(R.id.parentLayout, TOP_BAR_TYPE_GENERIC, R.string.activity_title_elenco);

		mProvince = (TextView) findViewById(R.id.txtServiceProvince);
		mProvince.setTypeface(typeFaceHelveticaLTStdRoman);
		mProvince.setText("Provincia: " + getIntent().getStringExtra("com.altefen.android.icliclavorosmart.province"));

		if (!WebServicesConnector.isDeviceConnectedToNetwork()) {
			PopupMessage.showNetworkConnectionDialog(this, true);
		} else {
			Bundle extras = getIntent().getExtras();
			// Without extras there is no province or service to query, so the screen closes
			// instead.
			if (extras == null) {
				goToPreviousActivity();
				return;
			}

			/* query the web service */
			mWebServiceQueryTask = new GetServiceListTask(this);
			mWebServiceQueryTask.execute();

			showProgressDialog(getString(R.string.wait), getString(R.string.find_desk_searching_for_desks));
		}
	}


	@Override
	protected void onRestart() {
		super.onRestart();
		// The query that onStop kept from arriving runs again.
		if (mQueryStopped) {
			mWebServiceQueryTask = new GetServiceListTask(this);
			mWebServiceQueryTask.execute();
			showProgressDialog(getString(R.string.wait), getString(R.string.find_desk_searching_for_desks));
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		// A query still running is cancelled here and started again by onRestart.
		mQueryStopped = isRunning(mWebServiceQueryTask);
		stopTask();
		dismissProgressDialog();
	}

	public void showResults(ServiceItemList services) {

		// The warning is shown, but the adapter below is still installed, so the list ends up
		// empty rather than stale.
		if (services == null || services.size() == 0) {
			PopupMessage.showMessageDialog(this, getString(R.string.warning), getString(R.string.no_results_services),
					true);
		}

		mAdapterService = new CustomAdapterService(this);

		if (services != null) {
			for (ServiceItem serv : services) {
				// Each office is preceded by a separator row, so offices sit at odd positions: the
				// first at 1, the second at 3. The click handler relies on this layout.
				mAdapterService.addSeparatorItem();
				mAdapterService.addItem(serv);
			}
		}

		mServicesList = (ListView) findViewById(R.id.listServices);
		mServicesList.setAdapter(mAdapterService);

		mServicesList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				/* go to the next screen displaying the service details */
				if (position % 2 != 0) { /* regular row */
					ServiceItem item = (ServiceItem) mServicesList.getItemAtPosition(position);

					/* start the new desk details activity */
					Intent i = new Intent(ServicesListActivity.this, ServiceDetailsActivity.class);
					i.putExtra("com.altefen.android.icliclavorosmart.province",
							getIntent().getStringExtra("com.altefen.android.icliclavorosmart.province"));
					// The service index is forwarded unchanged, with -1 when it was absent, for
					// ServiceDetailsActivity to validate.
					i.putExtra("com.altefen.android.icliclavorosmart.service",
							getIntent().getIntExtra("com.altefen.android.icliclavorosmart.service", -1));
					i.putExtra("com.altefen.android.icliclavorosmart.item", new Gson().toJson(item));
					startActivity(i);
				}
			}

		});

	}

	private void stopTask() {
		if (mWebServiceQueryTask != null) {
			mWebServiceQueryTask.cancel(true);
		}
		// The reference is cleared even when no task existed, so onStop always leaves none behind.
		mWebServiceQueryTask = null;
	}

	/**
	 * Runs the web service call off the UI thread and hands the list back on the UI thread.
	 */
	private class GetServiceListTask extends AsyncTask<String, Void, ServiceItemList> {

		private ServicesListActivity mCallingActivity;

		public GetServiceListTask(ServicesListActivity activity) {
			mCallingActivity = activity;
		}

		@Override
		protected ServiceItemList doInBackground(String... params) {

			int serviceIndex = getIntent().getIntExtra("com.altefen.android.icliclavorosmart.service", -1);
			if (serviceIndex >= 0 && serviceIndex < Const.ServiceType.values().length) {
				// This writes the outer activity's mService from the background thread. On an
				// invalid index it stays null and is passed on as null.
				mService = Const.ServiceType.values()[serviceIndex];
			}

			return WebServicesConnector.getServiceItemList(mService,
					getIntent().getStringExtra("com.altefen.android.icliclavorosmart.province"));
		}

		@Override
		protected void onPostExecute(ServiceItemList services) {
			if (mCallingActivity != null) {
				mCallingActivity.dismissProgressDialog();
				// The progress dialog is dismissed first, so any no-results warning from
				// showResults is not hidden behind it.
				mCallingActivity.showResults(services);
			}
		}
	}

}
