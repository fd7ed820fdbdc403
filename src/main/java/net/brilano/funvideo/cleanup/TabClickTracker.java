/*
 * Static, stateless helpers that each build a new CustomEvent and hand it to CrashlyticsHelper, so
 * repeated calls send repeated events.
 */
package net.brilano.funvideo.cleanup;

import com.crashlytics.android.answers.CustomEvent;

/**
 * Sends one CustomEvent per tab click, named after the tab.
 */
public class TabClickTracker {
  public static void logExploreTabClick() {
    CustomEvent exploreTabEvent = new CustomEvent("ClickExploreTab");
    CrashlyticsHelper.logEvent(exploreTabEvent);
  }

  public static void logRecordTabClick() {
    CustomEvent recordTabEvent = new CustomEvent("ClickRecordTab");
    CrashlyticsHelper.logEvent(recordTabEvent);
  }

  public static void logMessageTabClick() {
    CustomEvent messageTabEvent = new CustomEvent("ClickMessageTab");
    CrashlyticsHelper.logEvent(messageTabEvent);
  }

  /**
   * Only the profile tab carries an attribute: IsLogin, sent as the string "true" or "false" from
   * Boolean.toString.
   */
  public static void logProfileTabClick(final boolean isLogin) {
    CustomEvent profileTabEvent = new CustomEvent("ClickProfileTab")
        .putCustomAttribute("IsLogin", Boolean.toString(isLogin));
    CrashlyticsHelper.logEvent(profileTabEvent);
  }
}
