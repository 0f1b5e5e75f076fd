/*
 * Runs the app under Robolectric against StubServer for the screen tests. The server starts once
 * per test JVM, and its URLs reach the app through system properties before any test runs. Before
 * each test, the server and the app's static logged-in user are cleared, so no test depends on
 * another's leftovers. The helpers log in, switch connectivity, start activities or follow the
 * Intents they fire, and lay out lists. They also spin the main looper while the app's background
 * work runs on real threads, polling until dialogs, data or finished screens appear.
 */
package com.altefen.android.icliclavorosmart;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.altefen.android.icliclavorosmart.model.UserDetails;
import com.altefen.android.icliclavorosmart.services.WebServicesConnector;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StartApp;
import stubserver.StubServer;

/**
 * Runs the app under Robolectric against the stand-in server on a free loopback port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/**
	 * Initialised once when the class loads, before the static block below reads it, because
	 * static initialisers run in text order; every subclass shares this one server and port.
	 */
	protected static final int PORT = StubServer.start(0);

	static {
		// Set in a static block so the values exist before any activity or the connector is used;
		// both the service endpoint and the news feed point at the same local port, so StubServer
		// answers both.
		System.setProperty("icliclavoro.url_wsdl", "http://127.0.0.1:" + PORT + "/WSCliclavoro/Service.asmx");
		System.setProperty("icliclavoro.news_url", "http://127.0.0.1:" + PORT + "/rss/news.xml");
	}

	@Before
	public void resetState() {
		// Runs before every test, so server-side changes made by an earlier test do not leak into
		// the next.
		StubServer.reset();
		// The application keeps the logged user in a static field across tests.
		ReflectionHelpers.setStaticField(IClicLavoroApplication.class, "userDetails", null);
	}

	/** Logs in through the app's own connector and stores the user as LoginActivity does. */
	protected static UserDetails loginAs(String user, String password) {
		// Goes through the app's real network call to the server; storing the result is what makes
		// screens started afterwards see a logged user.
		UserDetails details = WebServicesConnector.login(user, password);
		IClicLavoroApplication.storeUserDetails(details);
		return details;
	}

	/** Turns mobile and Wi-Fi on or off, as WebServicesConnector.isDeviceConnectedToNetwork reads them. */
	protected static void setNetworkConnected(boolean connected) {
		// Both TYPE_MOBILE and TYPE_WIFI get the same state, so with false neither type reports a
		// connection and with true both do; the shadow replaces the NetworkInfo the manager
		// returns for each type.
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.DetailedState detailed = connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
		NetworkInfo.State state = connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
		for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI })
			shadowOf(manager).setNetworkInfo(type, ShadowNetworkInfo.newInstance(detailed, type, 0, true, state));
	}

	protected static <T extends Activity> T start(Class<T> cls) {
		// setup() drives create, start, postCreate, resume and visible, so the returned screen is
		// fully shown.
		return Robolectric.buildActivity(cls).setup().get();
	}

	/** Starts the activity that the given one asked to start last. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> expected) {
		// getNextStartedActivity removes the Intent it returns, so a second next for the same
		// start fails the first assertion.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("no activity started", intent != null);
		assertTrue("started " + intent.getComponent(), intent.getComponent().getClassName().equals(expected.getName()));
		// The Intent is handed to the new activity so it gets the extras the first screen put in.
		return (T) Robolectric.buildActivity(expected, intent).setup().get();
	}

	/**
	 * Starts the activity that the given one asked to start last, then leaves it and comes back
	 * to it before what it loads at its start has arrived.
	 */
	protected static <T extends Activity> T nextLeftAndBack(Activity from, Class<T> expected) {
		// Built from the same consumed Intent as in next, but the lifecycle is stepped by hand.
		ActivityController<T> controller = Robolectric.buildActivity(expected, shadowOf(from).getNextStartedActivity());
		// no idling in between, so the first result is still on its way when the screen stops
		controller.create().start().resume().pause().stop();
		// Runs what the first pass queued on the main looper while the activity is stopped.
		shadowOf(Looper.getMainLooper()).idle();
		// Restart and resume make the screen go through its return path; callers then wait for the
		// data it loads again.
		return controller.restart().resume().visible().get();
	}

	/** Idles the main looper until the condition holds, the background tasks running on real threads. */
	protected static void waitUntil(BooleanSupplier condition) {
		// The whole budget per call is 15 seconds. Each round idles the looper so results posted
		// from worker threads are delivered, checks the condition, and then sleeps 20 ms so those
		// threads can progress.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			// Fails only after the condition was checked once more past the deadline.
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// Rethrown unchecked so the helper and its callers need not declare
				// InterruptedException.
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits for a new dialog (other than a progress dialog) and returns it. */
	protected static AlertDialog waitForDialog() {
		waitUntil(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			// ProgressDialog extends AlertDialog, so it is excluded explicitly; isShowing skips a
			// dialog already closed, which getLatestDialog can still return.
			return d instanceof AlertDialog && !(d instanceof android.app.ProgressDialog) && d.isShowing();
		});
		// Read again after the wait, so it is the latest dialog at the moment the condition held.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Lays the list out tall enough that each of its rows is a child view. */
	protected static ListView layOut(ListView list) {
		// With 1080 by 20000 pixels and EXACTLY, the ListView creates a child view for every row
		// that fits, which for these short lists is all of them, so getChildAt and screenText can
		// reach each row.
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 20000);
		return list;
	}

	protected static String dialogMessage(AlertDialog dialog) {
		// android.R.id.message is the standard view AlertDialog puts its message in.
		return String.valueOf(((TextView) dialog.findViewById(android.R.id.message)).getText());
	}

	protected static String screenText(Activity activity) {
		// Starts from the decor view, so the text of every view on the screen is collected.
		return StartApp.screenText(activity.getWindow().getDecorView());
	}
}
