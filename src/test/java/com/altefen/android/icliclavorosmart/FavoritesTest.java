/*
 * Tests the favourites list and the lists reached from Home's offers tile and the profile's
 * openings button, for a citizen, a company and an operator. Helpers log in and tap a Home tile,
 * wait until a list holds an exact number of rows, lay it out, and read each row's summary text or
 * icon resource before opening a row's detail screen. Deletion goes through each row's delete icon
 * and its confirm dialog. Outcomes are checked on screen and by reading favourites back through
 * WebServicesConnector, with StubServer.requests() proving that cancelled or offline actions send
 * nothing.
 */
package com.altefen.android.icliclavorosmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.altefen.android.icliclavorosmart.activities.FavoriteListActivity;
import com.altefen.android.icliclavorosmart.activities.HomeActivity;
import com.altefen.android.icliclavorosmart.activities.ProfileActivity;
import com.altefen.android.icliclavorosmart.activities.ViewCVActivity;
import com.altefen.android.icliclavorosmart.activities.searchoffers.OfferDetailActivity;
import com.altefen.android.icliclavorosmart.activities.searchoffers.OfferListActivity;
import com.altefen.android.icliclavorosmart.model.FavoriteItem;
import com.altefen.android.icliclavorosmart.services.WebServicesConnector;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import stubserver.StubServer;

/** Jobs 11 (favourites: open, delete) and 12 (selected jobs, selected CVs, published openings). */
public class FavoritesTest extends AppTestBase {

	/**
	 * Shared GUID prefix; the tests append a two-digit suffix to name particular offers.
	 */
	private static final String OFFER = "3F2504E0-4F89-41D3-9A0C-0305E82C33";

	// Home's tile, tapped by that user -> the screen it opens
	private static <T extends Activity> T tile(HomeActivity home, String user, String pwd, int tile, Class<T> cls) {
		// Logging in just before the tap lets one Home serve several users in a single test.
		loginAs(user, pwd);
		home.findViewById(tile).performClick();
		return next(home, cls);
	}

	// the rows' texts once the list has count rows
	private static List<String> rows(Activity activity, int listId, int count) {
		ListView list = (ListView) activity.findViewById(listId);
		// Waiting for the exact count, not just an adapter, also waits out the reload after a
		// delete.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		layOut(list);
		List<String> texts = new ArrayList<String>();
		// The children exist for every row only because layOut made the list tall enough.
		for (int i = 0; i < list.getChildCount(); i++)
			texts.add(((TextView) list.getChildAt(i).findViewById(R.id.txtV_offerSummary)).getText().toString());
		return texts;
	}

	private static int icon(ListView list, int row) {
		// getCreatedFromResId returns the drawable's resource id, so icons are compared against
		// R.drawable values.
		return shadowOf(((ImageView) list.getChildAt(row).findViewById(R.id.imgV_icon)).getDrawable()).getCreatedFromResId();
	}

	// taps the row and waits until the screen it opens shows the text
	private static Activity open(Activity from, int listId, int row, Class<? extends Activity> cls, String text) {
		// The shadow's item click needs no layout.
		shadowOf((ListView) from.findViewById(listId)).performItemClick(row);
		Activity detail = next(from, cls);
		// Waits on the text because the detail screen gets its content from the server after it
		// starts.
		waitUntil(() -> screenText(detail).contains(text));
		return detail;
	}

	private static AlertDialog clickDelete(Activity activity, int row) {
		((ListView) activity.findViewById(R.id.listV_favorites)).getChildAt(row).findViewById(R.id.imgV_deleteFavorite).performClick();
		// The icon belongs to a laid-out child row, so rows() must have run on this list first.
		return waitForDialog();
	}

