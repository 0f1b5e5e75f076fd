/*
 * Robolectric tests of login, logout and the profile screen, driving the real activities by
 * clicking their views. They check the dialogs raised, the stored user details and the intents
 * started. They rely on the stub server's user data and on inherited helpers such as start, next,
 * loginAs, waitForDialog, waitUntil and dialogMessage. The private helpers at the end cover the
 * form and menu steps: submit fills the login form and returns the dialog that follows, confirm
 * presses the positive button and waits for the dialog to close, logout goes through the top-bar
 * menu, and openProfile reaches the profile through the home tile.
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
import android.widget.EditText;
import android.widget.TextView;

import com.altefen.android.icliclavorosmart.activities.AddCVActivity;
import com.altefen.android.icliclavorosmart.activities.HomeActivity;
import com.altefen.android.icliclavorosmart.activities.LoginActivity;
import com.altefen.android.icliclavorosmart.activities.MessagingActivity;
import com.altefen.android.icliclavorosmart.activities.ProfileActivity;
import com.altefen.android.icliclavorosmart.activities.ViewCVActivity;
import com.altefen.android.icliclavorosmart.activities.searchoffers.OfferListActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StartApp;
import stubserver.StubServer;

/** Jobs 4 (login), 5 (logout) and 6 (profile). */
public class AccountTest extends AppTestBase {

	/**
	 * The extra key whose value the offer-list intent must carry.
	 */
	private static final String OFFER_TYPE = "com.altefen.android.icliclavorosmart.offerType";

	@Test
	public void loginFromTopBarWelcomesCitizenAndShowsLogout() {
		// setup runs create, start and resume. The controller is kept so the same home screen can
		// later be stopped and restarted.
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = controller.get();
		// The drawable a background was created from shows whether the button currently offers
		// login or logout.
		assertEquals(R.drawable.login, loginLogoutDrawable(home));
		home.findViewById(R.id.menuBtn).performClick();
		home.findViewById(R.id.loginLogoutBtn).performClick();
		// Home is paused and stopped as if covered by the login screen, so the later restart goes
		// through onRestart and onResume.
		controller.pause().stop();
		LoginActivity login = next(home, LoginActivity.class);

		AlertDialog dialog = submit(login, "mario.rossi", "mario123");
		assertEquals("Ciao Mario Rossi", dialogMessage(dialog));
		// A successful login writes the user details file before the dialog is confirmed.
		assertTrue(login.getFileStreamPath("userDetails.json").exists());
		confirm(dialog);
		// Confirming the success dialog finishes the login screen.
		assertTrue(login.isFinishing());

		// Resuming home must switch the top-bar button to logout, because a user is now stored.
		controller.restart().start().resume();
		assertEquals(R.drawable.logout, loginLogoutDrawable(home));
		assertEquals("1001", IClicLavoroApplication.getUserDetails().getStringID());
	}

	@Test
	public void loginFromHomeTileWelcomesCompanyAndOperator() {
		String[][] cases = { { "trattoria.gino", "gino123", "Benvenuta Trattoria da Gino S.r.l." },
				{ "agenzia.adriatica", "agenzia123", "Benvenuto Agenzia per il Lavoro Adriatica" } };
		for (String[] c : cases) {
			// Each case starts logged out, so the tile asks for a login instead of opening the
			// profile.
			IClicLavoroApplication.deleteUserDetails();
			HomeActivity home = start(HomeActivity.class);
			home.findViewById(R.id.buttonPagPersonale).performClick();
			AlertDialog ask = waitForDialog();
			assertEquals(home.getString(R.string.you_must_login), dialogMessage(ask));
			confirm(ask);
			LoginActivity login = next(home, LoginActivity.class);
			AlertDialog dialog = submit(login, c[0], c[1]);
			assertEquals(c[2], dialogMessage(dialog));
			confirm(dialog);
			assertTrue(login.isFinishing());
		}
	}

