/*
 * A ProgressDialog preset to a horizontal bar with a maximum of 100, so setProgress takes a
 * percentage.
 */
package net.brilano.musicvideo.record.widgets;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A progress bar from 0 to 100.
 */
public class SpeedyProgressDialog extends ProgressDialog {

    public SpeedyProgressDialog(Context context) {
        super(context);
        setProgressStyle(STYLE_HORIZONTAL);
        setMax(100);
    }
}
