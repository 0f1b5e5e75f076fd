/*
 * Exercises messaging with users seeded in the stub server. It lists the received and sent tabs,
 * opens a message's text, CV and offer, replies with the message type each case calls for,
 * deletes, and checks refusals and failures. open walks Home, then Profile, then messages. rows
 * waits until no progress dialog is showing and then reads the texts of the laid-out rows. click
 * finds a row by its text before pressing one of its buttons. received and the other connector
 * calls go straight to the server to check what it stored.
 */
package com.altefen.android.icliclavorosmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.altefen.android.icliclavorosmart.activities.HomeActivity;
import com.altefen.android.icliclavorosmart.activities.MessagingActivity;
import com.altefen.android.icliclavorosmart.activities.ProfileActivity;
import com.altefen.android.icliclavorosmart.activities.SendMessageActivity;
import com.altefen.android.icliclavorosmart.activities.ViewCVActivity;
import com.altefen.android.icliclavorosmart.activities.searchoffers.OfferDetailActivity;
import com.altefen.android.icliclavorosmart.model.MessageItem;
import com.altefen.android.icliclavorosmart.services.WebServicesConnector;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** Job 16: messaging (received / sent, read, open CV or offer, reply, delete). */
public class MessagingTest extends AppTestBase {

	// seeded messages: 1 Mario -> Gino (offer 01), 2 Gino -> Mario (offer 01), 3 agency -> Mario (no offer),
	// 5 Giulia -> agency (offer 04, percettore)
	private static final String MSG1 = "Buongiorno, sono interessato alla posizione di cuoco. Trovate il mio curriculum sul portale.";
	private static final String MSG2 = "Gentile Mario, la invitiamo a un colloquio giovedì alle 15:00 in Via del Corso 120.";
	private static final String MSG3 = "Buongiorno, abbiamo visto il suo curriculum: è disponibile per un lavoro stagionale in cucina?";
	private static final String MSG5 = "Salve, vorrei candidarmi come magazziniera: ho esperienza di inventario.";

	// Home -> Profile -> messages, logged in as the user; the received tab once loaded
	private static MessagingActivity open(String user, String pwd) {
		// Logs in first, so Home's personal-page tile opens the profile and does not ask for a
		// login.
		loginAs(user, pwd);
		HomeActivity home = start(HomeActivity.class);
		home.findViewById(R.id.buttonPagPersonale).performClick();
		ProfileActivity profile = next(home, ProfileActivity.class);
		profile.findViewById(R.id.btn_viewMessages).performClick();
		return next(profile, MessagingActivity.class);
	}

