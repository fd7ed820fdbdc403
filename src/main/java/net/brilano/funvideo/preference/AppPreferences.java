package net.brilano.funvideo.preference;

import android.content.Context;

import java.util.Set;

import net.brilano.funvideo.R;

import org.a.a.b.b_2;
import org.a.a.b.c_2;
import org.a.a.b.d_2;
import org.a.a.b.g;
import org.a.a.b.h;
import org.a.a.b.i;

/**
 * Typed accessors over the private "FunVideoPreference" SharedPreferences file. Each method
 * returns a handle for one key with the default shown. Renaming a key string leaves values already
 * stored under the old key behind.
 */
public final class AppPreferences extends g {
    private Context context;

    public AppPreferences(final Context context) {
        super(context.getSharedPreferences("FunVideoPreference", Context.MODE_PRIVATE));
        this.context = context;
    }

    public h serverAddress() {
        // Unlike the other keys, this one comes from a string resource, so editing that resource
        // changes which key is read.
        return a(context.getString(R.string.preference_server_address), "http://api.app-server.example/");
    }

    public h musicServerAddress() {
        return a("musicServerAddress", "http://music.app-server.example/");
    }

    public c_2 reportFacebookExist() {
        return a("reportFacebookExist", 0);
    }

    public c_2 firstOpenApp() {
        return a("firstOpenApp", 0);
    }

    public c_2 appOpenCountForLikeMe() {
        return a("appOpenCountForLikeMe", 0);
    }

    public h signInType() {
        return a("signInType", "");
    }

    public h avatarUrl() {
        return a("avatarUrl", "");
    }

    public b_2 isFacingFront() {
        // isFacingFront and isFaceFront are separate keys, and each holds its own value.
        return a("isFacingFront", true);
    }

    public d_2 firstLaunchTime() {
        // The 0l literal picks the long overload; a plain 0 would pick the int one.
        return a("firstLaunchTime", 0l);
    }

    public c_2 currentDateVersion() {
        return a("currentDateVersion", 0);
    }

    public i videoFilterList() {
        // The cast picks the Set overload, and the default is null, not an empty set.
        return a("videoFilterList", (Set) null);
    }

    public b_2 firstOpenUserProfile() {
        return a("firstOpenUserProfile", true);
    }

    public d_2 nextLiveReportTime() {
        return a("nextLiveReportTime", 0l);
    }

    public b_2 firstOpenTagDetail() {
        return a("firstOpenTagDetail", true);
    }

    public b_2 hasReportLocalVideoCount() {
        return a("hasReportLocalVideoCount", false);
    }


    public h searchHistory() {
        return a("searchHistory", "");
    }

    public b_2 isFaceFront() {
        return a("isFaceFront", true);
    }

    public b_2 editVideoMusicClicked() {
        return a("editVideoMusicClicked", false);
    }

    public b_2 isAppFirstOpened() {
        return a("isAppFirstOpened", true);
    }
    public b_2 isPickUpClicked() {
        return a("isPickUpClicked", false);
    }
    public b_2 isShared() {
        return a("isShared", false);
    }
    public c_2 templateVersion() {
        return a("templateVersion", 0);
    }

    public d_2 openAppCount() {
        // Stored as a long, while appOpenCountForLikeMe is stored as an int.
        return a("openAppCount", 0l);
    }

    public b_2 unlockEffect() {
        return a("unlockEffect", false);
    }
}
