/*
 * Tracks one recording's active time as a small state machine: start, then any number of pause and
 * resume pairs, then stop. Every timestamp comes from elapsedRealtime. pausedTime adds up closed
 * pauses, and an open pause is counted only when the time is read. Milestone messages are
 * scheduled at start and rescheduled on resume with the time left. Pause, stop and reset cancel
 * them, so milestones fire only while recording runs. The listener and the durations must be set
 * before start, because start schedules only when both are present.
 */
package net.brilano.funvideo.recorder;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import java.lang.ref.WeakReference;

import net.brilano.funvideo.ErrorReporter;

/**
 * Measures recording time on elapsedRealtime and tells a listener, through handler messages, when
 * the minimum and the maximum duration are reached.
 */
public class RecordTime {

    /**
     * Message codes for the handler. They only tell the two milestones apart.
     */
    private final static int MSG_MIN_DURATION = 3333;
    private final static int MSG_MAX_DURATION = 3334;

    /**
     * A value of 0 means no recording has started. stop, pause and getRecordedTime all treat a
     * value of 0 or less that way.
     */
    private long recordStartTime;
    private long pauseStartTime;
    private long resumeTime;
    private long stopTime;
    /**
     * The total of finished pauses only. A pause still in progress is added in getRecordedTime.
     */
    private long pausedTime;
    private boolean paused;

    private long minDuration;
    private long maxDuration;

    private RecordTimeListener listener;

    /**
     * The handler holds the RecordTime only weakly, so pending delayed messages do not keep it
     * alive. The no-argument Handler constructor binds to the Looper of the thread that creates
     * the RecordTime.
     */
    private Handler handler = new RecordTimeHandler(new WeakReference<RecordTime>(this));

    public RecordTime() {
        resetAll();
    }
    
    /**
     * Unlike clearRecord and start, this also forgets the configured durations.
     */
    private void resetAll() {
        resetState();
        minDuration = 0;
        maxDuration = 0;
    }

    private void resetState() {
        cancelMessages();
        recordStartTime = 0;
        pauseStartTime = 0;
        resumeTime = 0;
        stopTime = 0;
        pausedTime = 0;
        paused = false;
    }
    
    public long getRecordedTime() {
        long time;
        if (recordStartTime <= 0) {
            time = 0;
        } else {
            // All pauses are summed, and a pause still in progress counts up to now or the stop.
            // With start 0, pause 4000, resume 6000 and now 10000, this gives 10000 - 2000 =
            // 8000.
            long endTime = stopTime > 0 ? stopTime : now();
            long totalTime = endTime - recordStartTime;
            long totalPause = pausedTime + (paused ? endTime - pauseStartTime : 0);
            time = totalTime - totalPause;
            // A negative time is reported but still returned to the caller.
            if (time < 0) {
                ErrorReporter.handleException(new RuntimeException("Illegal record time"));
            }
        }
        return time;
    }
    
    public boolean isAboveMinimum() {
        boolean result = true;
        // A minDuration of 0 means there is no minimum, so the result is always true.
        if (minDuration > 0) {
            long time = getRecordedTime();
            // A negative time counts as above the minimum.
            if (time >= 0 && time < minDuration) {
                result = false;
            }
        }
        return result;
    }
    
    public boolean canPause() {
        return true;
    }
    
    public boolean canResume() {
        return true;
    }
    
    public boolean hasRecordedEnough() {
        // Measures wall time since start, with pauses included, and needs more than 2000 ms.
        return now() - recordStartTime > 2000;
    }

    public void clearRecord() {
        resetState();
    }

    public void start() {
        // Clears pauses and pending messages from an earlier recording. The durations and the
        // listener are kept.
        resetState();
        recordStartTime = now();
        // Milestones are scheduled only if the listener is already set. A listener added after
        // start gets nothing until the next resume.
        if (listener != null) {
            if (getMinDuration() > 0) {
                handler.sendEmptyMessageDelayed(MSG_MIN_DURATION, getMinDuration());
            }
            if (getMaxDuration() > 0) {
                handler.sendEmptyMessageDelayed(MSG_MAX_DURATION, getMaxDuration());
            }
        }
    }

    private void cancelMessages() {
        handler.removeMessages(MSG_MIN_DURATION);
        handler.removeMessages(MSG_MAX_DURATION);
    }
    
    public void stop() {
        // Pending milestones are cancelled even when the stop is rejected as illegal.
        cancelMessages();
        
        if (recordStartTime <= 0) {
            throw new RuntimeException("Illegal stop, recordStartTime=" + recordStartTime);
        }
        stopTime = now();
    }

    public void pause() {
        cancelMessages();

        if (recordStartTime <= 0) {
            throw new RuntimeException("Illegal pause");
        }
        pauseStartTime = now();
        paused = true;
    }

    public void resume() {
        // resume does not clear pauseStartTime, so a second resume passes this check. The paused
        // flag keeps that second call from adding the pause time again.
        if (pauseStartTime <= 0) {
            throw new RuntimeException("Illegal resume");
        }
        resumeTime = now();
        if (paused) {
            pausedTime += resumeTime - pauseStartTime;
        }
        paused = false;
        if (listener != null) {
            long recorded = getRecordedTime();
            // This schedules whenever minDuration is still ahead, or is positive but already
            // passed. Math.max makes a passed one fire after 1 ms. With minDuration 3000 and 1200
            // recorded, the delay is 1800. With 3500 recorded, it is 1.
            if (minDuration > recorded || (minDuration > 0 && minDuration < recorded)) {
                long remaining = minDuration - recorded;
                handler.sendEmptyMessageDelayed(MSG_MIN_DURATION, Math.max(1, remaining));
            }
            // Same rule as the minimum. With maxDuration 15000 and 4000 recorded, the message is
            // delayed 11000 ms.
            if (maxDuration > recorded || (maxDuration > 0 && maxDuration < recorded)) {
                long remaining = maxDuration - recorded;
                handler.sendEmptyMessageDelayed(MSG_MAX_DURATION, Math.max(1, remaining));
            }
        }
    }

    public RecordTime setMinDuration(long duration) {
        this.minDuration = duration;
        return this;
    }

    public RecordTime setMaxDuration(long duration) {
        this.maxDuration = duration;
        return this;
    }

    public long getMinDuration() {
        return minDuration;
    }

    public long getMaxDuration() {
        return maxDuration;
    }
    
    public RecordTime setListener(RecordTimeListener listener) {
        this.listener = listener;
        return this;
    }

    public static class RecordTimeHandler extends Handler {

        private WeakReference<RecordTime> recordRef;

        public RecordTimeHandler(WeakReference<RecordTime> recordRef) {
            this.recordRef = recordRef;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_MIN_DURATION:
                    // The listener is read when the message is delivered, so a listener set to
                    // null after scheduling silences milestones already pending.
                    if (recordRef.get() != null && recordRef.get().listener != null) {
                        recordRef.get().listener.onMinDurationReached();
                    }
                    break;
                case MSG_MAX_DURATION:
                    if (recordRef.get() != null && recordRef.get().listener != null) {
                        recordRef.get().listener.onMaxDurationReached();
                    }
                    break;
            }
        }
    }

    private long now() {
        // elapsedRealtime keeps counting through deep sleep and is not moved by wall-clock
        // changes, so the stored differences stay consistent.
        return SystemClock.elapsedRealtime();
    }

    public interface RecordTimeListener {
        void onMinDurationReached();
        void onMaxDurationReached();
    }

}
