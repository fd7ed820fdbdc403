/*
 * Implements PreferenceManager on top of AppPreferences built from the application context. Usage
 * counting is delegated to one UsageCounter per instance. The two boolean flags are opened fresh
 * on each call and written only when the value would change.
 */
package net.brilano.musicvideo.main.preferences;

import net.brilano.funvideo.FunVideoApplication;
import net.brilano.funvideo.preference.AppPreferences;
import net.brilano.musicvideo.main.UsageCounter;

import org.androidannotations.api.sharedpreferences.BooleanPrefField;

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
    public void markPickUpClicked() {
        AppPreferences appPreferences = new AppPreferences(FunVideoApplication.getAppContext());
        BooleanPrefField isPickUpClicked = appPreferences.isPickUpClicked();
        // Writing only while the flag is false makes repeat clicks read-only; nothing here sets it
        // back to false.
        if(!isPickUpClicked.get()){
            isPickUpClicked.put(true);
        }
    }

    @Override
    public void clearAppFirstOpened() {
        AppPreferences appPreferences = new AppPreferences(FunVideoApplication.getAppContext());
        BooleanPrefField isAppFirstOpenedPreference = appPreferences.isAppFirstOpened();
        // The mirror rule applies here: the write happens once, only when the flag is still true.
        if(isAppFirstOpenedPreference.get()){
            isAppFirstOpenedPreference.put(false);
        }
    }
}
