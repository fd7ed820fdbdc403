/*
 * Owns the user session, whether signed in or anonymous. init restores it from a JSON file and
 * requests an anonymous session when none exists; replies to sign-in, logout and profile requests
 * then replace it in onComplete, and each change is written back to the file. The credential type
 * and the Google avatar URL live in preferences beside it. Other code reaches it through
 * getInstance, or by posting BaseSessionEvent subclasses on the Bus that call back into private
 * delete and media-scan helpers. Results go out as SessionResultEvent, LogoutEvent, ProfileEvent
 * and VideoDeletedEvent.
 */
package net.brilano.funvideo.blocking;

import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.facebook.Profile;

import java.io.File;

import net.brilano.funvideo.FunVideoApplication;
import net.brilano.funvideo.ProcessUtils;
import net.brilano.funvideo.R;
import net.brilano.funvideo.api.beans.v2.CredentialType;
import net.brilano.funvideo.api.beans.v2.UserProfile2;
import net.brilano.funvideo.api.beans.v2.UserSession2;
import net.brilano.funvideo.api.beans.v2.Video2;
import net.brilano.funvideo.events.AbstractTypedEvent;
import net.brilano.funvideo.events.Bus;
import net.brilano.funvideo.events.subscribers.PostingSubscriber;
import net.brilano.funvideo.login.session.FacebookLogin;
import net.brilano.funvideo.login.session.GoogleLogin;
import net.brilano.funvideo.login.session.LoginHelper;
import net.brilano.funvideo.api.ApiError;
import net.brilano.funvideo.api.ApiRequest;
import net.brilano.funvideo.api.ApiRequests;
import net.brilano.funvideo.api.ApiResponse;
import net.brilano.funvideo.api.DelayedRequest;
import net.brilano.funvideo.preference.AppPreferences;
import net.brilano.funvideo.session.event.LogoutEvent;
import net.brilano.funvideo.session.event.ProfileEvent;
import net.brilano.funvideo.session.event.SessionResultEvent;
import net.brilano.funvideo.session.event.VideoDeletedEvent;
import net.brilano.funvideo.utils.CommonUtils;
import net.brilano.funvideo.utils.FileDeleter;
import net.brilano.funvideo.utils.GsonProvider;
import net.brilano.funvideo.utils.NetWorkReceiver;
import net.brilano.funvideo.utils.ThreadHelper;

public class SessionManager implements ApiRequest.CompletionListener {
    /**
     * deleteVideo hands its VideoDeletedEvent to this subscriber from inside the request callback.
     */
    public final PostingSubscriber<VideoDeletedEvent> videoDeletedEvents = PostingSubscriber.create(this, "deleteVideoEvent");
    /**
     * Each DelayedRequest field holds the pending request of one kind. onComplete matches a
     * finished request against these fields by identity and then nulls the matching field.
     */
    private DelayedRequest anonymousRequest;
    private DelayedRequest loginRequest;
    private DelayedRequest logoutRequest;
    private DelayedRequest profileRequest;
    private UserSession2 session;
    /**
     * Marked volatile so a read on another thread sees the latest value. It is set once a profile
     * request has started and cleared when that reply is handled.
     */
    private volatile boolean profileRequesting = false;
    // null if anonymity
    private CredentialType credentialType;
    /**
     * Cached copy of the avatarUrl preference, reset to an empty string by clearSession.
     */
    private String googleAvatarUrl;


    /**
     * Registers with the Bus first so the onEvent handlers below receive events. The credential
     * type and the Google avatar URL come from preferences, not from the session file.
     */
    protected SessionManager() {
        Bus.registerListener(this);
        credentialType = loadCredentialType();
        googleAvatarUrl = loadGoogleAvatarUrl();
    }

    public static SessionManager getInstance() {
        // Always goes through AppSessionManager, so the object returned is an AppSessionManager
        // bound to the application context.
        return AppSessionManager.getInstance(FunVideoApplication.getApp());
    }

    /**
     * Must run before the session is used, because only this loads the file. Only in the main
     * process does it then either announce a restored session, using a 200 OK SessionResultEvent,
     * or start an anonymous sign-in when no session was restored. A restored session whose profile
     * URI is null or empty posts nothing.
     */
    public void init(){
        loadSession(FunVideoApplication.getApp());
        if (ProcessUtils.isMainProcess()) {
            if (session != null) {
                if (session.getProfile() != null && !TextUtils.isEmpty(session.getProfile().getUri())) {
                    new SessionResultEvent(new ApiError(200, "OK"), session).post();
                }
            } else {
                loginAnonymously();
            }
        }
    }

