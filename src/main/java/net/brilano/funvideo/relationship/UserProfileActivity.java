/*
 * Shows a user's profile screen by placing a UserProfileFragment, fed from Intent extras, into the
 * layout's fragment container. The static helpers build the launch Intent through
 * UserProfileActivity_.intentBuilder from a follower, a following, a full profile, the current
 * session or a notification. UserProfileActivity_ copies those extras into the protected fields
 * before onAfterInject runs.
 */
package net.brilano.funvideo.relationship;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import net.brilano.funvideo.R;
import net.brilano.funvideo.api.beans.v2.Follow2;
import net.brilano.funvideo.api.beans.v2.FollowerItem;
import net.brilano.funvideo.api.beans.v2.FollowingItem;
import net.brilano.funvideo.api.beans.v2.TypedData2;
import net.brilano.funvideo.api.beans.v2.UserProfile2;
import net.brilano.funvideo.api.beans.v2.UserSession2;
import net.brilano.funvideo.base.BaseAppCompatActivity;
import net.brilano.funvideo.blocking.SessionManager;
import net.brilano.funvideo.relationship.fragments.UserProfileFragment;
import net.brilano.funvideo.relationship.fragments.UserProfileFragment_;

public class UserProfileActivity extends BaseAppCompatActivity {

    /**
     * Each field is filled from the Intent extra of the same name and stays null when that extra
     * is not given.
     */
    protected String videosUri;
    protected String likeVideosUri;
    protected String collectionUri;
    protected String headPhoto;
    protected String userName;
    protected TypedData2 userProfile;
    protected String from;

    /**
     * Called after the content view is set, so the fragment container exists when the transaction
     * runs.
     */
    protected void onAfterInject() {
        addProfileFragment();
    }

    private void addProfileFragment() {
        UserProfileFragment fragment = UserProfileFragment_.newInstance(
                userProfile,
                userName,
                headPhoto,
                videosUri,
                likeVideosUri,
                collectionUri,
                from,
                false);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace under the tag USER_TAG drops whatever fragment the container holds, so repeated
        // calls leave a single profile fragment.
        transaction.replace(R.id.fragment_container, fragment, "USER_TAG");
        // The commit goes through even after the state has been saved, but this change is not kept
        // if the activity is later restored.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Follower and following launches pass only the profile, name and avatar, so the three URI
     * fields and from stay null.
     */
    public static void startFromFollower(Context context, FollowerItem follower) {
        Follow2 f = follower.getFollower();
        UserProfileActivity_.intentBuilder(context)
                .setUserProfile(f)
                .setUserName(f.getName())
                .setHeadPhoto(f.getAvatar())
                .start();
    }

    public static void startFromFollowing(Context context, FollowingItem following) {
        Follow2 f = following.getFollowing();
        UserProfileActivity_.intentBuilder(context)
                .setUserProfile(f)
                .setUserName(f.getName())
                .setHeadPhoto(f.getAvatar())
                .start();
    }

    /**
     * A missing link object becomes an empty string rather than null; a profile without
     * collections, for example, gives collectionUri "".
     */
    public static void startFromProfile(Context context, UserProfile2 profile) {
        TypedData2 videos = profile.getVideos();
        TypedData2 likes = profile.getFavoriteVideos();
        TypedData2 collections = profile.getFollowedCollections();
        UserProfileActivity_.intentBuilder(context)
                .setUserProfile(profile)
                .setUserName(profile.getName())
                .setLikeVideosUri(likes == null ? "" : likes.getUri())
                .setHeadPhoto(profile.getAvatar())
                .setCollectionUri(collections == null ? "" : collections.getUri())
                .setVideosUri(videos == null ? "" : videos.getUri())
                .start();
    }

    /**
     * Returns null when there is no session; otherwise it sets only the profile and the name.
     */
    public static Intent createCurrentUserIntent(Context context) {
        UserSession2 session = SessionManager.getInstance().getSession();
        return session == null ? null :
                UserProfileActivity_.intentBuilder(context)
                        .setUserProfile(session.getProfile())
                        .setUserName(session.getProfile().getName())
                        .get();
    }

    /**
     * Uses the display name rather than getName and marks the source as "notification".
     */
    public static Intent createNotificationIntent(Context context, UserProfile2 profile) {
        return UserProfileActivity_.intentBuilder(context)
                .setUserProfile(profile)
                .setUserName(profile.getDisplayName())
                .setFrom("notification")
                .setHeadPhoto(profile.getAvatar())
                .get();
    }
}
