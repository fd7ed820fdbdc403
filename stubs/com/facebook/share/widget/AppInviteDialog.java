// Stand-in for the Facebook SDK's AppInviteDialog. There is no Facebook app to send invites
// through, so canShow answers false and show sends nothing.
package com.facebook.share.widget;

import android.support.v4.app.Fragment;
import android.util.Log;

import com.facebook.share.model.AppInviteContent;

public final class AppInviteDialog {

    public static boolean canShow() {
        return false;
    }

    public static void show(Fragment fragment, AppInviteContent content) {
        Log.i("AppInviteDialog", "no invite sent: app invites are not available");
    }
}
