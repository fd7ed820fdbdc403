/*
 * Hosts the main screen: a bottom bar of five tab icons above four stacked fragment containers.
 * The home, explore, message and profile show methods deselect every icon, mark their own, hide
 * all containers and reveal one, then attach that tab's fragment once by tag, so later visits
 * reuse the attached fragment and keep its state. The add icon instead launches a separate
 * recording activity, and the profile tab sends a logged-out user to login first. Launch and new
 * intents can jump to the message tab or forward an embedded intent. Between onCreate and
 * onDestroy the activity listens on the event Bus to toggle the unread dot and to reset the
 * profile tab after logout.
 */
package net.brilano.funvideo.main.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import net.brilano.funvideo.ErrorReporter;
import net.brilano.funvideo.R;
import net.brilano.funvideo.cleanup.NetworkEventLogger;
import net.brilano.funvideo.cleanup.TabClickTracker;
import net.brilano.funvideo.cleanup.ViewCountTracker;
import net.brilano.funvideo.performance.AppStartTimer;
import net.brilano.funvideo.api.beans.v2.UserProfile2;
import net.brilano.funvideo.base.BaseAppCompatActivity;
import net.brilano.funvideo.chat.ConversationManager;
import net.brilano.funvideo.chat.ConversationRefreshEvent;
import net.brilano.funvideo.events.Bus;
import net.brilano.funvideo.events.subscribers.PostingSubscriber;
import net.brilano.funvideo.login.activities.LoginActivity;
import net.brilano.funvideo.login.session.LoginHelper;
import net.brilano.funvideo.main.helpers.LowStorageChecker;
import net.brilano.funvideo.main.helpers.MainTypes.MainTab;
import net.brilano.funvideo.main.helpers.MainTypes.UserType;
import net.brilano.funvideo.main.events.TabEvent;
import net.brilano.funvideo.main.fragments.ExploreFragment;
import net.brilano.funvideo.main.fragments.HomeFragment;
import net.brilano.funvideo.main.fragments.MessageFragment;
import net.brilano.funvideo.main.fragments.NotificationFragment;
import net.brilano.funvideo.main.ui.LikeMeDialog;
import net.brilano.funvideo.main.ui.TabIcon;
import net.brilano.funvideo.message.MessageCenter;
import net.brilano.funvideo.message.MessageCenter.MessageDispatcher;
import net.brilano.funvideo.message.MessageCenter.MessagesReadEvent;
import net.brilano.funvideo.preference.AppPreferences;
import net.brilano.funvideo.relationship.fragments.UserProfileFragment_;
import net.brilano.funvideo.blocking.AppEventBus;
import net.brilano.funvideo.blocking.SessionManager;
import net.brilano.funvideo.session.event.LogoutEvent;
import net.brilano.funvideo.utils.ScreenUtils;
import net.brilano.musicvideo.main.VideoMainActivity;

public class MainActivity extends BaseAppCompatActivity {
    /**
     * Tab-change publisher; each show method delivers a TabEvent through it only when currentTab
     * differs from the requested tab, so repeated clicks on the same tab publish nothing.
     */
    public final PostingSubscriber<TabEvent> tabChangeEvent = PostingSubscriber.create(this, "MainTabChangeEvent");

    private TabIcon homeTab;
    private TabIcon exploreTab;
    /**
     * The add icon has no container of its own; clicking it opens the recording activity.
     */
    private TabIcon addTab;
    private TabIcon messageTab;
    private TabIcon userTab;


    /**
     * Parent of the message icon and its unread dot; in adjustTabMargins it, not the icon,
     * receives the left margin.
     */
    private RelativeLayout messageLayout;
    /**
     * Unread-message dot, shown for accepted dispatched messages and hidden when messages are read
     * or conversations refresh.
     */
    private View messagePoint;

    private View homeFragmentView;
    private View exploreFragmentView;
    private View messageFragmentView;
    private View userFragmentView;

    private InterstitialAd interstitialAd;

    /**
     * Remembers which tab to open once login returns; set to USER before launching login from the
     * profile tab and read in onActivityResult.
     */
    private UserType pendingAction = UserType.UNKNOWN;

