package net.brilano.musicvideo.music.events;

import net.brilano.musicvideo.events.DefaultEvent;

/**
 * Posts that a detail pane opened over the tabs.
 */
public class DetailOpenedNotifier {

    public static class DetailOpenedEvent extends DefaultEvent {
    }

    public void notifyDetailOpened() {
        new DetailOpenedEvent().post();
    }
}
