package net.brilano.funvideo;

import android.os.Build;

import net.brilano.funvideo.utils.CommonUtils;

public class BuildCompat {

    public static boolean isAtLeastApi18() {
        return Build.VERSION.SDK_INT >= 18;
    }

    /**
     * Pausing and resuming a recording against audio needs the OpenGL recorder, hence API 18.
     */
    public static boolean isModernDevice() {
        return isAtLeastApi18();
    }

    /**
     * The test build (TestFunVideoApplication) talks to the server with the fixed test
     * authorization instead of the session HMAC.
     */
    public static boolean isCompatMode() {
        return CommonUtils.isTestBuild();
    }
}
