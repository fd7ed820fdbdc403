/*
 * Declares the three preference actions that VideoMainActivity triggers: usage counting, marking
 * the pick-up click and clearing first-open.
 */
package net.brilano.musicvideo.main.preferences;

public interface PreferenceManager {
    public void recordUsage();
    public void markPickUpClicked();
    public void clearAppFirstOpened();
}
