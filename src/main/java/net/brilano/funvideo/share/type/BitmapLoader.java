package net.brilano.funvideo.share.type;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes an image file; null when the file is not a decodable image.
 */
public class BitmapLoader {

    public static Bitmap load(String path) {
        return BitmapFactory.decodeFile(path);
    }
}
