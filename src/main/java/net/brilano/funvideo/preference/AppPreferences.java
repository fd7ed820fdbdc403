/*
 * Typed accessors over the private FunVideoPreference SharedPreferences file. Each method returns
 * a field handle bound to one key and to the default read back when the key is absent; reads and
 * writes go through that handle. The server address key comes from a string resource, which is why
 * the context is kept at construction. Every other key is a literal.
 */
package net.brilano.funvideo.preference;

import android.content.Context;

import java.util.Set;

import net.brilano.funvideo.R;

import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefField;
import org.androidannotations.api.sharedpreferences.StringSetPrefField;

public final class AppPreferences extends SharedPreferencesHelper {
    private Context context;

    public AppPreferences(final Context context) {
        // MODE_PRIVATE limits the file to this app.
        super(context.getSharedPreferences("FunVideoPreference", Context.MODE_PRIVATE));
        this.context = context;
    }

    public StringPrefField serverAddress() {
        // The key comes from R.string.preference_server_address, so renaming that resource's value
        // changes which stored entry is read, and the literal default applies again.
        return stringField(context.getString(R.string.preference_server_address), "http://api.app-server.example/");
    }

    public StringPrefField musicServerAddress() {
        return stringField("musicServerAddress", "http://music.app-server.example/");
    }

    public IntPrefField reportFacebookExist() {
        return intField("reportFacebookExist", 0);
    }

    /**
     * Stored as an int, so it must be written with an int; SharedPreferences throws
     * ClassCastException when a key is read as a different type than it was written.
     */
    public IntPrefField firstOpenApp() {
        return intField("firstOpenApp", 0);
    }

    public IntPrefField appOpenCountForLikeMe() {
        return intField("appOpenCountForLikeMe", 0);
    }

    public StringPrefField signInType() {
        return stringField("signInType", "");
    }

    public StringPrefField avatarUrl() {
        return stringField("avatarUrl", "");
    }

    public BooleanPrefField isFacingFront() {
        return booleanField("isFacingFront", true);
    }

    public LongPrefField firstLaunchTime() {
        // Stored as a long (the 0l literal).
        return longField("firstLaunchTime", 0l);
    }

    public IntPrefField currentDateVersion() {
        return intField("currentDateVersion", 0);
    }

    public StringSetPrefField videoFilterList() {
        // The default is null, not an empty set.
        return stringSetField("videoFilterList", (Set) null);
    }

    public BooleanPrefField firstOpenUserProfile() {
        return booleanField("firstOpenUserProfile", true);
    }

    public LongPrefField nextLiveReportTime() {
        return longField("nextLiveReportTime", 0l);
    }

    public BooleanPrefField firstOpenTagDetail() {
        return booleanField("firstOpenTagDetail", true);
    }

    public BooleanPrefField hasReportLocalVideoCount() {
        return booleanField("hasReportLocalVideoCount", false);
    }


    public StringPrefField searchHistory() {
        return stringField("searchHistory", "");
    }

    /**
     * isFacingFront and isFaceFront are separate keys that both default to true; writing one does
     * not change the other.
     */
    public BooleanPrefField isFaceFront() {
        return booleanField("isFaceFront", true);
    }

    public BooleanPrefField editVideoMusicClicked() {
        return booleanField("editVideoMusicClicked", false);
    }

    /**
     * Defaults to true, so a fresh install reads true until something writes false.
     */
    public BooleanPrefField isAppFirstOpened() {
        return booleanField("isAppFirstOpened", true);
    }
    public BooleanPrefField isPickUpClicked() {
        return booleanField("isPickUpClicked", false);
    }
    public BooleanPrefField isShared() {
        return booleanField("isShared", false);
    }
    public IntPrefField templateVersion() {
        return intField("templateVersion", 0);
    }

    /**
     * Stored as a long, unlike the int appOpenCountForLikeMe, so it must be read and written as a
     * long.
     */
    public LongPrefField openAppCount() {
        return longField("openAppCount", 0l);
    }

    /**
     * Defaults to false until something writes true.
     */
    public BooleanPrefField unlockEffect() {
        return booleanField("unlockEffect", false);
    }
}
