package net.brilano.funvideo.relationship;

import android.content.Context;
import android.view.View;

import net.brilano.funvideo.R;
import net.brilano.funvideo.views.RightTopDialog;

/**
 * Profile menu: local videos, modify user name, like the app and logout, all sent to one
 * listener that tells them apart by view id. The account entries (user name, logout) show only
 * for the own profile opened from the main navigation.
 */
public class ProfileMenuDialog extends RightTopDialog {

    public ProfileMenuDialog(Context context, boolean fromNavigation, View.OnClickListener listener) {
        super(context);
        setContentView(R.layout.profile_menu_dialog);
        int[] ids = {R.id.local_videos, R.id.modify_username, R.id.like_fideo, R.id.logout};
        for (int id : ids) {
            findViewById(id).setOnClickListener(listener);
        }
        if (!fromNavigation) {
            findViewById(R.id.modify_username).setVisibility(View.GONE);
            findViewById(R.id.logout).setVisibility(View.GONE);
        }
    }
}
