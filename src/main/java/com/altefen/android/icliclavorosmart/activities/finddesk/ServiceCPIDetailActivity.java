/*
 * Shows the detail of one desk from two intent extras: the province name as plain text and a
 * ServiceItem as JSON, decoded with Gson. The item's name, intermediary code and associated comuni
 * fill three text views. Its opening days and the services it provides fill two lists, each
 * through its own adapter and row layout.
 */
package com.altefen.android.icliclavorosmart.activities.finddesk;

import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.altefen.android.icliclavorosmart.R;
import com.altefen.android.icliclavorosmart.activities.MasterActivity;
import com.altefen.android.icliclavorosmart.model.CPIServiceItem;
import com.altefen.android.icliclavorosmart.model.DayWeekItem;
import com.altefen.android.icliclavorosmart.model.ServiceItem;
import com.altefen.android.icliclavorosmart.utils.CustomAdapterCPIService;
import com.altefen.android.icliclavorosmart.utils.Const;
import com.altefen.android.icliclavorosmart.utils.CustomAdapterDayWeek;

import java.util.ArrayList;
import java.util.List;

public class ServiceCPIDetailActivity extends MasterActivity {
	// constants
	private static final String TAG = "icliclavoro ServiceCPIDetailActivity";
	
	// text views
	private TextView mProvince;
	private TextView mName;
	private TextView mCodInt;
	private TextView mComuni;
	// list views
	private ListView mDaysList;
	private ListView mServicesList;
	// custom adapters for list views
	private CustomAdapterDayWeek mAdapterDayWeek;
	private CustomAdapterCPIService mAdapterCPIService;

	/**
	 * Both lists are replaced in onCreate by the item's own lists, so these empty ones only hold
	 * until then.
	 */
	private List<DayWeekItem> mDays = new ArrayList<DayWeekItem>();
	private List<CPIServiceItem> mCpiServices = new ArrayList<CPIServiceItem>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);

		// set the content view
		setContentView(R.layout.find_desk_service_cpi_detail);

		// add header to the current activity
		addTopBar(R.id.parentLayout,
				TOP_BAR_TYPE_GENERIC,
				R.string.activity_title_dettaglio);
		
		// get selected item
		Gson gson = new Gson();
		String itemString = getIntent().getStringExtra(FindDeskActivity.INTENT_KEY_ITEM);
		// Gson returns null for a null string and the item's getters are called without a check,
		// so the launching activity must always put INTENT_KEY_ITEM.
		ServiceItem item = gson.fromJson(itemString, ServiceItem.class);
		
		// get widgets
		mProvince = (TextView) findViewById(R.id.txtProvince);
		mProvince.setTypeface(typeFaceHelveticaLTStdRoman);
		mName = (TextView) findViewById(R.id.txtName);
		mName.setTypeface(typeFaceHelveticaLTStdRoman);
		mCodInt = (TextView) findViewById(R.id.txtCodInt);
		mCodInt.setTypeface(typeFaceHelveticaLTStdRoman);
		mComuni = (TextView) findViewById(R.id.txtComuni);
		mComuni.setTypeface(typeFaceHelveticaLTStdRoman);		
		mDaysList = (ListView) findViewById(R.id.listDays);
		mServicesList = (ListView) findViewById(R.id.listServices);

		// set information visualization
		mProvince.setText(getString(R.string.find_desk_province) + ": " 
				+ getIntent().getStringExtra(FindDeskActivity.INTENT_KEY_PROVINCE));
		mName.setText(item.getNome());
		// A code equal to Const.ANY_TYPE is shown as a row of dashes; equals is called on the
		// code, so it must not be null.
		String codInt = item.getCodIntermediario().equals(Const.ANY_TYPE) ? "----------" : item.getCodIntermediario();
		mCodInt.setText(codInt);
		mComuni.setText(item.getCpiComuniAssociati());
		
		// set the adapter for days and weeks in which the office is open
		mDays = item.getCpiOrari();
		// The adapter gets the item's list as it comes from the decoded JSON.
		mAdapterDayWeek = new CustomAdapterDayWeek(this, R.layout.find_desk_dayweek_list_row, mDays);
		mDaysList.setAdapter(mAdapterDayWeek);
		
		// set the adapter for services provided by CPI offices
		mCpiServices = item.getCpiServiziErogati();
		mAdapterCPIService = new CustomAdapterCPIService(this, R.layout.find_desk_cpiservice_list_row, mCpiServices);
		mServicesList.setAdapter(mAdapterCPIService);
	}
}
