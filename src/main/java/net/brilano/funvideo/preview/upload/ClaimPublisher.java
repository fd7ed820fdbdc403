/*
 * Reports a video under a category. The constructor builds a Claims body linking the reporting
 * profile URI and the video URI, creates the post request with this object as its listener, and
 * hides the video locally. send then executes the request, and the completion callback ignores the
 * response.
 */
package net.brilano.funvideo.preview.upload;

import net.brilano.funvideo.BuildCompat;
import net.brilano.funvideo.api.ApiRequest;
import net.brilano.funvideo.api.ApiRequests;
import net.brilano.funvideo.api.ApiResponse;
import net.brilano.funvideo.api.DelayedRequest;
import net.brilano.funvideo.api.beans.v2.Claims;
import net.brilano.funvideo.api.beans.v2.TypedData2;
import net.brilano.funvideo.blocking.HiddenVideoManager;

public class ClaimPublisher implements ApiRequest.CompletionListener {
    private DelayedRequest request;

    public ClaimPublisher(String fromUri, String toUri, String tag) {
        Claims claims = new Claims();
        claims.setType("vnd.fideo.claim/video");
        TypedData2 profile = new TypedData2();
        profile.setType("vnd.fideo.profile/uri");
        profile.setUri(fromUri);
        claims.setProfile(profile);

        TypedData2 video = new TypedData2();
        video.setType("vnd.fideo.video/uri");
        video.setUri(toUri);
        claims.setVideo(video);

        claims.setCategory(tag);
        claims.setComments("");
        request = ApiRequests.postClaims(claims, this, BuildCompat.isCompatMode());

        // Hiding happens at construction, so the video stays hidden even if send is never called
        // or the claim later fails.
        HiddenVideoManager.getInstance().hideVideo(toUri);
    }

    @Override
    public void onComplete(ApiRequest request, ApiResponse response) {
    }

    public void send() {
        if (request != null) request.execute();
    }
}
