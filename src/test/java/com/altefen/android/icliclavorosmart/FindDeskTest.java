/*
 * Drives the desk finder end to end: each test opens the find-desk screen from Home, picks a desk
 * type and a province, then checks the desk list, a desk's detail with its map pin and buttons,
 * and the CPI detail. The helpers chain in that order. findDesk opens the screen, desks taps a
 * province row and waits, detail taps a desk row, and cpiDetail presses the detail's right button.
 * Each helper starts from the screen the one before it opened, so they must be called in that
 * sequence. The desks themselves come from the stub server.
 */
package com.altefen.android.icliclavorosmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.altefen.android.icliclavorosmart.activities.HomeActivity;
import com.altefen.android.icliclavorosmart.activities.finddesk.FindDeskActivity;
import com.altefen.android.icliclavorosmart.activities.finddesk.SelectProvinceActivity;
import com.altefen.android.icliclavorosmart.activities.finddesk.ServiceCPIDetailActivity;
import com.altefen.android.icliclavorosmart.activities.finddesk.ServiceDetailsActivity;
import com.altefen.android.icliclavorosmart.activities.finddesk.ServicesListActivity;
import com.altefen.android.icliclavorosmart.model.ProvinceItem;
import com.altefen.android.icliclavorosmart.services.WebServicesConnector;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.altefen.android.icliclavorosmart.utils.CustomItemizedOverlay;

import org.junit.Test;

import stubserver.StubServer;

/** Job 17: Find desk, from Home's tile to the desks, their detail with the map and the CPI detail. */
public class FindDeskTest extends AppTestBase {

	/**
	 * Spelled as the province list shows them, because desks() matches rows with equals:
	 * "L'aquila" must keep its lowercase a.
	 */
	private static final String AQ = "L'aquila", FC = "Forl\u00ec Cesena", PU = "Pesaro e Urbino";

	@Test
	public void eachDeskTypeListsTheDesksOfTheProvince() {
		FindDeskActivity find = findDesk();
		// Each row holds the desk-type button, the title expected on the first line of the
		// province screen, the province to tap, and the desk names expected in the list.
		Object[][] cases = {
				{ R.id.buttonAgenzie, "Agenzie per il lavoro", AQ, new String[] { "Agenzia per il Lavoro Adriatica - filiale di L'Aquila" } },
				{ R.id.buttonCentri, "Centri per l'impiego", FC, new String[] { "Centro per l'Impiego di Forl\u00ec", "Centro per l'Impiego di Cesena" } },
				{ R.id.buttonInforma, "Informa Giovani", PU, new String[] { "Informagiovani Pesaro" } },
				{ R.id.buttonColloc, "Collocamento Marittimo", PU, new String[] { "Capitaneria di Porto di Pesaro" } },
				{ R.id.buttonDRLDTL, "DRL - DTL", AQ, new String[] { "Ispettorato Territoriale del Lavoro di L'Aquila" } } };
		for (Object[] c : cases) {
			find.findViewById((Integer) c[0]).performClick();
			SelectProvinceActivity select = next(find, SelectProvinceActivity.class);
			// The title must be followed by a newline, so a longer first line does not pass.
			assertTrue(screenText(select).startsWith(c[1] + "\n"));
			// the first list is left and come back to before its desks have arrived: they are asked again
			ServicesListActivity list = desks(select, (String) c[2], c == cases[0]);
			String text = screenText(list);
			assertTrue(text, text.startsWith("Provincia: " + c[2] + "\n"));
			String[] names = (String[]) c[3];
			// a separator row before each desk
			assertEquals(2 * names.length, listView(list, R.id.listServices).getCount());
			// Adding "\n" makes each name end its own line, so a name that is only the start of a
			// longer line fails.
			for (String name : names)
				assertTrue(text, text.contains(name + "\n"));
		}
	}

	@Test
	public void noDeskOrNoNetworkShowsAWarning() {
		FindDeskActivity find = findDesk();
		find.findViewById(R.id.buttonColloc).performClick();
		SelectProvinceActivity select = next(find, SelectProvinceActivity.class);
		// There are no maritime offices in that province, so the list answers with the no-results
		// dialog instead of rows.
		ServicesListActivity list = desks(select, AQ);
		AlertDialog dialog = waitForDialog();
		assertEquals(list.getString(R.string.no_results_services), dialogMessage(dialog));
		// Its positive button closes the list, and the wait below lasts until the screen is
		// finishing.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(list::isFinishing);

		setNetworkConnected(false);
		// The request count is taken after going offline. Equal counts at the end prove the list
		// sent nothing.
		int requests = StubServer.requests();
		list = desks(select, PU);
		assertEquals(list.getString(R.string.no_internet_connection_available), dialogMessage(waitForDialog()));
		// No adapter is ever set without the network, so the list counts 0 rows.
		assertEquals(0, listView(list, R.id.listServices).getCount());
		assertEquals(requests, StubServer.requests());
	}

