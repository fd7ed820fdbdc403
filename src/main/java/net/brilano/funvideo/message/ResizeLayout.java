/*
 * Infers whether the soft keyboard is open from the layout's bottom edge and reports INIT, SHOWN
 * or HIDDEN to one listener. The first layout records the height as the maximum and sends INIT;
 * later passes raise the maximum when the view grows. A bottom below the maximum counts as
 * keyboard shown, and a return to the maximum after that counts as hidden.
 */
package net.brilano.funvideo.message;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ResizeLayout extends RelativeLayout {

    private boolean laidOut = false;
    private boolean keyboardShown = false;
    /**
     * Largest bottom edge seen so far; it is taken as the height with no keyboard.
     */
    private int maxHeight;

    private OnKeyboardStateChangedListener keyboardListener;

    public ResizeLayout(Context context) {
        super(context);
    }

    public ResizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResizeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnKeyboardStateChangedListener(OnKeyboardStateChangedListener listener) {
        keyboardListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // First layout
        if (!laidOut) {
            laidOut = true;
            // The same pass then finds maxHeight equal to bottom, so the first layout never
            // reports SHOWN.
            maxHeight = bottom;

            // Notify listener
            if (keyboardListener != null) {
                keyboardListener.onKeyboardStateChanged(KEYBOARD_STATE_INIT);
            }
        }
        else {
            // Track max height
            maxHeight = (maxHeight < bottom) ? bottom : maxHeight;
        }

        // Keyboard visibility
        // Notify listener
        if (laidOut) {
            // Example: maximum 1800 and a layout with bottom 1000 reports SHOWN; this repeats on
            // every such pass, not only on the change.
            if (maxHeight > bottom) {
                keyboardShown = true;
                if (keyboardListener != null) {
                    keyboardListener.onKeyboardStateChanged(KEYBOARD_STATE_SHOWN);
                }
            }
        }

        if (laidOut && keyboardShown) {
            // Sent once per show cycle: keyboardShown is cleared here, so the next full-height
            // pass does not report HIDDEN again.
            if (maxHeight == bottom) {
                keyboardShown = false;
                if (keyboardListener != null) {
                    keyboardListener.onKeyboardStateChanged(KEYBOARD_STATE_HIDDEN);
                }
            }
        }
    }

    /**
     * The three states are negative so they are distinct from any height value.
     */
    static public final int KEYBOARD_STATE_INIT = -1;
    static public final int KEYBOARD_STATE_HIDDEN = -2;
    static public final int KEYBOARD_STATE_SHOWN = -3;

    public interface OnKeyboardStateChangedListener {
        public void onKeyboardStateChanged(int state);
    }

}
