// Stand-in for Crashlytics Answers' RatingEvent.
package com.crashlytics.android.answers;

public class RatingEvent extends AnswersEvent {

    @Override
    String name() {
        return "rating";
    }
}
