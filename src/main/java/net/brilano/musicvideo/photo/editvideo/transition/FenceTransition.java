/*
 * Plays a fence-style reveal. reset clears the current image's delta and the overlay offsets, then
 * gives the image a direction from 1 to 4 other than the last one used. start runs an overlay
 * nudge of 80 pixels and a delta sweep from 0 to 1 side by side, and tells the host through
 * onTransitionFinished once the longer one ends. The image keeps the direction set in reset while
 * start animates its delta. stop cancels the set so a new change can begin.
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

public class FenceTransition extends Transition {
    private AnimatorSet animatorSet;
    /**
     * It is 0 until the first reset, which is no valid direction, so that first pick is
     * unrestricted.
     */
    private int lastDirection;

    public FenceTransition(EditVideoActivity activity) {
        super(activity);
    }

    @Override
    public int getIconRes() {
        return R.mipmap.photo_edit_video_transition_fence;
    }

    @Override
    public int getTitleRes() {
        return R.string.photo_edit_video_transition_fence;
    }

    @Override
    public void reset() {
        host.getCurrentImage().setDelta(0);

        // pick a direction (1..4) different from the previous one
        int direction;
        while (true) {
            // Uniform over 1..4; a draw equal to lastDirection is rejected and drawn again.
            direction = ((int) (Math.random() * 4) + 1);
            if (lastDirection != direction) {
                break;
            }
        }
        lastDirection = direction;

        host.getCurrentImage().setDirection(lastDirection);
        host.getOverlayView().setTranslationX(0f);
        host.getOverlayView().setTranslationY(0f);
    }

    @Override
    public void start() {
        // Only a 1 here picks translationX, so three draws in four animate translationY.
        int property = ((int) (Math.random() * 4) + 1);
        String p = null;
        if (property == 1) p = "translationX";
        else p = "translationY";

        int value = (int) (Math.random() * 2) + 1;
        if (value == 1) value = 80;
        else value = -80;
        // Starts 80 pixels away, in either sign, from the overlay's translationX and settles back
        // on that same value.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(host.getOverlayView(), p, new float[] {host.getOverlayView().getTranslationX() + value, host.getOverlayView().getTranslationX()});
        objectAnimator.setDuration(computeDuration());
        objectAnimator.setInterpolator(new DecelerateInterpolator());

        // The delta sweep uses the shorter interval, so the fence finishes before the overlay
        // stops moving.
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
        // Ten images or fewer: 3000 ms, or 3000 / 1.5 = 2000 while recording. More than ten: 2000
        // ms, or 2000 / 2 = 1000.
        int durationToUse = 3000;
        float div = 1.5f;
        int imageCount = host.getImageCount();
        if (imageCount > 10) {
            durationToUse = 2000;
            div = 2;
        }

        if (activity.isRecording()) {
            durationToUse /= div;
        }

        return durationToUse;
    }

    private int computeInterval() {
        // Ten images or fewer: 1500 ms, or 1000 while recording. More than ten: 1200 ms, or 600.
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
        return computeDuration();
    }
}