	@Test
	public void favouritesShowIconAndOpenTheirDetail() {
		HomeActivity home = start(HomeActivity.class);
		// Home starts logged out; the user is stored before the tap, so the list shows that user's
		// favourites.
		loginAs("mario.rossi", "mario123");
		home.findViewById(R.id.buttonPreferiti).performClick();
		// left and come back to before the list has arrived: it is downloaded again
		FavoriteListActivity citizen = nextLeftAndBack(home, FavoriteListActivity.class);
		assertEquals(List.of("Cameriere di sala - Roma"), rows(citizen, R.id.listV_favorites, 1));
		// A citizen's offer favourite has the blue icon, and the operator's CV favourite below has
		// the yellow one.
		assertEquals(R.drawable.hand_small_blue, icon(citizen.findViewById(R.id.listV_favorites), 0));
		open(citizen, R.id.listV_favorites, 0, OfferDetailActivity.class, "Camerieri di sala per i fine settimana");

		// a percettore's CV, for the operator
		FavoriteListActivity operator = tile(home, "agenzia.adriatica", "agenzia123", R.id.buttonPreferiti, FavoriteListActivity.class);
		assertEquals(List.of("Cameriera di sala - Pesaro"), rows(operator, R.id.listV_favorites, 1));
		assertEquals(R.drawable.hand_small_yellow, icon(operator.findViewById(R.id.listV_favorites), 0));
		Activity cv = open(operator, R.id.listV_favorites, 0, ViewCVActivity.class, "giulia.bianchi@posta.example");
		// already a favourite: no button to add it again
		assertEquals(View.GONE, cv.findViewById(R.id.frameLayout2).getVisibility());
	}

	@Test
	public void deleteAsksThenReloadsUntilNoneAndCloses() {
		loginAs("mario.rossi", "mario123");
		// Adds a second favourite through the service before the screen opens, so the list starts
		// with two rows; the row shows the summary without its HTML bold tags.
		WebServicesConnector.addOfferToFavorites("1001", OFFER + "01", "<b>Cuoco</b> - Roma", "false", "false");
		FavoriteListActivity fav = tile(start(HomeActivity.class), "mario.rossi", "mario123", R.id.buttonPreferiti, FavoriteListActivity.class);
		assertEquals(List.of("Cameriere di sala - Roma", "Cuoco - Roma"), rows(fav, R.id.listV_favorites, 2));

		AlertDialog confirm = clickDelete(fav, 0);
		assertEquals(fav.getString(R.string.search_offer_delete_favorite_confirm), dialogMessage(confirm));
		// Confirming deletes row 0 and reloads; waiting for one row waits for that reload.
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(List.of("Cuoco - Roma"), rows(fav, R.id.listV_favorites, 1));
		List<FavoriteItem> left = WebServicesConnector.getFavorites("1001");
		assertEquals(1, left.size());
		// The favourite left on the server is the one added above.
		assertEquals(OFFER + "01", left.get(0).getGuidPubblico());

		// the last one gone: the message over an empty list, and OK closes the screen
		clickDelete(fav, 0).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Retried inside waitUntil because another dialog can be the latest one showing before the
		// empty-list message appears.
		waitUntil(() -> dialogMessage(waitForDialog()).equals(fav.getString(R.string.favorites_no_favorites)));
		assertEquals(0, ((ListView) fav.findViewById(R.id.listV_favorites)).getCount());
		// OK on the empty-list message finishes the screen.
		waitForDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(fav::isFinishing);
		assertEquals(0, WebServicesConnector.getFavorites("1001").size());
	}

	@Test
	public void deleteCancelledGoneOrOfflineKeepsTheFavourite() {
		loginAs("mario.rossi", "mario123");
		// Started directly with the user already stored, not from Home.
		FavoriteListActivity fav = start(FavoriteListActivity.class);
		rows(fav, R.id.listV_favorites, 1);

		// cancel, then offline (only the connection dialog): nothing sent
		int sent = StubServer.requests();
		// The negative button cancels without a request.
		clickDelete(fav, 0).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		setNetworkConnected(false);
		// Offline, the delete icon shows the connection dialog instead of the confirm dialog.
		AlertDialog offline = clickDelete(fav, 0);
		assertEquals(fav.getString(R.string.no_internet_connection_available), dialogMessage(offline));
		offline.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> !offline.isShowing());
		assertEquals(sent, StubServer.requests());
		assertTrue(!fav.isFinishing());
		// Restores connectivity before the part that needs the server.
		setNetworkConnected(true);

