/*
 * Robolectric tests of the news screen that Home's social tile opens. Every test reaches it
 * through startHome, which waits for Home's own background task, so StubServer.requests() taken
 * afterwards counts only the news screen's requests. The feed is StubServer's static data:
 * feedItems returns its items array, and tests add or remove entries in place before the next
 * download. waitForList polls until the adapter holds an exact row count while the screen is still
 * open, then lays the list out so screenText can read it. The dialog tests press the positive
 * button and take the browser intent from the activity's shadow.
 */
package com.altefen.android.icliclavorosmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.ListView;
import android.widget.TextView;

import com.altefen.android.icliclavorosmart.activities.HomeActivity;
import com.altefen.android.icliclavorosmart.activities.NewsActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/** Job 18, Area social: the news feed, its refresh, a news item and the social pages. */
public class NewsTest extends AppTestBase {

	/**
	 * Expected row titles, top to bottom. listShowsTheFeedInOrder checks that each one appears
	 * after the one before it, and refreshDownloadsTheFeedAgain uses the first one to prove that a
	 * removed item is gone.
	 */
	private static final String[] TITLES = { "Tirocini per i giovani", "Stagione turistica", "Corsi di formazione gratuiti", "Giornate europee del lavoro" };

	/** Home's Area social tile, as the user reaches the screen. */
	private NewsActivity openFromHome() {
		HomeActivity home = startHome();
		home.findViewById(R.id.buttonAreaSocial).performClick();
		return next(home, NewsActivity.class);
	}

	/** Home, once its top-ten download is over (so request counts are the news screen's own). */
	private static HomeActivity startHome() {
		HomeActivity home = start(HomeActivity.class);
		// The task is read by reflection from the field mWebServiceTask. Once its status is
		// FINISHED, no Home request can arrive after a test takes its request-count baseline.
		waitUntil(() -> ReflectionHelpers.<AsyncTask<?, ?, ?>>getField(home, "mWebServiceTask").getStatus() == AsyncTask.Status.FINISHED);
		return home;
	}

	private static ListView list(NewsActivity news) {
		return (ListView) news.findViewById(android.R.id.list);
	}

	private static ListView waitForList(NewsActivity news, int count) {
		ListView list = list(news);
		// The row count must match exactly (5 after one item is added, 4 after one is removed).
		// The isFinishing check stops a screen that has already closed itself from passing.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count && !news.isFinishing());
		return layOut(list);
	}

	/** The stand-in's feed items, as its data holds them. */
	private static JsonArray feedItems() {
		// mData is read by reflection. The array returned below is the one held inside it, so
		// changes to it show up in the next download the screen makes.
		JsonObject data = ReflectionHelpers.getStaticField(StubServer.class, "mData");
		return data.getAsJsonObject("notizie").getAsJsonArray("items");
	}

