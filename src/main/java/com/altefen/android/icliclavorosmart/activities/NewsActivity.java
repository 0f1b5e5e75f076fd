/*
 * Downloads the portal's RSS feed in a background task, parses it with a pull parser into RSSItem
 * objects and lists each item's title and date. Social buttons and feed rows both open a
 * confirmation popup before the browser. downloadNews checks the network, cancels any earlier
 * task, starts DownloadNewsTask and shows a progress dialog. The task's onPostExecute dismisses
 * the dialog and calls showResult, which keeps the list in mNews for row taps. Parsing descends
 * through readRss, readChannel, readItem and readText, with skip jumping over any other element
 * and its children. onStop cancels the task and records whether it was running, so that onRestart
 * downloads again.
 */
package com.altefen.android.icliclavorosmart.activities;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.altefen.android.icliclavorosmart.R;
import com.altefen.android.icliclavorosmart.model.RSSItem;
import com.altefen.android.icliclavorosmart.services.WebServicesConnector;
import com.altefen.android.icliclavorosmart.utils.Const;
import com.altefen.android.icliclavorosmart.views.PopupMessage;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Area social: the portal's news read from its RSS feed, plus the portal's pages on the social
 * networks. Every link opens in the browser after a confirmation popup.
 */
public class NewsActivity extends MasterActivity {

	private static final String TAG = "icliclavoro NewsActivity";

	// The feed address can be pointed at another server through this system property.
	private static final String URL_NEWS = System.getProperty("icliclavoro.news_url", "https://www.cliclavoro.gov.it/rss/news.xml");

	// The portal's pages on the social networks
	private static final String URL_FACEBOOK = "https://www.facebook.com/cliclavoro";
	private static final String URL_LINKEDIN = "https://www.linkedin.com/company/cliclavoro";
	private static final String URL_TWITTER = "https://twitter.com/cliclavoro";
	private static final String URL_YOUTUBE = "https://www.youtube.com/user/cliclavoro";

	/**
	 * Passing a null namespace to require leaves the namespace unchecked. With namespace
	 * processing turned off in parseNews, element names are matched exactly as written.
	 */
	private static final String NAMESPACE = null; // No XML namespace

