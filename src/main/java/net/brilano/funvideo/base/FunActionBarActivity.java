/*
 * Wraps every content layout in the custom ActionBar. setContentView installs a fixed shell
 * layout, ties the bar to this activity, pushes the default bar layout and inflates the caller's
 * layout into the bar's content container. Title changes are forwarded to the bar, and a
 * login-redirect subscriber stays on the Bus only while the activity is resumed.
 */
package net.brilano.funvideo.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import net.brilano.funvideo.R;
import net.brilano.funvideo.events.Bus;

public class FunActionBarActivity extends FragmentActivity implements ActionBarHost {
    private ActionBar actionBar;
    private LoginRedirectSubscriber subscriber;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        subscriber = new LoginRedirectSubscriber(this);
    }

    @Override
    public void setContentView(int layoutResId) {
        // The shell layout replaces the requested one; the requested layout is inflated into the
        // content container further down.
        super.setContentView(R.layout.activity_fun_action_bar);
        actionBar = (ActionBar) findViewById(R.id.fun_action_bar);
        // Must come before applyDefaultLayout, because binding the pushed layout reads this
        // activity's title.
        actionBar.setActivity(this);
        applyDefaultLayout();
        View.inflate(this, layoutResId,
                (ViewGroup) actionBar.findViewById(R.id.fun_action_bar_content));
    }

    @Override
    public ActionBar getFunActionBar() {
        return actionBar;
    }

    /**
     * Subclasses override this to push a different first bar layout.
     */
    protected void applyDefaultLayout() {
        actionBar.setActionBarLayout(R.layout.action_bar_normal);
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // actionBar stays null until setContentView has run.
        if (actionBar != null) {
            actionBar.updateTitle(title);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Bus.registerListener(subscriber);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Bus.unregisterListener(subscriber);
    }
}
