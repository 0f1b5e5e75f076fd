/*
 * Drives the CV screens end to end. The tests view one's own CV from the profile and fill in both
 * the one-screen and two-screen add-CV forms, with their server-backed autocomplete fields. They
 * also have a company or operator view, favourite and contact a candidate. Private helpers chain
 * the navigation (log in, Home, Profile or search, then the next screen) and drive autocomplete
 * fields by typing, sending Enter or the IME action, and tapping a suggestion in the popup's own
 * list. Results are checked on screen through the laid-out CV list, on the server by calling
 * WebServicesConnector directly, and with StubServer.requests() counted before and after actions
 * that must send nothing.
 */
package com.altefen.android.icliclavorosmart;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.*;

import com.altefen.android.icliclavorosmart.activities.*;
import com.altefen.android.icliclavorosmart.activities.searchoffers.*;
import com.altefen.android.icliclavorosmart.model.MessageItem;
import com.altefen.android.icliclavorosmart.services.WebServicesConnector;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/** Jobs 13-15: own CV, adding a CV, a candidate's CV. */
public class CvTest extends AppTestBase {

	/**
	 * GUID of the CV the warehouse-worker search opens; the candidate tests compare favourites and
	 * messages against it, and append a character to it to get a GUID that matches no CV.
	 */
	private static final String PAOLO_CV = "9B1DEB4D-3B7D-4BAD-9BDD-2B0D7B3DCB03";

	private static String str(int id) {
		// Resolves the same string resources the app shows, so dialog assertions follow the app's
		// texts.
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void setText(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	// the dialog's message; OK closes it
	private static String answer() {
		// Waits for an AlertDialog other than a progress dialog. Waiting for it to close after OK
		// keeps the next waitForDialog from returning this same dialog.
		AlertDialog dialog = waitForDialog();
		String message = dialogMessage(dialog);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> !dialog.isShowing());
		return message;
	}

	private static String click(Activity a, int id) {
		// Every caller expects the tap to end in a dialog; a tap that opens none fails in
		// waitForDialog after 15 seconds.
		a.findViewById(id).performClick();
		return answer();
	}

	private static ProfileActivity profile(String user, String password) {
		// Logs in before Home starts, so Home is created with the user already stored.
		loginAs(user, password);
		HomeActivity home = start(HomeActivity.class);
		home.findViewById(R.id.buttonPagPersonale).performClick();
		return next(home, ProfileActivity.class);
	}

	// Profile -> view CV, once the CV check has said yes
	private static String ownCv(ProfileActivity profile) {
		profile.findViewById(R.id.btn_viewCv).performClick();
		// peek, not get, leaves the Intent for next to consume; the viewer is started only after
		// the server's answer to the CV check, so this waits for it.
		waitUntil(() -> shadowOf(profile).peekNextStartedActivity() != null);
		return cvText(next(profile, ViewCVActivity.class));
	}

	private static String cvText(ViewCVActivity cv) {
		ListView list = (ListView) cv.findViewById(R.id.listCurriculum);
		// The adapter is set only once the CV has arrived; layOut then makes every row a child, so
		// screenText covers the whole CV.
		waitUntil(() -> list.getAdapter() != null);
		layOut(list);
		return screenText(cv);
	}

	// Profile without CV -> view CV -> "Compila CV" in the add-CV dialog
	private static AddCVActivity addCvScreen(ProfileActivity profile) {
		profile.findViewById(R.id.btn_viewCv).performClick();
		AlertDialog dialog = waitForDialog();
		// The screen asks for a CV before the positive button leads to the form.
		assertEquals(str(R.string.cv_required_for_application), dialogMessage(dialog));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> shadowOf(profile).peekNextStartedActivity() != null);
		return next(profile, AddCVActivity.class);
	}

	// typed text (no filtering), then the editor action of the Enter key: down and up
	private static void type(AutoCompleteTextView field, String text) {
		// false turns off the adapter's filtering, so setting the text fetches nothing by itself;
		// the lookup comes from the Enter key's down and up events below.
		field.setText(text, false);
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
	}

