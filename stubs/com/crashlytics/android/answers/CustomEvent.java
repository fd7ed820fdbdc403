// Stand-in for Crashlytics Answers' CustomEvent.
package com.crashlytics.android.answers;

public class CustomEvent extends AnswersEvent {
    private final String eventName;

    public CustomEvent(String eventName) {
        this.eventName = eventName;
    }

    /**
     * Keeps any key and value unchecked, unlike Answers, which validates attributes.
     */
    public CustomEvent putCustomAttribute(String key, String value) {
        attributes.put(key, value);
        return this;
    }

    @Override
    String name() {
        return eventName;
    }
}
