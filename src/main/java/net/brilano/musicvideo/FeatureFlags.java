/*
 * Holds one on/off switch, off by default; getInstance hands out the shared SingletonFeatureFlags.
 */
package net.brilano.musicvideo;

import net.brilano.funvideo.FunVideoApplication;

public class FeatureFlags {

    private boolean enabled = false;

    public static FeatureFlags getInstance() {
        return SingletonFeatureFlags.createInstance(FunVideoApplication.getAppContext());
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