	private static void lookup(AutoCompleteTextView field, String text) {
		// Dismissing first makes isPopupShowing false, so the wait sees the popup of this lookup
		// and not one left open earlier.
		field.dismissDropDown();
		type(field, text);
		waitUntil(field::isPopupShowing);
	}

	// the same with the soft keyboard's action key, which brings no key event
	private static void actionKeyLookup(AutoCompleteTextView field, String text) {
		field.dismissDropDown();
		field.setText(text, false);
		// onEditorAction with IME_ACTION_DONE sends the action code with no KeyEvent, which is the
		// other path the field must handle.
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		waitUntil(field::isPopupShowing);
	}

	// a tap on the suggestion with that description
	private static void pick(AutoCompleteTextView field, String descr) {
		// mPopup is AutoCompleteTextView's private ListPopupWindow; its list view is what a real
		// tap on a suggestion goes through.
		ListView list = ((ListPopupWindow) ReflectionHelpers.getField(field, "mPopup")).getListView();
		for (int i = 0; i < field.getAdapter().getCount(); i++)
			if (descr.equals(((Map<?, ?>) field.getAdapter().getItem(i)).get("Descr"))) {
				list.performItemClick(field.getAdapter().getView(i, null, list), i, i);
				return;
			}
		// Fails when no suggestion matches, so a changed server list cannot pass unnoticed.
		throw new AssertionError("no " + descr);
	}

	private static void choose(Activity a, int id, String text, String descr) {
		AutoCompleteTextView field = a.findViewById(id);
		lookup(field, text);
		pick(field, descr);
	}

	private static void fillSecondPage(Activity a) {
		// The three fields the second page checks; the contract type spinner keeps its preselected
		// entry.
		choose(a, R.id.autoCompleteTextQualifica, "Magaz", "Magazziniere");
		choose(a, R.id.autoCompleteTextTitoloStudio, "Licenza", "Licenza media");
		choose(a, R.id.autoCompleteTextProfessione, "Magaz", "Magazziniere");
	}

	// Home -> search candidates -> first result
	private static ViewCVActivity searchCv(String text) {
		// Home starts with whatever user is stored, so callers log in first when the test needs
		// one.
		HomeActivity home = start(HomeActivity.class);
		home.findViewById(R.id.buttonCerca).performClick();
		SearchOfferActivity search = next(home, SearchOfferActivity.class);
		// The worker tab makes the search list CVs, so the first row opens ViewCVActivity.
		search.findViewById(R.id.btn_tab_worker).performClick();
		setText(search, R.id.jobTitle_editTxt, text);
		search.findViewById(R.id.btn_search).performClick();
		OfferListActivity list = next(search, OfferListActivity.class);
		ListView lv = (ListView) list.findViewById(R.id.listV_offers);
		waitUntil(() -> lv.getAdapter() != null);
		// The shadow's performItemClick taps the first result without the list being laid out.
		shadowOf(lv).performItemClick(0);
		return next(list, ViewCVActivity.class);
	}

	private static void contact(ViewCVActivity cv, String message) {
		cv.findViewById(R.id.btn_sendMsg).performClick();
		SendMessageActivity send = next(cv, SendMessageActivity.class);
		setText(send, R.id.editTxt_message, message);
		send.findViewById(R.id.btn_sendMsg).performClick();
		// The send screen finishes after the send; waiting for that lets the later received()
		// check find the message.
		waitUntil(send::isFinishing);
	}

	private static MessageItem received(String userId, String text) {
		// Reads the recipient's inbox straight from the service and takes the first message with
		// exactly this text; get() throws if none exists.
		return WebServicesConnector.getReceivedMessages(userId).stream().filter(m -> m.getDescrizione().equals(text)).findFirst().get();
	}

