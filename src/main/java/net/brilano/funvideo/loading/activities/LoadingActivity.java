/*
 * Launch screen that decides where the app goes after start. onCreate starts the preloads and
 * shows the loading layout while the startup checker is running. Otherwise it sends a logged-in
 * user with an empty user name to the user-name screen, and every other case opens the main screen
 * and leaves at once. The activity listens on the Bus from onCreate to onDestroy, so the startup
 * finish event opens main. onActivityResult handles the answer from the user-name screen.
 */
package net.brilano.funvideo.loading.activities;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;

import net.brilano.funvideo.R;
import net.brilano.funvideo.StartupChecker;
import net.brilano.funvideo.base.BaseActivity;
import net.brilano.funvideo.events.Bus;
import net.brilano.funvideo.loading.startup.StartupPreloader;
import net.brilano.funvideo.loading.startup.StartupStatus;
import net.brilano.funvideo.login.profile.LoginProfileChecker;
import net.brilano.funvideo.login.session.LoginHelper;
import net.brilano.funvideo.login.activities.LoginActivity;
import net.brilano.funvideo.login.activities.PerfectUserNameActivity;
import net.brilano.funvideo.main.activities.MainActivity;

public class LoadingActivity extends BaseActivity {
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bus.registerListener(this);

		StartupPreloader.preloadAll();
		if (StartupStatus.isStartupRunning()) {
			showLoading();
		} else {
			if (LoginHelper.isLoggedIn()) {
				if (LoginProfileChecker.isUserNameEmpty()) {
					showLoading();
					openPerfectUserName();
				} else {
					openMainAndExit();
				}
			} else {
				openMainAndExit();
			}
		}
	}

	private void showLoading() {
		setLoadingLayout();
		prepareLoading();
	}

	private void setLoadingLayout() {
		setContentView(R.layout.activity_loading);
	}

	private void prepareLoading() {

	}

	private void openPerfectUserName() {
		PerfectUserNameActivity.startForResult(this, LoginActivity.REQUEST_ASK_FOR_USER_NAME);
	}

	private void openMainAndExit() {
		MainActivity.start(this);
		// onBackPressed is how this screen leaves once main has been started.
		onBackPressed();
	}

	/**
	 * Called on the main thread for the startup checker's finish event. It opens main without
	 * checking the login state again.
	 */
	public void onEventMainThread(StartupChecker.FinishEvent event) {
		openMainAndExit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Facebook app-event logging is switched on in onResume and off in onPause, so each
		// visible period is paired.
		AppEventsLogger.activateApp(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppEventsLogger.deactivateApp(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// The user-name screen. RESULT_NAME_FAILED leaves, RESULT_NAME_SUCCEEDED continues to
			// main, and any other result keeps this screen open.
			case LoginActivity.REQUEST_ASK_FOR_USER_NAME:
				switch (resultCode) {
					case PerfectUserNameActivity.RESULT_NAME_FAILED:
						onBackPressed();
						break;
					case PerfectUserNameActivity.RESULT_NAME_SUCCEEDED:
						openMainAndExit();
						break;
				}
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Bus.unregisterListener(this);
	}
}
