// Stand-in for Crashlytics Answers' AnswersEvent: an event's name and attributes, as logged.
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class AnswersEvent {
    final Map<String, String> attributes = new LinkedHashMap<>();

    abstract String name();

    @Override
    public String toString() {
        return name() + " " + attributes;
    }
}