	private DownloadNewsTask mDownloadNewsTask;
	/**
	 * Null until the first non-empty result. It is set only when a download succeeds, so a failed
	 * refresh keeps the previous list and its adapter.
	 */
	private List<RSSItem> mNews;
	private boolean mDownloadStopped;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);

		setContentView(R.layout.social_news);
		addTopBar(R.id.parentLayout, TOP_BAR_TYPE_GENERIC, R.string.activity_title_areasocial);

		TextView txtNotizie = (TextView) findViewById(R.id.txtNotizie);
		txtNotizie.setTypeface(typeFaceHelveticaLTStdBold);

		// Both the button and its label download the feed again.
		View.OnClickListener refreshListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The refresh passes false, so being offline shows the dialog but leaves the
				// screen open.
				downloadNews(false);
			}
		};
		findViewById(R.id.buttonRefresh).setOnClickListener(refreshListener);
		TextView txtAggiorna = (TextView) findViewById(R.id.txtAggiorna);
		txtAggiorna.setTypeface(typeFaceHelveticaLTStdRoman);
		txtAggiorna.setOnClickListener(refreshListener);

		// Each button captures its own address in the listener that setSocialButton creates.
		setSocialButton(R.id.buttonFacebook, URL_FACEBOOK);
		setSocialButton(R.id.buttonLinkedin, URL_LINKEDIN);
		setSocialButton(R.id.buttonTwitter, URL_TWITTER);
		setSocialButton(R.id.buttonYoutube, URL_YOUTUBE);

		// This is the same list that showResult fills, so its positions index mNews.
		ListView listView = (ListView) findViewById(android.R.id.list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
				// mNews is the list the adapter shows, so positions line up.
				PopupMessage.showPopupWebBrowser(NewsActivity.this, getString(R.string.ask_for_news), mNews.get(position).getLink());
			}
		});

		// Nothing to show without a network, so the dialog closes the screen.
		downloadNews(true);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// The feed that onStop kept from arriving is downloaded again.
		if (mDownloadStopped)
			downloadNews(true);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// A cancelled task skips onPostExecute, so the dialog is dismissed here.
		mDownloadStopped = isRunning(mDownloadNewsTask);
		// stopTask cancels the task. A cancelled AsyncTask never reaches onPostExecute, so no
		// result arrives after the stop.
		stopTask();
		dismissProgressDialog();
	}

	private void setSocialButton(int buttonId, final String url) {
		findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PopupMessage.showPopupWebBrowser(v.getContext(), getString(R.string.ask_for_web_browser), url);
			}
		});
	}

	/**
	 * Without a network only the dialog is shown; closeIfOffline tells it to close the screen.
	 */
	private void downloadNews(boolean closeIfOffline) {
		if (!WebServicesConnector.isDeviceConnectedToNetwork()) {
			PopupMessage.showNetworkConnectionDialog(this, closeIfOffline);
			return;
		}
		// Cancelling the earlier download means only the newest task can call showResult.
		stopTask();
		dismissProgressDialog();
		mDownloadNewsTask = new DownloadNewsTask(this);
		mDownloadNewsTask.execute(URL_NEWS);
		showProgressDialog(getString(R.string.wait), getString(R.string.area_social_notizie));
	}

	/** Called when the task finishes; a failed download and an empty feed both give null or empty. */
	private void showResult(List<RSSItem> news) {
		// For a failed download or an empty feed, only the warning popup is shown. mNews and the
		// adapter stay as they were.
		if (news == null || news.size() == 0) {
			PopupMessage.showMessageDialog(this, getString(R.string.warning), getString(R.string.no_results), false);
		}
		else {
			mNews = news;
			ListView listView = (ListView) findViewById(android.R.id.list);
			listView.setAdapter(new NewsAdapter(this, news));
		}
	}

	private void stopTask() {
		if (mDownloadNewsTask != null)
			mDownloadNewsTask.cancel(true);
		mDownloadNewsTask = null;
	}

	// Parse of the RSS feed: rss > channel > item (title, description, pubDate, link)

	private static List<RSSItem> parseNews(InputStream in) throws XmlPullParserException, IOException {
		// The finally block closes the stream even when parsing throws.
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			// A null encoding lets the parser detect the encoding from the document.
			parser.setInput(in, null);
			// nextTag moves to the root start tag, skipping whitespace. It throws if anything else
			// comes first.
			parser.nextTag();
			List<RSSItem> news = new ArrayList<RSSItem>();
			readRss(parser, news);
			return news;
		} finally {
			in.close();
		}
	}

	private static void readRss(XmlPullParser parser, List<RSSItem> news) throws XmlPullParserException, IOException {
		// A root element other than rss throws XmlPullParserException, and the task turns that
		// into null.
		parser.require(XmlPullParser.START_TAG, NAMESPACE, "rss");
		// Children are consumed by readChannel or skip, so the first END_TAG met here is the
		// closing rss tag, which ends the loop.
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			if (parser.getName().equals("channel")) {
				readChannel(parser, news);
			} else {
				skip(parser);
			}
		}
	}

	private static void readChannel(XmlPullParser parser, List<RSSItem> news) throws XmlPullParserException, IOException {
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			if (parser.getName().equals("item")) {
				// Items are added in feed order. Items from several channel elements all go into
				// the same list.
				news.add(readItem(parser));
			} else {
				skip(parser);
			}
		}
	}

	private static RSSItem readItem(XmlPullParser parser) throws XmlPullParserException, IOException {
		// A missing child element leaves its field as an empty string, so every item element
		// produces an RSSItem.
		String title = "";
		String description = "";
		String pubDate = "";
		String link = "";
		// If a child element repeats, the last occurrence wins. For example, two title elements
		// keep the second title.
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (name.equals("title")) {
				title = readText(parser, name);
			} else if (name.equals("description")) {
				description = readText(parser, name);
			} else if (name.equals("pubDate")) {
				pubDate = readText(parser, name);
			} else if (name.equals("link")) {
				link = readText(parser, name);
			} else {
				skip(parser);
			}
		}
		// The row shows only the first icon.
		return new RSSItem(R.drawable.rss_icon, description, title, pubDate, link, 0);
	}

	private static String readText(XmlPullParser parser, String tagName) throws XmlPullParserException, IOException {
		String result = "";
		parser.require(XmlPullParser.START_TAG, NAMESPACE, tagName);
		// An empty element such as title with no text goes straight to END_TAG, leaving the result
		// empty. Text followed by a child element makes the final require throw, and the whole
		// download fails.
		if (parser.next() == XmlPullParser.TEXT) {
			result = parser.getText().trim();
			parser.nextTag();
		}
		parser.require(XmlPullParser.END_TAG, NAMESPACE, tagName);
		return result;
	}

	private static void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
		// Must be called while the parser is on a START_TAG. It returns positioned on the matching
		// END_TAG.
		if (parser.getEventType() != XmlPullParser.START_TAG) {
			throw new IllegalStateException();
		}
		// Trace for a element a containing an empty element b: starting on a, depth is 1. The
		// start of b makes it 2, the end of b makes it 1, and the end of a makes it 0, which stops
		// the loop on a's closing tag.
		int depth = 1;
		while (depth != 0) {
			switch (parser.next()) {
			case XmlPullParser.END_TAG:
				depth--;
				break;
			case XmlPullParser.START_TAG:
				depth++;
				break;
			}
		}
	}

	/**
	 * Downloads and parses the feed; any failure gives null.
	 */
	private class DownloadNewsTask extends AsyncTask<String, Void, List<RSSItem>> {
		private NewsActivity mCallingActivity;

		public DownloadNewsTask(NewsActivity activity) {
			mCallingActivity = activity;
		}

		@Override
		protected List<RSSItem> doInBackground(String... params) {
			HttpURLConnection connection = null;
			try {
				// params[0] is URL_NEWS, as passed by downloadNews.
				connection = (HttpURLConnection) new URL(params[0]).openConnection();
				// The cast is needed because both timeout setters take an int.
				connection.setConnectTimeout((int) Const.FIFTEEN_SECONDS);
				connection.setReadTimeout((int) Const.FIFTEEN_SECONDS);
				return parseNews(connection.getInputStream());
			} catch (Exception e) {
				Log.d(TAG, "news download failed: " + e.getMessage());
				return null;
			} finally {
				// The connection is disconnected only after parseNews has read and closed the
				// whole stream.
				if (connection != null)
					connection.disconnect();
			}
		}

		@Override
		protected void onPostExecute(List<RSSItem> news) {
			if (mCallingActivity != null) {
				mCallingActivity.dismissProgressDialog();
				mCallingActivity.showResult(news);
			}
		}
	}

	/**
	 * Rows of R.layout.social_rss_list_row: icon, title and publication date.
	 */
	private static class NewsAdapter extends ArrayAdapter<RSSItem> {

		public NewsAdapter(Context context, List<RSSItem> news) {
			super(context, R.layout.social_rss_list_row, news);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			// Fonts are set only when a row is inflated. Recycled rows already carry them.
			if (row == null) {
				row = LayoutInflater.from(getContext()).inflate(R.layout.social_rss_list_row, parent, false);
				((TextView) row.findViewById(R.id.txtTitle)).setTypeface(typeFaceHelveticaLTStdBold);
				((TextView) row.findViewById(R.id.txtPubDate)).setTypeface(typeFaceHelveticaLTStdRoman);
			}
			// Icon, title and date are set on every call, so a recycled row never shows the
			// previous item.
			RSSItem item = getItem(position);
			((ImageView) row.findViewById(R.id.imgIcon)).setImageResource(item.getIcon());
			((TextView) row.findViewById(R.id.txtTitle)).setText(item.getTitle());
			((TextView) row.findViewById(R.id.txtPubDate)).setText(item.getPubDate());
			return row;
		}
	}
}
