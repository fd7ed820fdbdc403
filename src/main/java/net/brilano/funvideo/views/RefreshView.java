/*
 * A loading indicator whose image spins whenever the view is made visible. createView inflates
 * R.layout.refresh_view, whose root must be this class and must hold an ImageView with id rotate.
 * setVisibility builds the animation on first use and restarts or stops it with every visibility
 * change.
 */
package net.brilano.funvideo.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import net.brilano.funvideo.R;

public class RefreshView extends RelativeLayout {

    private ImageView rotateImage;
    private RotateAnimation rotateAnimation;

    public static RefreshView createView(Context context, ViewGroup root) {
        // Passing root with attachToRoot false gives the view layout params without adding it, so
        // the caller can attach it as a footer.
        return (RefreshView) LayoutInflater.from(context).inflate(R.layout.refresh_view, root, false);
    }

    public RefreshView(Context context) {
        super(context);
    }

    public RefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RefreshView(Context context, AttributeSet attrs,
                               int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(21)
    public RefreshView(Context context, AttributeSet attrs,
                               int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        // The image is looked up lazily because child views only exist after inflation has
        // finished.
        if (rotateImage == null) {
            initAnimation();
        }
        // Clearing first means that going invisible stops the spin, and repeated VISIBLE calls
        // restart it from zero rather than stacking.
        rotateImage.clearAnimation();
        if (visibility == VISIBLE) {
            rotateImage.startAnimation(rotateAnimation);
        }
    }

    private void initAnimation() {
        rotateImage = (ImageView) findViewById(R.id.rotate);

        // Two full turns around the image's centre every 1200 ms, which is 600 ms per turn, at
        // constant speed and repeated forever.
        rotateAnimation = new RotateAnimation(0f, 720f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF,  0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(1200);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setRepeatMode(Animation.RESTART);
    }
}
