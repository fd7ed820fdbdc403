/*
 * A fixed-size dialog that asks the user to rate the app. It offers "later", which just closes it,
 * and "rating", which closes it, opens the market page for this app's package and logs a session
 * event. The buttons are wired in the constructor, so the dialog is ready to show as soon as it is
 * built.
 */
package net.brilano.funvideo.main.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import net.brilano.funvideo.R;
import net.brilano.funvideo.cleanup.SessionEventTracker;
import net.brilano.funvideo.main.helpers.MainUtils;

public class LikeMeDialog extends Dialog implements View.OnClickListener {


	public LikeMeDialog(Context context, int theme) {
		super(context, theme);
		setupViews();
	}

	private void setupViews() {
		setContentView(R.layout.main_like_me_dialog);
		// The window size comes from two dimension resources, in pixels, and is set after the
		// content view.
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		layoutParams.width = getContext().getResources().getDimensionPixelOffset(
				R.dimen.main_like_me_dialog_width);
		layoutParams.height = getContext().getResources().getDimensionPixelOffset(
				R.dimen.main_like_me_dialog_height);
		getWindow().setAttributes(layoutParams);

		findViewById(R.id.later).setOnClickListener(this);
		findViewById(R.id.rating).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.later:
				close();
				break;
			case R.id.rating:
				rateApp();
				break;
		}
	}

	/**
	 * Dismissing only while shown keeps a second tap, or a call after the dialog is gone, from
	 * acting on a closed dialog.
	 */
	private void close() {
		if (isShowing()) {
			dismiss();
		}
	}

	private void rateApp() {
		close();
		// The package name of the running app, so the market opens this app's own listing.
		String packageName = getContext().getPackageName();
		MainUtils.openMarket(getContext(), packageName);


		// Log activity
		SessionEventTracker.logSessionEvent();
	}
}
