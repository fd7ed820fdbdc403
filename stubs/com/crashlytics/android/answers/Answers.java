// Stand-in for Crashlytics Answers: events go to android.util.Log.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {
    private static final Answers instance = new Answers();

    /**
     * Works with no Fabric setup here, unlike the real Answers, which throws when Fabric has not
     * been initialised.
     */
    public static Answers getInstance() {
        return instance;
    }

    public void logCustom(CustomEvent event) {
        log(event);
    }

    public void logInvite(InviteEvent event) {
        log(event);
    }

    public void logShare(ShareEvent event) {
        log(event);
    }

    public void logRating(RatingEvent event) {
        log(event);
    }

    private void log(AnswersEvent event) {
        Log.i("Answers", event.toString());
    }
}
