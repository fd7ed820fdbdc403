/*
 * Cross-fades the current image out while nudging the overlay. start fades the image's alpha from
 * 1 to 0 and, over the same span, moves the overlay 50 pixels along a random axis and eases it
 * back. Both run as one set, whose end calls the host's onTransitionFinished. reset restores full
 * opacity and zero overlay offsets, and stop cancels the set.
 */
package net.brilano.musicvideo.photo.editvideo.transition;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.animation.DecelerateInterpolator;

import net.brilano.funvideo.R;
import net.brilano.musicvideo.photo.editvideo.EditVideoActivity;

public class XFadeTransition extends Transition {
    private AnimatorSet animatorSet;

    public XFadeTransition(EditVideoActivity activity) {
        super(activity);
    }

    @Override
    public int getIconRes() {
        return R.mipmap.photo_edit_video_transition_x_fade;
    }

    @Override
    public int getTitleRes() {
        return R.string.photo_edit_video_transition_x_fade;
    }

    @Override
    public void reset() {
        host.getCurrentImage().setAlpha(1);
        host.getOverlayView().setTranslationX(0f);
        host.getOverlayView().setTranslationY(0f);
    }

    @Override
    public void start() {
        // Yields 1 to 4, and only 1 picks translationX, so the nudge is horizontal a quarter of
        // the time.
        int property = ((int) (Math.random() * 4) + 1);
        String p = null;
        if (property == 1) p = "translationX";
        else p = "translationY";

        int value = (int) (Math.random() * 2) + 1;
        if (value == 1) value = 50;
        else value = -50;
        // The offset is ±50, smaller than the 80 used by the other overlay transitions, and it
        // eases back to the overlay's translationX.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(host.getOverlayView(), p, new float[] {host.getOverlayView().getTranslationX() + value, host.getOverlayView().getTranslationX()});
        objectAnimator.setDuration(computeDuration());
        objectAnimator.setInterpolator(new DecelerateInterpolator());

        // No interpolator is set here, so the fade uses the animator default,
        // accelerate-decelerate, unlike the overlay's decelerate curve.
        ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(host.getCurrentImage(), "alpha", new float[] {1, 0});
        // Same length as the overlay move, so the image reaches alpha 0 just as the set ends.
        objectAnimator2.setDuration(computeDuration());

        animatorSet = new AnimatorSet();
        animatorSet.playTogether(objectAnimator, objectAnimator2);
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
        // Worked values: 3000 ms, or 2000 while recording; above ten images, 2000 ms, or 1000
        // while recording.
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
    public int getDuration() {
        return computeDuration();
    }
}
