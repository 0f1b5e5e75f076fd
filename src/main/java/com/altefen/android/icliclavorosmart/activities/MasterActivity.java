/*
 * Base activity for the app's screens. It loads four fonts into static fields shared by every
 * subclass and inflates one of three top bar layouts into a given parent view. It wires the
 * login/logout, menu, back and home buttons whenever a bar is added and on every resume; setUi
 * finds each button by id and skips absent ones, so it only takes effect once a bar has been
 * inflated. It also tracks a single progress dialog for subclasses and slides a drop-down menu by
 * re-laying it out at fixed pixel positions. A menu-button animation repeats while the screen is
 * resumed: a Timer thread posts a runnable to a UI-thread Handler, which starts a chain of four
 * animations, each started from the previous one's end listener.
 */
package com.altefen.android.icliclavorosmart.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.maps.MapActivity;
import com.altefen.android.icliclavorosmart.IClicLavoroApplication;
import com.altefen.android.icliclavorosmart.R;
import com.altefen.android.icliclavorosmart.utils.Const;
import com.altefen.android.icliclavorosmart.views.PopupMessage;

import java.util.Timer;
import java.util.TimerTask;

public class MasterActivity extends MapActivity {
	private static final String TAG = "icliclavoro MasterActivity";

	/**
	 * Values accepted by addTopBar; only HOME marks the activity as the root screen.
	 */
	protected static final int TOP_BAR_TYPE_HOME = 0;
	protected static final int TOP_BAR_TYPE_GENERIC = 1;
	protected static final int TOP_BAR_TYPE_LOGIN = 2;

	/**
	 * Screen widths in pixels. Only the two 10-inch tablet values are compared here, to choose the
	 * larger menu offsets.
	 */
	protected static final int LDPI_DISPLAY_WIDTH = 240;
	protected static final int MDPI_DISPLAY_WIDTH = 320;
	protected static final int HDPI_DISPLAY_WIDTH = 480;
	protected static final int XHDPI_DISPLAY_WIDTH = 720;
	protected static final int TABLET_7_LAND_DISPLAY_WIDTH = 1024;
	protected static final int TABLET_7_PORT_DISPLAY_WIDTH = 600;
	protected static final int TABLET_10_LAND_DISPLAY_WIDTH = 1280;
	protected static final int TABLET_10_PORT_DISPLAY_WIDTH = 800;

	/**
	 * Set by addTopBar and read by toggleDropDownMenu to pick the open position of the menu.
	 */
	private int mTopbarType;
	/**
	 * True only after a home bar is added. logOut uses it to choose between navigating home and
	 * refreshing the home screen in place.
	 */
	private boolean mIsRootActivity;

	private ProgressDialog mProgressDialog;

	/**
	 * Created in onCreate on the UI thread, so runnables posted to it from the timer thread run on
	 * the main thread.
	 */
	private Handler mAnimationHandler;
	private AnimationTask mAnimationTask;
	private Timer mAnimationTimer;

	public Runnable mAnimationRunnable;
	private Animation mHandShrinkAnimation;
	private Animation mTextGrowAnimation;
	private Animation mTextShrinkAnimation;
	private Animation mHandGrowAnimation;
	private Animation mScrollDownAnimation;
	private Animation mScrollUpAnimation;