	// waits for the tab's download; the texts of the rows shown
	private static List<String> rows(MessagingActivity messaging) {
		// Dialogs shown earlier stay in the shown list, so the wait ends only when every progress
		// dialog has been dismissed.
		waitUntil(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
		ListView list = layout(messaging);
		List<String> texts = new ArrayList<String>();
		// Only rows that exist as children are read. The list is laid out first so all of them do.
		for (int i = 0; i < list.getChildCount(); i++)
			texts.add(((TextView) list.getChildAt(i).findViewById(R.id.txtV_message_content)).getText().toString());
		return texts;
	}

	private static ListView layout(MessagingActivity messaging) {
		return layOut((ListView) messaging.findViewById(R.id.listV_messages));
	}

	// taps the button of the row showing the text
	private static void click(MessagingActivity messaging, String text, int button) {
		// indexOf takes the first row with that text. The child index is used as the row, which
		// holds while the list shows from its first row.
		int row = rows(messaging).indexOf(text);
		assertTrue("no row " + text, row >= 0);
		layout(messaging).getChildAt(row).findViewById(button).performClick();
	}

	private static List<String> received(String userId) {
		List<String> texts = new ArrayList<String>();
		// Asks the server directly, so what it stored is checked apart from any screen.
		for (MessageItem item : WebServicesConnector.getReceivedMessages(userId))
			texts.add(item.getDescrizione());
		return texts;
	}

	// Rispondi on the row: checks the type picked, sends the text and waits for the screen to close
	private static void reply(MessagingActivity messaging, String text, int type, String answer) {
		click(messaging, text, R.id.buttonRispondi);
		// peek leaves the intent in place so next() can still take the send screen from it.
		Intent intent = shadowOf(messaging).peekNextStartedActivity();
		// A missing extra gives -1 and fails against every type.
		assertEquals(type, intent.getIntExtra(SendMessageActivity.INTENT_KEY_MESSAGE_TYPE, -1));
		SendMessageActivity send = next(messaging, SendMessageActivity.class);
		// The send screen shows the message being answered.
		assertTrue(screenText(send).contains(text));
		((EditText) send.findViewById(R.id.editTxt_message)).setText(answer);
		send.findViewById(R.id.btn_sendMsg).performClick();
		// A successful send closes the send screen. The wait lasts until it is finishing.
		waitUntil(send::isFinishing);
	}

	private static void tab(MessagingActivity messaging, int button) {
		messaging.findViewById(button).performClick();
	}

	@Test
	public void tabsListTheUsersMessagesAndOpenTextCvAndOffer() {
		loginAs("mario.rossi", "mario123");
		ProfileActivity profile = start(ProfileActivity.class);
		profile.findViewById(R.id.btn_viewMessages).performClick();
		// left and come back to before the messages have arrived: they are downloaded again
		MessagingActivity messaging = nextLeftAndBack(profile, MessagingActivity.class);
		// Received messages appear in this order. A download taken before leaving the screen would
		// not count here, since the list must come from the new one.
		assertEquals(List.of(MSG3, MSG2), rows(messaging));

		// Tapping the message text opens a dialog with the whole message.
		click(messaging, MSG2, R.id.layout_message_description);
		AlertDialog text = waitForDialog();
		assertEquals(MSG2, dialogMessage(text));
		text.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		tab(messaging, R.id.btn_tab_sent);
		assertEquals(List.of(MSG1), rows(messaging));

		click(messaging, MSG1, R.id.buttonCV);
		ViewCVActivity cv = next(messaging, ViewCVActivity.class);
		waitUntil(() -> screenText(cv).contains("Via Marmorata 21"));

		click(messaging, MSG1, R.id.buttonOfferta);
		OfferDetailActivity offer = next(messaging, OfferDetailActivity.class);
		waitUntil(() -> screenText(offer).contains("Trattoria da Gino S.r.l."));
		// Opened from a message, the offer detail has the viewing title and no bottom bar.
		assertTrue(screenText(offer).contains(offer.getString(R.string.activity_title_visualizza_offerta)));
		assertNull(offer.findViewById(R.id.layout_bottomBar));
	}

	@Test
	public void replyFromReceivedReachesTheSender() {
		MessagingActivity messaging = open("mario.rossi", "mario123");
		rows(messaging);
		// A reply to a message tied to an offer is of the job-offer reply type.
		reply(messaging, MSG2, SendMessageActivity.MESSAGE_TYPE_REPLY_TO_JOB_OFFER, "Giovedì va benissimo, grazie.");

		MessagingActivity gino = open("trattoria.gino", "gino123");
		// The reply reaches the other user's received tab.
		assertTrue(rows(gino).contains("Giovedì va benissimo, grazie."));
	}

	@Test
	public void replyKindFollowsUserTypeOfferAndPercettore() {
		// citizen, no offer: reply to the message
		MessagingActivity mario = open("mario.rossi", "mario123");
		rows(mario);
		reply(mario, MSG3, SendMessageActivity.MESSAGE_TYPE_REPLY_TO_MSG, "Sì, sono disponibile.");
		// The reply lands in the received list of the user with that id.
		assertTrue(received("3001").contains("Sì, sono disponibile."));

		// operator: no offer -> reply to the message; percettore -> contact the candidate
		MessagingActivity agency = open("agenzia.adriatica", "agenzia123");
		rows(agency);
		reply(agency, "Sì, sono disponibile.", SendMessageActivity.MESSAGE_TYPE_REPLY_TO_MSG, "Bene, la richiamiamo.");
		// The message from a percettore gets the contact-candidate type, even from the same
		// operator.
		reply(agency, MSG5, SendMessageActivity.MESSAGE_TYPE_CONTACT_CANDIDATE, "Ci mandi la disponibilità.");
		assertTrue(received("1001").contains("Bene, la richiamiamo."));
		assertTrue(received("1003").contains("Ci mandi la disponibilità."));

		// company, offer and no percettore: reply to the candidate
		MessagingActivity gino = open("trattoria.gino", "gino123");
		rows(gino);
		reply(gino, MSG1, SendMessageActivity.MESSAGE_TYPE_REPLY_TO_CANDIDATE, "La aspettiamo in trattoria.");
		assertTrue(received("1001").contains("La aspettiamo in trattoria."));
	}

	@Test
	public void deleteAsksThenRemovesFromTheListAndTheServer() {
		MessagingActivity messaging = open("mario.rossi", "mario123");
		rows(messaging);
		click(messaging, MSG3, R.id.buttonElimina);
		AlertDialog confirm = waitForDialog();
		assertEquals(messaging.getString(R.string.messaging_delete_message_confirm), dialogMessage(confirm));
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(messaging.getString(R.string.message_deleted), dialogMessage(waitForDialog()));
		// The row leaves the screen and the server's received list alike.
		assertEquals(List.of(MSG2), rows(messaging));
		assertEquals(List.of(MSG2), received("1001"));

		// from the sent tab it leaves the sender's list only
		tab(messaging, R.id.btn_tab_sent);
		click(messaging, MSG1, R.id.buttonElimina);
		waitForDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// This second dialog is the deletion notice. Waiting for it consumes it before the rows
		// are read.
		waitForDialog();
		assertTrue(rows(messaging).isEmpty());
		assertTrue(messaging.findViewById(R.id.txtV_noMessages).getVisibility() == View.VISIBLE);
		// The message is gone from the sender's sent list but stays in the recipient's received
		// list.
		assertTrue(WebServicesConnector.getSentMessages("1001").isEmpty());
		assertTrue(received("2001").contains(MSG1));
	}

	@Test
	public void refusalsAndFailuresSendNothingOrSayWhy() {
		MessagingActivity messaging = open("mario.rossi", "mario123");
		rows(messaging);
		// empty reply
		click(messaging, MSG2, R.id.buttonRispondi);
		SendMessageActivity send = next(messaging, SendMessageActivity.class);
		// Counted after the send screen has opened. Neither the empty send nor the cancelled
		// delete may add a request.
		int requests = StubServer.requests();
		send.findViewById(R.id.btn_sendMsg).performClick();
		assertEquals(send.getString(R.string.empty_msg), dialogMessage(waitForDialog()));
		// The empty-message dialog leaves the send screen open.
		assertFalse(send.isFinishing());

		// delete cancelled
		click(messaging, MSG2, R.id.buttonElimina);
		waitForDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals(List.of(MSG3, MSG2), rows(messaging));
		assertEquals(requests, StubServer.requests());

		// reply from the sent tab
		tab(messaging, R.id.btn_tab_sent);
		click(messaging, MSG1, R.id.buttonRispondi);
		assertEquals(messaging.getString(R.string.cannot_reply_to_sent_message), dialogMessage(waitForDialog()));
		// Replying from the sent tab only shows the dialog; no screen is started.
		assertNull(shadowOf(messaging).getNextStartedActivity());

		// a message gone from the server meanwhile
		WebServicesConnector.replyToMessage("3", "Messaggio di prova");
		tab(messaging, R.id.btn_tab_sent);
		rows(messaging);
		// Reset puts the server back to its seed, so the row on screen no longer exists there.
		StubServer.reset();
		click(messaging, "Messaggio di prova", R.id.buttonElimina);
		waitForDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(messaging.getString(R.string.message_could_not_be_deleted), dialogMessage(waitForDialog()));
		// After the failed delete the list shows only the seeded sent message.
		assertEquals(List.of(MSG1), rows(messaging));

		// a user without messages
		MessagingActivity luca = open("luca.verdi", "luca123");
		assertTrue(rows(luca).isEmpty());
		// With no messages, the notice text is shown in place of rows.
		assertEquals(View.VISIBLE, luca.findViewById(R.id.txtV_noMessages).getVisibility());
	}
}
