package net.brilano.funvideo.main.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * One icon of the main tab bar. Its drawable is a selector; setSelected picks the state.
 */
public class TabIcon extends ImageView {

    public TabIcon(Context context) {
        super(context);
    }

    public TabIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
