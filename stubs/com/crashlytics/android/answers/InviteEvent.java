// Stand-in for Crashlytics Answers' InviteEvent.
package com.crashlytics.android.answers;

public class InviteEvent extends AnswersEvent {

    public InviteEvent putMethod(String method) {
        attributes.put("method", method);
        return this;
    }

    @Override
    String name() {
        return "invite";
    }
}
