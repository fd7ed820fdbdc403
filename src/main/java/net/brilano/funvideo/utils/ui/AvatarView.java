/*
 * setAvatar hands the URL to the shared Universal Image Loader instance together with one set of
 * display options reused for every avatar, caching images both in memory and on disk.
 */
package net.brilano.funvideo.utils.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.hdodenhof.circleimageview.CircleImageView;

import net.brilano.funvideo.R;

/**
 * Round avatar that loads its picture from a URL, showing the default avatar until then and when
 * the URL is empty or fails.
 */
public class AvatarView extends CircleImageView {

    /**
     * Built lazily on the first setAvatar call and then shared by every AvatarView.
     */
    private static DisplayImageOptions options;

    public AvatarView(Context context) {
        super(context);
    }

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AvatarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAvatar(String url) {
        if (options == null) {
            // RGB_565 takes two bytes per pixel instead of four and keeps no alpha; EXACTLY
            // decodes the image scaled to the target view size; EXIF orientation is applied.
            options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                    .showImageOnLoading(R.drawable.main_default_avatar)
                    .showImageForEmptyUri(R.drawable.main_default_avatar)
                    .showImageOnFail(R.drawable.main_default_avatar)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .build();
        }
        // ImageLoader must have been initialized with a configuration before this call, or the
        // library throws.
        ImageLoader.getInstance().displayImage(url, this, options);
    }
}