	@Test
	public void deskDetailShowsTheButtonsOfItsTypeAndThePin() {
		FindDeskActivity find = findDesk();
		// DRL: phone, fax, mail and PEC
		ServiceDetailsActivity drl = detail(find, R.id.buttonDRLDTL, AQ, 1);
		// The lines must come in this order: province, name, address, phone, fax, then the button
		// labels.
		assertTrue(screenText(drl).startsWith("Provincia: L'aquila\nIspettorato Territoriale del Lavoro di L'Aquila\nVia Beato Cesidio 1\n"
				+ "Tel: 0862 555701\nFax: 0862 555702\nEmail\nPEC\n"));
		// Coordinates are in millionths of a degree: 42357100 is 42.3571 degrees. The map centre
		// and the only pin must both match.
		assertPin(drl, 42357100, 13389000);
		// For this desk type the left button mails the address and the right button mails the PEC.
		assertMail(drl, R.id.buttonLeft, "mailto:itl.laquila@ispettorato.example");
		assertMail(drl, R.id.buttonRight, "mailto:itl.laquila@pec.ispettorato.example");

		// CPI: website (asked, "http://" added), mail, detail; empty fax and website
		ServiceDetailsActivity cpi = detail(find, R.id.buttonCentri, AQ, 1);
		assertTrue(screenText(cpi).contains("Tel: 0862 555101\nFax: 0862 555102\nSito web\nEmail\nDettaglio\n"));
		assertPin(cpi, 42349800, 13399500);
		assertWebsite(cpi, "http://www.lavoro.regione.example/cpi-laquila");
		assertMail(cpi, R.id.buttonCenter, "mailto:cpi.laquila@regione.example");
		cpi.findViewById(R.id.buttonRight).performClick();
		next(cpi, ServiceCPIDetailActivity.class);
		// With a separator row before each desk, positions 1 and 3 are the first and second desks;
		// 0 and 2 are separators.
		ServiceDetailsActivity sulmona = detail(find, R.id.buttonCentri, AQ, 3);
		assertTrue(screenText(sulmona).contains("Tel: 0864 555201\nFax: Non disponibile\n"));
		// With an empty website, the left button goes straight to the no_website dialog and skips
		// the question.
		sulmona.findViewById(R.id.buttonLeft).performClick();
		assertEquals(sulmona.getString(R.string.no_website), dialogMessage(waitForDialog()));

		// Informa Giovani: only the website, kept as given with https
		ServiceDetailsActivity inform = detail(find, R.id.buttonInforma, FC, 1);
		assertTrue(screenText(inform).contains("Via Maroncelli 9\nSito web\nIndietro"));
		assertWebsite(inform, "https://www.informagiovani-forli.example");

		// agencies and maritime offices: no phone, fax nor button
		for (ServiceDetailsActivity d : new ServiceDetailsActivity[] { detail(find, R.id.buttonAgenzie, PU, 1), detail(find, R.id.buttonColloc, FC, 1) }) {
			for (int id : new int[] { R.id.txtPhone, R.id.txtFax, R.id.buttonLeft, R.id.buttonCenter, R.id.buttonRight })
				assertEquals(View.GONE, d.findViewById(id).getVisibility());
		}
		// A third detail is opened only to read its pin.
		assertPin(detail(find, R.id.buttonColloc, FC, 1), 44200800, 12395800);
	}

	@Test
	public void cpiDetailShowsCodeTownsHoursAndServices() {
		FindDeskActivity find = findDesk();
		// Position 1 is the first CPI of Pesaro e Urbino; position 3 is the second.
		ServiceCPIDetailActivity pesaro = cpiDetail(find, 1);
		String text = screenText(pesaro);
		// Each day shows four times. A missing slot shows "--:--", as on Tuesday afternoon here.
		assertTrue(text, text.startsWith("Provincia: Pesaro e Urbino\nCentro per l'Impiego di Pesaro\nCodice intermediario\nPU001101\n"
				+ "Comuni\nPesaro - Fano - Pergola - \nOrari\nLunedi:\n09:00\n12:30\n15:00\n17:00\nMartedi:\n09:00\n12:30\n--:--\n--:--\n"));
		assertTrue(text, text.contains("Venerdi:\n09:00\n12:30\n--:--\n--:--\nServizi\nAccoglienza\nOrientamento e consulenza\n"));
		// One letter per service row, in list order: 12 rows mixing checked and unchecked.
		assertIcons(pesaro, "CCCUCCUCCUCC");

		// no code, no hours, no services
		ServiceCPIDetailActivity urbino = cpiDetail(find, 3);
		text = screenText(urbino);
		assertTrue(text, text.contains("Codice intermediario\n----------\nComuni\nUrbino - \nOrari\nLunedi:\n--:--\n--:--\n--:--\n--:--\nMartedi:\n"));
		assertTrue(text, text.contains("Venerdi:\n--:--\n--:--\n--:--\n--:--\nServizi\n"));
		// All five days are listed even when no hours are known.
		assertEquals(5, listView(urbino, R.id.listDays).getCount());
		assertIcons(urbino, "GGGGGGGGGGGG");
	}

	// ==================================================
	// helpers
	// ==================================================
	private static FindDeskActivity findDesk() {
		HomeActivity home = start(HomeActivity.class);
		home.findViewById(R.id.buttonTrovaSportello).performClick();
		return next(home, FindDeskActivity.class);
	}

