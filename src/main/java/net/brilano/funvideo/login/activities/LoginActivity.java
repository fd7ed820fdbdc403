/*
 * Shows the sign-in screen and runs login in two stages. First the Facebook or Google SDK sign-in
 * yields a token. Then LoginHelper hands that token to SessionManager, and the outcome arrives on
 * the event bus as a SessionResultEvent. If the session succeeds but the profile has no user name,
 * PerfectUserNameActivity is started for a result, and onActivityResult either completes the login
 * or backs out. The loginInProgress flag, changed only through setButtonsEnabled, blocks repeat
 * server logins and stops onBackPressed from closing the screen while a request is pending.
 */
package net.brilano.funvideo.login.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;

import net.brilano.funvideo.R;
import net.brilano.funvideo.cleanup.LoginEventLogger;
import net.brilano.funvideo.performance.AppStartTimer;
import net.brilano.funvideo.base.BaseActivity;
import net.brilano.funvideo.events.Bus;
import net.brilano.funvideo.login.profile.LoginProfileChecker;
import net.brilano.funvideo.login.session.FacebookLogin;
import net.brilano.funvideo.login.session.GoogleLogin;
import net.brilano.funvideo.login.session.LoginHelper;
import net.brilano.funvideo.main.activities.MainActivity;
import net.brilano.funvideo.session.event.SessionResultEvent;
import net.brilano.funvideo.utils.ui.Toaster;

public class LoginActivity extends BaseActivity {

    /**
     * Intent extra key, read in initLogin. It defaults to false when absent; all three public
     * launchers set it to true through createIntent.
     */
    private final static String IS_USER_CLICK_LOGIN = "IS_USER_CLICK_LOGIN";

    /**
     * Request code for PerfectUserNameActivity. onActivityResult matches on it only after both SDK
     * helpers have seen the result.
     */
    public static final int REQUEST_ASK_FOR_USER_NAME = 400;
    /**
     * Result code returned to the caller after a completed login, set in onLoginSucceeded.
     */
    public static final int RESULT_LOGIN_SUCCEEDED = 200;

    private FacebookLogin facebookLogin;
    private GoogleLogin googleLogin;

    private LinearLayout facebookButton;
    private LinearLayout googleButton;
    private TextView laterButton;

    private TextView termsView;
    private TextView privacyPolicyView;

    private CheckBox policyCheckBox;
    /**
     * Starts true, so the buttons work until the user unchecks the box. Only the checkbox listener
     * changes it, and the box's initial layout state is never read here.
     */
    private boolean policyAccepted = true;

