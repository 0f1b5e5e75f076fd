/*
 * Checks launch and the home screen: the splash timing, the top-ten strip and its day-long file
 * cache, tapping the strip, the tiles with their login gate, the top bar, and behaviour without
 * network. Before each test the static top-ten list and its file are cleared, so Home downloads
 * again and request counts start from a known state. The helpers idle Robolectric's main looper so
 * that posted work runs, then read the intent the screen started. A null intent means no screen
 * was started.
 */
package com.altefen.android.icliclavorosmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.altefen.android.icliclavorosmart.activities.FavoriteListActivity;
import com.altefen.android.icliclavorosmart.activities.HomeActivity;
import com.altefen.android.icliclavorosmart.activities.LoginActivity;
import com.altefen.android.icliclavorosmart.activities.NewsActivity;
import com.altefen.android.icliclavorosmart.activities.ProfileActivity;
import com.altefen.android.icliclavorosmart.activities.SplashScreenActivity;
import com.altefen.android.icliclavorosmart.activities.finddesk.FindDeskActivity;
import com.altefen.android.icliclavorosmart.activities.finddesk.ServicesListActivity;
import com.altefen.android.icliclavorosmart.activities.searchoffers.OfferDetailActivity;
import com.altefen.android.icliclavorosmart.activities.searchoffers.OfferListActivity;
import com.altefen.android.icliclavorosmart.activities.searchoffers.SearchOfferActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.time.Duration;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StartApp;
import stubserver.StubServer;

/** Jobs 1 (launch), 2 (home), 3 (top bar) and 19 (no network). */
public class LaunchHomeTest extends AppTestBase {

	/**
	 * The offers' GUIDs begin with this prefix and end with a two-digit suffix, such as "05".
	 */
	private static final String OFFER = "3F2504E0-4F89-41D3-9A0C-0305E82C33";
	private static final String NO_NETWORK = "Nessuna connessione a Internet disponibile";

	/**
	 * This is the file Home keeps the top ten in. Tests age it with setLastModified to make it
	 * stale.
	 */
	private File mTopTenFile;

	@Before
	public void noTopTen() {
		mTopTenFile = RuntimeEnvironment.getApplication().getFileStreamPath("topTenOffers.json");
		// Both the static field and the file are cleared. If either remained, Home would reuse it
		// and send no request.
		ReflectionHelpers.setStaticField(HomeActivity.class, "topTenOffers", null);
		mTopTenFile.delete();
	}

	private static HomeActivity home() {
		HomeActivity home = start(HomeActivity.class);
		// The progress bar goes GONE when the top ten has been loaded or refused, so text and
		// counters are stable after this.
		waitUntil(() -> home.findViewById(R.id.progressBar_topTenOffers).getVisibility() == View.GONE);
		return home;
	}

	private static String strip(HomeActivity home) {
		return StartApp.screenText(home.findViewById(R.id.LinearLayoutTopTenOffers));
	}