	@Test
	public void viewOwnCv() {
		// A user who has a CV: the button first asks the server, then starts the viewer.
		ProfileActivity profile = profile("mario.rossi", "mario123");
		profile.findViewById(R.id.btn_viewCv).performClick();
		waitUntil(() -> shadowOf(profile).peekNextStartedActivity() != null);
		// left and come back to before the CV has arrived: it is loaded again
		String cv = cvText(nextLeftAndBack(profile, ViewCVActivity.class));
		// screenText joins the views' texts with newlines, so these sections and fields must
		// appear adjacent and in this order.
		assertTrue(cv, cv.contains("Domicilio\nComune: H501\nCAP: 00153\nRecapiti\nIndirizzo: Via Marmorata 21")
				&& cv.contains("Esperienze lavorative\nTipo di esperienza: A.02.00\nQualifica: Cuoco") && cv.contains("Patente: B"));
		// Viewing one's own CV, the contact button's text is not on screen.
		assertFalse(cv, cv.contains("Contatta"));

		// no CV: the dialog leads to the form
		addCvScreen(profile("luca.verdi", "luca123"));
		// started without its extras: it closes in onCreate
		assertTrue(Robolectric.buildActivity(ViewCVActivity.class).create().get().isFinishing());
	}

	@Test
	public void addCv() {
		ProfileActivity profile = profile("luca.verdi", "luca123");
		AddCVActivity add = addCvScreen(profile);
		AutoCompleteTextView town = add.findViewById(R.id.autoCompleteTextComuni);
		lookup(town, "Pes");
		// Both towns that start with these three letters are listed, so the right one has to be
		// picked.
		assertEquals(2, town.getAdapter().getCount());
		pick(town, "Pescara");
		// Picking fills the hidden id field with the town's code.
		assertEquals("G482", text(add, R.id.autoCompleteTextComuniId));
		setText(add, R.id.editTxt_zipCode, "65121");
		setText(add, R.id.editTxt_address, "Via Roma 1");
		setText(add, R.id.editTxt_email, "luca.verdi@posta.example");
		add.findViewById(R.id.buttonAvanti).performClick();
		ViewSwitcher pages = add.findViewById(R.id.viewSwitcher1);
		// The Next button checks the first page and then shows the ViewSwitcher's second child;
		// the wait covers any server round trip before that.
		waitUntil(() -> pages.getDisplayedChild() == 1);
		assertEquals(5, ((Spinner) add.findViewById(R.id.spinner_tipoEsp)).getCount());
		// Before any choice, the spinner shows its first experience type, whose id is already
		// written to the text view.
		assertEquals("A.01.00", text(add, R.id.txtVTipoEspId));
		fillSecondPage(add);
		assertEquals(str(R.string.cv_has_been_added), click(add, R.id.buttonInvia));
		// The success dialog's OK closes the form.
		assertTrue(add.isFinishing());

		// Back on the still-open profile, the CV check now finds the new CV.
		String cv = ownCv(profile);
		assertTrue(cv, cv.contains("Comune: G482\nCAP: 65121\nRecapiti\nIndirizzo: Via Roma 1") && cv.contains("Email: luca.verdi@posta.example\nEsperienze lavorative\nTipo di esperienza: A.01.00\nQualifica: Magazziniere")
				&& cv.contains("Titolo: 10") && cv.contains("Professione: 4.3.1.2.0\nDescrizione: Magazziniere"));
	}

