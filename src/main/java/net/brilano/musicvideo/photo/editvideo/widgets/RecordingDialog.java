/*
 * A full-screen dialog showing an estimated percentage while a video is recorded. The estimate is
 * computed only from elapsed time, not from real recording progress. start stores the time and
 * begins one of two polling chains on the shared handler, each re-posting itself every 100 ms
 * while the dialog shows. Without audio the figure runs 0 to 100 over the given duration. With
 * audio the video phase fills 0 to 80, then a second phase timed from a fresh start fills 80 to
 * 100 over the audio share.
 */
package net.brilano.musicvideo.photo.editvideo.widgets;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import net.brilano.funvideo.R;
import net.brilano.musicvideo.api.beans.Audio;
import net.brilano.musicvideo.api.beans.LocalAudio;
import net.brilano.musicvideo.utils.ThreadUtils;

public class RecordingDialog extends Dialog {

    private TextView progressText;
    /**
     * Millisecond timestamp the current phase is measured from; it is reset when the audio phase
     * begins.
     */
    private long startTime = 0;
    /**
     * These expected times are in milliseconds, since they are compared with differences of
     * System.currentTimeMillis.
     */
    private float duration;
    private float total;
    private float audioShare;

    public RecordingDialog(Context context) {
        super(context, R.style.FullScreenDialogStyle);
        initView();
    }

    private void initView() {
        setContentView(R.layout.photo_edit_video_done);
        progressText = (TextView) findViewById(R.id.progress);
    }

    /**
     * Local audio adds 30% of the duration as extra audio time, any other audio 10%. For example,
     * 10000 ms with local audio gives a share of 3000 and a total of 13000. total cancels out of
     * both progress formulas.
     */
    public void start(int duration, Audio audio) {
        startTime = System.currentTimeMillis();
        this.duration = duration;
        if (audio == null) {
            total = duration;
            updateProgress();
        } else {
            if (audio instanceof LocalAudio) {
                audioShare = duration * 0.3f;
            } else {
                audioShare = duration * 0.1f;
            }
            total = duration + audioShare;
            updateProgressWithAudio();
        }
    }

    /**
     * update progress according to the elapsed time. (screen refresh 10 times per second).
     */
    private void updateProgress() {
        ThreadUtils.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // For example, 2500 ms into a 10000 ms duration shows 25%. Polling stops once the
                // duration has passed or the dialog is dismissed.
                float passTime = (float) (System.currentTimeMillis() - startTime);
                int progress = (int) (passTime / duration * 100);
                progress = progress <= 100 ? progress : 100;
                progressText.setText(progress + "%");
                if (passTime < duration && isShowing()) updateProgress();
            }
        }, 100);
    }

    private void updateProgressWithAudio() {
        ThreadUtils.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                float passTime = (float) (System.currentTimeMillis() - startTime);
                // This reduces to 80 * elapsed / duration, so 5000 ms of 10000 shows 40% and the
                // full duration shows 80%.
                float progress = 0.8f * total / duration * passTime / total * 100;
                progressText.setText((progress >= 100 ? 100 : (int) progress) + "%");
                if (passTime < duration && isShowing()) {
                    updateProgressWithAudio();
                } else {
                    // Runs when the video time is up or the dialog has closed. The reset makes the
                    // audio phase count from zero, and updateAudioProgress returns at once if the
                    // dialog is gone.
                    startTime = System.currentTimeMillis();
                    updateAudioProgress();
                }
            }
        }, 100);
    }

    private void updateAudioProgress() {
        // Posts nothing when there is no audio share or the dialog was dismissed.
        if (audioShare <= 0 || !isShowing()) return;
        ThreadUtils.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                float passTime = (float) (System.currentTimeMillis() - startTime);
                // This reduces to 20 * elapsed / audioShare, capped at 20 and added to 80. For
                // example, 1500 ms of a 3000 ms share shows 90%.
                float progress = 0.2f * total / audioShare * passTime / total * 100;
                progressText.setText((80 + (progress >= 20 ? 20 : (int) progress)) + "%");
                if (passTime < audioShare && isShowing()) {
                    updateAudioProgress();
                }
            }
        }, 100);
    }

}
