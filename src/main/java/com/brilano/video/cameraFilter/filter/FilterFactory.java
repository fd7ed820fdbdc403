package com.brilano.video.cameraFilter.filter;

import android.content.Context;

/**
 * Makes the camera filter for a FilterType. Each type is a tone curve given by where each colour
 * channel maps its middle value 128 (128 for all three keeps the picture as it is).
 */
public class FilterFactory {

    public enum FilterType {
        Normal(128, 128, 128),
        ToneCurveCopper(160, 120, 96),
        ToneCurveCinnamon(150, 124, 108),
        ToneCurveCanela(144, 132, 112),
        ToneCurveChrismas(140, 140, 120),
        ToneCurveColdDay(116, 128, 156),
        ToneCurveOldDay(148, 136, 100),
        ToneCurveVerde(116, 152, 120),
        ToneCurveWinter(120, 132, 164),
        ToneCurveWine(156, 108, 124),
        ToneCurveSweetDay(152, 136, 144);

        final int red;
        final int green;
        final int blue;

        FilterType(int red, int green, int blue) {
            this.red = red;
            this.green = green;
            this.blue = blue;
        }
    }

    public static CameraFilter createFilter(FilterType type, Context context) {
        return new CameraFilter(type.red, type.green, type.blue);
    }
}
