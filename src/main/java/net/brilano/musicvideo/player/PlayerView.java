/*
 * A VideoView with its own type and no added behaviour. Both constructors pass straight to
 * VideoView, so it can be built in code or inflated from a layout.
 */
package net.brilano.musicvideo.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The surface a preview video plays on.
 */
public class PlayerView extends VideoView {

    public PlayerView(Context context) {
        super(context);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
