/*
 * Chains two scale animations on a view, both pivoting on its centre, by starting the second from
 * the first one's end callback. pulseView uses the first step only as a pause before a single
 * scale, while scaleViewWithListener scales out and then back.
 */
package net.brilano.funvideo.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;

public class AnimationHelper {

    public static void pulseView(final View view, final float fromX, final float toX,
                                 final float fromY, final float toY, final int duration,
                                 final long delayAfterEnd) {
        // A scale from 1 to 1 changes nothing visible, so with a start offset and a duration of
        // half of delayAfterEnd each it only waits; e.g. delayAfterEnd 1000 gives 500 + 500 = 1000
        // ms before the real scale. Integer division drops the odd millisecond, so 1001 also waits
        // 1000.
        ScaleAnimation scaleAnimation = new ScaleAnimation(
                1.0f, 1.0f, 1.0f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(delayAfterEnd / 2);
        scaleAnimation.setStartOffset(delayAfterEnd / 2);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ScaleAnimation scaleAnim = new ScaleAnimation(
                        fromX, toX, fromY, toY,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnim.setDuration(duration);
                // No fillAfter is set, so once this scale ends the view is drawn at its normal
                // size again.
                view.startAnimation(scaleAnim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(scaleAnimation);
    }

    public static void scaleViewWithListener(final View view, final float fromX,
                                             final float toX, final float fromY, final float toY,
                                             final int duration, final long delayAfterEnd,
                                             final Interpolator interpolator,
                                             final Animation.AnimationListener listener) {
        // Each direction gets half the duration, e.g. 301 gives two 150 ms halves, 300 ms in all,
        // after the delayAfterEnd offset.
        final int halfDuration = duration / 2;
        ScaleAnimation scaleAnimation = new ScaleAnimation(
                fromX, toX, fromY, toY,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setStartOffset(delayAfterEnd);
        scaleAnimation.setDuration(halfDuration);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ScaleAnimation scaleAnim = new ScaleAnimation(
                        toX, fromX, toY, fromY,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                // The caller's listener and interpolator apply only to the return step, so the
                // listener's end callback fires once the view is back at its fromX/fromY scale.
                scaleAnim.setAnimationListener(listener);
                scaleAnim.setInterpolator(interpolator);
                scaleAnim.setDuration(halfDuration);
                view.startAnimation(scaleAnim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(scaleAnimation);
    }
}
