/*
 * Shared base for recording fragments. Subclasses supply the presenter whose record time drives
 * isDurationValid and override onAudioReady, whose base version throws. They call notifyStart and
 * notifyStop, which forward to the optional RecordCallback.
 */
package net.brilano.funvideo.recorder;

import android.support.v4.app.Fragment;

import net.brilano.funvideo.api.beans.v2.Audio2;

public class BaseRecordFragment extends Fragment {
    protected RecorderPresenter presenter;
    protected RecordCallback callback;

    protected void onAudioReady(Audio2 audio) {
        throw new RuntimeException("Not implement");
    }

    public boolean isDurationValid() {
        long time = presenter.getRecordTime().getRecordedTime();
        // Only recordings of 1 to 1000 ms are rejected: 1500 ms passes, 800 ms fails, and a time
        // of 0 or below also counts as valid.
        if (time > 1000 || time <= 0) {
            return true;
        }
        return false;
    }

    public void setRecordCallback(RecordCallback callback) {
        this.callback = callback;
    }

    public interface RecordCallback {

        /**
         * will call when record start
         */
        void onRecordStart();

        /**
         * will call when record stop
         */
        void onRecordStop();
    }

    public void notifyStart() {
        if (callback != null) {
            callback.onRecordStart();
        }
    }

    public void notifyStop() {
        if (callback != null) {
            callback.onRecordStop();
        }
    }

}
