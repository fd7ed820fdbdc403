/*
 * Starts the app under Robolectric with native graphics, the way a phone starts it, and saves a
 * 480×800 PNG of each screen reached. follow turns the next started intent into a real activity by
 * class name, so screens chain from the loading screen to the main screen and beyond. waitFor from
 * AppTest runs the main looper between steps, so posted work lands before each snapshot.
 */
package net.brilano.funvideo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import net.brilano.funvideo.loading.activities.LoadingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command, the host's part only: the app starts as a phone starts it
 * (Application, then the launcher LoadingActivity) against the stub server, each activity it
 * starts is followed, the five tabs of the main screen are clicked, and each screen reached is
 * written as a PNG under target/screens.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTest {
    /**
     * A relative path, resolved against the working directory of the test run.
     */
    private final File dir = new File("target/screens");

    @Test
    public void start() throws Exception {
        dir.mkdirs();
        Activity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        snap(activity, "loading");
        // The loading screen starts the main screen only after its own startup work, so the test
        // waits until that intent appears.
        waitFor("the main screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Activity main = follow(activity);
        int[] tabs = {R.id.home, R.id.explore, R.id.message, R.id.user, R.id.add};
        for (int tab : tabs) {
            main.findViewById(tab).performClick();
            // A condition that is already true still idles the main looper once, which lets the
            // click's posted work run before the snapshot.
            waitFor("the tab", () -> true);
            snap(main, "main-" + main.getResources().getResourceEntryName(tab));
            // A tab such as add may start another activity; that screen is followed and snapped
            // too, while the loop keeps clicking tabs on the main screen.
            if (shadowOf(main).peekNextStartedActivity() != null) {
                follow(main);
            }
        }
    }

    private Activity follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Builds the started activity from the class name in the intent's component, as the system
        // would.
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, next).setup().get();
        waitFor("its content", () -> true);
        // The sleep gives background threads time to finish, and the second wait then runs the
        // main-looper work they posted.
        Thread.sleep(1000);
        waitFor("its content", () -> true);
        snap(activity, type.getSimpleName());
        return activity;
    }

    private void snap(Activity activity, String name) throws Exception {
        View view = activity.getWindow().getDecorView();
        // Measure and layout are done by hand at a fixed 480×800 px, so the decor view has a size
        // to draw into a bitmap of the same size.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: target/screens/" + name + ".png");
    }
}