	@Test
	public void wrongOrEmptyCredentialsStoreAndSendNothing() {
		LoginActivity login = start(LoginActivity.class);
		AlertDialog dialog = submit(login, "mario.rossi", "sbagliata");
		assertEquals(login.getString(R.string.wrong_authentication_data), dialogMessage(dialog));
		// A wrong password gives its own title as well as its own message.
		assertEquals(login.getString(R.string.authentication_failed), String.valueOf(shadowOf(dialog).getTitle()));
		confirm(dialog);
		// After a failed login the screen stays open and nothing is stored.
		assertFalse(login.isFinishing());
		assertFalse(login.getFileStreamPath("userDetails.json").exists());
		assertNull(IClicLavoroApplication.getUserDetails());

		// The request count is taken before the blank cases. If it is unchanged afterwards, blank
		// or whitespace-only fields, such as three spaces for the user, were rejected before any
		// call.
		int requests = StubServer.requests();
		for (String[] c : new String[][] { { "", "" }, { "   ", "mario123" }, { "mario.rossi", " " } }) {
			dialog = submit(login, c[0], c[1]);
			assertEquals(login.getString(R.string.empty_authentication_data), dialogMessage(dialog));
			confirm(dialog);
		}
		assertEquals(requests, StubServer.requests());
		assertNull(IClicLavoroApplication.getUserDetails());
	}

	@Test
	public void registrationLinkOpensRegistrationPage() {
		LoginActivity login = start(LoginActivity.class);
		login.findViewById(R.id.textViewInfo).performClick();
		AlertDialog dialog = waitForDialog();
		assertEquals(login.getString(R.string.ask_for_registration), dialogMessage(dialog));
		confirm(dialog);
		// getNextStartedActivity also consumes the intent, so each later check sees only newer
		// intents.
		Intent intent = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://www.cliclavoro.gov.it/Pagine/Registrazione.aspx", intent.getDataString());
	}