	/**
	 * Static, so every screen shares them; each subclass's onCreate reloads all four from assets.
	 */
	protected static Typeface typeFaceMuseo300Regular;
	protected static Typeface typeFaceMuseo700Regular;
	protected static Typeface typeFaceHelveticaLTStdRoman;
	protected static Typeface typeFaceHelveticaLTStdBold;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);

		typeFaceMuseo300Regular = Typeface.createFromAsset(getAssets(), "fonts/Museo300-Regular.otf");
		typeFaceMuseo700Regular = Typeface.createFromAsset(getAssets(), "fonts/Museo700-Regular.otf");
		typeFaceHelveticaLTStdRoman = Typeface.createFromAsset(getAssets(), "fonts/HelveticaLTStd-Roman.otf");
		typeFaceHelveticaLTStdBold = Typeface.createFromAsset(getAssets(), "fonts/HelveticaLTStd-Bold.otf");

		setAnimation();
	}

	@Override
	public void onPause() {
		Log.d(TAG, "onPause");	
		super.onPause();

		// Closing the menu and cancelling the timer here keeps the animation from being posted
		// while the screen is not visible.
		closeDropDownMenu();
		stopAnimationTask();
	}

	@Override
	public void onResume(){
		Log.d(TAG, "onResume");
		super.onResume();

		// Re-running setUi on resume refreshes the login/logout button after the login state
		// changed on another screen, such as after a successful login.
		setUi();
		startAnimationTask();
	}

	/**
	 * A null titleResId gives an empty title. For a type other than the three constants nothing is
	 * inflated and mIsRootActivity keeps its previous value.
	 */
	protected void addTopBar(int parentViewId, int type, Integer titleResId) {
		ViewGroup parentView = (ViewGroup) findViewById(parentViewId);

		mTopbarType = type;

		switch (mTopbarType) {
		case TOP_BAR_TYPE_HOME:
			addTopBarToHomeActivity(parentView);
			mIsRootActivity = true;
			break;
		case TOP_BAR_TYPE_GENERIC:
			addTopBarToGenericActivity(parentView, titleResId == null ? "" : getString(titleResId));
			mIsRootActivity = false;
			break;
		case TOP_BAR_TYPE_LOGIN:
			addTopBarToLoginActivity(parentView, titleResId == null ? "" : getString(titleResId));
			mIsRootActivity = false;
			break;
		}
	}

	private void addTopBarToHomeActivity(ViewGroup parentView) {
		// Retrieve and add the top bar.
		View topBar = LayoutInflater.from(getBaseContext()).inflate(R.layout.top_bar_home_activity, parentView, false);
		parentView.addView(topBar);

		// Must follow addView, because setUi looks the bar's buttons up by id in the activity's
		// view tree.
		setUi();

		// Set the fonts of the menu button and of the title.
		TextView menuBtnTxtView = (TextView) findViewById(R.id.menuBtnTxtView);
		menuBtnTxtView.setTypeface(typeFaceHelveticaLTStdRoman);

		TextView topbarTitleTxtView1 = (TextView) findViewById(R.id.topbarTitleTxtView1);
		topbarTitleTxtView1.setTypeface(typeFaceMuseo300Regular);
		topbarTitleTxtView1.setText(getString(R.string.top_bar_title_first));
		TextView topbarTitleTxtView2 = (TextView) findViewById(R.id.topbarTitleTxtView2);
		topbarTitleTxtView2.setTypeface(typeFaceMuseo700Regular);		
		topbarTitleTxtView2.setText(getString(R.string.top_bar_title_second));
	}

	private void addTopBarToGenericActivity(ViewGroup parentView, String title) {
		// Retrieve and add the top bar.
		View topBar = LayoutInflater.from(getBaseContext()).inflate(R.layout.top_bar_generic_activity, parentView, false);
		parentView.addView(topBar);

		setUi();

		TextView backBtnTextView = (TextView) findViewById(R.id.backBtnTextView);
		backBtnTextView.setTypeface(typeFaceHelveticaLTStdRoman);

		TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
		titleTextView.setText(title);
		titleTextView.setTypeface(typeFaceHelveticaLTStdRoman);
	}

	private void addTopBarToLoginActivity(ViewGroup parentView, String title) {
		// Retrieve and add the top bar.
		View topBar = LayoutInflater.from(getBaseContext()).inflate(R.layout.top_bar_login_activity, parentView, false);
		parentView.addView(topBar);

		setUi();

		TextView backBtnTextView = (TextView) findViewById(R.id.backBtnTextView);
		backBtnTextView.setTypeface(typeFaceHelveticaLTStdRoman);
		
		TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
		titleTextView.setText(title);
		titleTextView.setTypeface(typeFaceHelveticaLTStdRoman);
	}

	protected void showProgressDialog(String title, String message) {
		// Indeterminate dialog; the reference is kept so dismissProgressDialog can close it.
		mProgressDialog = ProgressDialog.show(this, title, message, true);
	}

	protected void dismissProgressDialog() {
		// The null check lets callers such as onStop dismiss even when no dialog was shown.
		if (mProgressDialog != null)
			mProgressDialog.dismiss();
		mProgressDialog = null;
	}

	/**
	 * True while a task's result has not been delivered, so a screen can tell in onStop that it is
	 * about to cancel a result it still waits for.
	 */
	protected static boolean isRunning(AsyncTask<?, ?, ?> task) {
		return task != null && task.getStatus() == AsyncTask.Status.RUNNING;
	}

	public void closeDropDownMenu() {
		RelativeLayout menuLayout = (RelativeLayout) findViewById(R.id.menuLayout);		
		if (menuLayout != null) {
			int top = menuLayout.getTop();
			int screenWidth = getResources().getDisplayMetrics().widthPixels;
			// A top above -100 counts as open. Closing moves it to -210 on 10-inch tablets (width
			// 800 or 1280) and to -155 otherwise, keeping the height; for example, height 300 on a
			// phone gives top -155 and bottom 145.
			if (top > -100) {
				if (screenWidth == TABLET_10_PORT_DISPLAY_WIDTH || screenWidth == TABLET_10_LAND_DISPLAY_WIDTH)
					menuLayout.layout(menuLayout.getLeft(), -210, menuLayout.getRight(), menuLayout.getHeight() - 210);
				else
					menuLayout.layout(menuLayout.getLeft(), -155, menuLayout.getRight(), menuLayout.getHeight() - 155);
			}
		}
	}

	protected void goToRootActivity() {
		Intent intent = new Intent(this, HomeActivity.class);
		// CLEAR_TOP finishes every activity above an existing HomeActivity in the task instead of
		// stacking a new one.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	public void goToPreviousActivity() {
		finish();
	}
	
	private void logIn() {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
	}

	public void logOut() {
		IClicLavoroApplication.deleteUserDetails();
		
		// Switches the button to login immediately, because the user details were just deleted.
		setLoginLogoutBtn(false);

		// The root branch casts this to HomeActivity, which throws ClassCastException if any other
		// activity added the home bar.
		if (!mIsRootActivity) {
			// Go to the main activity and finish any other opened activities.
			goToRootActivity();
		}
		else {
			((HomeActivity)this).setPersonalOffersBtn();
		}
	}

	/**
	 * The open/closed test and closed positions match closeDropDownMenu; when closed, the menu
	 * opens at a top offset chosen by bar type and screen. For example, on a phone with the
	 * generic bar a top of -155 opens to top 40 and bottom height+40, and the next tap sees 40 >
	 * -100 and closes it back to -155.
	 */
	private void toggleDropDownMenu() {
		RelativeLayout menuLayout = (RelativeLayout) findViewById(R.id.menuLayout);
		int top = menuLayout.getTop();
		int verticalOffset = 0;

		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		if (screenWidth == TABLET_10_PORT_DISPLAY_WIDTH || screenWidth == TABLET_10_LAND_DISPLAY_WIDTH) {
			if (mTopbarType == TOP_BAR_TYPE_HOME) {
				verticalOffset = -20;
			}
			else if (mTopbarType == TOP_BAR_TYPE_GENERIC) {
				verticalOffset = 80;
			}
			else if (mTopbarType == TOP_BAR_TYPE_LOGIN) {
				verticalOffset = -20;
			}

			if (top > -100) {
				menuLayout.layout(menuLayout.getLeft(), -210, menuLayout.getRight(), menuLayout.getHeight() - 210);
			}
			else {
				menuLayout.layout(menuLayout.getLeft(), verticalOffset, menuLayout.getRight(), menuLayout.getHeight() + verticalOffset);
			}
		}
		else {
			if (mTopbarType == TOP_BAR_TYPE_HOME) {
				verticalOffset = -20;
			}
			else if (mTopbarType == TOP_BAR_TYPE_GENERIC) {
				verticalOffset = 40;
			}
			else if (mTopbarType == TOP_BAR_TYPE_LOGIN) {
				verticalOffset = -20;
			}

			if (top > -100) {
				menuLayout.layout(menuLayout.getLeft(), -155, menuLayout.getRight(), menuLayout.getHeight() - 155);
			}
			else {
				menuLayout.layout(menuLayout.getLeft(), verticalOffset, menuLayout.getRight(), menuLayout.getHeight() + verticalOffset);
			}
		}
	}

	/**
	 * Builds the animation chain: hand shrink ends, the text becomes visible and grows; text grow
	 * ends, the text shrinks; text shrink ends, the hand grows again. The same pattern is
	 * restarted by mAnimationRunnable on every timer tick.
	 */
	private void setAnimation() {
		mAnimationHandler = new Handler();

		mAnimationRunnable = new Runnable() {
			@Override
			public void run() {
				startMenuBtnAnimation();
			}
		};

		mHandShrinkAnimation = AnimationUtils.loadAnimation(this, R.anim.horizontal_shrink);
		mTextShrinkAnimation = AnimationUtils.loadAnimation(this, R.anim.horizontal_shrink);
		mHandGrowAnimation = AnimationUtils.loadAnimation(this, R.anim.horizontal_growth);
		mTextGrowAnimation = AnimationUtils.loadAnimation(this, R.anim.horizontal_growth);

		mHandShrinkAnimation.setAnimationListener(new Animation.AnimationListener() {			
			@Override
			public void onAnimationStart(Animation animation) {
				Log.d(TAG, "onAnimationStart");
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				Log.d(TAG, "onAnimationRepeat");
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				TextView txtV = (TextView) findViewById(R.id.menuBtnTxtView);
				txtV.setVisibility(View.VISIBLE);
				txtV.startAnimation(mTextGrowAnimation);
			}
		});

		mTextGrowAnimation.setAnimationListener(new Animation.AnimationListener() {			
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				TextView txtV = (TextView) findViewById(R.id.menuBtnTxtView);
				txtV.startAnimation(mTextShrinkAnimation);
			}
		});

		// The start offset keeps the grown text visible for Const.ONE_SECOND before it shrinks
		// again.
		mTextShrinkAnimation.setStartOffset(Const.ONE_SECOND);
		mTextShrinkAnimation.setAnimationListener(new Animation.AnimationListener() {			
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				ImageView iv = (ImageView) findViewById(R.id.menuBtnImgView);
				iv.startAnimation(mHandGrowAnimation);
			}
		});
	}

	private void startAnimationTask() {
		if (menuBtnMustAnimate()) {
			// The immediate animations set the starting state, with the text collapsed and the
			// hand image shown, before the timed cycle begins.
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.horizontal_immediate_shrink);
			TextView textView = (TextView) findViewById(R.id.menuBtnTxtView);
			textView.startAnimation(anim);

			anim = AnimationUtils.loadAnimation(this, R.anim.horizontal_immediate_growth);
			ImageView iv = (ImageView) findViewById(R.id.menuBtnImgView);
			iv.startAnimation(anim);

			// A TimerTask cannot be scheduled again once cancelled, so stopAnimationTask nulls it
			// and a fresh one is made here.
			if (mAnimationTask == null)
				mAnimationTask = new AnimationTask(this);
			try {
				if (mAnimationTimer == null) {
					mAnimationTimer = new Timer();
					// The first run comes after Const.THREE_SECONDS, then one every
					// Const.FIFTEEN_SECONDS. Timer.schedule throws IllegalStateException if the
					// task or timer was already scheduled or cancelled, which is caught and
					// logged.
					mAnimationTimer.schedule(mAnimationTask, Const.THREE_SECONDS, Const.FIFTEEN_SECONDS);
				}
			} catch (IllegalStateException e) {
				Log.d(TAG, "IllegalStateException: " + e.getMessage());
			}
		}
	}

	private void stopAnimationTask() {
		if(menuBtnMustAnimate()) {
			if (mAnimationTask != null) {
				mAnimationTask.cancel();
				mAnimationTask = null;
			}

			if (mAnimationTimer != null) {
				// A cancelled Timer accepts no new tasks, so purging and nulling it makes the next
				// startAnimationTask create a new one.
				mAnimationTimer.cancel();
				mAnimationTimer.purge();
				mAnimationTimer = null;
			}
		}
	}

	private void startMenuBtnAnimation() {
		ImageView iv = (ImageView) findViewById(R.id.menuBtnImgView);
		iv.startAnimation(mHandShrinkAnimation);
	}

	private void setUi() {
		setLoginLogoutBtn(isUserLoggedIn());
		setMenuBtn();
		setBackBtn();
		setHomeBtn();
	}

	private void setLoginLogoutBtn(boolean isUserLoggedIn) {
		Button button = (Button) findViewById(R.id.loginLogoutBtn);
		if (button != null) {
			// A logout tap only asks for confirmation through a popup; a login tap opens
			// LoginActivity.
			if (isUserLoggedIn()) {
				button.setBackgroundResource(R.drawable.logout);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PopupMessage.showPopupAskForLoggingOut(v.getContext());
					}
				});
			}
			else {
				button.setBackgroundResource(R.drawable.login);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						logIn();
					}
				});
			}
		}
	}

	private void setMenuBtn() {
		Button button = (Button) findViewById(R.id.menuBtn);
		if (button != null) {
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toggleDropDownMenu();
				}
			});
		}
	}

	private void setBackBtn() {
		Button button = (Button) findViewById(R.id.backBtn);
		if (button != null) {
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goToPreviousActivity();
				}
			});
		}
	}

	private void setHomeBtn() {
		Button button = (Button) findViewById(R.id.btn_home);
		if (button != null) {
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goToRootActivity();
				}
			});
		}
	}

	/**
	 * Logged in means the application currently holds non-null user details.
	 */
	protected boolean isUserLoggedIn() {
		return IClicLavoroApplication.getUserDetails() != null;
	}

	/**
	 * MapActivity requires this override; false reports that no route is being shown.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}	

	private boolean menuBtnMustAnimate() {
		// The animation runs only on screens whose top bar contains the menu button text view, as
		// the home bar does; both start and stop check this.
		return findViewById(R.id.menuBtnTxtView) != null;
	}

	/**
	 *  Timer task that periodically posts the menu button animation
	 */
	private class AnimationTask extends TimerTask {
		private MasterActivity mCallingActivity;

		public AnimationTask(MasterActivity activity) {
			mCallingActivity = activity;
		}

		@Override
		public void run() {
			mCallingActivity.mAnimationHandler.post(mAnimationRunnable);			
		}
	}
}
