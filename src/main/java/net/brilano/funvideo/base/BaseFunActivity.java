package net.brilano.funvideo.base;

import android.view.LayoutInflater;
import android.view.View;

import net.brilano.funvideo.R;

public class BaseFunActivity extends FunActionBarActivity {
    private boolean progressCancelable;
    private View progressView;

    /**
     * Overlays the action bar frame; a repeat call while it is shown only updates the cancellable
     * flag.
     */
    protected void showProgress(boolean cancellable) {
        this.progressCancelable = cancellable;
        if (progressView == null) {
            LayoutInflater.from(this).inflate(R.layout.progress_full_screen, getFunActionBar());
            progressView = findViewById(R.id._progress_view);
            progressView.setVisibility(View.VISIBLE);
            // Consumes taps so views under the overlay don't receive them.
            progressView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //do nothing
                }
            });
        }
    }

    protected void hideProgress() {
        if (progressView != null) {
            progressView.setVisibility(View.INVISIBLE);
            getFunActionBar().removeView(progressView);
            // Cleared so the next showProgress inflates a fresh overlay.
            progressView = null;
        }
    }

    private boolean isProgressCancelable() {
        return progressCancelable;
    }

    @Override
    public void onBackPressed() {
        if (progressView == null || isProgressCancelable()) {
            handleBackPress();
        }
    }

    /**
     * This method is invoked when BACK button is clicked and no blocking progress is shown.
     * It performs the default back navigation; override it to customize that.
     *
     * @return true if the event was handled
     */
    protected boolean handleBackPress() {
        super.onBackPressed();
        return true;
    }
}
