/*
 * Counts app opens in a persisted long preference. Each incrementCount builds a fresh
 * AppPreferences on the application context, reads openAppCount and writes back that value plus
 * one.
 */
package net.brilano.musicvideo.main;

import net.brilano.funvideo.FunVideoApplication;
import net.brilano.funvideo.preference.AppPreferences;

import org.androidannotations.api.sharedpreferences.LongPrefField;

public class UsageCounter {
    public UsageCounter() {
    }

    public void incrementCount() {
        AppPreferences appPreferences = new AppPreferences(FunVideoApplication.getAppContext());
        LongPrefField usageCountPreference = appPreferences.openAppCount();
        long count = usageCountPreference.get();
        usageCountPreference.put(count + 1);
    }
}
