/*
 * Process-wide StoragePaths singleton, created lazily on first use and holding the application
 * context rather than the caller's context.
 */
package net.brilano.funvideo.storage;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AppStoragePaths extends StoragePaths {

  private static AppStoragePaths instance;

  private Context context;

  private AppStoragePaths(Context context) {
    this.context = context;
  }

  public static AppStoragePaths getInstance(Context context) {
    if (instance == null) {

      // Suspend the current view-change notifier while the singleton is built
      OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(null);
      instance = new AppStoragePaths(context.getApplicationContext());
      instance.init();
      // Restores the saved notifier, leaving the caller's view-change notification as it was.
      OnViewChangedNotifier.replaceNotifier(previous);
    }
    return instance;
  }

  private void init() {}
}