	private static Intent click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Idling runs the work the click posted before the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		// Returns null when the click started no screen.
		return shadowOf(activity).getNextStartedActivity();
	}

	private static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** A first tap starts the strip's clock (at the right edge: no offer), the second lands 28 s on: the second slot. */
	private static Intent tapStrip(HomeActivity home) {
		// The first tap must start nothing.
		assertNull(click(home, R.id.buttonTapListener));
		idleFor(28000);
		return click(home, R.id.buttonTapListener);
	}

	private static void confirm(AlertDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling lets the dialog's button handler finish before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int menuTop(Activity activity) {
		// Pending main-thread work, such as the menu moving, runs before getTop is read.
		shadowOf(Looper.getMainLooper()).idle();
		return activity.findViewById(R.id.menuLayout).getTop();
	}

	@Test
	public void splashOpensHomeAfterThreeSeconds() {
		// Two timestamps bracket the start. Idling to 2900 ms after the earlier one must leave the
		// splash open; idling to 3000 ms after the later one must have closed it.
		long created = SystemClock.uptimeMillis();
		SplashScreenActivity splash = start(SplashScreenActivity.class);
		long started = SystemClock.uptimeMillis();
		assertEquals("clic\nlavoro\nil portale pubblico per il lavoro\n", screenText(splash));
		idleFor(created + 2900 - SystemClock.uptimeMillis());
		assertFalse(splash.isFinishing());
		idleFor(started + 3000 - SystemClock.uptimeMillis());
		assertTrue(splash.isFinishing());
		assertTrue(screenText(next(splash, HomeActivity.class)).contains("Trova sportello"));
	}

	@Test
	public void homeShowsTopTenAndKeepsItForTheDay() {
		String text = strip(home());
		// Splitting on the label gives one piece more than its occurrences, so 8 pieces mean 7
		// offers.
		assertEquals(7, text.split("PROFILO RICERCATO: ").length - 1);
		assertTrue(text.startsWith("    PROFILO RICERCATO: Magazziniere - Pescara\n    PROFILO RICERCATO: Cuoco capo partita - Milano\n"));
		assertTrue(mTopTenFile.exists());
		int requests = StubServer.requests();
		// read back from the file, not downloaded again
		ReflectionHelpers.setStaticField(HomeActivity.class, "topTenOffers", null);
		assertEquals(text, strip(home()));
		assertEquals(requests, StubServer.requests());
		// a file from yesterday is downloaded again
		mTopTenFile.setLastModified(System.currentTimeMillis() - 24 * 3600 * 1000L);
		home();
		assertEquals(requests + 1, StubServer.requests());
		// so is a file from a year ago to the day
		Calendar yearAgo = Calendar.getInstance();
		int today = yearAgo.get(Calendar.DAY_OF_YEAR);
		yearAgo.add(Calendar.YEAR, -1);
		yearAgo.set(Calendar.DAY_OF_YEAR, today);
		mTopTenFile.setLastModified(yearAgo.getTimeInMillis());
		home();
		assertEquals(requests + 2, StubServer.requests());
	}

	@Test
	public void homeWithoutOffersShowsTheNotice() {
		// The stub's data is changed while holding the StubServer class lock. The offers list is
		// replaced with an empty array.
		synchronized (StubServer.class) {
			JsonObject data = ReflectionHelpers.getStaticField(StubServer.class, "mData");
			data.add("offerte", new JsonArray());
		}
		HomeActivity home = home();
		assertEquals(View.VISIBLE, home.findViewById(R.id.txtV_noTopTenOffers).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.LinearLayoutTopTenOffers).getVisibility());
		assertTrue(screenText(home).startsWith("Nessuna offerta disponibile\n"));
		// an empty reply is not stored
		assertFalse(mTopTenFile.exists());
	}

	@Test
	public void stripTapOpensTheOfferUnderIt() {
		Intent intent = tapStrip(home());
		assertEquals(OfferDetailActivity.class.getName(), intent.getComponent().getClassName());
		// The suffix "05" belongs to the offer in the second slot, the one tapStrip lands on.
		assertEquals(OFFER + "05", intent.getStringExtra("com.altefen.android.icliclavorosmart.guid"));
		// An external offer: its detail shows its own link instead of the portal's.
		assertEquals("false", intent.getStringExtra("com.altefen.android.icliclavorosmart.isOfferInternal"));
		assertEquals("Cuoco capo partita - Milano", intent.getStringExtra("com.altefen.android.icliclavorosmart.favDescr"));
		// the external offer's detail shows its own link and opens it
		OfferDetailActivity detail = Robolectric.buildActivity(OfferDetailActivity.class, intent).setup().get();
		ListView rows = (ListView) detail.findViewById(R.id.listV_offerDetails);
		waitUntil(() -> rows.getAdapter() != null);
		// Rows are laid out only after the adapter exists, or screenText would find no rows.
		layOut(rows);
		assertTrue(screenText(detail).contains("Link:\nhttps://annunci.lavoro.example/offerta/48213\n"));
		detail.findViewById(R.id.btn_showExternalLink).performClick();
		AlertDialog dialog = waitForDialog();
		assertEquals("Vuoi aprire la pagina nel browser?", dialogMessage(dialog));
		confirm(dialog);
		Intent browser = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://annunci.lavoro.example/offerta/48213", browser.getDataString());

		// the strip scrolls on a 1080-pixel-wide phone too
		RuntimeEnvironment.setQualifiers("w360dp-h640dp-xxhdpi");
		assertEquals(OfferDetailActivity.class.getName(), tapStrip(home()).getComponent().getClassName());
	}

	@Test
	public void tilesOpenTheirScreensOrAskForLogin() {
		HomeActivity home = home();
		assertEquals(SearchOfferActivity.class.getName(), click(home, R.id.buttonCerca).getComponent().getClassName());
		assertEquals(FindDeskActivity.class.getName(), click(home, R.id.buttonTrovaSportello).getComponent().getClassName());
		assertEquals(NewsActivity.class.getName(), click(home, R.id.buttonAreaSocial).getComponent().getClassName());
		// Logged out, these three tiles start nothing. Each shows the login question, and
		// confirming it opens the login screen.
		for (int tile : new int[] { R.id.buttonPagPersonale, R.id.buttonOfferte, R.id.buttonPreferiti }) {
			assertNull(click(home, tile));
			AlertDialog dialog = waitForDialog();
			assertEquals("Per accedere a questa sezione devi effettuare il login", dialogMessage(dialog));
			confirm(dialog);
			next(home, LoginActivity.class);
		}

		loginAs("mario.rossi", "mario123");
		home = home();
		// For the first logged-in user the third tile reads "Offerte selezionate" and opens the
		// offer list with offerType "selectedJobs".
		assertEquals("Offerte selezionate", ((TextView) home.findViewById(R.id.txtButton3)).getText().toString());
		assertEquals(ProfileActivity.class.getName(), click(home, R.id.buttonPagPersonale).getComponent().getClassName());
		assertEquals(FavoriteListActivity.class.getName(), click(home, R.id.buttonPreferiti).getComponent().getClassName());
		Intent offers = click(home, R.id.buttonOfferte);
		assertEquals(OfferListActivity.class.getName(), offers.getComponent().getClassName());
		assertEquals("selectedJobs", offers.getStringExtra("com.altefen.android.icliclavorosmart.offerType"));

		loginAs("trattoria.gino", "gino123");
		home = home();
		// For the second user the label and the offerType extra switch to the workers' variant.
		assertEquals("Lavoratori selezionati", ((TextView) home.findViewById(R.id.txtButton3)).getText().toString());
		assertEquals("selectedCvs", click(home, R.id.buttonOfferte).getStringExtra("com.altefen.android.icliclavorosmart.offerType"));
	}

	@Test
	public void topBarBackHomeAndMenu() {
		HomeActivity home = home();
		home.findViewById(R.id.buttonCerca).performClick();
		SearchOfferActivity search = next(home, SearchOfferActivity.class);
		// The menu rests at -155 when closed and at 40 when open on other screens. On Home it
		// opens at -20.
		assertEquals(-155, menuTop(search));
		search.findViewById(R.id.menuBtn).performClick();
		assertEquals(40, menuTop(search));
		assertEquals(LoginActivity.class.getName(), click(search, R.id.loginLogoutBtn).getComponent().getClassName());
		search.findViewById(R.id.menuBtn).performClick();
		assertEquals(-155, menuTop(search));
		Intent intent = click(search, R.id.btn_home);
		assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
		// The home button brings Home back with CLEAR_TOP set, and does not itself finish the
		// search screen; only back does.
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertFalse(search.isFinishing());
		search.findViewById(R.id.backBtn).performClick();
		assertTrue(search.isFinishing());

		// Home: the menu opens at -20 and closes when the screen pauses; logged in, its button logs out
		loginAs("mario.rossi", "mario123");
		// A controller is kept so the screen can be paused and resumed.
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		home = controller.get();
		home.findViewById(R.id.menuBtn).performClick();
		assertEquals(-20, menuTop(home));
		// Pausing must close an open menu.
		controller.pause();
		assertEquals(-155, menuTop(home));
		controller.resume();
		home.findViewById(R.id.loginLogoutBtn).performClick();
		AlertDialog dialog = waitForDialog();
		assertEquals("Vuoi effettuare il logout?", dialogMessage(dialog));
		confirm(dialog);
		// Confirming the logout clears the user details, and the third tile returns to its
		// logged-out label.
		assertNull(IClicLavoroApplication.getUserDetails());
		assertEquals("Offerte / Lavoratori", ((TextView) home.findViewById(R.id.txtButton3)).getText().toString());
	}

	@Test
	public void withoutNetworkScreensShowTheDialogAndSendNothing() {
		HomeActivity home = home();
		loginAs("mario.rossi", "mario123");
		// The count is taken before going offline. The comparison at the end proves no screen sent
		// anything.
		int requests = StubServer.requests();
		setNetworkConnected(false);

		// screens that need the network to start: the dialog closes them
		for (Class<? extends Activity> cls : new Class[] { FavoriteListActivity.class, OfferListActivity.class,
				NewsActivity.class, ServicesListActivity.class }) {
			Activity activity = start(cls);
			AlertDialog dialog = waitForDialog();
			assertEquals(cls.getSimpleName(), NO_NETWORK, dialogMessage(dialog));
			confirm(dialog);
			assertTrue(cls.getSimpleName(), activity.isFinishing());
		}

		// screens that check on a tap: the dialog leaves them open
		Activity login = start(LoginActivity.class);
		Activity search = start(SearchOfferActivity.class);
		((TextView) search.findViewById(R.id.jobTitle_editTxt)).setText("Cuoco");
		Activity profile = start(ProfileActivity.class);
		// Pairs of screen and button that check the network only on a tap. The dialog closes and
		// the screen stays open.
		Object[][] taps = { { login, R.id.confirm_btn }, { search, R.id.btn_search }, { profile, R.id.btn_viewCv },
				{ profile, R.id.btn_viewMessages } };
		for (Object[] tap : taps) {
			assertNull(click((Activity) tap[0], (Integer) tap[1]));
			AlertDialog dialog = waitForDialog();
			assertEquals(NO_NETWORK, dialogMessage(dialog));
			confirm(dialog);
			assertFalse(((Activity) tap[0]).isFinishing());
		}
		// Offline, even the strip tap starts nothing and shows the same dialog.
		assertNull(tapStrip(home));
		assertEquals(NO_NETWORK, dialogMessage(waitForDialog()));

		assertEquals(requests, StubServer.requests());

		// a Wi-Fi-only device has no mobile network info, and is online through Wi-Fi
		setNetworkConnected(true);
		// With mobile network info set to null, Home must still count the device as online and
		// open the offer.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		assertEquals(OfferDetailActivity.class.getName(), tapStrip(home()).getComponent().getClassName());
	}
}
