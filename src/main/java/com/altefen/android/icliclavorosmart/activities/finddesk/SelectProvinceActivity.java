/*
 * Lists a fixed, alphabetical array of province names and opens the services list for the one
 * tapped. onCreate shows the desk type received in the intent, wraps each name in a ProvinceItem
 * for CustomAdapterProvince, and maps the tapped position back into PROVINCES.
 * startServicesListActivity forwards the province and the incoming service ordinal under
 * FindDeskActivity's keys.
 */
package com.altefen.android.icliclavorosmart.activities.finddesk;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.altefen.android.icliclavorosmart.R;
import com.altefen.android.icliclavorosmart.activities.MasterActivity;
import com.altefen.android.icliclavorosmart.model.ProvinceItem;
import com.altefen.android.icliclavorosmart.utils.CustomAdapterProvince;

import java.util.ArrayList;
import java.util.List;

/**
 * Second step of the desk search: shows the desk type chosen in FindDeskActivity and the list of
 * provinces. A tap opens ServicesListActivity with the province and the service ordinal.
 */
public class SelectProvinceActivity extends MasterActivity {

	private static final String TAG = "icliclavoro SelectProvinceActivity";

	/**
	 * Alphabetical. The names are sent as they are; WebServicesConnector.getServiceItemList
	 * rewrites "L'aquila", "Forl\u00ec Cesena" and "Pesaro e Urbino" into what the server expects.
	 */
	private static final String[] PROVINCES = {
		"Agrigento", "Alessandria", "Ancona", "Aosta", "Arezzo", "Ascoli Piceno", "Asti", "Avellino",
		"Bari", "Barletta Andria Trani", "Belluno", "Benevento", "Bergamo", "Biella", "Bologna", "Bolzano",
		"Brescia", "Brindisi", "Cagliari", "Caltanissetta", "Campobasso", "Carbonia Iglesias", "Caserta",
		"Catania", "Catanzaro", "Chieti", "Como", "Cosenza", "Cremona", "Crotone", "Cuneo", "Enna", "Fermo",
		"Ferrara", "Firenze", "Foggia", "Forl\u00ec Cesena", "Frosinone", "Genova", "Gorizia", "Grosseto",
		"Imperia", "Isernia", "L'aquila", "La Spezia", "Latina", "Lecce", "Lecco", "Livorno", "Lodi", "Lucca",
		"Macerata", "Mantova", "Massa Carrara", "Matera", "Medio Campidano", "Messina", "Milano", "Modena",
		"Monza e Brianza", "Napoli", "Novara", "Nuoro", "Ogliastra", "Olbia Tempio", "Oristano", "Padova",
		"Palermo", "Parma", "Pavia", "Perugia", "Pesaro e Urbino", "Pescara", "Piacenza", "Pisa", "Pistoia",
		"Pordenone", "Potenza", "Prato", "Ragusa", "Ravenna", "Reggio Calabria", "Reggio Emilia", "Rieti",
		"Rimini", "Roma", "Rovigo", "Salerno", "Sassari", "Savona", "Siena", "Siracusa", "Sondrio", "Taranto",
		"Teramo", "Terni", "Torino", "Trapani", "Trento", "Treviso", "Trieste", "Udine", "Varese", "Venezia",
		"Verbano Cusio Ossola", "Vercelli", "Verona", "Vibo Valentia", "Vicenza", "Viterbo"
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);

		setContentView(R.layout.find_desk_select_province);
		addTopBar(R.id.parentLayout, TOP_BAR_TYPE_GENERIC, R.string.activity_title_trovasportello);

		TextView deskType = (TextView) findViewById(R.id.textViewDeskType);
		deskType.setTypeface(typeFaceHelveticaLTStdBold);
		// If the intent has no desk type extra, getStringExtra returns null.
		deskType.setText(getIntent().getStringExtra(FindDeskActivity.INTENT_KEY_DESK_TYPE));

		// The row layout draws its own icons, so the items carry none.
		List<ProvinceItem> provinces = new ArrayList<ProvinceItem>();
		// Items are built in array order, so a list position equals the index into PROVINCES,
		// which the click listener relies on.
		for (String province : PROVINCES)
			provinces.add(new ProvinceItem(0, province, 0));

		ListView listView = (ListView) findViewById(R.id.listProvince);
		listView.setAdapter(new CustomAdapterProvince(this, R.layout.find_desk_province_list_row, provinces));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
				// For example, position 0 opens the services for the first province in the array.
				startServicesListActivity(PROVINCES[position]);
			}
		});
	}

	private void startServicesListActivity(String province) {
		Intent i = new Intent(this, ServicesListActivity.class);
		// The province is sent exactly as it appears in PROVINCES. If this screen was started
		// without INTENT_KEY_SERVICE, -1 is forwarded in its place.
		i.putExtra(FindDeskActivity.INTENT_KEY_PROVINCE, province);
		// The service ordinal is passed on as received.
		i.putExtra(FindDeskActivity.INTENT_KEY_SERVICE, getIntent().getIntExtra(FindDeskActivity.INTENT_KEY_SERVICE, -1));
		startActivity(i);
	}
}