    public void fetchProfile() {
        // Runs only when no profile request is pending and LoginHelper reports a login. The
        // session and its profile must be non-null here, because their URI is read directly.
        if (!isProfileRequesting() && LoginHelper.isLoggedIn()) {
            profileRequest = ApiRequests.getUserProfile(session.getProfile().getUri(), this);
            profileRequest.execute();
            profileRequesting = true;
        }
    }

    /**
     * Replaces the profile on the current session and rewrites the session file; with no session
     * it does nothing.
     */
    public void updateProfile(UserProfile2 profile) {
        if (getSession() != null) {
            getSession().setProfile(profile);
            saveSession();
        }
    }

    /**
     * Each new session set here is written to the file at once, so the file follows the in-memory
     * state.
     */
    private void setSession(UserSession2 newSession) {
        session = newSession;
        saveSession();
    }

    public boolean isProfileRequesting() {
        return profileRequesting;
    }

    /**
     * Needs a session, a profile and a non-null profile URI. An empty URI still counts as signed
     * in here, whereas init checks with TextUtils.isEmpty.
     */
    public boolean isLoggedIn() {
        UserSession2 session = getSession();
        return session != null && session.getProfile() != null && session.getProfile().getUri() != null;
    }

    /**
     * Reads the file named session in the app's files directory as UTF-8 JSON into a UserSession2.
     * A missing file, a read failure or a parse failure leaves the current session field
     * untouched; failures are only printed.
     */
    private void loadSession(FunVideoApplication application){
        File dir = application.getFilesDir();
        File sessionFile = new File(dir, "session");
        if (sessionFile.exists()) {
            try {
                byte[] jsonBytes = CommonUtils.readBytes(sessionFile);
                String json = new String(jsonBytes, "UTF-8");
                this.session = GsonProvider.getGson().fromJson(json, UserSession2.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes to the same file that loadSession reads. A null session writes zero bytes instead of
     * removing the file, and a failure is only printed, so memory and file can then differ.
     */
    public void saveSession(){
        try {
            byte[] bytes = this.session != null ? GsonProvider.getGson().toJson(session).getBytes("UTF-8") : new byte[0];
            File dir = FunVideoApplication.getApp().getFilesDir();
            File sessionFile = new File(dir, "session");
            CommonUtils.writeBytes(sessionFile, bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false when there is no profile or profile URI. A null profileUri never matches,
     * because equals(null) is false.
     */
    public boolean isCurrentUser(String profileUri) {
        UserProfile2 profile = getProfile();
        return profile != null && profile.getUri() != null && profile.getUri().equals(profileUri);
    }

    public UserProfile2 getProfile() {
        // Reads through getInstance() rather than this object, so it reports the singleton's
        // session.
        UserSession2 session = getInstance().getSession();
        if (session != null) {
            UserProfile2 profile = session.getProfile();
            if (profile != null) {
                return profile;
            }
        }
        return null;
    }

    /**
     * At most one anonymous request is pending. The field is cleared when its reply arrives.
     */
    public void loginAnonymously() {
        if (anonymousRequest == null) {
            anonymousRequest = ApiRequests.signIn(null, CredentialType.ANONYMITY, this);
            anonymousRequest.execute();
        }
    }

    /**
     * The type is stored before the request so that onComplete can save its name when the reply is
     * valid. A pending login is cancelled and replaced, so only the newest request can match
     * loginRequest in onComplete.
     */
    public void login(String credential, CredentialType type) {
        credentialType = type;
        if (loginRequest != null) {
            loginRequest.cancel();
        }
        loginRequest = ApiRequests.signIn(credential, type, this);
        loginRequest.execute();
    }

    /**
     * Cancels a pending profile request, wipes the local session and the saved sign-in data, then
     * starts a request whose reply becomes the new session in onComplete. LogoutEvent is posted
     * right away with 200 OK, before that reply arrives.
     */
    public void logout() {
        if (profileRequest != null && isProfileRequesting()) {
            profileRequest.cancel();
        }
        clearSession();
        logoutRequest = ApiRequests.getAnonymousRequest(this);
        logoutRequest.execute();
        new LogoutEvent(new ApiError(200, "OK")).post();
    }

    /**
     * 登出时清除登录信息
     */
    public void clearSession(){
        session = null;
        saveSession();
        credentialType = null;
        // After this, loadCredentialType hands the empty string to valueOf, which throws, so it
        // returns null as for an anonymous session.
        saveCredentialType("");
        googleAvatarUrl = "";
        setGoogleAvatarUrl("");
    }

    /**
     * Stores the given name as the signInType preference; clearSession passes an empty string
     * here.
     */
    public static void saveCredentialType(String credentialType) {
        AppPreferences prefs = new AppPreferences(FunVideoApplication.getApp());
        prefs.signInType().put(credentialType);
    }

    /**
     * valueOf throws for a missing, empty or unknown name. The exception is printed and null is
     * returned.
     */
    public static CredentialType loadCredentialType() {
        CredentialType credentialType = null;
        try {
            AppPreferences prefs = new AppPreferences(FunVideoApplication.getInstance());
            credentialType = CredentialType.valueOf(prefs.signInType().get());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return credentialType;
    }

    public CredentialType getCredentialType() {
        return credentialType;
    }

    /**
     * Updates the cached field and the avatarUrl preference together, so getGoogleAvatarUrl and
     * the next start agree.
     */
    public void setGoogleAvatarUrl(String googleAvatarUrl) {
        this.googleAvatarUrl = googleAvatarUrl;
        AppPreferences prefs = new AppPreferences(FunVideoApplication.getApp());
        prefs.avatarUrl().put(googleAvatarUrl);
    }

    /**
     * Falls back to an empty string if reading the preference throws.
     */
    private String loadGoogleAvatarUrl() {
        String avatarUrl = "";
        try {
            AppPreferences prefs = new AppPreferences(FunVideoApplication.getInstance());
            avatarUrl = prefs.avatarUrl().get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return avatarUrl;
    }

    public String getGoogleAvatarUrl() {
        return googleAvatarUrl;
    }

    public static void loadAvatar(String profileUri, String avatarUrl, ImageView target, DisplayImageOptions options) {
        // Uses 120 as the width and height requested for a Facebook profile picture.
        loadAvatar(profileUri, avatarUrl, target, options, 120);
    }

    /**
     * For the current user, the saved Google avatar URL or the Facebook picture at size×size
     * replaces avatarUrl. If the URL ends up empty, nothing is loaded. The default options decode
     * as RGB_565 at 2 bytes per pixel: 120×120 takes 28,800 bytes instead of 57,600 with
     * ARGB_8888.
     */
    public static void loadAvatar(String profileUri, String avatarUrl, ImageView target, DisplayImageOptions options, int size) {
        if (SessionManager.getInstance().isCurrentUser(profileUri)) {
            // A Google login is checked before Facebook. An empty saved Google URL keeps the
            // avatarUrl the caller passed in.
            if (GoogleLogin.isGoogleLoggedIn()) {
                String downloadUrl = SessionManager.getInstance().getGoogleAvatarUrl();
                if (!TextUtils.isEmpty(downloadUrl)) {
                    avatarUrl = downloadUrl;
                }
            } else if (FacebookLogin.isLoggedIn()) {
                Profile profile = FacebookLogin.currentProfile();
                if (profile != null) {
                    avatarUrl = profile.getProfilePictureUri(size, size).toString();
                }
            }
        }
        if (!TextUtils.isEmpty(avatarUrl)) {
            // Options from the caller are used as given. The defaults show the default avatar
            // while loading and on failure, and cache both in memory and on disk.
            DisplayImageOptions opts = null;
            if (options != null) {
                opts = options;
            } else {
                opts = new DisplayImageOptions.Builder()
                        .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                        .showImageOnFail(R.drawable.main_default_avatar)
                        .showImageOnLoading(R.drawable.main_default_avatar)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .imageScaleType(ImageScaleType.EXACTLY)
                        .build();
            }
            ImageLoader.getInstance().displayImage(avatarUrl, target, opts);
        }
    }

    public UserSession2 getSession() {
        return session;
    }

    private void deleteVideo(final Video2 video) {
        // The response status goes into the VideoDeletedEvent whether the delete succeeded or not.
        ApiRequests.deleteVideo(video.getUri(), new ApiRequest.CompletionListener() {
            @Override
            public void onComplete(ApiRequest request, ApiResponse response) {
                videoDeletedEvents.deliver(this, new VideoDeletedEvent(video, response.getStatus()));
            }
        }).execute();
    }

    private void deleteLocalFile(final String path) {
        // ThreadHelper runs the deletion on a background thread, so this method returns before the
        // file is gone.
        ThreadHelper.postToBackground(new Runnable() {
            @Override
            public void run() {
                FileDeleter.delete(new File(path));
            }
        });
    }

    private void scanMediaFile(String filePath) {
        // Asks the Android media scanner to index the path, with no MIME type and no completion
        // callback.
        MediaScannerConnection.scanFile(FunVideoApplication.getAppContext(), new String[]{filePath}, null, null);
    }

    /**
     * Each event's handle method calls back into a private method of this manager.
     */
    public void onEventMainThread(BaseSessionEvent event) {
        event.handle(this);
    }

    public void onEventBackgroundThread(DeleteFileEvent event){
        event.handle(this);
    }

    public void onEventBackgroundThread(ScanFileEvent event){
        event.handle(this);
    }

    public void onEventMainThread(NetWorkReceiver.NetworkChangeEvent event) {
        // On reconnect without a session, anonymous sign-in is retried; loginAnonymously ignores
        // this while one is already pending.
        if (event.connected && session == null) {
            loginAnonymously();
        }
    }

    @Override
    public void onComplete(ApiRequest request, ApiResponse response) {
        // A reply from a cancelled or replaced request matches none of the fields and falls
        // through unhandled. Each branch nulls its own field, so a later call can start a new
        // request of that kind.
        if (request == loginRequest) {
            if (response.isValid()) {
                setSession((UserSession2) response.getBody());
                saveCredentialType(credentialType.name());
            }
            loginRequest = null;
            // Posted whether or not the reply was valid; after a failure it carries the session
            // held before the attempt.
            new SessionResultEvent(response.getStatus(), session).post();
        } else if (request == anonymousRequest) {
            // An anonymous session is taken only when none exists, so it cannot overwrite a login
            // that finished first.
            if (response.isValid() && session == null) {
                setSession((UserSession2) response.getBody());
            }
            anonymousRequest = null;
        } else if (request == logoutRequest) {
            // Unlike the anonymous branch, a valid logout reply replaces whatever session is
            // present.
            if (response.isValid()) {
                setSession((UserSession2) response.getBody());
            }
            logoutRequest = null;
        } else if (request == profileRequest) {
            UserProfile2 profile = null;
            if (response.isValid() && getSession() != null) {
                profile = (UserProfile2) response.getBody();
                updateProfile(profile);
            }
            // The profile is null when the reply was invalid or the session was cleared meanwhile;
            // ProfileEvent.hasProfile tells these cases apart.
            new ProfileEvent(profile).post();
            profileRequesting = false;
            profileRequest = null;
        }
    }

    /**
     * Posting this makes the manager send the delete request for the given video.
     */
    public static class DeleteVideoEvent extends BaseSessionEvent {
        public final Video2 video;

        public DeleteVideoEvent(Video2 video) {
            this.video = video;
        }

        @Override
        public void handle(SessionManager sessionManager) {
            sessionManager.deleteVideo(video);
        }
    }

    /**
     * Common type for events that the main-thread Bus handler passes to handle with this manager.
     */
    public static abstract class BaseSessionEvent extends AbstractTypedEvent<SessionManager> {
    }

    /**
     * Carries a filesystem path; handling it queues that file's deletion on a background thread.
     */
    public static class DeleteFileEvent extends BaseSessionEvent {
        private final String filePath;

        public DeleteFileEvent(String filePath) {
            this.filePath = filePath;
        }

        @Override
        public void handle(SessionManager sessionManager) {
            sessionManager.deleteLocalFile(this.filePath);
        }
    }

    /**
     * Carries a file path that handling hands to the media scanner.
     */
    public static class ScanFileEvent extends BaseSessionEvent {
        public final String filePath;

        public ScanFileEvent(String filePath) {
            this.filePath = filePath;
        }

        @Override
        public void handle(SessionManager sessionManager) {
            sessionManager.scanMediaFile(this.filePath);
        }
    }
}
