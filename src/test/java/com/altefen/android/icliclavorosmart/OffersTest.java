/*
 * Robolectric tests of the job search form, its result list, the offer detail screen, applying
 * through a message and saving favourites, all driven through the app's activities against
 * StubServer. searchForm starts Home and waits until the top-ten progress bar is hidden before it
 * opens the form, so later StubServer.requests() baselines count only the tests' own requests. The
 * helpers follow the user's path: searchForm, then results, then rows, then detail, with each step
 * taking the activity that next() reports as started. Effects on the server are read back through
 * WebServicesConnector.getReceivedMessages and getFavorites. clickFor presses a dialog's positive
 * button and idles the main looper, so the button's action has run before the test checks it.
 */
package com.altefen.android.icliclavorosmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.altefen.android.icliclavorosmart.activities.AddCVActivity;
import com.altefen.android.icliclavorosmart.activities.HomeActivity;
import com.altefen.android.icliclavorosmart.activities.LoginActivity;
import com.altefen.android.icliclavorosmart.activities.MessagingActivity;
import com.altefen.android.icliclavorosmart.activities.SendMessageActivity;
import com.altefen.android.icliclavorosmart.activities.searchoffers.OfferDetailActivity;
import com.altefen.android.icliclavorosmart.activities.searchoffers.OfferListActivity;
import com.altefen.android.icliclavorosmart.activities.searchoffers.SearchOfferActivity;
import com.altefen.android.icliclavorosmart.model.FavoriteItem;
import com.altefen.android.icliclavorosmart.model.MessageItem;
import com.altefen.android.icliclavorosmart.services.WebServicesConnector;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.StubServer;

/** Jobs 7-10: search, offer detail, apply for a job, add an offer to favourites. */
public class OffersTest extends AppTestBase {

	/**
	 * GUID prefix of the offers; tests append the two-character suffix "01" to refer to one offer.
	 */
	private static final String OFFER = "3F2504E0-4F89-41D3-9A0C-0305E82C33";

	private static SearchOfferActivity searchForm() {
		HomeActivity home = start(HomeActivity.class);
		// the top-ten download ends first, so the request count is settled
		waitUntil(() -> home.findViewById(R.id.progressBar_topTenOffers).getVisibility() != View.VISIBLE);
		home.findViewById(R.id.buttonCerca).performClick();
		return next(home, SearchOfferActivity.class);
	}

	/**
	 * Both fields are always set, so passing "" clears a value left by an earlier search on the
	 * same form, as the place-only search in the first test relies on.
	 */
	private static void search(SearchOfferActivity form, String title, String place) {
		((EditText) form.findViewById(R.id.jobTitle_editTxt)).setText(title);
		((EditText) form.findViewById(R.id.place_editTxt)).setText(place);
		form.findViewById(R.id.btn_search).performClick();
	}

	/** Waits for the list's rows and lays them out. */
	private static ListView rows(Activity activity, int id) {
		ListView lv = (ListView) activity.findViewById(id);
		// Only the adapter's presence is awaited, not a row count. layOut is still needed, because
		// ListView.getChildAt returns only children that have been laid out.
		waitUntil(() -> lv.getAdapter() != null);
		return layOut(lv);
	}

	private static int resId(View view) {
		// An ImageView's icon is its drawable, and any other view's look is its background. The
		// shadow reports the resource id the drawable was created from, so tests compare it with
		// R.drawable ids.
		return shadowOf(view instanceof ImageView ? ((ImageView) view).getDrawable() : view.getBackground()).getCreatedFromResId();
	}

	private static OfferListActivity results(SearchOfferActivity form, String title) {
		// Title only; the place field is cleared.
		search(form, title, "");
		return next(form, OfferListActivity.class);
	}

	private static OfferDetailActivity detail(String title) {
		OfferListActivity list = results(searchForm(), title);
		// Position 0 opens the first result.
		shadowOf(rows(list, R.id.listV_offers)).performItemClick(0);
		return next(list, OfferDetailActivity.class);
	}