    /**
     * Decides both whether the Later button shows and whether a successful login opens
     * MainActivity before closing.
     */
    private boolean userClickedLogin = false;
    /**
     * True while a server login request is outstanding. It drives the "ongoing" toasts and makes
     * onBackPressed skip closing the screen.
     */
    private boolean loginInProgress = false;

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Every button, Later included, is gated on policy acceptance. Without it, only a tip
            // toast appears.
            if (policyAccepted) {
                switch (v.getId()) {
                    case R.id.facebook_button:
                        onFacebookClick();
                        break;
                    case R.id.google_button:
                        onGoogleClick();
                        break;
                    case R.id.later_button:
                        onLaterClick();
                        break;
                }
            } else {
                Toaster.show(R.string.login_policy_select_tip);
            }
        }

    };

    private View.OnClickListener linkClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.terms:
                    openUrl("http://www.app.example/policies/terms.html");
                    break;
                case R.id.privacy_policy:
                    openUrl("http://www.app.example/policies/privacy.html");
                    break;
            }
        }

    };

    private CompoundButton.OnCheckedChangeListener policyCheckedListener =
            new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Mirrors the checkbox so the button listener can read a plain field instead of
            // querying the view.
            policyAccepted = isChecked;
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialize();
    }

    private void initialize() {
        initViews();
        // initLogin must follow initViews because it sets laterButton's visibility, and
        // laterButton is null until findViewById runs in initViews.
        initLogin();
    }

    private void initViews() {
        setContentView(R.layout.activity_login);

        facebookButton = (LinearLayout) findViewById(R.id.facebook_button);
        facebookButton.setOnClickListener(buttonClickListener);
        googleButton = (LinearLayout) findViewById(R.id.google_button);
        googleButton.setOnClickListener(buttonClickListener);

        // isPlayServicesAvailable also accepts SERVICE_VERSION_UPDATE_REQUIRED, so the Google
        // button shows on devices that still need a Play Services update.
        if (GoogleLogin.isPlayServicesAvailable(this)) {
            googleButton.setVisibility(View.VISIBLE);
        } else {
            googleButton.setVisibility(View.GONE);
        }

        policyCheckBox = (CheckBox) findViewById(R.id.policy_checkbox);
        policyCheckBox.setOnCheckedChangeListener(policyCheckedListener);

        laterButton = (TextView) findViewById(R.id.later_button);
        laterButton.setOnClickListener(buttonClickListener);
        // Rebuilds the layout text as a SpannableString so the whole label, from index 0 to its
        // length, can be underlined. The two links below follow the same pattern and also get the
        // white colour span.
        SpannableString laterString = new SpannableString(laterButton.getText().toString());
        laterString.setSpan(new UnderlineSpan(), 0, laterString.length(), 0);
        laterButton.setText(laterString);

        termsView = (TextView) findViewById(R.id.terms);
        termsView.setOnClickListener(linkClickListener);
        SpannableString termsString = new SpannableString(termsView.getText().toString());
        termsString.setSpan(new UnderlineSpan(), 0, termsString.length(), 0);
        termsString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white_color)), 0, termsString.length(), 0);
        termsView.setText(termsString);

        privacyPolicyView = (TextView) findViewById(R.id.privacy_policy);
        privacyPolicyView.setOnClickListener(linkClickListener);
        SpannableString privacyPolicyString = new SpannableString(privacyPolicyView.getText().toString());
        privacyPolicyString.setSpan(new UnderlineSpan(), 0, privacyPolicyString.length(), 0);
        privacyPolicyString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white_color)), 0, privacyPolicyString.length(), 0);
        privacyPolicyView.setText(privacyPolicyString);
    }

    private void initLogin() {
        // Registered before any login can start so the SessionResultEvent reaches
        // onEventMainThread. It is balanced by the unregister call in onDestroy.
        Bus.registerListener(this);

        facebookLogin = new FacebookLogin(this);
        facebookLogin.setCallback(new FacebookLogin.Callback() {

            @Override
            public void onLoginSuccess() {
                // A second SDK success while the server login is pending only shows a toast, so
                // SessionManager.login is not called twice.
                if (loginInProgress) {
                    Toaster.show(R.string.login_facebook_ongoing);
                } else if (!isFinishing()) {
                    setButtonsEnabled(false);
                    new LoginHelper().loginWithFacebook();
                }
            }

            @Override
            public void onLoginCancel() {
                Toaster.show(R.string.login_cancelled);
            }

            @Override
            public void onLoginError() {
                Toaster.show(R.string.login_failed);
            }

        });

        googleLogin = new GoogleLogin(this, new GoogleLogin.Callback() {

            @Override
            public void onLoginSucceeded(final String token) {
                if (loginInProgress) {
                    Toaster.show(R.string.login_google_ongoing);
                } else if (!isFinishing()) {
                    // The button changes and the server call are posted to the UI thread, so they
                    // run there whichever thread delivers this callback.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            setButtonsEnabled(false);
                            new LoginHelper().loginWithGoogle(token);
                        }

                    });
                }
            }

            @Override
            public void onLoginFailed() {
                Toaster.show(R.string.login_failed);
            }

        });

        // A missing extra reads as false, which shows the Later button and makes a successful
        // login open MainActivity.
        userClickedLogin = getIntent().getBooleanExtra(IS_USER_CLICK_LOGIN, false);
        if (!userClickedLogin) {
            laterButton.setVisibility(View.VISIBLE);
        } else {
            laterButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppStartTimer.markLoginShown();
    }

    @Override
    protected void onResume() {
        super.onResume();

        AppEventsLogger.activateApp(this);
    }

    /**
     * Receives the SessionManager login outcome on the main thread. Buttons are re-enabled first,
     * so loginInProgress is false before any follow-up screen or close. A success with an empty
     * profile name detours through PerfectUserNameActivity instead of finishing.
     */
    public void onEventMainThread(SessionResultEvent event) {
        setButtonsEnabled(true);
        if (event.response.isSuccess()) {
            if (LoginProfileChecker.isUserNameEmpty()) {
                PerfectUserNameActivity.startForResult(this, REQUEST_ASK_FOR_USER_NAME);
            } else {
                onLoginSucceeded();
            }
        } else {
            Toaster.show(R.string.login_failed);
        }
    }

    private void onLoginSucceeded() {
        Toaster.show(R.string.login_successful);
        // Without the user-click extra, MainActivity is started before this screen closes. With
        // it, the caller only receives RESULT_LOGIN_SUCCEEDED.
        if (!userClickedLogin) {
            MainActivity.start(this);
        }
        setResult(RESULT_LOGIN_SUCCEEDED);
        // This closes the screen because loginInProgress was already cleared when the session
        // event arrived. It also logs the login-page event.
        onBackPressed();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
    }

    /**
     * The only place loginInProgress changes, so the flag and the clickability of the three
     * buttons always move together.
     */
    private void setButtonsEnabled(boolean b) {
        if (b) {
            loginInProgress = false;
            facebookButton.setClickable(true);
            googleButton.setClickable(true);
            laterButton.setClickable(true);
        } else {
            loginInProgress = true;
            facebookButton.setClickable(false);
            googleButton.setClickable(false);
            laterButton.setClickable(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both SDK helpers receive every result. GoogleLogin filters on its own request code, and
        // the Facebook CallbackManager ignores codes it does not own.
        if (facebookLogin != null) {
            facebookLogin.handleActivityResult(requestCode, resultCode, data);
        }
        if (googleLogin != null) {
            googleLogin.handleActivityResult(requestCode, resultCode, data);
        }

        switch (requestCode) {
            case REQUEST_ASK_FOR_USER_NAME:
                switch (resultCode) {
                    case PerfectUserNameActivity.RESULT_NAME_FAILED:
                        // After a user-click launch, a failed or cancelled name step undoes the
                        // Facebook, Google and app sessions before closing. Otherwise the session
                        // is kept and the screen just closes.
                        if (userClickedLogin) {
                            // A new instance is enough here, because logOut goes through the
                            // LoginManager singleton.
                            FacebookLogin facebookLogin = new FacebookLogin(LoginActivity.this);
                            facebookLogin.logOut();
                            if (googleLogin != null) {
                                googleLogin.disconnect();
                            }
                            LoginHelper.logout();
                        }
                        onBackPressed();
                        break;
                    case PerfectUserNameActivity.RESULT_NAME_SUCCEEDED:
                        onLoginSucceeded();
                        break;
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // While a server login is pending the back press does not close the screen, but the
        // login-page event below is logged in both cases.
        if (!loginInProgress) {
            super.onBackPressed();
        }

        // Records whether the page was left logged in. LoginHelper.isLoggedIn also requires a
        // session profile with a non-empty URI.
        if (LoginHelper.isLoggedIn()) {
            LoginEventLogger eventLogger = new LoginEventLogger();
            eventLogger.logLoginPage(true);
        } else {
            LoginEventLogger eventLogger = new LoginEventLogger();
            eventLogger.logLoginPage(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Bus.unregisterListener(this);
    }

    private void onFacebookClick() {
        // An unexpired Facebook token that is already tied to a Facebook-credential session skips
        // the SDK dialog and goes straight to the server login.
        if (FacebookLogin.isLoggedIn()) {
            setButtonsEnabled(false);
            new LoginHelper().loginWithFacebook();
        } else {
            if (facebookLogin != null) {
                facebookLogin.logIn();
            }
        }
    }

    private void onGoogleClick() {
        // The Google client is built lazily inside startSignIn on the first tap.
        if (googleLogin != null) {
            googleLogin.startSignIn();
        }
    }

    private void onLaterClick() {
        // Opens the main screen without logging in. loginInProgress is false here, because the
        // Later button is unclickable while a request is pending.
        MainActivity.start(this);
        onBackPressed();
    }

    private void openUrl(String url) {
        // Any failure to start a viewer, such as no app handling the URL, is only printed, and the
        // login screen stays open.
        try {
            Intent browseIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(browseIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void start(Activity activity) {
        activity.startActivity(createIntent(activity, true));
    }

    public static void startForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(
                createIntent(activity, true), requestCode);
    }

    public static void startForResultFromFragment(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(
                createIntent(fragment.getActivity(), true), requestCode);
    }

    /**
     * Every public launcher passes true, so the false behaviour of IS_USER_CLICK_LOGIN appears
     * only when an intent lacks the extra.
     */
    private static Intent createIntent(Activity activity, boolean userClickLogin) {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra(IS_USER_CLICK_LOGIN, userClickLogin);
        return intent;
    }

}
