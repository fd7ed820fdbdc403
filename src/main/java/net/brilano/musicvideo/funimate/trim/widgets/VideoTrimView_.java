package net.brilano.musicvideo.funimate.trim.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The class layouts name; it has no child views to bind.
 */
public final class VideoTrimView_ extends VideoTrimView {

    public VideoTrimView_(Context context) {
        super(context);
    }

    public VideoTrimView_(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
