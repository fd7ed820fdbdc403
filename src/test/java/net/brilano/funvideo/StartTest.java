package net.brilano.funvideo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AbsListView;

import net.brilano.funvideo.blocking.SessionManager;
import net.brilano.funvideo.loading.activities.LoadingActivity;
import net.brilano.funvideo.main.activities.MainActivity;
import net.brilano.funvideo.main.ui.PullToRefreshStaggeredView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTest {

    @Test
    public void loadingRoutesToMainWithASignedInSession() {
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        waitFor("startup", () -> !FunVideoApplication.getInstance().getStartupChecker().isRunning()
                && shadowOf(loading).peekNextStartedActivity() != null);
        Intent next = shadowOf(loading).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        waitFor("session", () -> SessionManager.getInstance().getSession() != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        PullToRefreshStaggeredView hot = (PullToRefreshStaggeredView) main.findViewById(R.id.pull_to_refresh_staggered_view);
        // the seed's videos
        AbsListView grid = (AbsListView) hot.getRefreshableView();
        waitFor("home list", () -> grid.getAdapter().getCount() > 1);
    }
}
