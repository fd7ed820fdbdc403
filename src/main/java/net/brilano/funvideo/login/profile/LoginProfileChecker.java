/*
 * Reports whether the current session profile's user name is null or empty, reading it through the
 * SessionManager singleton.
 */
package net.brilano.funvideo.login.profile;

import android.text.TextUtils;

import net.brilano.funvideo.blocking.SessionManager;

public class LoginProfileChecker {
    public static boolean isUserNameEmpty(){
        return TextUtils.isEmpty(SessionManager.getInstance().getSession().getProfile().getUserName());
    }
}
