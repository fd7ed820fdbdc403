/*
 * Slides the host's current image fully off one edge. start picks one of four directions different
 * from the last and animates translationX or translationY from 0 to plus or minus the image's
 * width or height. When the animator ends, the host's onTransitionFinished is called. reset puts
 * both translations back to 0, and stop cancels the animator.
 */
package net.brilano.musicvideo.photo.editvideo.transition;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.animation.DecelerateInterpolator;

import net.brilano.funvideo.R;
import net.brilano.musicvideo.photo.editvideo.EditVideoActivity;

public class SlideTransition extends Transition {
    private ObjectAnimator animator;
    /**
     * Index 0..3 of the last slide: 0 right, 1 left, 2 down, 3 up. Because it starts at 0, the
     * very first slide is never rightward.
     */
    private int lastSlide;

    public SlideTransition(EditVideoActivity activity) {
        super(activity);
    }

    @Override
    public int getIconRes() {
        return R.mipmap.photo_edit_video_transition_slide;
    }

    @Override
    public int getTitleRes() {
        return R.string.photo_edit_video_transition_slide;
    }

    @Override
    public void reset() {
        host.getCurrentImage().setTranslationX(0);
        host.getCurrentImage().setTranslationY(0);
    }

    @Override
    public void start() {
        // pick a slide direction (0..3) different from the previous one
        while (true) {
            // Draws 0 to 3 evenly and retries only when the draw repeats lastSlide.
            int nextSlide = (int)(Math.random() * 4);
            if (lastSlide != nextSlide) {
                lastSlide = nextSlide;
                break;
            }
        }

        switch (lastSlide) {
            case 0:
                // Moves by the full view width, so the image ends just past the right edge.
                animator = ObjectAnimator.ofFloat(host.getCurrentImage(), "translationX", new float[]{0f, host.getCurrentImage().getWidth()});
                break;
            case 1:
                animator = ObjectAnimator.ofFloat(host.getCurrentImage(), "translationX", new float[]{0f, -host.getCurrentImage().getWidth()});
                break;
            case 2:
                animator = ObjectAnimator.ofFloat(host.getCurrentImage(), "translationY", new float[]{0f, host.getCurrentImage().getHeight()});
                break;
            // Case 3 lands here, and the default keeps animator non-null for any value.
            default:
                animator = ObjectAnimator.ofFloat(host.getCurrentImage(), "translationY", new float[]{0f, -host.getCurrentImage().getHeight()});
                break;
        }
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                host.onTransitionFinished();
            }
        });
        // A factor above 1 makes the slide slow down more sharply near the end than the default
        // decelerate curve.
        animator.setInterpolator(new DecelerateInterpolator(1.2f));
        animator.setDuration(computeDuration());
        animator.start();
    }

    @Override
    public void stop() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    // Shorter for many images, and shortened further while the activity is recording
    private int computeDuration() {
        // Worked values: ten images or fewer give 2500 ms, or 1666 while recording, since 2500 /
        // 1.5 truncates; more than ten give 2000 ms, or 1000 while recording.
        int durationToUse = 2500;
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
