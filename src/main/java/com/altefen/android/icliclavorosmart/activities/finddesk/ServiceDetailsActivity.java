/*
 * Shows the details of one service office chosen in ServicesListActivity. The office arrives as a
 * Gson JSON intent extra, and its service type arrives as an ordinal index into Const.ServiceType.
 * onCreate fills the name, address and province fields. setUI then decides, per service type,
 * which phone, fax and button views stay visible and what each button does. setMap places at most
 * one pin on the map. The province string is only displayed here and forwarded to the CPI detail
 * screen.
 */
package com.altefen.android.icliclavorosmart.activities.finddesk;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.google.gson.Gson;
import com.altefen.android.icliclavorosmart.R;
import com.altefen.android.icliclavorosmart.activities.MasterActivity;
import com.altefen.android.icliclavorosmart.model.ServiceItem;
import com.altefen.android.icliclavorosmart.utils.Const;
import com.altefen.android.icliclavorosmart.utils.CustomItemizedOverlay;
import com.altefen.android.icliclavorosmart.views.PopupMessage;

import java.io.IOException;
import java.util.List;

public class ServiceDetailsActivity extends MasterActivity {

	private final static String TAG = "icliclavoro ServiceDetailsActivity";

	private Button mButtonLeft;
	private Button mButtonRight;
	private Button mButtonCenter;
	private TextView mProvince;
	private TextView mName;
	private TextView mAddress;
	private TextView mPhone;
	private TextView mFax;
	private MapView mapView;
	/**
	 * Stays null when the service extra is absent (default -1) or outside the enum's range.
	 */
	private Const.ServiceType mService;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");

		super.onCreate(savedInstanceState);

		setContentView(R.layout.find_desk_service_details);
		addTopBar(R.id.parentLayout, TOP_BAR_TYPE_GENERIC, R.string.activity_title_dettaglio);

		// The JSON was written by the caller with Gson.toJson, so both sides rely on the same
		// ServiceItem field layout.
		final ServiceItem item = new Gson().fromJson(
				getIntent().getStringExtra("com.altefen.android.icliclavorosmart.item"), ServiceItem.class);

		int serviceIndex = getIntent().getIntExtra("com.altefen.android.icliclavorosmart.service", -1);
		// The bounds check keeps an absent or stale index from indexing past values(); mService
		// then keeps its null default.
		if (serviceIndex >= 0 && serviceIndex < Const.ServiceType.values().length) {
			mService = Const.ServiceType.values()[serviceIndex];
		}

		mProvince = (TextView) findViewById(R.id.txtProvince);
		mProvince.setTypeface(typeFaceHelveticaLTStdRoman);
		mName = (TextView) findViewById(R.id.txtName);
		mName.setTypeface(typeFaceHelveticaLTStdRoman);
		mAddress = (TextView) findViewById(R.id.txtAddress);
		mAddress.setTypeface(typeFaceHelveticaLTStdRoman);
		mPhone = (TextView) findViewById(R.id.txtPhone);
		mPhone.setTypeface(typeFaceHelveticaLTStdRoman);
		mFax = (TextView) findViewById(R.id.txtFax);
		mFax.setTypeface(typeFaceHelveticaLTStdRoman);
		mButtonLeft = (Button) findViewById(R.id.buttonLeft);
		mButtonLeft.setTypeface(typeFaceHelveticaLTStdRoman);
		mButtonRight = (Button) findViewById(R.id.buttonRight);
		mButtonRight.setTypeface(typeFaceHelveticaLTStdRoman);
		mButtonCenter = (Button) findViewById(R.id.buttonCenter);
		mButtonCenter.setTypeface(typeFaceHelveticaLTStdRoman);
		mapView = (MapView) findViewById(R.id.mapview);

		mProvince.setText("Provincia: " + getIntent().getStringExtra("com.altefen.android.icliclavorosmart.province"));
		mName.setText(item.getNome());
		mAddress.setText(item.getVia());