    /**
     * Starts as UNKNOWN so the first showHomeTab call in initData always publishes a HOME event.
     */
    private MainTab currentTab = MainTab.UNKNOWN;

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setup();
    }

    private void setup() {
        // Views must exist before initData, because showHomeTab and the Bus handlers touch the tab
        // icons and containers.
        initViews();
        initData();
    }

    private void initViews() {
        setContentView(R.layout.activity_main);
        applyStatusBarColor();

        homeTab = (TabIcon) findViewById(R.id.home);
        homeTab.setOnClickListener(tabClickListener);
        exploreTab = (TabIcon) findViewById(R.id.explore);
        exploreTab.setOnClickListener(tabClickListener);
        addTab = (TabIcon) findViewById(R.id.add);
        addTab.setOnClickListener(tabClickListener);
        messageTab = (TabIcon) findViewById(R.id.message);
        messageTab.setOnClickListener(tabClickListener);
        userTab = (TabIcon) findViewById(R.id.user);
        userTab.setOnClickListener(tabClickListener);

        messageLayout = (RelativeLayout) findViewById(R.id.message_layout);
        messagePoint = findViewById(R.id.message_point);

        homeFragmentView = findViewById(R.id.fragment_home);
        exploreFragmentView = findViewById(R.id.fragment_explore);
        messageFragmentView = findViewById(R.id.fragment_message);
        userFragmentView = findViewById(R.id.fragment_user);

        adjustTabMargins();
    }

    private void applyStatusBarColor() {
        // Status bar colouring needs API 21; on older versions the window keeps its default status
        // bar.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            // Drawing system bar backgrounds must be enabled and translucent status cleared, or
            // setStatusBarColor has no visible effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.primary_dark_color));
        }
    }

    private void adjustTabMargins() {
        // Splits the width left after five equal icons into six gaps, five of which become left
        // margins while the rest stays on the right. For a 1080 px screen and 144 px icons, (1080
        // - 720) / 6 = 60 px per gap; integer division drops any remainder.
        int margin = (ScreenUtils.getScreenWidth(this) - 5 * getResources().getDimensionPixelSize(R.dimen.main_bottom_icon_size)) / 6;

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) homeTab.getLayoutParams();
        params.leftMargin = margin;
        homeTab.setLayoutParams(params);

        params = (LinearLayout.LayoutParams) exploreTab.getLayoutParams();
        params.leftMargin = margin;
        exploreTab.setLayoutParams(params);

        params = (LinearLayout.LayoutParams) addTab.getLayoutParams();
        params.leftMargin = margin;
        addTab.setLayoutParams(params);

        params = (LinearLayout.LayoutParams) messageLayout.getLayoutParams();
        params.leftMargin = margin;
        messageLayout.setLayoutParams(params);

        params = (LinearLayout.LayoutParams) userTab.getLayoutParams();
        params.leftMargin = margin;
        userTab.setLayoutParams(params);
    }

    private void initData() {
        // Registered before the first tab and the intent are set up, so events posted meanwhile
        // reach the onEventMainThread handlers; onDestroy unregisters.
        Bus.registerListener(this);

        LowStorageChecker.checkLowStorage();

        // Home is shown first as the default; handleIntent may then switch straight to the message
        // tab, so this order lets an intent override it.
        showHomeTab();
        handleIntent(this.getIntent());
        initSettings();
        initAds();
    }

    private void handleIntent(Intent intent) {
        // Null intents and null or unknown actions leave the home tab showing.
        if (intent != null) {
            String intentAction = intent.getAction();
            if (intentAction != null) {
                // Both message actions open the message tab and pass the action on to
                // MessageFragment as its "action" argument.
                if (intentAction.equals("action.show.message.notification.list")
                        || intentAction.equals("action.show.conversation.list")){
                    showMessageTab(intentAction);
                } else if (intentAction.equals("action.start.other.activity")) {
                    try {
                        // The extras carry a nested Intent under "intent"; missing extras or a
                        // missing parcelable throw here and go to ErrorReporter.
                        Intent target = (Intent) intent.getExtras().getParcelable("intent");
                        ComponentName component = target.resolveActivity(getPackageManager());
                        // The nested intent starts only if it resolves to an activity inside this
                        // app's own package; otherwise nothing is launched.
                        if (component != null && getPackageName().equals(component.getPackageName())) {
                            // Clearing the selector and pinning the resolved component make the
                            // started activity the one checked above, and the URI read and write
                            // grant flags are stripped before forwarding.
                            target.setSelector(null);
                            target.setComponent(component);
                            target.setFlags(target.getFlags()
                                    & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
                            startActivity(target);
                        }
                    } catch (Exception e) {
                        ErrorReporter.handleException(e);
                    }
                }
            }
        }
    }

    private void initAds() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The interstitial is shown as soon as it finishes loading, with no further
                // trigger.
                interstitialAd.show();
            }
        });
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        interstitialAd.loadAd(adRequest);
    }

    private void initSettings() {
        // Starts a fresh view count at launch; onDestroy reports it.
        ViewCountTracker.reset();

        AppPreferences preferences = new AppPreferences(this);
        // Set to 1 on the first launch and left unchanged afterwards.
        if (preferences.reportFacebookExist().get() == 0) {
            preferences.reportFacebookExist().put(1);
        }

        // The stored count stops growing once it passes 3, and the dialog shows only on the open
        // where it becomes exactly 3: stored 2 becomes 3 and the dialog appears, stored 3 becomes
        // 4 with no dialog, and stored 4 is no longer updated.
        int openTimes = preferences.appOpenCountForLikeMe().get();
        if (openTimes <= 3) {
            preferences.appOpenCountForLikeMe().put(++openTimes);
        }
        if (openTimes == 3) {
            new LikeMeDialog(this, R.style.AppDialog).show();
        }

        preferences = new AppPreferences(this);
        if (preferences.firstOpenApp().get() == 0) {
            preferences = new AppPreferences(this);
            preferences.firstOpenApp().put(1);
        }

        NetworkEventLogger networkEventLogger = new NetworkEventLogger();
        networkEventLogger.logNetworkState(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A running activity handles a new intent just as at launch, for example by switching to
        // the message tab.
        handleIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Marks when the main screen becomes visible, for the start-up timer.
        AppStartTimer.markMainShown();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // App-activation logging and the conversation manager are paired with the deactivate and
        // pause calls in onPause.
        AppEventsLogger.activateApp(this);

        ConversationManager.getInstance().onResume();
    }

    public void onEventMainThread(MessageDispatcher eventHolder) {
        // The dot is only turned on here, and only when MessageCenter.shouldShowBadge accepts the
        // message; read and refresh events turn it off.
        if (MessageCenter.shouldShowBadge(eventHolder.getMessage())) {
            messagePoint.setVisibility(View.VISIBLE);
        }
    }

    public void onEventMainThread(MessagesReadEvent eventHolder) {
        messagePoint.setVisibility(View.GONE);
    }

    public void onEventMainThread(ConversationRefreshEvent eventHolder) {
        messagePoint.setVisibility(View.GONE);
    }

    public void onEventMainThread(LogoutEvent response) {
        // On successful logout the profile fragment is removed, so the next profile visit builds a
        // new one from the then-current session; a failed logout changes nothing.
        if (response.response.isSuccess()) {
            deselectTabs();
            showHomeTab();
            removeFragment("USER_TAG");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);

        ConversationManager.getInstance().onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Bus.unregisterListener(this);

        ViewCountTracker.reportViewCount();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 100 is handled; other request codes are ignored.
        switch (requestCode) {
            // 100 is the request code passed to LoginActivity.startForResult in showUserTab.
            case 100:
                if (resultCode == LoginActivity.RESULT_LOGIN_SUCCEEDED) {
                    // Only a pending USER action reopens a tab; a cancelled or failed login leaves
                    // the current tab as it was.
                    switch (pendingAction) {
                        case USER:
                            showUserTab();
                            break;

                        default:
                            break;
                    }
                }
                break;
        }
    }

    private void showRecordTab() {
        // Clears the upload collection URI held by AppEventBus before opening the recorder.
        AppEventBus.getInstance().setUploadCollectionUri(null);
        VideoMainActivity.start(this);
        // The record tab changes no icon selection or visible container, but still becomes
        // currentTab and publishes a RECORD event.
        if (currentTab != MainTab.RECORD) {
            currentTab = MainTab.RECORD;
            tabChangeEvent.deliver(this, new TabEvent(MainTab.RECORD));
        }

        TabClickTracker.logRecordTabClick();
    }

    private void showExploreTab() {
        deselectTabs();
        exploreTab.setSelected(true);
        hideFragmentViews();
        exploreFragmentView.setVisibility(View.VISIBLE);
        // A new ExploreFragment is built on every call, but addFragment discards it when one
        // tagged EXPLORE_TAG is already attached.
        addFragment(R.id.fragment_explore, new ExploreFragment(), "EXPLORE_TAG");
        if (currentTab != MainTab.EXPLORE) {
            currentTab = MainTab.EXPLORE;
            tabChangeEvent.deliver(this, new TabEvent(MainTab.EXPLORE));
        }
        TabClickTracker.logExploreTabClick();
    }

    private void showHomeTab() {
        deselectTabs();
        homeTab.setSelected(true);
        hideFragmentViews();
        homeFragmentView.setVisibility(View.VISIBLE);
        addFragment(R.id.fragment_home, new HomeFragment(), "HOME_TAG");
        if (currentTab != MainTab.HOME) {
            currentTab = MainTab.HOME;
            tabChangeEvent.deliver(this, new TabEvent(MainTab.HOME));
        }
    }

    private void deselectTabs() {
        homeTab.setSelected(false);
        exploreTab.setSelected(false);
        messageTab.setSelected(false);
        userTab.setSelected(false);
    }

    private void hideFragmentViews() {
        homeFragmentView.setVisibility(View.GONE);
        messageFragmentView.setVisibility(View.GONE);
        exploreFragmentView.setVisibility(View.GONE);
        userFragmentView.setVisibility(View.GONE);
    }

    private void showMessageTab(String action) {
        deselectTabs();
        messageTab.setSelected(true);
        hideFragmentViews();
        messageFragmentView.setVisibility(View.VISIBLE);
        // The action argument reaches only a newly created fragment; when NOTIFICATION_TAG already
        // exists, addFragment keeps the old one with its original argument.
        MessageFragment messageFragment = new MessageFragment();
        Bundle bundle = new Bundle();
        bundle.putString("action", action);
        messageFragment.setArguments(bundle);
        addFragment(R.id.fragment_message, messageFragment, "NOTIFICATION_TAG");
        // Posts a NotificationEvent every time the tab is shown, even when the fragment already
        // existed.
        new NotificationFragment.NotificationEvent().post();
        if (currentTab != MainTab.MESSAGE) {
            currentTab = MainTab.MESSAGE;
            tabChangeEvent.deliver(this, new TabEvent(MainTab.MESSAGE));
        }
        TabClickTracker.logMessageTabClick();
    }

    private void showUserTab() {
        boolean isLoggedIn = LoginHelper.isLoggedIn();
        // Logs the click with the login state before branching, so clicks that lead to login are
        // counted too.
        TabClickTracker.logProfileTabClick(isLoggedIn);
        if (!isLoggedIn) {
            pendingAction = UserType.USER;
            // The login result comes back to onActivityResult with request code 100, where
            // pendingAction reopens this tab.
            LoginActivity.startForResult(this, 100);
        } else {
            deselectTabs();
            userTab.setSelected(true);
            hideFragmentViews();
            userFragmentView.setVisibility(View.VISIBLE);

            // Needs a logged-in session with a profile; the profile, name and avatar reach the
            // fragment only when it is first created.
            UserProfile2 userProfile = SessionManager.getInstance().getSession().getProfile();
            addFragment(R.id.fragment_user, UserProfileFragment_.newInstance(userProfile,
                    userProfile.getName(),
                    userProfile.getAvatar(), true), "USER_TAG");
            if (currentTab != MainTab.PROFILE) {
                currentTab = MainTab.PROFILE;
                tabChangeEvent.deliver(this, new TabEvent(MainTab.PROFILE));
            }
        }
    }

    private void addFragment(int containerId, Fragment fragment, String tag) {
        FragmentManager fm = this.getSupportFragmentManager();
        Fragment foundFragment = fm.findFragmentByTag(tag);
        // Attaches only when no fragment with this tag exists, so one fragment per tag lives for
        // the activity's life. commitAllowingStateLoss lets the change go through after state has
        // been saved, but then it is not kept if the activity is restored.
        if (foundFragment == null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(containerId, fragment, tag);
            ft.commitAllowingStateLoss();
        }
    }

    private void removeFragment(String tag) {
        FragmentManager fm = this.getSupportFragmentManager();
        Fragment f = fm.findFragmentByTag(tag);
        // A tag with no attached fragment is a no-op.
        if (f != null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(f);
            ft.disallowAddToBackStack();
            ft.commitAllowingStateLoss();
        }
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // NEW_TASK lets callers pass a non-activity Context such as the application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private final View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Each icon id maps to one show method; the message icon always asks for the
            // conversation list.
            switch (view.getId()) {
                case R.id.home:
                    showHomeTab();
                    break;
                case R.id.explore:
                    showExploreTab();
                    break;
                case R.id.add:
                    showRecordTab();
                    break;
                case R.id.message:
                    showMessageTab("action.show.conversation.list");
                    break;
                case R.id.user:
                    showUserTab();
                    break;
            }
        }
    };
}
