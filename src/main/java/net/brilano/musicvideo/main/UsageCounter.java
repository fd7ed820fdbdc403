package net.brilano.musicvideo.main;

import net.brilano.funvideo.FunVideoApplication;
import net.brilano.funvideo.preference.AppPreferences;

import org.a.a.b.d_2;

public class UsageCounter {
    public UsageCounter() {
    }

    /**
     * Each call adds one to the open-app count from a fresh AppPreferences, e.g. 4 becomes 5.
     */
    public void incrementCount() {
        AppPreferences appPreferences = new AppPreferences(FunVideoApplication.getAppContext());
        d_2 usageCountPreference = appPreferences.openAppCount();
        long count = usageCountPreference.b();
        usageCountPreference.b(count + 1);
    }
}
