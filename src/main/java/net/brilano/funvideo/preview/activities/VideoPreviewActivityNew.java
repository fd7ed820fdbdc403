/*
 * Opens the preview from a video uri in the "VIDEO" extra: loadVideo asks a SingleVideoLoader for
 * the video, and showVideo runs once its loaded event brings one.
 */
package net.brilano.funvideo.preview.activities;

import net.brilano.funvideo.blocking.SingleVideoLoader;
import net.brilano.funvideo.events.subscribers.Subscriber;

/**
 * The preview opened with a video uri (action "fideo.action.view.video.uri", extra "VIDEO" the
 * uri): the video is fetched first.
 */
public class VideoPreviewActivityNew extends VideoPreviewActivity {
    private SingleVideoLoader loader;

    private final Subscriber<SingleVideoLoader.VideoLoadedEvent> loadedSubscriber =
            new Subscriber<SingleVideoLoader.VideoLoadedEvent>() {
                @Override
                public void deliver(Object subj, SingleVideoLoader.VideoLoadedEvent event) {
                    // A null video or a closing activity leaves the screen as it is, with the
                    // buttons inert since the video field stays null.
                    if (event.video != null && !isFinishing()) {
                        showVideo(event.video);
                    }
                }
            };

    @Override
    protected void loadVideo() {
        loader = new SingleVideoLoader();
        loader.subscribe(loadedSubscriber);
        loader.load(getIntent().getStringExtra("VIDEO"));
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing first keeps a late load from reaching a destroyed screen.
        loader.unsubscribe(loadedSubscriber);
        super.onDestroy();
    }
}
