// Stand-in for the Facebook SDK's ShareApi. Nothing is posted anywhere: the share is logged and
// the callback answered at once. Setting (system property):
//   facebook.standin.share  "success" (default), "cancel" or "error": how a share ends
package com.facebook.share;

import android.util.Log;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.ShareContent;

public final class ShareApi {

    public static void share(ShareContent content, FacebookCallback<Sharer.Result> callback) {
        Log.i("ShareApi", "share " + content.getClass().getSimpleName());
        if (callback == null) {
            return;
        }
        String result = System.getProperty("facebook.standin.share", "success");
        if (result.equals("cancel")) {
            callback.onCancel();
        } else if (result.equals("error")) {
            callback.onError(new FacebookException("Facebook share failed (stand-in setting)"));
        } else {
            callback.onSuccess(new Sharer.Result());
        }
    }
}
