/*
 * Asks the user for a display name after login and reports back through result codes:
 * RESULT_NAME_SUCCEEDED once the server accepts the name, and RESULT_NAME_FAILED on cancel or
 * back. The field is prefilled from the session profile and cut live to 50 characters. It is
 * checked again on submit before LoginResultHandler.updateProfile is called. The server reply
 * comes back on the event bus as a LoginResultEvent, so the activity registers with Bus in
 * loadUserName and unregisters in onDestroy.
 */
package net.brilano.funvideo.login.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import net.brilano.funvideo.R;
import net.brilano.funvideo.base.BaseActivity;
import net.brilano.funvideo.blocking.SessionManager;
import net.brilano.funvideo.events.Bus;
import net.brilano.funvideo.login.result.LoginResultHandler;
import net.brilano.funvideo.utils.ui.Toaster;

public class PerfectUserNameActivity extends BaseActivity {

    /**
     * Public, because LoginActivity, LoadingActivity and UserProfileFragment match these values.
     */
    public static final int RESULT_NAME_FAILED = 500;
    public static final int RESULT_NAME_SUCCEEDED = 600;

    private EditText usernameEdit;
    private TextView cancelButton;
    private TextView confirmButton;

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String inputString = String.valueOf(s);
            // Text over 50 characters, typed or pasted, is cut to its first 50 with a toast, and
            // the cursor moves to the end. setText re-enters this watcher, but the shorter text
            // fails the check, so the trimming stops after one pass.
            if (!TextUtils.isEmpty(inputString) && inputString.length() > 50) {
                Toaster.show(R.string.perfect_username_longer_than_error);
                String actualString = inputString.substring(0, 50);
                usernameEdit.setText(actualString);
                usernameEdit.setSelection(actualString.length());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.cancel:
                    onBackPressed();
                    break;
                case R.id.confirm:
                    submitUserName();
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialize();
    }

    private void initialize() {
        initViews();
        loadUserName();
    }

    private void initViews() {
        setContentView(R.layout.activity_perfect_username);
        // Touches outside the window do not finish it, so the screen is left only through cancel,
        // back, or a server success.
        setFinishOnTouchOutside(false);

        usernameEdit = (EditText) findViewById(R.id.username);
        usernameEdit.addTextChangedListener(textWatcher);
        cancelButton = (TextView) findViewById(R.id.cancel);
        cancelButton.setOnClickListener(clickListener);
        confirmButton = (TextView) findViewById(R.id.confirm);
        confirmButton.setOnClickListener(clickListener);
    }

    private void loadUserName() {
        Bus.registerListener(this);
        // Prefills the field with the session's current profile name and places the cursor after
        // it. The watcher applies the 50-character cut to this text as well.
        String name = SessionManager.getInstance().getSession().getProfile().getName();
        usernameEdit.setText(name);
        usernameEdit.setSelection(usernameEdit.length());
    }

    /**
     * On success this sets RESULT_NAME_SUCCEEDED and calls finish directly, bypassing
     * onBackPressed, which would overwrite the code with RESULT_NAME_FAILED. On failure the screen
     * stays open for another try.
     */
    public void onEventMainThread(LoginResultHandler.LoginResultEvent event) {
        if (event.result.isSuccess()) {
            setResult(RESULT_NAME_SUCCEEDED);
            finish();
        } else {
            switch (event.result.getCode()) {
                // 409 Conflict: the name is already taken
                case 409:
                    Toaster.show(R.string.perfect_username_double_error);
                    break;
                default:
                    Toaster.show(R.string.perfect_username_error);
                    break;
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Enter key events are dropped before reaching any view, so the field gets no newline and
        // no editor action fires. All other keys dispatch normally.
        if(event.getKeyCode() == KeyEvent.KEYCODE_ENTER){
            return false;
        }else{
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public void onBackPressed() {
        // Set before super so every back or cancel exit reports failure. LoginActivity treats that
        // as undoing a user-click login.
        setResult(RESULT_NAME_FAILED);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Bus.unregisterListener(this);
    }

    private void submitUserName() {
        String username = String.valueOf(usernameEdit.getText());
        // Input that is empty or only whitespace is ignored silently. The length checks below
        // count the untrimmed string, so " a" passes the two-character minimum.
        if (TextUtils.isEmpty(username.trim())) {
            return ;
        }
        if (username.length() < 2){
            Toaster.show(R.string.perfect_username_less_than_error);
        } else if (username.length() > 50) {
            Toaster.show(R.string.perfect_username_longer_than_error);
        } else {
            LoginResultHandler handler = new LoginResultHandler();
            // No result is set here. The reply comes back as a LoginResultEvent, which
            // onEventMainThread handles.
            handler.updateProfile(username);
        }
    }

    public static void startForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(
                new Intent(activity, PerfectUserNameActivity.class), requestCode);
    }

    public static void startForResultFromFragment(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(
                new Intent(fragment.getActivity(), PerfectUserNameActivity.class), requestCode);
    }

}
