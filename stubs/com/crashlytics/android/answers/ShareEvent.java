// Stand-in for Crashlytics Answers' ShareEvent.
package com.crashlytics.android.answers;

public class ShareEvent extends AnswersEvent {

    public ShareEvent putMethod(String method) {
        attributes.put("method", method);
        return this;
    }

    @Override
    String name() {
        return "share";
    }
}
