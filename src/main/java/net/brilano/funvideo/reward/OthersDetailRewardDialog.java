/*
 * Shows a dialog with another user's name and avatar, both read from the UserProfile2 passed to
 * the constructor. The static display helper builds the dialog, turns its positive button into a
 * single acknowledgement button, hides the negative button and shows it. The dialog is its own
 * click listener: taps on the question text are handled here, and every other click goes to
 * FideoDialog's handling.
 */
package net.brilano.funvideo.reward;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import net.brilano.funvideo.R;
import net.brilano.funvideo.api.beans.v2.UserProfile2;
import net.brilano.funvideo.utils.ui.AvatarView;
import net.brilano.funvideo.utils.ui.FideoDialog;

public class OthersDetailRewardDialog extends FideoDialog {

    private TextView questionView;
    private TextView nameView;
    private AvatarView avatarView;

    private UserProfile2 profile;

    /**
     * The buttons are changed after construction and before show(), so the dialog first appears
     * with one button already relabelled.
     */
    public static void display(Context context, UserProfile2 profile) {
        OthersDetailRewardDialog dialog = new OthersDetailRewardDialog(context, profile);
        dialog.getPositiveButton().setText(R.string.reward_dialog_got_it);
        dialog.getNegativeButton().setVisibility(View.GONE);
        dialog.show();
    }

    public OthersDetailRewardDialog(Context context, UserProfile2 profile) {
        super(context);
        setContentView(R.layout.others_detail_reward_dialog);

        this.profile = profile;
        questionView = (TextView) findViewById(R.id.reward_question);
        nameView = (TextView) findViewById(R.id.name);
        avatarView = (AvatarView) findViewById(R.id.avatar);

        // Routes taps on the question text to this dialog's onClick below.
        questionView.setOnClickListener(this);

        // The profile must be non-null, because its name and avatar are read here without a check.
        nameView.setText(profile.getName());
        avatarView.setAvatar(profile.getAvatar());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Question taps end here, so the parent's onClick never sees them.
            case R.id.reward_question:
                break;
            default:
                super.onClick(v);
        }
    }
}
