/*
 * Times an operation and reports it as a custom event named eventName. start stores a nanosecond
 * timestamp. finish then logs either a success event with a bucketed Duration or an error event
 * with a Label. Both paths zero the timestamps, so one start gives at most one success report.
 */
package net.brilano.musicvideo.analytics.core;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

public class TimedEventTracker {

    protected String eventName;
    protected String label;
    protected String duration;

    protected long startTime;
    protected long endTime;


    public TimedEventTracker setLabel(String label) {
        this.label = label;
        return this;
    }


    public void start() {
        this.startTime = System.nanoTime();
        this.endTime = 0;
    }

    public void finish(boolean success, int errorCode) {
        if (success) {
            onSuccess();
        } else {
            // A failure replaces any label set earlier, e.g. code 3 gives "Error3".
            this.setLabel("Error" + String.valueOf(errorCode));
            onError();
        }
    }

    public void onSuccess() {
        if (this.startTime > 0) {

            this.endTime = System.nanoTime();
            // Nanoseconds are truncated to whole seconds, e.g. 12.7 s gives 12 and then "20s".
            // Exactly 20 s gives "30s".
            long duration = (this.endTime - this.startTime) / (1000 * 1000 * 1000);

            // Bucket the elapsed seconds: "5s", then steps of 10 seconds capped at "40s".
            if (duration <= 5) {
                this.duration = "5s";
            } else {
                duration = duration / 10 + 1;
                duration *= 10;
                duration = Math.min(duration, 40);
                this.duration = duration + "s";
            }

            Answers.getInstance().logCustom(new CustomEvent(this.eventName)
                    .putCustomAttribute("State", "Success")
                    .putCustomAttribute("Duration", this.duration));

            this.startTime = 0;
            this.endTime = 0;
        }
    }

    /**
     * Unlike onSuccess, this logs even if start was never called.
     */
    public void onError() {

        Answers.getInstance().logCustom(new CustomEvent(this.eventName)
                .putCustomAttribute("State", "Error")
                .putCustomAttribute("Label", this.label));

        this.startTime = 0;
        this.endTime = 0;
    }

}
