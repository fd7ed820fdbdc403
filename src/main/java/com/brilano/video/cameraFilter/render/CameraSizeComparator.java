/*
 * Orders camera sizes widest first, so a sorted list holds the largest width at index 0.
 */
package com.brilano.video.cameraFilter.render;

import android.hardware.Camera;

import java.util.Comparator;

public class CameraSizeComparator implements Comparator<Camera.Size> {
    @Override
    public int compare(Camera.Size o1, Camera.Size o2) {
        return compareWidthDescending(o1, o2);
    }

    public int compareWidthDescending(Camera.Size o1, Camera.Size o2) {
        return o2.width - o1.width;
    }
}
