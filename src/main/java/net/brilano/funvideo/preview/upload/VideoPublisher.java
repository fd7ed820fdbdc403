/*
 * Posts a comment to a conversation. The request is built at construction and takes dedicateTo
 * before description; send executes it, and the completion callback ignores the response.
 */
package net.brilano.funvideo.preview.upload;

import net.brilano.funvideo.api.ApiRequest;
import net.brilano.funvideo.api.ApiRequests;
import net.brilano.funvideo.api.ApiResponse;
import net.brilano.funvideo.api.DelayedRequest;

public class VideoPublisher implements ApiRequest.CompletionListener {

    private DelayedRequest request;

    public VideoPublisher(String conversationUri, String description, String dedicateTo) {
        request = ApiRequests.postComment(conversationUri, dedicateTo, description, this);
    }

    @Override
    public void onComplete(ApiRequest request, ApiResponse response) {

    }

    public void send() {
        request.execute();
    }
}
