/*
 * Base class for the slideshow transitions. Each subclass supplies an icon and a title resource,
 * animates the views a TransitionHost exposes, and reports back through onTransitionFinished. The
 * host must be attached with setHost before reset, start or getDuration, which all read from it.
 */
package net.brilano.musicvideo.photo.editvideo.transition;

import android.widget.ImageView;

import net.brilano.musicvideo.photo.editvideo.EditVideoActivity;
import net.brilano.musicvideo.photo.editvideo.widgets.CurrentImageView;

public abstract class Transition {

    /**
     * Supplies the views a transition animates, the image count used for timing, and the callback
     * fired when an animation ends.
     */
    public static interface TransitionHost {
        public int getImageCount();
        public CurrentImageView getCurrentImage();
        public ImageView getOverlayView();
        public void onTransitionFinished();
    }

    protected boolean fastMode;
    protected EditVideoActivity activity;
    /**
     * Null until setHost is called.
     */
    protected TransitionHost host;

    public Transition(EditVideoActivity activity) {
        this.activity = activity;
    }

    public boolean getFastMode() {
        return fastMode;
    }

    public void setFastMode(boolean fastMode) {
        this.fastMode = fastMode;
    }

    public void setHost(TransitionHost host) {
        this.host = host;
    }

    public abstract int getIconRes();
    public abstract int getTitleRes();
    public abstract void reset();
    public abstract void start();
    public abstract void stop();
    /**
     * The transition's length in milliseconds, matching what its animators are given.
     */
    public abstract int getDuration();
}
