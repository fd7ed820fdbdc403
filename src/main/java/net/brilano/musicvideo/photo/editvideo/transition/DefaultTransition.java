/*
 * Zooms the host's current image from normal size to 1.15 times on both axes with a decelerating
 * curve, then calls the host's onTransitionFinished when the set ends. reset restores a scale of
 * 1, and stop cancels the running set. The length follows the image-count and recording rules, so
 * host must be set first.
 */
package net.brilano.musicvideo.photo.editvideo.transition;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.animation.DecelerateInterpolator;

import net.brilano.funvideo.R;
import net.brilano.musicvideo.photo.editvideo.EditVideoActivity;

public class DefaultTransition extends Transition {
    private AnimatorSet animatorSet;

    public DefaultTransition(EditVideoActivity activity) {
        super(activity);
    }

    @Override
    public int getIconRes() {
        return R.mipmap.photo_edit_video_transition_default;
    }

    @Override
    public int getTitleRes() {
        return R.string.photo_edit_video_transition_default;
    }

    @Override
    public void reset() {
        host.getCurrentImage().setScaleX(1f);
        host.getCurrentImage().setScaleY(1f);
    }

    @Override
    public void start() {
        // Both scale animators start from 1 rather than the view's present scale, so the zoom
        // always begins from normal size.
        ObjectAnimator objectAnimatorScaleX = ObjectAnimator.ofFloat(host.getCurrentImage(), "scaleX", new float[] {1f, 1.15f});
        ObjectAnimator objectAnimatorScaleY = ObjectAnimator.ofFloat(host.getCurrentImage(), "scaleY", new float[] {1f, 1.15f});
        animatorSet = new AnimatorSet();
        // A duration and interpolator set on the AnimatorSet are applied to each child animator it
        // plays.
        animatorSet.setDuration(computeDuration());
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.playTogether(objectAnimatorScaleX, objectAnimatorScaleY);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                host.onTransitionFinished();
            }
        });
        animatorSet.start();
    }

    // Shorter for many images, and shortened further while the activity is recording
    private int computeDuration() {
        // With ten images or fewer this gives 3000 ms, or 2000 while recording; with more, 2000
        // ms, or 1000 while recording, the float division truncating to int.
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

    @Override
    public void stop() {
        // Cancelling a running set also fires onAnimationEnd, so onTransitionFinished still
        // reaches the host.
        if (animatorSet != null) {
            animatorSet.cancel();
            animatorSet = null;
        }
    }

    @Override
    public int getDuration() {
        return computeDuration();
    }
}
