/*
 * Subclass of TimedEventTracker that adds and overrides nothing.
 */
package net.brilano.musicvideo.analytics.trackers;

import net.brilano.musicvideo.analytics.core.TimedEventTracker;

public class DefaultTimedEventTracker extends TimedEventTracker {
    
}
