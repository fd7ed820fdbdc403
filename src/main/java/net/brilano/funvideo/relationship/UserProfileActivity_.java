/*
 * Profile activity that copies Intent extras into the parent's fields, sets the profile layout and
 * then calls onAfterInject through the AndroidAnnotations view-change notifier. The order matters:
 * extras are read before super.onCreate, and the listener registers on this activity's own
 * notifier. Every setContentView variant then notifies that notifier, so onAfterInject runs after
 * each content view is set. IntentBuilder writes the same extra keys that injectExtras_ reads.
 */
package net.brilano.funvideo.relationship;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import net.brilano.funvideo.R;
import net.brilano.funvideo.api.beans.v2.TypedData2;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UserProfileActivity_ extends UserProfileActivity implements HasViews, OnViewChangedListener {

    /**
     * Holds the listeners that register while it is current, and setContentView notifies them.
     */
    private final OnViewChangedNotifier lifecycleHelper_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this notifier current so that the registration in init_ lands on it. The previous
        // notifier is restored before setContentView.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(lifecycleHelper_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
        // This goes through the override below, which ends in onAfterInject, so the fragment is
        // added once the layout exists.
        setContentView(R.layout.profile);
    }

    private void init_(Bundle savedInstanceState) {
        injectExtras_();
        // Registers with the notifier that is current at this moment, which onCreate has made
        // lifecycleHelper_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each call runs onAfterInject again, which replaces the profile fragment.
        lifecycleHelper_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        lifecycleHelper_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        lifecycleHelper_.notifyViewChanged(this);
    }

    public static UserProfileActivity_.IntentBuilder intentBuilder(Context context) {
        return new UserProfileActivity_.IntentBuilder(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below SDK level 5, a first back-key press goes to onBackPressed, and the key still
        // reaches the superclass either way.
        if (((SdkVersionHelper.getSdkInt() < 5) && (keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0))) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void injectExtras_() {
        // Each extra is copied only if its key is present, so absent keys keep the field's current
        // value. With no extras at all, nothing changes.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            {
                if (extras_.containsKey("headPhoto")) {
                    headPhoto= extras_.getString("headPhoto");
                }
            }
            {
                if (extras_.containsKey("userName")) {
                    userName= extras_.getString("userName");
                }
            }
            {
                if (extras_.containsKey("likeVideosUri")) {
                    likeVideosUri= extras_.getString("likeVideosUri");
                }
            }
            {
                if (extras_.containsKey("userProfile")) {
                    // Read back as a Serializable and cast to TypedData2.
                    userProfile= ((TypedData2) extras_.getSerializable("userProfile"));
                }
            }
            {
                if (extras_.containsKey("videosUri")) {
                    videosUri= extras_.getString("videosUri");
                }
            }
            {
                if (extras_.containsKey("from")) {
                    from= extras_.getString("from");
                }
            }
            {
                if (extras_.containsKey("collectionUri")) {
                    collectionUri= extras_.getString("collectionUri");
                }
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads the extras when the Intent is replaced, but this alone does not add the
        // fragment again.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        onAfterInject();
    }

    /**
     * Each setter stores one extra under the key injectExtras_ reads, so the key strings must stay
     * the same on both sides.
     */
    public static class IntentBuilder
            extends ActivityIntentBuilder<IntentBuilder> {

        public IntentBuilder(Context context) {
            super(context, UserProfileActivity_.class);
        }

        public IntentBuilder setHeadPhoto(String headPhoto) {
            return super.extra("headPhoto", headPhoto);
        }

        public IntentBuilder setUserName(String userName) {
            return super.extra("userName", userName);
        }

        public IntentBuilder setLikeVideosUri(String likeVideosUri) {
            return super.extra("likeVideosUri", likeVideosUri);
        }

        public IntentBuilder setUserProfile(TypedData2 userProfile) {
            return super.extra("userProfile", userProfile);
        }

        public IntentBuilder setVideosUri(String videosUri) {
            return super.extra("videosUri", videosUri);
        }

        public IntentBuilder setFrom(String from) {
            return super.extra("from", from);
        }

        public IntentBuilder setCollectionUri(String collectionUri) {
            return super.extra("collectionUri", collectionUri);
        }

        @Override
        public void startForResult(int requestCode) {
            // From an Activity the result comes back to that Activity. Any other Context starts
            // the activity plainly, and requestCode then has no effect.
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
        }

    }

}
