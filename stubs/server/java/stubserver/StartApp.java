/*
 * Start of the app on this machine: starts the stand-in of the portal's service, launches the launcher
 * activity under Robolectric (the host), waits past the splash and prints what Home shows.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
package stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altefen.android.icliclavorosmart.R;
import com.altefen.android.icliclavorosmart.activities.SplashScreenActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		int port = StubServer.start(0);
		System.setProperty("icliclavoro.url_wsdl", "http://127.0.0.1:" + port + "/WSCliclavoro/Service.asmx");
		System.setProperty("icliclavoro.news_url", "http://127.0.0.1:" + port + "/rss/news.xml");

		Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		System.out.println("== " + splash.getClass().getSimpleName() + "\n" + screenText(splash.getWindow().getDecorView()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent intent = shadowOf(splash).getNextStartedActivity();
		Activity home = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		// The top-ten offers arrive from a background task; the strip's spinner goes when they are shown.
		for (int i = 0; i < 300 && home.findViewById(R.id.progressBar_topTenOffers).getVisibility() != View.GONE; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		System.out.println("== " + home.getClass().getSimpleName() + "\n" + screenText(home.getWindow().getDecorView()));
		StubServer.stop();
	}

	/** The texts of the visible text views under the view, one a line. */
	public static String screenText(View view) {
		StringBuilder sb = new StringBuilder();
		if (view.getVisibility() == View.VISIBLE) {
			if (view instanceof TextView && ((TextView) view).getText().length() > 0)
				sb.append(((TextView) view).getText()).append('\n');
			if (view instanceof ViewGroup)
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
					sb.append(screenText(((ViewGroup) view).getChildAt(i)));
		}
		return sb.toString();
	}
}
