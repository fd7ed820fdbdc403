/*
 * Sends one attribute-less StorageInsufficiently CustomEvent through CrashlyticsHelper on each
 * call.
 */
package net.brilano.funvideo.cleanup;

import com.crashlytics.android.answers.CustomEvent;

public class StorageTracker {
  public static void logStorageInsufficient() {
    CustomEvent storageEvent = new CustomEvent("StorageInsufficiently");
    CrashlyticsHelper.logEvent(storageEvent);
  }
}
