/*
 * Two static helpers for video editing. One builds a recording file path from the current
 * timestamp and makes sure its folder exists. The other maps a style list position to a Transition
 * built around the editing activity.
 */
package net.brilano.musicvideo.photo.editvideo.utils;

import java.io.File;

import com.prirovik.zenutilis.log.ErrorLogger;
import net.brilano.musicvideo.MediaStorage;
import net.brilano.musicvideo.exceptions.StorageException;
import net.brilano.musicvideo.photo.editvideo.EditVideoActivity;
import net.brilano.musicvideo.photo.editvideo.transition.CircleInTransition;
import net.brilano.musicvideo.photo.editvideo.transition.DefaultTransition;
import net.brilano.musicvideo.photo.editvideo.transition.DynamicTransition;
import net.brilano.musicvideo.photo.editvideo.transition.FenceTransition;
import net.brilano.musicvideo.photo.editvideo.transition.SlideTransition;
import net.brilano.musicvideo.photo.editvideo.transition.Transition;
import net.brilano.musicvideo.photo.editvideo.transition.XFadeTransition;

public class TransitionFactory {

    /**
     * Asks MediaStorage for a path named by the current timestamp. If that throws, the error is
     * logged and the initial empty path is returned, and no directory is created.
     */
    public static String getOutputPath() {
        String path = "";
        try {
            path = MediaStorage.getRecordFilePath(MediaStorage.getTimestamp());
        } catch (StorageException e) {
            ErrorLogger.logException(e);
            return path;
        }
        // Creates any missing parent directories so the returned path can be written to directly.
        File parent = new File(path).getParentFile();
        if (!parent.exists()) parent.mkdirs();
        return path;
    }

    /**
     * Positions 0 to 5 pick default, circle-in, dynamic, fence, slide and crossfade in that order,
     * so callers' positions must follow this order. For example, 3 yields a FenceTransition.
     */
    public static Transition createTransition(EditVideoActivity activity, int styleItemPosition) {
        Transition transition;
        switch (styleItemPosition) {
            case 0:
                transition = new DefaultTransition(activity);
                break;
            case 1:
                transition = new CircleInTransition(activity);
                break;
            case 2:
                transition = new DynamicTransition(activity);
                break;
            case 3:
                transition = new FenceTransition(activity);
                break;
            case 4:
                transition = new SlideTransition(activity);
                break;
            case 5:
                transition = new XFadeTransition(activity);
                break;
            // Any other position, negatives included, falls back to the default transition instead
            // of failing.
            default:
                transition = new DefaultTransition(activity);
                break;
        }
        return transition;
    }

}
