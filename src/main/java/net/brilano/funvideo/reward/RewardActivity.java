/*
 * Shows the reward screen for a user profile that arrives in the launching intent under the key
 * "UserProfile". start() puts the profile into that extra, and onCreate reads it back. If there is
 * no profile, onCreate closes the screen at once; otherwise it wires the click listeners, binds
 * the name and avatar, and logs the visit. The look and clickability of the withdraw button follow
 * canWithdraw, which is checked once when the profile is bound.
 */
package net.brilano.funvideo.reward;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.brilano.funvideo.R;
import net.brilano.funvideo.api.beans.v2.UserProfile2;
import net.brilano.funvideo.cleanup.ProfileClickTracker;
import net.brilano.funvideo.utils.ui.AvatarView;

public class RewardActivity extends Activity implements View.OnClickListener {

    private TextView questionView;
    private Button withdrawButton;
    private Button shareButton;
    private TextView nameView;
    private AvatarView avatarView;
    private RelativeLayout shareLayout;

    private UserProfile2 profile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward);

        // getSerializableExtra gives null when the key is missing, and the null check below
        // handles that case.
        if (getIntent() != null) {
            profile = (UserProfile2) getIntent().getSerializableExtra("UserProfile");
        }

        if (profile == null) {
            // The return after finish() stops the view lookups and bindProfile, which read
            // profile, from running without it.
            finish();
            return;
        }

        questionView = (TextView) findViewById(R.id.reward_question);
        withdrawButton = (Button) findViewById(R.id.reward_withdraw);
        shareButton = (Button) findViewById(R.id.reward_share);
        nameView = (TextView) findViewById(R.id.name);
        avatarView = (AvatarView) findViewById(R.id.avatar);
        shareLayout = (RelativeLayout) findViewById(R.id.share_layout);

        questionView.setOnClickListener(this);
        withdrawButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);

        bindProfile();
        // Logged only when the screen actually opened with a profile.
        ProfileClickTracker.logMoneyClick();
    }

    private void bindProfile() {
        nameView.setText(profile.getName());
        avatarView.setAvatar(profile.getAvatar());

        updateWithdrawButton();
    }

    /**
     * Both branches set the background and the clickable flag together, so the button never looks
     * enabled while it ignores taps.
     */
    private void updateWithdrawButton() {
        if (canWithdraw()) {
            withdrawButton.setBackground(getResources().getDrawable(R.color.primary_color));
            withdrawButton.setClickable(true);
        } else {
            withdrawButton.setBackground(getResources().getDrawable(R.color.button_disable_color));
            withdrawButton.setClickable(false);
        }
    }

    private boolean canWithdraw() {
        return false;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * The extra key must match the one onCreate reads with getSerializableExtra, or the new screen
     * finishes at once.
     */
    public static void start(Context context, UserProfile2 profile) {
        Intent intent = new Intent(context, RewardActivity.class);
        intent.putExtra("UserProfile", profile);
        context.startActivity(intent);
    }

}
