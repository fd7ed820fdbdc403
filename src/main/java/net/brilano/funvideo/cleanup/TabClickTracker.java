package net.brilano.funvideo.cleanup;

import com.crashlytics.android.a.k;

/**
 * Sends one k event per tab click, named after the tab.
 */
public class TabClickTracker {
  public static void logExploreTabClick() {
    k exploreTabEvent = new k("ClickExploreTab");
    CrashlyticsHelper.logEvent(exploreTabEvent);
  }

  public static void logRecordTabClick() {
    k recordTabEvent = new k("ClickRecordTab");
    CrashlyticsHelper.logEvent(recordTabEvent);
  }

  public static void logMessageTabClick() {
    k messageTabEvent = new k("ClickMessageTab");
    CrashlyticsHelper.logEvent(messageTabEvent);
  }

  public static void logProfileTabClick(final boolean isLogin) {
    // The login state is sent as the string "true" or "false", produced by Boolean.toString.
    k profileTabEvent = new k("ClickProfileTab")
        .a("IsLogin", Boolean.toString(isLogin));
    CrashlyticsHelper.logEvent(profileTabEvent);
  }
}
