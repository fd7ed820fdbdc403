/*
 * Loads one video by URI and broadcasts the outcome. load takes its first argument as the URI and
 * requests it. onComplete then delivers a VideoLoadedEvent, holding the response and the video, to
 * the subscribers registered through subscribe.
 */
package net.brilano.funvideo.blocking;

import net.brilano.funvideo.api.ApiRequest;
import net.brilano.funvideo.api.ApiRequests;
import net.brilano.funvideo.api.ApiResponse;
import net.brilano.funvideo.api.beans.v2.Video2;
import net.brilano.funvideo.events.DefaultEvent;
import net.brilano.funvideo.events.subscribers.PostingSubscriber;
import net.brilano.funvideo.events.subscribers.Subscriber;

public class SingleVideoLoader implements ApiRequest.CompletionListener {
    public static class VideoLoadedEvent extends DefaultEvent {
        public final ApiResponse response;
        public final Video2 video;

        public VideoLoadedEvent(ApiResponse response, Video2 video) {
            this.response = response;
            this.video = video;
        }
    }

    private PostingSubscriber<VideoLoadedEvent> loadedEvents = PostingSubscriber.create(this, "SingleVideos");
    private Video2 video;

    /**
     * Only args[0] is used; extra arguments are ignored, and a call with no arguments throws
     * ArrayIndexOutOfBoundsException.
     */
    public void load(String... args) {
        String videoUri = args[0];
        requestVideo(videoUri);
    }

    private void requestVideo(String videoUri) {
        ApiRequests.getVideo(videoUri, this).execute();
    }

    protected PostingSubscriber getEvents() {
        return loadedEvents;
    }

    public void subscribe(Subscriber subscriber) {
        getEvents().subscribe(subscriber);
    }

    public void unsubscribe(Subscriber subscriber) {
        getEvents().unsubscribe(subscriber);
    }

    @Override
    public void onComplete(ApiRequest completedRequest, ApiResponse response) {
        // On an invalid response the field keeps the previously loaded video, or null if none was
        // loaded, and the event still goes out so listeners can check response.
        if (response.isValid()) {
            video = (Video2) response.getBody();
        }
        loadedEvents.deliver(this, new VideoLoadedEvent(response, video));
    }
}
