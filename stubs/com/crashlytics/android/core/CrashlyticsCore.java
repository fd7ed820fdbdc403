// Stand-in for Crashlytics' CrashlyticsCore: non-fatal exceptions go to android.util.Log.
package com.crashlytics.android.core;

import android.util.Log;

public class CrashlyticsCore {
    public void logException(Throwable throwable) {
        Log.e("Crashlytics", "non-fatal", throwable);
    }
}