	@Test
	public void addCvChecks() {
		AddCVActivity add = addCvScreen(profile("luca.verdi", "luca123"));
		AutoCompleteTextView town = add.findViewById(R.id.autoCompleteTextComuni);
		// under three letters nothing is asked: only the second lookup reaches the server
		int requests = StubServer.requests();
		type(town, "Pe");
		assertFalse(town.isPopupShowing());
		lookup(town, "Pes");
		assertEquals(requests + 1, StubServer.requests());

		// first page: municipality (picked, not typed), zip code, e-mail
		town.setText("Pescara", false);
		// A listed town typed rather than picked fails the municipality check.
		assertEquals(str(R.string.check_municipality_field), click(add, R.id.buttonAvanti));
		choose(add, R.id.autoCompleteTextComuni, "Pes", "Pescara");
		// looked up again with the action key, another listed town typed over the picked one is not taken
		actionKeyLookup(town, "Pes");
		town.setText("Pesaro", false);
		assertEquals(str(R.string.check_municipality_field), click(add, R.id.buttonAvanti));
		choose(add, R.id.autoCompleteTextComuni, "Pes", "Pescara");
		// The checks run in field order, so each click reports only the first field still wrong.
		assertEquals(str(R.string.check_zip_code_field), click(add, R.id.buttonAvanti));
		setText(add, R.id.editTxt_zipCode, "65121");
		assertEquals(str(R.string.check_email_field), click(add, R.id.buttonAvanti));
		setText(add, R.id.editTxt_email, "luca.verdi@posta.example");
		add.findViewById(R.id.buttonAvanti).performClick();
		ViewSwitcher pages = add.findViewById(R.id.viewSwitcher1);
		waitUntil(() -> pages.getDisplayedChild() == 1);

		// second page: qualification held, education, desired job (the contract type comes preselected)
		assertEquals(str(R.string.check_experience_descr_field), click(add, R.id.buttonInvia));
		choose(add, R.id.autoCompleteTextQualifica, "Magaz", "Magazziniere");
		assertEquals(str(R.string.check_qualification_field), click(add, R.id.buttonInvia));
		choose(add, R.id.autoCompleteTextTitoloStudio, "Licenza", "Licenza media");
		assertEquals(str(R.string.check_desired_job_field), click(add, R.id.buttonInvia));
		AutoCompleteTextView job = add.findViewById(R.id.autoCompleteTextProfessione);
		lookup(job, "Magaz");
		// A suggestion was fetched but different text typed instead, so the desired job is
		// refused.
		job.setText("Magazzino", false);
		assertEquals(str(R.string.check_desired_job_field), click(add, R.id.buttonInvia));
		// None of the refused submits stored a CV for this user's id.
		assertNull(WebServicesConnector.getUserCV("1002"));
	}

	@Test
	public void addCvTwoScreens() {
		loginAs("luca.verdi", "luca123");
		// nothing in the app starts the first page: it is the entry of this variant
		AddCVFirstPageActivity first = start(AddCVFirstPageActivity.class);
		// another listed town typed over the picked one is not taken
		choose(first, R.id.autoCompleteTextComuni, "Pes", "Pescara");
		AutoCompleteTextView town = first.findViewById(R.id.autoCompleteTextComuni);
		lookup(town, "Pes");
		town.setText("Pesaro", false);
		assertEquals(str(R.string.check_municipality_field), click(first, R.id.buttonAvanti));
		// Picking the other town from the list is accepted, and its code replaces the one picked
		// before.
		choose(first, R.id.autoCompleteTextComuni, "Pes", "Pesaro");
		assertEquals("G479", text(first, R.id.autoCompleteTextComuniId));
		setText(first, R.id.editTxt_zipCode, "61121");
		setText(first, R.id.editTxt_email, "luca.verdi@posta.example");
		// In this variant, Next starts the second page as its own activity.
		first.findViewById(R.id.buttonAvanti).performClick();
		// left and come back to before the experience types have arrived: they are loaded again
		AddCVSecondPageActivity second = nextLeftAndBack(first, AddCVSecondPageActivity.class);
		Spinner types = second.findViewById(R.id.spinner_tipoEsp);
		// Five types means the load repeated after coming back has finished.
		waitUntil(() -> types.getCount() == 5);
		fillSecondPage(second);
		// the soft keyboard's action key looks up as well
		AutoCompleteTextView job = second.findViewById(R.id.autoCompleteTextProfessione);
		actionKeyLookup(job, "Magaz");
		pick(job, "Magazziniere");
		second.findViewById(R.id.buttonInvia).performClick();
		// After sending, the second page starts the profile screen, which is followed next.
		waitUntil(() -> shadowOf(second).peekNextStartedActivity() != null);

		String cv = ownCv(next(second, ProfileActivity.class));
		assertTrue(cv, cv.contains("Comune: G479\nCAP: 61121") && cv.contains("Email: luca.verdi@posta.example\nEsperienze lavorative\nTipo di esperienza: A.01.00\nQualifica: Magazziniere")
				&& cv.contains("Titolo: 10") && cv.contains("Professione: 4.3.1.2.0\nDescrizione: Magazziniere"));
	}

