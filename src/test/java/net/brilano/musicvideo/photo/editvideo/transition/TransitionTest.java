/*
 * Checks how the photo editor's transitions are listed and how long they run.
 * TransitionListFactory's list and TransitionFactory.createTransition must both map positions 0 to
 * 5 to the same six classes, and any other index must give DefaultTransition. Each transition then
 * gets a host whose image count comes from the images field. Its durations are read at 10 and 11
 * photos, both before and after the done button starts recording.
 */
package net.brilano.musicvideo.photo.editvideo.transition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.brilano.funvideo.AppTest;
import net.brilano.funvideo.R;
import net.brilano.musicvideo.photo.editvideo.EditVideoActivity;
import net.brilano.musicvideo.photo.editvideo.data.TransitionListFactory;
import net.brilano.musicvideo.photo.editvideo.utils.TransitionFactory;
import net.brilano.musicvideo.photo.editvideo.widgets.CurrentImageView;
import net.brilano.musicvideo.photo.pickphoto.beans.Photo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class TransitionTest extends AppTest {
    /**
     * The hosts read the photo count from this field, so a transition sees whatever count
     * durations last set.
     */
    private int images;

    /**
     * Depth-first; returns true at the first TextView with that text whose click ran a listener.
     */
    private static boolean clickText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root.performClick();
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            if (clickText(((ViewGroup) root).getChildAt(i), text)) return true;
        }
        return false;
    }

    private int[] durations(List<Transition> transitions, int count) {
        // The count is set before any duration is read, since each transition asks its host for
        // the count.
        images = count;
        int[] result = new int[transitions.size()];
        for (int i = 0; i < result.length; i++) result[i] = transitions.get(i).getDuration();
        return result;
    }

    @Test
    public void listPositionIsTypeAndDurationsFollowCountAndRecording() {
        ArrayList<Photo> photos = new ArrayList<>();
        // Only the path is given; no file is written for this photo.
        photos.add(new Photo(RuntimeEnvironment.getApplication().getCacheDir() + "/one.jpg", "Camera"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditVideoActivity.class);
        intent.putParcelableArrayListExtra("PHOTO_LIST", photos);
        EditVideoActivity editor = Robolectric.buildActivity(EditVideoActivity.class, intent).setup().get();

        List<Transition> list = new TransitionListFactory().createTransitions(editor);
        List<Class<?>> types = Arrays.asList(DefaultTransition.class, CircleInTransition.class, DynamicTransition.class,
                FenceTransition.class, SlideTransition.class, XFadeTransition.class);
        for (int i = 0; i < types.size(); i++) {
            assertEquals(types.get(i), list.get(i).getClass());
            // The list position and the factory index pick the same class.
            assertEquals(types.get(i), TransitionFactory.createTransition(editor, i).getClass());
        }
        assertTrue(TransitionFactory.createTransition(editor, 6) instanceof DefaultTransition);
        // Indexes outside 0 to 5, above or below, fall back to the default transition.
        assertTrue(TransitionFactory.createTransition(editor, -1) instanceof DefaultTransition);

        // All six hosts share one image view and one overlay; onTransitionFinished does nothing,
        // since no transition is run here.
        final CurrentImageView current = new CurrentImageView(editor);
        final ImageView overlay = new ImageView(editor);
        for (Transition transition : list) {
            transition.setHost(new Transition.TransitionHost() {
                public int getImageCount() { return images; }
                public CurrentImageView getCurrentImage() { return current; }
                public ImageView getOverlayView() { return overlay; }
                public void onTransitionFinished() { }
            });
        }
        // a slide is shorter; more than 10 photos shorten them all, recording shortens them again
        assertEquals("[3000, 3000, 3000, 3000, 2500, 3000]", Arrays.toString(durations(list, 10)));
        // At 11 photos, every transition drops to 2000, the slide included, so all six are equal.
        assertEquals("[2000, 2000, 2000, 2000, 2000, 2000]", Arrays.toString(durations(list, 11)));
        // From here on, the editor is recording; the same transition objects now give shorter
        // durations.
        clickText(editor.findViewById(R.id.title_bar), editor.getString(R.string.photo_edit_video_done));
        // At 10 photos while recording, the standard transitions drop from 3000 to 2000 and the
        // slide from 2500 to 1666.
        assertEquals("[2000, 2000, 2000, 2000, 1666, 2000]", Arrays.toString(durations(list, 10)));
        // At 11 photos while recording, all six are 1000.
        assertEquals("[1000, 1000, 1000, 1000, 1000, 1000]", Arrays.toString(durations(list, 11)));
    }
}
