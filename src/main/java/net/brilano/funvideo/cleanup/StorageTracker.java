package net.brilano.funvideo.cleanup;

import com.crashlytics.android.a.k;

public class StorageTracker {
  /**
   * Sends one "StorageInsufficiently" event per call, with no fields.
   */
  public static void logStorageInsufficient() {
    k storageEvent = new k("StorageInsufficiently");
    CrashlyticsHelper.logEvent(storageEvent);
  }
}