	@Test
	public void candidateCv() {
		// logged out: both buttons ask for login and send nothing
		ViewCVActivity cv = searchCv("cuoco");
		assertTrue(cvText(cv).contains("Email: mario.rossi@posta.example\nEsperienze lavorative"));
		// Counted before both taps; an unchanged count shows neither tap reached the server.
		int requests = StubServer.requests();
		assertEquals(str(R.string.you_must_login_to_add_a_cv_to_your_favorites), click(cv, R.id.btn_addToFavorites));
		assertEquals(str(R.string.you_must_login_to_contact_a_candidate), click(cv, R.id.btn_sendMsg));
		assertEquals(requests, StubServer.requests());

		// a company adds the CV to its favourites and contacts the candidate
		loginAs("trattoria.gino", "gino123");
		cv = searchCv("magazziniere");
		assertTrue(cvText(cv).contains("Email: paolo.neri@posta.example"));
		assertEquals(str(R.string.view_cv_cv_added_to_favourites), click(cv, R.id.btn_addToFavorites));
		// Checks on the server that the favourite is stored as a CV with this GUID.
		assertTrue(WebServicesConnector.getFavorites("2001").stream().anyMatch(f -> f.getGuidPubblico().equals(PAOLO_CV) && f.getIsCv()));
		contact(cv, "Buongiorno, possiamo fissare un colloquio?");
		// The company's message lands in the candidate's inbox tied to the CV's GUID.
		assertEquals(PAOLO_CV, received("1004", "Buongiorno, possiamo fissare un colloquio?").getGuidCV());
	}

	@Test
	public void candidateCvBranches() {
		// an operator's favourite: a percettore's CV, read and contacted through the percettore services
		loginAs("agenzia.adriatica", "agenzia123");
		HomeActivity home = start(HomeActivity.class);
		home.findViewById(R.id.buttonPreferiti).performClick();
		FavoriteListActivity favs = next(home, FavoriteListActivity.class);
		ListView lv = (ListView) favs.findViewById(R.id.listV_favorites);
		waitUntil(() -> lv.getAdapter() != null);
		// The operator's only favourite is a percettore's CV, so the first row opens the CV
		// viewer.
		shadowOf(lv).performItemClick(0);
		ViewCVActivity cv = next(favs, ViewCVActivity.class);
		assertTrue(cvText(cv).contains("Email: giulia.bianchi@posta.example"));
		// already a favourite: no add button
		assertEquals(View.GONE, cv.findViewById(R.id.frameLayout2).getVisibility());
		contact(cv, "Le proponiamo un tirocinio.");
		// For a percettore, the message carries the percettore's GUID.
		assertEquals("9B1DEB4D-3B7D-4BAD-9BDD-2B0D7B3DCB02", received("1003", "Le proponiamo un tirocinio.").getGuidPercettore());

		// the company's favourite already: the add fails
		loginAs("trattoria.gino", "gino123");
		cv = searchCv("cuoco");
		cvText(cv);
		// The service refuses a CV already among this company's favourites, and the failure text
		// shows.
		assertEquals(str(R.string.view_cv_could_not_add_to_favourites), click(cv, R.id.btn_addToFavorites));

		// a CV the portal does not know
		ViewCVActivity missing = Robolectric.buildActivity(ViewCVActivity.class,
				new Intent().putExtra(ViewCVActivity.INTENT_KEY_GUID, PAOLO_CV + "9")).setup().get();
		assertEquals(str(R.string.view_cv_could_not_find_cv), answer());
		// OK on the not-found dialog closes the screen.
		assertTrue(missing.isFinishing());
		// the message put away with back instead: the add button sends nothing
		ViewCVActivity stillMissing = Robolectric.buildActivity(ViewCVActivity.class,
				new Intent().putExtra(ViewCVActivity.INTENT_KEY_GUID, PAOLO_CV + "9")).setup().get();
		// cancel instead of OK leaves the screen open with no CV loaded.
		waitForDialog().cancel();
		int requests = StubServer.requests();
		stillMissing.findViewById(R.id.btn_addToFavorites).performClick();
		// With no CV loaded, the add button sends no request, which the unchanged count proves.
		assertEquals(requests, StubServer.requests());
	}
}