	@Test
	public void logoutFromProfileReturnsHome() {
		loginAs("mario.rossi", "mario123");
		ProfileActivity profile = openProfile();
		assertEquals(R.drawable.logout, loginLogoutDrawable(profile));
		logout(profile);
		assertNull(IClicLavoroApplication.getUserDetails());
		assertFalse(profile.getFileStreamPath("userDetails.json").exists());
		assertEquals(R.drawable.login, loginLogoutDrawable(profile));
		Intent intent = shadowOf(profile).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
		// The flag makes home come back on top of the stack instead of being opened again.
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void logoutOnHomeTurnsTileLabelBack() {
		loginAs("trattoria.gino", "gino123");
		HomeActivity home = start(HomeActivity.class);
		// The label of this tile depends on the kind of logged user, and it changes back on
		// logout.
		TextView label = home.findViewById(R.id.txtButton3);
		assertEquals(home.getString(R.string.home_btn_lavoratori), label.getText().toString());
		logout(home);
		assertEquals(home.getString(R.string.home_btn_offerte_lavoratori), label.getText().toString());
		assertEquals(R.drawable.login, loginLogoutDrawable(home));
		// Logging out from home starts no other screen.
		assertNull(shadowOf(home).getNextStartedActivity());
		assertNull(IClicLavoroApplication.getUserDetails());
	}

	@Test
	public void profileShowsCitizenRowsAndOpensCvAndMessages() {
		loginAs("mario.rossi", "mario123");
		ProfileActivity profile = openProfile();
		assertEquals("Nome:\nMario\nCognome:\nRossi\nData di nascita:\n12/04/1985\nCodice fiscale:\nRSSMRA85D12H501Z\n"
				+ "Email:\nmario.rossi@posta.example\n", rows(profile));
		assertVisible(profile, true, false, true);

		profile.findViewById(R.id.btn_viewCv).performClick();
		// The CV screen is started later than the click, so the test waits for the intent instead
		// of reading it at once.
		waitUntil(() -> shadowOf(profile).peekNextStartedActivity() != null);
		Intent intent = shadowOf(profile).getNextStartedActivity();
		assertEquals(ViewCVActivity.class.getName(), intent.getComponent().getClassName());
		profile.findViewById(R.id.btn_viewMessages).performClick();
		assertEquals(MessagingActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());

		// a citizen whose birth date the service leaves out: the row stays empty
		synchronized (StubServer.class) {
			// The stub data is changed in place: the birth date is removed from the user at index
			// 3, the one logged in next.
			JsonObject data = ReflectionHelpers.getStaticField(StubServer.class, "mData");
			data.getAsJsonArray("utenti").get(3).getAsJsonObject().remove("DataNascita");
		}
		loginAs("paolo.neri", "paolo123");
		String rows = rows(openProfile());
		// Only the beginning is compared. The missing date shows as its label followed directly by
		// the next label.
		assertTrue(rows, rows.startsWith("Nome:\nPaolo\nCognome:\nNeri\nData di nascita:\nCodice fiscale:\n"));
	}

	@Test
	public void profileCvButtonWithoutCvAsksToAddOne() {
		// This user has no CV, so the CV button leads to the add-CV dialog.
		loginAs("luca.verdi", "luca123");
		ProfileActivity profile = openProfile();
		profile.findViewById(R.id.btn_viewCv).performClick();
		AlertDialog dialog = waitForDialog();
		assertEquals(profile.getString(R.string.cv_required_for_application), dialogMessage(dialog));
		confirm(dialog);
		assertEquals(AddCVActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void profileShowsCompanyAndOperatorRowsAndOpensOffers() {
		loginAs("trattoria.gino", "gino123");
		ProfileActivity profile = openProfile();
		assertEquals("Denominazione:\nTrattoria da Gino S.r.l.\nSettore:\nRistorazione\nIndirizzo sede legale:\nVia del Corso 120\n"
				+ "Comune sede legale:\nRoma\nCodice fiscale / Partita IVA:\n01234567890\n", rows(profile));
		// Companies and operators see no CV button, but they do see the offers and messages
		// buttons.
		assertVisible(profile, false, true, true);
		profile.findViewById(R.id.btn_viewOffers).performClick();
		Intent intent = shadowOf(profile).getNextStartedActivity();
		assertEquals(OfferListActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("publishedJobOpenings", intent.getStringExtra(OFFER_TYPE));

		// The first company is logged out before the second login.
		IClicLavoroApplication.deleteUserDetails();
		loginAs("agenzia.adriatica", "agenzia123");
		profile = openProfile();
		// The operator's rows have no sector and no tax code, so the text is shorter than the
		// company's.
		assertEquals("Denominazione:\nAgenzia per il Lavoro Adriatica\nIndirizzo sede legale:\nCorso Vittorio Emanuele II 45\n"
				+ "Comune sede legale:\nPescara\n", rows(profile));
		assertVisible(profile, false, true, true);
	}

	// ==================================================
	// HELPERS
	// ==================================================
	private static AlertDialog submit(LoginActivity login, String user, String password) {
		((EditText) login.findViewById(R.id.username_editTxt)).setText(user);
		((EditText) login.findViewById(R.id.password_editTxt)).setText(password);
		login.findViewById(R.id.confirm_btn).performClick();
		// Returns whichever dialog the login produces, whether it reports success, a wrong
		// password or blank fields.
		return waitForDialog();
	}

	private static void confirm(AlertDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Waiting until the dialog closes makes the next assertion see the state after the
		// button's callback has run.
		waitUntil(() -> !dialog.isShowing());
	}

	private static void logout(Activity activity) {
		activity.findViewById(R.id.menuBtn).performClick();
		activity.findViewById(R.id.loginLogoutBtn).performClick();
		AlertDialog dialog = waitForDialog();
		assertEquals(activity.getString(R.string.ask_for_logging_out), dialogMessage(dialog));
		confirm(dialog);
	}

	private static int loginLogoutDrawable(Activity activity) {
		// Reads the drawable resource id that the top-bar button's background was created from.
		return shadowOf(activity.findViewById(R.id.loginLogoutBtn).getBackground()).getCreatedFromResId();
	}

	private static ProfileActivity openProfile() {
		HomeActivity home = start(HomeActivity.class);
		home.findViewById(R.id.buttonPagPersonale).performClick();
		return next(home, ProfileActivity.class);
	}

	private static String rows(ProfileActivity profile) {
		// The list is laid out before its text is read, since a ListView creates its row views
		// only during layout.
		return StartApp.screenText(layOut(profile.findViewById(R.id.listV_userDetails)));
	}

	private static void assertVisible(ProfileActivity profile, boolean cv, boolean offers, boolean messages) {
		// The three arrays are parallel: index 0 is the CV button, 1 the offers button and 2 the
		// messages button.
		int[] ids = { R.id.btn_viewCv, R.id.btn_viewOffers, R.id.btn_viewMessages };
		boolean[] visible = { cv, offers, messages };
		for (int i = 0; i < ids.length; i++)
			assertEquals(visible[i], profile.findViewById(ids[i]).getVisibility() == View.VISIBLE);
	}
}
