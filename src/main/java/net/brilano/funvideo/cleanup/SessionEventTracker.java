package net.brilano.funvideo.cleanup;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.RatingEvent;

public class SessionEventTracker {

    public static void logSessionEvent() {
        // Sent with no fields set; every call sends a new RatingEvent.
        RatingEvent sessionEvent = new RatingEvent();
        Answers.getInstance().logRating(sessionEvent);
    }
}