	private static String clickFor(Activity activity, int button) {
		activity.findViewById(button).performClick();
		AlertDialog dialog = waitForDialog();
		String message = dialogMessage(dialog);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the main looper's pending work, so the button's action (such as starting
		// LoginActivity) is done before the caller inspects started activities or stored data.
		shadowOf(Looper.getMainLooper()).idle();
		return message;
	}

	@Test
	public void searchListsMatchingOffersWithTheirIcons() {
		SearchOfferActivity form = searchForm();
		// With no loginAs call in this test, the form opens on the job tab.
		assertEquals(R.drawable.button_tab_selected, resId(form.findViewById(R.id.btn_tab_job)));
		OfferListActivity list = results(form, "cuoco");
		assertEquals("Offerte", list.getIntent().getStringExtra(OfferListActivity.INTENT_KEY_OFFER_TYPE));
		ListView lv = rows(list, R.id.listV_offers);
		// The first three rows, in order; startsWith allows more rows and the buttons after them.
		assertTrue(screenText(list).startsWith("Cuoco - Roma\nAiuto cuoco - Rimini\nCuoco capo partita - Milano\n"));
		// Rows 0 and 2 get different icons (blue and grey), so the icon is chosen per offer, not
		// per list.
		assertEquals(R.drawable.hand_small_blue, resId(lv.getChildAt(0).findViewById(R.id.imgV_icon)));
		assertEquals(R.drawable.hand_small_grey, resId(lv.getChildAt(2).findViewById(R.id.imgV_icon)));
		// place only: the connector joins title and place with "+"
		search(form, "", "Pescara");
		// left and come back to before the results have arrived: the search runs again
		list = nextLeftAndBack(form, OfferListActivity.class);
		rows(list, R.id.listV_offers);
		// The text goes straight from the single row to the Indietro button, so exactly one offer
		// matched.
		assertTrue(screenText(list).startsWith("Magazziniere - Pescara\nIndietro"));
	}

	@Test
	public void companyAndOperatorStartOnCandidatesAndTabsSwitch() {
		loginAs("agenzia.adriatica", "agenzia123");
		// Started directly rather than from Home, the form still opens on the worker tab for this
		// account.
		assertEquals(R.drawable.button_tab_selected, resId(start(SearchOfferActivity.class).findViewById(R.id.btn_tab_worker)));
		loginAs("trattoria.gino", "gino123");
		SearchOfferActivity form = searchForm();
		assertEquals(R.drawable.button_tab_selected, resId(form.findViewById(R.id.btn_tab_worker)));
		OfferListActivity list = results(form, "cameriera");
		// The extra follows the selected tab: "Candidature" on the worker tab, and "Offerte" on
		// the job tab, as checked at the end of this test.
		assertEquals("Candidature", list.getIntent().getStringExtra(OfferListActivity.INTENT_KEY_OFFER_TYPE));
		ListView lv = rows(list, R.id.listV_offers);
		assertTrue(screenText(list).startsWith("Cameriera di sala - Pesaro\nIndietro"));
		// a percettore's CV
		assertEquals(R.drawable.hand_small_yellow, resId(lv.getChildAt(0).findViewById(R.id.imgV_icon)));
		// Tapping the job tab swaps the backgrounds: button_tab_selected moves to it and the
		// worker tab goes back to button_tab.
		form.findViewById(R.id.btn_tab_job).performClick();
		assertEquals(R.drawable.button_tab_selected, resId(form.findViewById(R.id.btn_tab_job)));
		assertEquals(R.drawable.button_tab, resId(form.findViewById(R.id.btn_tab_worker)));
		assertEquals("Offerte", results(form, "cuoco").getIntent().getStringExtra(OfferListActivity.INTENT_KEY_OFFER_TYPE));
	}

	@Test
	public void blankFieldsAreRefusedAndNoMatchClosesTheList() {
		SearchOfferActivity form = searchForm();
		int requests = StubServer.requests();
		// Fields holding only spaces count as empty. The form shows its message, starts no
		// activity and sends no request.
		search(form, "  ", " ");
		assertEquals("Compila almeno un campo", dialogMessage(waitForDialog()));
		assertNull(shadowOf(form).getNextStartedActivity());
		assertEquals(requests, StubServer.requests());
		waitForDialog().dismiss();
		// A title with no match still opens the list screen, which then reports that nothing was
		// found.
		OfferListActivity list = results(form, "idraulico");
		AlertDialog dialog = waitForDialog();
		assertEquals("Nessun risultato trovato", dialogMessage(dialog));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// OK on the no-result dialog finishes the list screen.
		assertTrue(list.isFinishing());
		// started without a search: it closes in onCreate, the only step a device then runs
		assertTrue(Robolectric.buildActivity(OfferListActivity.class).create().get().isFinishing());
	}

	@Test
	public void internalOfferShowsTheServiceRows() {
		OfferListActivity list = results(searchForm(), "magazziniere");
		shadowOf(rows(list, R.id.listV_offers)).performItemClick(0);
		// left and come back to before the offer has arrived: it is asked again
		OfferDetailActivity detail = nextLeftAndBack(list, OfferDetailActivity.class);
		rows(detail, R.id.listV_offerDetails);
		// Labels and values alternate in row order. The text that follows the description is the
		// buttons', so the rows end at the description.
		assertTrue(screenText(detail).startsWith("Qualifica:\nMagazziniere\nPosti disponibili:\n2\nComune:\nPescara\nDescrizione:\n"
				+ "Magazzinieri con patentino per il carrello elevatore, su turni.\nCandidati\nSalva nei preferiti\nIndietro"));
		// started without an offer: it closes in onCreate
		assertTrue(Robolectric.buildActivity(OfferDetailActivity.class).create().get().isFinishing());
	}

	@Test
	public void externalOfferShowsTheListValuesAndOpensTheLink() {
		OfferListActivity list = results(searchForm(), "programmatore");
		shadowOf(rows(list, R.id.listV_offers)).performItemClick(0);
		// The baseline is taken after the tap but before the detail opens. The equal count below
		// shows that an external offer is shown from the list's data without a new request.
		int requests = StubServer.requests();
		OfferDetailActivity detail = next(list, OfferDetailActivity.class);
		rows(detail, R.id.listV_offerDetails);
		assertEquals(requests, StubServer.requests());
		// The Comune label is followed directly by the button text, so the row has an empty value.
		assertTrue(screenText(detail).startsWith("Qualifica:\nprogrammatore\nLink:\nhttps://annunci.lavoro.example/offerta/48377\nComune:\nVai all'offerta\n"));
		assertEquals("Vuoi aprire la pagina nel browser?", clickFor(detail, R.id.btn_showExternalLink));
		Intent browser = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://annunci.lavoro.example/offerta/48377", browser.getDataString());
	}

	@Test
	public void offerOpenedFromAMessageShowsTheMessagingRows() {
		loginAs("agenzia.adriatica", "agenzia123");
		MessagingActivity messages = start(MessagingActivity.class);
		// The offer button inside the first message row opens the detail screen.
		rows(messages, R.id.listV_messages).getChildAt(0).findViewById(R.id.buttonOfferta).performClick();
		OfferDetailActivity detail = next(messages, OfferDetailActivity.class);
		rows(detail, R.id.listV_offerDetails);
		assertTrue(screenText(detail).startsWith("Azienda\nAgenzia per il Lavoro Adriatica\nSettore\nServizi per il lavoro\nSito web\nn.d.\n"
				+ "Telefono\n085 4441122\nEmail\nselezione@agenziaadriatica.example\nNumero di lavoratori\n2\nComune\nPescara\n"
				+ "Tipo di contratto\nLavoro a tempo indeterminato\nData di pubblicazione\n2026-12-12\nData di scadenza\n2027-03-15\nIndietro"));
	}

	@Test
	public void applyingSendsTheMessageToTheOffersOwner() {
		loginAs("mario.rossi", "mario123");
		OfferDetailActivity detail = detail("cuoco");
		detail.findViewById(R.id.btn_applyForJob).performClick();
		// The message screen is started after a wait, so the test polls for it.
		// peekNextStartedActivity leaves the intent in the queue for next to take.
		waitUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
		SendMessageActivity send = next(detail, SendMessageActivity.class);
		int requests = StubServer.requests();
		// An empty message is refused on the device; the unchanged count below proves no request
		// went out.
		assertEquals("Il messaggio è vuoto", clickFor(send, R.id.btn_sendMsg));
		assertEquals(requests, StubServer.requests());
		((EditText) send.findViewById(R.id.editTxt_message)).setText("Buongiorno, mi candido come cuoco.");
		send.findViewById(R.id.btn_sendMsg).performClick();
		// The screen finishes itself once the send has completed.
		waitUntil(send::isFinishing);
		// Reads back the messages received for "2001". The first one must carry this text, the
		// sender id "1001" and OFFER with suffix "01".
		MessageItem received = WebServicesConnector.getReceivedMessages("2001").get(0);
		assertEquals("Buongiorno, mi candido come cuoco.", received.getDescrizione());
		assertEquals("1001", received.getIdUtenteMittente());
		assertEquals(OFFER + "01", received.getGuidOfferta());
	}

	@Test
	public void applyAndFavouritesAskForLoginThenForACv() {
		OfferDetailActivity detail = detail("cameriere");
		// Without a login, the positive button starts LoginActivity.
		assertEquals("Per candidarti devi effettuare il login", clickFor(detail, R.id.btn_applyForJob));
		assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		assertEquals("Per aggiungere un'offerta ai preferiti devi effettuare il login", clickFor(detail, R.id.btn_saveToFavorites));
		// Logging in while the detail screen is open changes how the same buttons respond, without
		// reopening the screen.
		loginAs("luca.verdi", "luca123");
		assertEquals("Per candidarti devi prima inserire il tuo curriculum", clickFor(detail, R.id.btn_applyForJob));
		assertEquals(AddCVActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		assertEquals("Per candidarti devi prima inserire il tuo curriculum", clickFor(detail, R.id.btn_saveToFavorites));
		// The favourites for "1002" stay empty, so the CV prompt stopped the save.
		assertTrue(WebServicesConnector.getFavorites("1002").isEmpty());
	}

	@Test
	public void addingToFavouritesStoresTheOfferOnce() {
		loginAs("mario.rossi", "mario123");
		OfferDetailActivity detail = detail("cuoco");
		assertEquals("Offerta aggiunta ai preferiti", clickFor(detail, R.id.btn_saveToFavorites));
		// stored becomes true when any favourite matches both the GUID and the description, and |=
		// keeps it true after the first match.
		boolean stored = false;
		for (FavoriteItem fav : WebServicesConnector.getFavorites("1001"))
			stored |= fav.getGuidPubblico().equals(OFFER + "01") && fav.getDescrizione().equals("Cuoco - Roma");
		assertTrue(stored);
		// the stand-in refuses a favourite the user already has
		assertEquals("Non è stato possibile aggiungere l'offerta ai preferiti", clickFor(detail, R.id.btn_saveToFavorites));
		// Two favourites in all: the one added above and one the user already had, because the
		// refused tap stored nothing.
		assertEquals(2, WebServicesConnector.getFavorites("1001").size());
	}
}
