package com.brilano.video.cameraFilter.render;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;

import java.util.List;

public class CameraSizes {

    /**
     * Picks a size whose height/width ratio in portrait, or width/height ratio in landscape,
     * lies within 0.1 of 3/4 in portrait or 4/3 in landscape, taken from the context's
     * configuration. orientation 0 compares reserve with
     * height, and any other value compares it with width. Returns null if nothing matches.
     */
    public static Camera.Size chooseSize(Context context, int orientation, List<Camera.Size> choices, int reserve) {
        final float TOLERATION = 0.1f;
        Camera.Size chosenSize = null;
        float diff = Float.MAX_VALUE;
        float defaultAspect = 4.0f / 3.0f;
        int currentOrientation = context.getResources().getConfiguration().orientation;
        boolean isPortrait = currentOrientation == Configuration.ORIENTATION_PORTRAIT;
        float aspect = isPortrait ? 1.0f / defaultAspect : defaultAspect;

        for (Camera.Size size : choices) {
            float aspect2 = isPortrait ? size.height * 1.0f / size.width : size.width * 1.0f / size.height;
            float diff2 = orientation == 0 ? Math.abs(reserve - size.height) : Math.abs(reserve - size.width);
            if (Math.abs(aspect2 - aspect) > TOLERATION) {
                continue;
            }
            // Ties replace the earlier pick, so the last of equally close sizes wins.
            if (chosenSize != null && diff2 > diff) {
                continue;
            }
            chosenSize = size;
            diff = diff2;
        }

        return chosenSize;
    }
}
