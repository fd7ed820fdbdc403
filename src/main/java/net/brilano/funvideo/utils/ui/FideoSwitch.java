package net.brilano.funvideo.utils.ui;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

/**
 * On/off switch that can also be set without its slide animation.
 */
public class FideoSwitch extends SwitchCompat {

    public FideoSwitch(Context context) {
        super(context);
    }

    public FideoSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FideoSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCheckedImmediately(boolean checked) {
        setChecked(checked);
        // Ends a started slide so the thumb is drawn at its final place at once.
        jumpDrawablesToCurrentState();
    }

    /**
     * Density-independent pixels to whole pixels, rounded.
     */
    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
