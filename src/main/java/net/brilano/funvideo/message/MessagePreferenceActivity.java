/*
 * Screen with five on/off switches for message notification types, each stored as a boolean
 * preference in a PreferenceSet. The MessagePreferenceActivity_ subclass assigns settings and the
 * switches and then calls setupViews; the toggle methods flip one preference and update its switch
 * to match.
 */
package net.brilano.funvideo.message;

import android.support.v7.app.ActionBar;

import net.brilano.funvideo.R;
import net.brilano.funvideo.base.BaseAppCompatActivity;
import net.brilano.funvideo.utils.ui.FideoSwitch;

import org.androidannotations.api.sharedpreferences.BooleanPrefField;

public class MessagePreferenceActivity extends BaseAppCompatActivity {

    protected PreferenceSet settings;

    protected FideoSwitch commentSwitch;

    protected FideoSwitch likeSwitch;

    protected FideoSwitch followedSwitch;

    protected FideoSwitch replySwitch;

    protected FideoSwitch conversationSwitch;

    // Called once the switches are bound
    protected void setupViews() {
        // Switches are set with setCheckedImmediately so the stored values are shown at open
        // without a toggle animation.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(R.string.action_settings);

        commentSwitch.setCheckedImmediately(settings.commentEnabled().get());
        likeSwitch.setCheckedImmediately(settings.likeEnabled().get());
        followedSwitch.setCheckedImmediately(settings.followedEnabled().get());
        replySwitch.setCheckedImmediately(settings.replyEnabled().get());
        conversationSwitch.setCheckedImmediately(settings.conversationEnabled().get());
    }

    protected void toggleComment() {
        toggle(settings.commentEnabled(), commentSwitch);

    }

    private void toggle(BooleanPrefField preference, FideoSwitch switchView) {
        // The new state comes from the stored value, not from the switch, so the preference and
        // the switch stay equal after each tap.
        boolean toggled = !preference.get();
        preference.put(toggled);
        switchView.setChecked(toggled);
    }

    protected void toggleLike() {
        toggle(settings.likeEnabled(), likeSwitch);
    }

    protected void toggleFollowed() {
        toggle(settings.followedEnabled(), followedSwitch);
    }

    protected void toggleReply() {
        toggle(settings.replyEnabled(), replySwitch);
    }

    protected void toggleConversation() {
        toggle(settings.conversationEnabled(), conversationSwitch);
    }

    void close() {
        finish();
    }
}
