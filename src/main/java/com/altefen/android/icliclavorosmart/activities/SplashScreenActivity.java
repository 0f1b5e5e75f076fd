package com.altefen.android.icliclavorosmart.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.altefen.android.icliclavorosmart.R;
import com.altefen.android.icliclavorosmart.utils.Const;

/**
 * Shows the branding for 3 seconds, then opens HomeActivity.
 */
public class SplashScreenActivity extends MasterActivity {

	private SplashHandler mSplashHandler;

	// ==================================================
	// LIFECYCLE
	// ==================================================
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflate the splash screen and redirect to Home Activity after 3 seconds.
		setContentView(R.layout.splash_screen);
		
		TextView clic = (TextView) findViewById(R.id.clicTxtView);
		clic.setTypeface(typeFaceMuseo300Regular);
		TextView lavoro = (TextView) findViewById(R.id.lavoroTxtView);
		lavoro.setTypeface(typeFaceMuseo700Regular);
		TextView portale = (TextView) findViewById(R.id.portaleTxtView);
		portale.setTypeface(typeFaceMuseo300Regular);
		
		mSplashHandler = new SplashHandler(this);
		Message msg = new Message();
		msg.what = 0;
		// The delay is in milliseconds. The handler ignores what, so any message triggers the
		// redirect.
		mSplashHandler.sendMessageDelayed(msg, Const.THREE_SECONDS);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A splash closed with back, or recreated on rotation, no longer opens Home.
		mSplashHandler.removeMessages(0);
	}

	// ==================================================
	// HANDLER CLASS
	// ==================================================
	private static class SplashHandler extends Handler {
		
		private SplashScreenActivity context;
		
		public SplashHandler(SplashScreenActivity context) {
			this.context = context;
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);     
			
			// redirect to the Home Activity and finish the Splash Screen Activity
			Intent intent = new Intent();
			intent.setClass(this.context, HomeActivity.class);
			this.context.startActivity(intent);
			// Finishing here keeps the splash screen out of the back stack, so Back from
			// HomeActivity does not return to it.
			this.context.finish();
		}
	}
}
