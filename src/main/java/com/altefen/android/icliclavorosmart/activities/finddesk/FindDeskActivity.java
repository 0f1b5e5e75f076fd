/*
 * Offers five desk categories. Each button opens SelectProvinceActivity with the category's
 * display name under INTENT_KEY_DESK_TYPE and the ordinal of the matching Const.ServiceType under
 * INTENT_KEY_SERVICE. The province and item keys are declared here but not put by this class;
 * later screens use them, as ServiceCPIDetailActivity reads INTENT_KEY_PROVINCE and
 * INTENT_KEY_ITEM through this class.
 */
package com.altefen.android.icliclavorosmart.activities.finddesk;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.altefen.android.icliclavorosmart.R;
import com.altefen.android.icliclavorosmart.activities.MasterActivity;
import com.altefen.android.icliclavorosmart.utils.Const;

public class FindDeskActivity extends MasterActivity {
	/**
	 * Display names sent as the desk type; each listener below pairs one of them with one
	 * ServiceType constant.
	 */
	private static final String DESK_TYPE_AGENCIES = "Agenzie per il lavoro";
	private static final String DESK_TYPE_CPI = "Centri per l'impiego";
	private static final String DESK_TYPE_INFORM = "Informa Giovani";
	private static final String DESK_TYPE_CAPTAINCES = "Collocamento Marittimo";
	private static final String DESK_TYPE_DRL = "DRL - DTL";
	// constants
	private static final String TAG = "icliclavoro FindDeskActivity";

	/**
	 * Shared extra keys of the desk-search flow, referred to by the other activities through this
	 * class.
	 */
	public static final String INTENT_KEY_DESK_TYPE = "com.altefen.android.icliclavorosmart.deskType";
	public static final String INTENT_KEY_SERVICE = "com.altefen.android.icliclavorosmart.service";
	public static final String INTENT_KEY_PROVINCE = "com.altefen.android.icliclavorosmart.province";
	public static final String INTENT_KEY_ITEM = "com.altefen.android.icliclavorosmart.item";
	// buttons
	private Button mButtonAgenzie;
	private Button mButtonCentri;
	private Button mButtonInforma;
	private Button mButtonColloc;
	private Button mButtonDRL;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);

		// set the content view
		setContentView(R.layout.find_desk);

		// add header to the current activity
		addTopBar(R.id.parentLayout, TOP_BAR_TYPE_GENERIC, R.string.activity_title_trovasportello);

		mButtonAgenzie = (Button) findViewById(R.id.buttonAgenzie);
		mButtonAgenzie.setTypeface(typeFaceHelveticaLTStdRoman);
		mButtonCentri = (Button) findViewById(R.id.buttonCentri);
		mButtonCentri.setTypeface(typeFaceHelveticaLTStdRoman);
		mButtonInforma = (Button) findViewById(R.id.buttonInforma);
		mButtonInforma.setTypeface(typeFaceHelveticaLTStdRoman);
		mButtonColloc = (Button) findViewById(R.id.buttonColloc);
		mButtonColloc.setTypeface(typeFaceHelveticaLTStdRoman);
		mButtonDRL = (Button) findViewById(R.id.buttonDRLDTL);
		mButtonDRL.setTypeface(typeFaceHelveticaLTStdRoman);

		// The five listeners differ only in the desk name and the service type they put.
		mButtonAgenzie.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				Intent i = new Intent(FindDeskActivity.this, SelectProvinceActivity.class);
				i.putExtra(INTENT_KEY_DESK_TYPE, DESK_TYPE_AGENCIES);
				// The service goes out as an int ordinal, so the receiver maps it back through the
				// same ServiceType order; reordering that enum changes what each button selects.
				i.putExtra(INTENT_KEY_SERVICE, Const.ServiceType.AGENCIES.ordinal());
				startActivity(i);
			}
		});

		mButtonCentri.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				Intent i = new Intent(FindDeskActivity.this, SelectProvinceActivity.class);
				i.putExtra(INTENT_KEY_DESK_TYPE, DESK_TYPE_CPI);
				i.putExtra(INTENT_KEY_SERVICE, Const.ServiceType.CPI.ordinal());
				startActivity(i);
			}
		});

		mButtonInforma.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				Intent i = new Intent(FindDeskActivity.this, SelectProvinceActivity.class);
				i.putExtra(INTENT_KEY_DESK_TYPE, DESK_TYPE_INFORM);
				i.putExtra(INTENT_KEY_SERVICE, Const.ServiceType.INFORM.ordinal());
				startActivity(i);
			}
		});

		mButtonColloc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				Intent i = new Intent(FindDeskActivity.this, SelectProvinceActivity.class);
				i.putExtra(INTENT_KEY_DESK_TYPE, DESK_TYPE_CAPTAINCES);
				i.putExtra(INTENT_KEY_SERVICE, Const.ServiceType.CAPTAINCES.ordinal());
				startActivity(i);
			}
		});

		mButtonDRL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				Intent i = new Intent(FindDeskActivity.this, SelectProvinceActivity.class);
				i.putExtra(INTENT_KEY_DESK_TYPE, DESK_TYPE_DRL);
				i.putExtra(INTENT_KEY_SERVICE, Const.ServiceType.DRL.ordinal());
				startActivity(i);
			}
		});

	}
}
