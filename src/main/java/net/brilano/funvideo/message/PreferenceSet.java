/*
 * Wraps the message notification switches as boolean fields of one SharedPreferences file;
 * MessageCenter builds a fresh instance and reads them whenever a pushed message arrives, to
 * decide whether it notifies.
 */
package net.brilano.funvideo.message;

import android.content.Context;

import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

/**
 * Which kinds of message notify the user, each on by default, kept in the private
 * "MessagePreference" SharedPreferences file.
 */
public final class PreferenceSet extends SharedPreferencesHelper {

    public PreferenceSet(Context context) {
        super(context.getSharedPreferences("MessagePreference", Context.MODE_PRIVATE));
    }

    /**
     * Each accessor builds a new field over the stored key on every call; a key never written
     * reads as true, so renaming a key turns that kind of message back on.
     */
    public BooleanPrefField commentEnabled() {
        return booleanField("commentEnabled", true);
    }

    public BooleanPrefField likeEnabled() {
        return booleanField("likeEnabled", true);
    }

    public BooleanPrefField followedEnabled() {
        return booleanField("followedEnabled", true);
    }

    public BooleanPrefField replyEnabled() {
        return booleanField("replyEnabled", true);
    }

    public BooleanPrefField conversationEnabled() {
        return booleanField("conversationEnabled", true);
    }
}