		// removed elsewhere meanwhile: the service refuses, the warning shows
		WebServicesConnector.deleteFavorite("1001", OFFER + "02");
		clickDelete(fav, 0).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> dialogMessage(waitForDialog()).equals(fav.getString(R.string.favorites_could_not_delete_favorite)));
	}

	@Test
	public void selectedJobsForCitizenAndSelectedCvsForCompany() {
		HomeActivity home = start(HomeActivity.class);
		OfferListActivity jobs = tile(home, "mario.rossi", "mario123", R.id.buttonOfferte, OfferListActivity.class);
		// For a citizen with a CV, the offers tile lists the selected jobs.
		assertEquals(List.of("Cuoco - Roma", "Aiuto cuoco - Rimini", "Cuoco capo partita - Milano"), rows(jobs, R.id.listV_offers, 3));
		open(jobs, R.id.listV_offers, 0, OfferDetailActivity.class, "Cerchiamo cuoco con esperienza");

		OfferListActivity cvs = tile(home, "trattoria.gino", "gino123", R.id.buttonOfferte, OfferListActivity.class);
		// For a company, the same tile lists selected CVs, and a row opens the CV viewer.
		assertEquals(List.of("Cuoco - Roma", "Cameriera di sala - Pesaro"), rows(cvs, R.id.listV_offers, 2));
		open(cvs, R.id.listV_offers, 1, ViewCVActivity.class, "giulia.bianchi@posta.example");
	}

	@Test
	public void profileOffersButtonListsTheCompanysOpenings() {
		ProfileActivity profile = tile(start(HomeActivity.class), "trattoria.gino", "gino123", R.id.buttonPagPersonale, ProfileActivity.class);
		profile.findViewById(R.id.btn_viewOffers).performClick();
		OfferListActivity openings = next(profile, OfferListActivity.class);
		// Openings show only their titles, with no town suffix.
		assertEquals(List.of("Cuoco", "Cameriere di sala", "Aiuto cuoco"), rows(openings, R.id.listV_offers, 3));
		open(openings, R.id.listV_offers, 2, OfferDetailActivity.class, "Aiuto cuoco per la stagione estiva");
	}

	@Test
	@SuppressWarnings("unchecked")
	public void emptyOrOfflineListsShowAMessageAndClose() {
		// no favourites; no CV, so no selected jobs
		HomeActivity home = start(HomeActivity.class);
		// Each entry pairs a Home tile, the screen it opens and the message that screen shows when
		// it has nothing to list.
		Object[][] screens = { { R.id.buttonPreferiti, FavoriteListActivity.class, R.string.favorites_no_favorites },
				{ R.id.buttonOfferte, OfferListActivity.class, R.string.search_offer_no_results } };
		// The same user for both: no favourites, and no CV, so no selected jobs.
		for (Object[] s : screens)
			assertMessageCloses(tile(home, "luca.verdi", "luca123", (Integer) s[0], (Class<Activity>) s[1]), (Integer) s[2]);

		// offline: the connection dialog, nothing sent
		loginAs("mario.rossi", "mario123");
		// Offline before the taps, so both screens must stop before sending; the count before and
		// after proves it.
		setNetworkConnected(false);
		int sent = StubServer.requests();
		for (Object[] s : screens) {
			home.findViewById((Integer) s[0]).performClick();
			assertMessageCloses(next(home, (Class<Activity>) s[1]), R.string.no_internet_connection_available);
		}
		assertEquals(sent, StubServer.requests());
	}

	/**
	 * Shared ending: the screen shows this one message, and its OK finishes the screen.
	 */
	private static void assertMessageCloses(Activity screen, int message) {
		AlertDialog dialog = waitForDialog();
		assertEquals(screen.getString(message), dialogMessage(dialog));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(screen::isFinishing);
	}
}