	private static ServicesListActivity desks(SelectProvinceActivity select, String province) {
		return desks(select, province, false);
	}

	/** Taps the province's row and waits for the desks (or a dialog), leaving the list and coming back to it first if asked. */
	private static ServicesListActivity desks(SelectProvinceActivity select, String province, boolean leftAndBack) {
		ListView provinces = listView(select, R.id.listProvince);
		int position = 0;
		// A linear search for the row whose province equals the given name.
		while (!((ProvinceItem) provinces.getItemAtPosition(position)).getProv().equals(province))
			position++;
		// The shadow's item click fires the list's click listener for that position, as a tap
		// would.
		shadowOf(provinces).performItemClick(position);
		// Taking the list, optionally after leaving it and coming back, before waiting lets the
		// wait see the screen the list actually holds.
		ServicesListActivity list = leftAndBack ? nextLeftAndBack(select, ServicesListActivity.class) : next(select, ServicesListActivity.class);
		// without network the screen sends nothing and shows its dialog at once
		waitUntil(() -> listView(list, R.id.listServices).getAdapter() != null || !WebServicesConnector.isDeviceConnectedToNetwork());
		// The returned list is ignored. The call lays the rows out so callers can read them.
		listView(list, R.id.listServices);
		return list;
	}

	private static ServiceDetailsActivity detail(FindDeskActivity find, int button, String province, int position) {
		find.findViewById(button).performClick();
		ServicesListActivity list = desks(next(find, SelectProvinceActivity.class), province);
		// Rows are laid out by desks() before this, so the position can be tapped.
		shadowOf(listView(list, R.id.listServices)).performItemClick(position);
		return next(list, ServiceDetailsActivity.class);
	}

	private static ServiceCPIDetailActivity cpiDetail(FindDeskActivity find, int position) {
		ServiceDetailsActivity detail = detail(find, R.id.buttonCentri, PU, position);
		detail.findViewById(R.id.buttonRight).performClick();
		ServiceCPIDetailActivity cpi = next(detail, ServiceCPIDetailActivity.class);
		// Both lists are laid out before callers read their rows and children.
		listView(cpi, R.id.listDays);
		listView(cpi, R.id.listServices);
		return cpi;
	}

	/** The list, laid out tall enough for all its rows to exist. */
	private static ListView listView(Activity activity, int id) {
		return layOut((ListView) activity.findViewById(id));
	}

	private static void assertPin(ServiceDetailsActivity detail, int latE6, int lngE6) {
		MapView map = (MapView) detail.findViewById(R.id.mapview);
		// Latitude and longitude are compared as one string, so a failure message shows both
		// coordinates.
		assertEquals(latE6 + "," + lngE6, map.getMapCenter().getLatitudeE6() + "," + map.getMapCenter().getLongitudeE6());
		// Exactly one overlay holding exactly one pin. A second pin or overlay fails here.
		assertEquals(1, map.getOverlays().size());
		CustomItemizedOverlay pins = (CustomItemizedOverlay) map.getOverlays().get(0);
		assertEquals(1, pins.size());
		GeoPoint pin = ((OverlayItem) pins.getItem(0)).getPoint();
		assertEquals(latE6 + "," + lngE6, pin.getLatitudeE6() + "," + pin.getLongitudeE6());
	}

	private static void assertMail(Activity activity, int button, String uri) {
		activity.findViewById(button).performClick();
		// getNextStartedActivity removes the intent it returns, so each call sees only the one its
		// click started.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, intent.getAction());
		assertEquals(uri, intent.getDataString());
	}

	private static void assertWebsite(Activity activity, String url) {
		activity.findViewById(R.id.buttonLeft).performClick();
		AlertDialog dialog = waitForDialog();
		assertEquals(activity.getString(R.string.ask_for_web_browser), dialogMessage(dialog));
		// Nothing may be started before the question is confirmed.
		assertNull(shadowOf(activity).getNextStartedActivity());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> true);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(url, intent.getDataString());
		// The dialog must be closed once the browser has been started.
		assertFalse(dialog.isShowing());
	}

	/** C: icon_check, U: icon_uncheck, G: icon_gray_check, service by service. */
	private static void assertIcons(ServiceCPIDetailActivity cpi, String icons) {
		ListView services = listView(cpi, R.id.listServices);
		assertEquals(12, services.getCount());
		StringBuilder shown = new StringBuilder();
		// Only children that exist are read. listView lays the list out tall enough for all 12
		// rows, or this loop would see fewer.
		for (int i = 0; i < services.getChildCount(); i++) {
			int res = shadowOf(((ImageView) services.getChildAt(i).findViewById(R.id.imgServiceIcon)).getDrawable()).getCreatedFromResId();
			// Any other drawable gives '?', so a mismatch shows in the compared string at its
			// position.
			shown.append(res == R.drawable.icon_check ? 'C' : res == R.drawable.icon_uncheck ? 'U' : res == R.drawable.icon_gray_check ? 'G' : '?');
		}
		assertEquals(icons, shown.toString());
	}
}
