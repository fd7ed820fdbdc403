package net.brilano.musicvideo.funimate.trim.helpers;

import android.content.Context;
import android.graphics.Bitmap;

public class ImageBlurUtil {

    /**
     * A box blur of the given radius in pixels of the original image. The image is first scaled
     * down so the blur runs on few pixels; the result is that small image, to be stretched.
     */
    public static Bitmap blur(Context context, Bitmap bitmap, float radius) {
        int scale = Math.max(1, (int) (radius / 4));
        int r = Math.max(1, Math.round(radius / scale));
        int w = Math.max(1, bitmap.getWidth() / scale);
        int h = Math.max(1, bitmap.getHeight() / scale);
        Bitmap small = Bitmap.createScaledBitmap(bitmap, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
        int[] pixels = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        pixels = boxPass(pixels, w, h, r, 1, w);
        pixels = boxPass(pixels, w, h, r, w, 1);
        small.setPixels(pixels, 0, w, 0, 0, w, h);
        return small;
    }

    // Averages each pixel with its neighbours within r along one direction: step 1 for rows,
    // step w for columns.
    private static int[] boxPass(int[] in, int w, int h, int r, int step, int lineStep) {
        int[] out = new int[in.length];
        int lines = step == 1 ? h : w;
        int length = step == 1 ? w : h;
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, red = 0, green = 0, blue = 0, n = 0;
                for (int k = Math.max(0, i - r); k <= Math.min(length - 1, i + r); k++) {
                    int c = in[base + k * step];
                    a += c >>> 24;
                    red += (c >> 16) & 0xff;
                    green += (c >> 8) & 0xff;
                    blue += c & 0xff;
                    n++;
                }
                out[base + i * step] = ((a / n) << 24) | ((red / n) << 16) | ((green / n) << 8) | (blue / n);
            }
        }
        return out;
    }
}