		// Both calls need every view looked up above, because they change visibility, text and
		// listeners on them.
		setUI(mService, item);
		setMap(item);

	}

	/**
	 * Each case rebuilds the bottom of the screen for one service type. DRL shows phone and fax
	 * plus mail and PEC buttons. CPI shows phone and fax plus website, details and mail buttons.
	 * INFORM keeps only the website button. CAPTAINCES and AGENCIES hide phone, fax and all
	 * buttons, leaving name, address and map.
	 */
	private void setUI(Const.ServiceType service, final ServiceItem item) {
		switch (service) {
			case DRL:
				// A field equal to Const.ANY_TYPE is shown as the not-available string rather than
				// as its raw value.
				mPhone.setText(item.getTelefono().equals(Const.ANY_TYPE) ? "Tel: " + getString(R.string.not_available)
						: "Tel: " + item.getTelefono());
				mFax.setText(item.getFax().equals(Const.ANY_TYPE) ? "Fax: " + getString(R.string.not_available)
						: "Fax: " + item.getFax());
				// Only two actions exist for DRL, so the centre button is removed from the layout
				// instead of left blank.
				mButtonCenter.setVisibility(View.GONE);
				mButtonLeft.setText(getString(R.string.find_desk_btn_mail));
				mButtonLeft.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						PopupMessage.showPopupSendMail(arg0.getContext(), item.getEmail());
					}
				});
				mButtonRight.setText(getString(R.string.find_desk_btn_pec));
				mButtonRight.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						PopupMessage.showPopupSendMail(arg0.getContext(), item.getPec());
					}
				});
				break;
			case CPI:
				mPhone.setText(item.getTelefono().equals(Const.ANY_TYPE) ? "Tel: " + getString(R.string.not_available)
						: "Tel: " + item.getTelefono());
				mFax.setText(item.getFax().equals(Const.ANY_TYPE) ? "Fax: " + getString(R.string.not_available)
						: "Fax: " + item.getFax());
				mButtonLeft.setText(getString(R.string.find_desk_btn_sitoweb));
				mButtonLeft.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Const.ANY_TYPE here means there is no site to open, so a warning dialog
						// replaces the browser prompt.
						if (item.getSitoWeb().equals(Const.ANY_TYPE)) {
							PopupMessage.showMessageDialog(arg0.getContext(), getString(R.string.warning),
									getString(R.string.no_website), false);
						} else {
							String website = item.getSitoWeb();
							if (!website.contains("http://") && !website.contains("https://")) {
								website = "http://" + item.getSitoWeb();
							}
							PopupMessage.showPopupWebBrowser(arg0.getContext(),
									getString(R.string.ask_for_web_browser), website);
						}
					}
				});
				mButtonRight.setText(getString(R.string.find_desk_btn_dettaglio));
				mButtonRight.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						/* start the new desk details activity */
						Intent i = new Intent(ServiceDetailsActivity.this, ServiceCPIDetailActivity.class);
						// The CPI detail screen receives the same province and the item serialized
						// back to JSON.
						i.putExtra("com.altefen.android.icliclavorosmart.province",
								getIntent().getStringExtra("com.altefen.android.icliclavorosmart.province"));
						i.putExtra("com.altefen.android.icliclavorosmart.item", new Gson().toJson(item));
						startActivity(i);
					}
				});
				mButtonCenter.setText(getString(R.string.find_desk_btn_mail));
				mButtonCenter.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						PopupMessage.showPopupSendMail(arg0.getContext(), item.getEmail());
					}
				});
				break;
			case CAPTAINCES:
				mPhone.setVisibility(View.GONE);
				mFax.setVisibility(View.GONE);
				mButtonLeft.setVisibility(View.GONE);
				mButtonRight.setVisibility(View.GONE);
				mButtonCenter.setVisibility(View.GONE);
				break;
			case INFORM:
				mPhone.setVisibility(View.GONE);
				mFax.setVisibility(View.GONE);
				mButtonCenter.setVisibility(View.GONE);
				mButtonLeft.setText(getString(R.string.find_desk_btn_sitoweb));
				mButtonLeft.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Same website handling as in the CPI case.
						if (item.getSitoWeb().equals(Const.ANY_TYPE)) {
							PopupMessage.showMessageDialog(arg0.getContext(), getString(R.string.warning),
									getString(R.string.no_website), false);
						} else {
							String website = item.getSitoWeb();
							if (!website.contains("http://") && !website.contains("https://")) {
								website = "http://" + item.getSitoWeb();
							}
							PopupMessage.showPopupWebBrowser(arg0.getContext(),
									getString(R.string.ask_for_web_browser), website);
						}
					}
				});
				mButtonRight.setVisibility(View.GONE);
				break;
			case AGENCIES:
				mPhone.setVisibility(View.GONE);
				mFax.setVisibility(View.GONE);
				mButtonLeft.setVisibility(View.GONE);
				mButtonRight.setVisibility(View.GONE);
				mButtonCenter.setVisibility(View.GONE);
				break;
			default:
				break;
		}
	}

	/**
	 * The pin position comes from geoRef when it holds coordinates; otherwise it comes from
	 * geocoding the address.
	 */
	private void setMap(ServiceItem item) {
		/* set map pin for service position */
		Geocoder geoCoder = new Geocoder(this);
		List<Address> addresses = null;
		GeoPoint geoPoint = null;

		String itemLocation = item.getGeoRef();
		// An empty or "anyType{}" geoRef falls back to geocoding street plus comune. If that gives
		// no match, the comune alone is tried; with no match or a failed lookup there is no pin.
		if (itemLocation.equals("") || itemLocation.equals(Const.ANY_TYPE)) {
			itemLocation = item.getVia() + " " + item.getComune() + " - ITALIA";
			try {
				// At most one match is requested, and only the first match is used below.
				addresses = geoCoder.getFromLocationName(itemLocation, 1);
				if(addresses.size() == 0) {
					addresses = geoCoder.getFromLocationName(item.getComune() + " - ITALIA", 1);
				}
				if (addresses.size() > 0) {
					Address location = addresses.get(0);
					// GeoPoint takes integer microdegrees: a latitude of 45.5 becomes 45500000.
					geoPoint = new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			// geoRef must hold two comma-separated numbers, latitude first. Spaces are stripped,
			// so "45.5, 9.25" becomes 45500000 and 9250000.
			itemLocation = itemLocation.replace(" ", "");
			String[] coords = itemLocation.split(",");
			geoPoint = new GeoPoint((int) (Double.parseDouble(coords[0]) * 1E6), (int) (Double.parseDouble(coords[1]) * 1E6));
		}

		// Zoom controls are enabled even when no pin can be placed.
		mapView.setBuiltInZoomControls(true);
		if (geoPoint == null)
			return;

		List<Overlay> mapOverlays = mapView.getOverlays();
		Drawable drawable = this.getResources().getDrawable(R.drawable.map_pin);
		CustomItemizedOverlay itemizedOverlay = new CustomItemizedOverlay(drawable, this);

		OverlayItem overlayItem = new OverlayItem(geoPoint, "", "");
		itemizedOverlay.addOverlay(overlayItem);

		// The overlay holds the single pin and is appended to any overlays already on the map.
		mapOverlays.add(itemizedOverlay);

		MapController mapController = mapView.getController();
		mapController.setCenter(geoPoint);
		// The map centres on the pin at zoom level 16.
		mapController.setZoom(16);

	}
}
