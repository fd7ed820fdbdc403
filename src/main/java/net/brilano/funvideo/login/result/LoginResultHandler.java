package net.brilano.funvideo.login.result;

import net.brilano.funvideo.api.ApiError;
import net.brilano.funvideo.api.ApiRequest;
import net.brilano.funvideo.api.ApiRequests;
import net.brilano.funvideo.api.ApiResponse;
import net.brilano.funvideo.api.beans.v2.UserProfile2;
import net.brilano.funvideo.api.beans.v2.UserSession2;
import net.brilano.funvideo.blocking.SessionManager;
import net.brilano.funvideo.session.event.TextEvent;
import net.brilano.funvideo.events.DefaultEvent;
import net.brilano.funvideo.events.subscribers.PostingSubscriber;

/**
 * Sets the session profile's user name and republishes the outcome as a LoginResultEvent. It is
 * its own completion listener.
 */
public class LoginResultHandler implements ApiRequest.CompletionListener{
    private PostingSubscriber<LoginResultEvent> eventBus = PostingSubscriber.create(this, "PerfectUserNameEvent");

    /**
     * Sends pickedUserName as the new name of the current session's profile, by PATCHing the
     * profile URI. This throws if there is no session or the session has no profile.
     */
    public void updateProfile(String pickedUserName) {
        ApiRequest request = ApiRequests.setUserName(
                pickedUserName,
                SessionManager.getInstance().getSession().getProfile().getUri(),
                this);
        request.execute();
    }

    @Override
    public void onComplete(ApiRequest request, ApiResponse response) {
        // Code and message start from the response status, so an invalid response is reported with
        // its own status.
        int result = response.getStatus().getCode();
        String message = response.getStatus().getMessage();
        if(response.isValid()) {
            UserSession2 session = SessionManager.getInstance().getSession();
            UserProfile2 profile = (UserProfile2) response.getBody();
            // A valid response with no session or no profile body is reported as DEFAULT_ERROR
            // instead of success.
            if(session != null && profile != null) {
                session.setProfile(profile);
                SessionManager.getInstance().saveSession();
                new TextEvent(profile.getName()).post();
            }else{
                result = ApiError.DEFAULT_ERROR.getCode();
                message = ApiError.DEFAULT_ERROR.getMessage();
            }
        }
       // Posted on every completion, whether it succeeded or failed.
       eventBus.deliver(this, new LoginResultEvent(result, message));
    }

    public static class LoginResultEvent extends DefaultEvent{
        public final ApiError result;
        public LoginResultEvent(int code, String message) {
            result = new ApiError(code, message);
        }
    }
}