	/** Confirms the ask dialog and returns the browser intent it started. */
	private static Intent confirm(NewsActivity news, int ask) {
		AlertDialog dialog = waitForDialog();
		assertEquals(news.getString(ask), dialogMessage(dialog));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> true);
		// getNextStartedActivity also removes the intent from the shadow's queue, so in the
		// social-buttons loop each call sees only the intent of the button just confirmed.
		Intent intent = shadowOf(news).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent;
	}

	@Test
	public void listShowsTheFeedInOrder() {
		HomeActivity home = startHome();
		home.findViewById(R.id.buttonAreaSocial).performClick();
		// left and come back to before the feed has arrived: it is downloaded again
		NewsActivity news = nextLeftAndBack(home, NewsActivity.class);
		// Four rows, one for each entry in TITLES.
		waitForList(news, 4);
		String text = screenText(news);
		assertTrue(text, text.contains("Area social") && text.contains("Notizie") && text.contains("Aggiorna"));
		// at starts at -1 so the first title may sit at index 0. Each later title must be found
		// strictly after the one before it: positions 10, 40, 75, 120 pass, but swapping two
		// titles fails.
		int at = -1;
		for (int i = 0; i < TITLES.length; i++) {
			int found = text.indexOf(TITLES[i]);
			assertTrue(TITLES[i] + " in " + text, found > at);
			at = found;
		}
		// The date strings must appear exactly as the feed gives them, so the screen shows them
		// without reformatting.
		assertTrue(text, text.contains("Tue, 15 Dec 2026 09:00:00 +0100") && text.contains("Tue, 01 Dec 2026 15:00:00 +0100"));
	}

	@Test
	public void refreshDownloadsTheFeedAgain() {
		NewsActivity news = openFromHome();
		waitForList(news, 4);
		// A fifth item is appended to the feed after the first download. The list can only show it
		// if the refresh sends a new request.
		JsonObject item = new JsonObject();
		item.addProperty("title", "Nuovo bando per l'apprendistato");
		item.addProperty("description", "-");
		item.addProperty("pubDate", "Wed, 16 Dec 2026 08:00:00 +0100");
		item.addProperty("link", "https://www.lavoro.example/notizie/apprendistato");
		feedItems().add(item);
		news.findViewById(R.id.buttonRefresh).performClick();
		waitForList(news, 5);
		assertTrue(screenText(news).contains("Nuovo bando per l'apprendistato"));
		// the label refreshes too
		feedItems().remove(0);
		((TextView) news.findViewById(R.id.txtAggiorna)).performClick();
		// The count is 4, not 9, and the first title is missing, so the label replaced the rows
		// rather than adding to them.
		waitForList(news, 4);
		assertFalse(screenText(news).contains(TITLES[0]));
	}

	@Test
	public void tapOnNewsAsksAndOpensItsLink() {
		NewsActivity news = openFromHome();
		ListView list = waitForList(news, 4);
		// Position 1 is the second row, the one whose link is expected below.
		shadowOf(list).performItemClick(1);
		Intent intent = confirm(news, R.string.ask_for_news);
		assertEquals("https://www.lavoro.example/notizie/lavoro-stagionale", intent.getDataString());
	}

	@Test
	public void socialButtonsAskAndOpenTheirPages() {
		NewsActivity news = openFromHome();
		waitForList(news, 4);
		// buttons and hosts are paired by index.
		int[] buttons = { R.id.buttonFacebook, R.id.buttonLinkedin, R.id.buttonTwitter, R.id.buttonYoutube };
		String[] hosts = { "facebook.com", "linkedin.com", "twitter.com", "youtube.com" };
		for (int i = 0; i < buttons.length; i++) {
			news.findViewById(buttons[i]).performClick();
			Intent intent = confirm(news, R.string.ask_for_web_browser);
			// endsWith also accepts a subdomain in front of the expected host.
			assertTrue(intent.getDataString(), intent.getData().getHost().endsWith(hosts[i]));
		}
	}

	@Test
	public void noNetworkShowsTheDialogAndSendsNothing() {
		HomeActivity home = startHome();
		setNetworkConnected(false);
		// The baseline is taken after Home's download has ended, so any increase would come from
		// the news screen.
		int before = StubServer.requests();
		home.findViewById(R.id.buttonAreaSocial).performClick();
		NewsActivity news = next(home, NewsActivity.class);
		AlertDialog dialog = waitForDialog();
		assertEquals(news.getString(R.string.no_internet_connection_available), dialogMessage(dialog));
		// The count is unchanged, so the connection check stopped the download before any request
		// was made.
		assertEquals(before, StubServer.requests());
		// nothing to show: OK closes the screen
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(news::isFinishing);

		// a refresh without network keeps the list and the screen
		setNetworkConnected(true);
		// A new Home and a new NewsActivity are started; from here on, news refers to the new
		// screen.
		news = openFromHome();
		waitForList(news, 4);
		setNetworkConnected(false);
		before = StubServer.requests();
		news.findViewById(R.id.buttonRefresh).performClick();
		AlertDialog again = waitForDialog();
		assertEquals(news.getString(R.string.no_internet_connection_available), dialogMessage(again));
		again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> !again.isShowing());
		// This time the screen stays open and keeps its 4 rows, because it already has something
		// to show, unlike the first case above.
		assertFalse(news.isFinishing());
		assertEquals(4, list(news).getAdapter().getCount());
		assertEquals(before, StubServer.requests());
	}

	@Test
	public void emptyFeedSaysNoResults() {
		// feedItems() is read again on each pass; removing the front item until the size is 0
		// empties the shared array.
		while (feedItems().size() > 0)
			feedItems().remove(0);
		NewsActivity news = openFromHome();
		AlertDialog dialog = waitForDialog();
		assertEquals(news.getString(R.string.no_results), dialogMessage(dialog));
		// No adapter is set for an empty feed, which is why waitForList (it waits for an adapter)
		// isn't used here.
		assertEquals(null, list(news).getAdapter());
	}
}
