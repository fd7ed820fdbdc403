/*
 * Animates one image change as a circle-in effect. start runs two animators together: one nudges
 * the host's overlay view 80 pixels along a randomly chosen axis and eases it back, and the other
 * drives the current image's delta from 0 to 1. When the set ends, the host is told through
 * onTransitionFinished. reset puts the delta and the overlay offsets back to zero, and stop
 * cancels the running set. Timings depend on the host's image count and on whether the activity is
 * recording, so host must be set before any of these calls.
 */
package net.brilano.musicvideo.photo.editvideo.transition;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.animation.DecelerateInterpolator;

import net.brilano.funvideo.R;
import net.brilano.musicvideo.photo.editvideo.EditVideoActivity;

public class CircleInTransition extends Transition {
    /**
     * Held only so stop can cancel the set built by the latest start. It is null before the first
     * start and after stop.
     */
    private AnimatorSet animatorSet;

    public CircleInTransition(EditVideoActivity activity) {
        super(activity);
    }

    @Override
    public int getIconRes() {
        return R.mipmap.photo_edit_video_transition_circle_in;
    }

    @Override
    public int getTitleRes() {
        return R.string.photo_edit_video_transition_circle_in;
    }

    @Override
    public void reset() {
        host.getCurrentImage().setDelta(0f);
        host.getOverlayView().setTranslationX(0f);
        host.getOverlayView().setTranslationY(0f);
    }

    @Override
    public void start() {
        // Math.random() is in [0,1), so this yields 1 or 2 with equal odds, choosing translationX
        // or translationY half the time each.
        int property = ((int) (Math.random() * 2) + 1);
        String p = null;
        if (property == 1) p = "translationX";
        else p = "translationY";

        int value = (int) (Math.random() * 2) + 1;
        if (value == 1) value = 80;
        else value = -80;
        // Both ends come from the overlay's current translationX, whichever property is chosen.
        // With a base of 0 and value -80, it runs from -80 to 0 on a decelerating curve.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(host.getOverlayView(), p, new float[] {host.getOverlayView().getTranslationX() + value, host.getOverlayView().getTranslationX()});
        objectAnimator.setDuration(computeDuration());
        objectAnimator.setInterpolator(new DecelerateInterpolator());

        // The delta reaches 1 before the overlay settles, because the interval is shorter than the
        // duration, e.g. 1500 ms against 3000 ms for ten images or fewer.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.setDuration(computeInterval());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float)animation.getAnimatedValue();
                host.getCurrentImage().setDelta(value);
            }
        });

        animatorSet = new AnimatorSet();
        animatorSet.playTogether(objectAnimator, valueAnimator);
        // An AnimatorSet ends after its longest child, so the host hears of it once the overlay
        // move is done. cancel() in stop also delivers onAnimationEnd.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                host.onTransitionFinished();
            }
        });
        animatorSet.start();
    }

    @Override
    public void stop() {
        if (animatorSet != null) {
            animatorSet.cancel();
            animatorSet = null;
        }
    }

    // Shorter for many images, and shortened further while the activity is recording
    private int computeDuration() {
        // Worked values: ten images or fewer give 3000 ms, or 2000 while recording; more than ten
        // give 2000 ms, or 1000 while recording.
        int durationToUse = 3000;
        float div = 1.5f;
        int imageCount = host.getImageCount();
        if (imageCount > 10) {
            durationToUse = 2000;
            div = 2;
        }

        if (activity.isRecording()) {
            // The compound division by a float narrows back to int, truncating any fraction.
            durationToUse /= div;
        }

        return durationToUse;
    }

    private int computeInterval() {
        // Same scheme for the delta animator: 1500 ms, or 1000 while recording; above ten images,
        // 1200 ms, or 600 while recording.
        int durationToUse = 1500;
        float div = 1.5f;
        int imageCount = host.getImageCount();
        if (imageCount > 10) {
            durationToUse = 1200;
            div = 2.f;
        }

        if (activity.isRecording()) {
            durationToUse /= div;
        }

        return durationToUse;
    }

    @Override
    public int getDuration() {
        // Reports the overlay animation's length, the longest in the set, recomputed from the
        // current image count and recording state on each call.
        return computeDuration();
    }
}
