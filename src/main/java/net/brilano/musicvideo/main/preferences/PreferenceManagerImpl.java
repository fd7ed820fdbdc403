package net.brilano.musicvideo.main.preferences;

import net.brilano.funvideo.FunVideoApplication;
import net.brilano.funvideo.preference.AppPreferences;
import net.brilano.musicvideo.main.UsageCounter;

import org.a.a.b.b_2;

/**
 * Each method builds its own AppPreferences from the application context, so the only state held
 * here is the counter.
 */
public class PreferenceManagerImpl implements PreferenceManager {
    private UsageCounter usageCounter;

    public PreferenceManagerImpl() {
        usageCounter = new UsageCounter();
    }

    @Override
    public void recordUsage() {
        usageCounter.incrementCount();
    }

    @Override
    public void enableAutoPlay() {
        AppPreferences appPreferences = new AppPreferences(FunVideoApplication.getAppContext());
        b_2 isPickUpClicked = appPreferences.isPickUpClicked();
        // Writes only when isPickUpClicked is not already set, so repeat calls write nothing.
        // Nothing in this class sets it back.
        if(!isPickUpClicked.b()){
            isPickUpClicked.b(true);
        }
    }

    @Override
    public void disableAutoPlay() {
        AppPreferences appPreferences = new AppPreferences(FunVideoApplication.getAppContext());
        b_2 isAppFirstOpenedPreference = appPreferences.isAppFirstOpened();
        // Writes only while isAppFirstOpened is set, so repeat calls write nothing.
        if(isAppFirstOpenedPreference.b()){
            isAppFirstOpenedPreference.b(false);
        }
    }
}
