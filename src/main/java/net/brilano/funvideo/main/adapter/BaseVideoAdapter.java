/*
 * Base list adapter for feed cells whose items come from a VideoFeed, leaving getView to
 * subclasses, which call bindImage for each cell's picture. Each position gets a random height
 * ratio that is stored per position, so a cell keeps the same height every time it is rebound.
 * Each position also gets one of twelve background drawables by position modulo twelve, shown
 * while loading, on failure or for an empty URI. The count and item methods read videoSource, so
 * setVideoSource has to be called before the adapter is attached to a list.
 */
package net.brilano.funvideo.main.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.etsy.android.grid.util.DynamicHeightImageView;

import java.util.Random;

import net.brilano.funvideo.R;
import net.brilano.funvideo.api.beans.v2.Video2;
import net.brilano.funvideo.main.loaders.VideoFeed;

public abstract class BaseVideoAdapter extends BaseAdapter {
    protected Context context;
    protected LayoutInflater inflater;
    protected Resources resources;
    protected DisplayImageOptions imageOptions;
    protected DisplayImageOptions[] bgImageOptions;
    protected Random random;
    /**
     * Position to height ratio, filled lazily by getHeightRatio and never cleared, so ratios stay
     * tied to positions even if the feed's items change.
     */
    protected SparseArray<Double> heightRatios = new SparseArray<Double>();

    protected VideoFeed videoSource;


    public BaseVideoAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        resources = context.getResources();

        // Plain options with no placeholder, used by subclasses for avatars and ad icons.
        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();

        int[] initBgColors = {
                R.drawable.main_video_item_bg_color_one,
                R.drawable.main_video_item_bg_color_two,
                R.drawable.main_video_item_bg_color_three,
                R.drawable.main_video_item_bg_color_four,
                R.drawable.main_video_item_bg_color_five,
                R.drawable.main_video_item_bg_color_six,
                R.drawable.main_video_item_bg_color_seven,
                R.drawable.main_video_item_bg_color_eight,
                R.drawable.main_video_item_bg_color_nine,
                R.drawable.main_video_item_bg_color_ten,
                R.drawable.main_video_item_bg_color_eleven,
                R.drawable.main_video_item_bg_color_twelve,
        };

        // One options object per drawable, so a cell's placeholder and fallback both use the
        // colour picked for its position.
        bgImageOptions = new DisplayImageOptions[initBgColors.length];
        for (int i = 0; i < initBgColors.length; i++) {
            bgImageOptions[i] = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .showImageForEmptyUri(initBgColors[i])
                    .showImageOnFail(initBgColors[i])
                    .showImageOnLoading(initBgColors[i])
                    .build();
        }
        random = new Random();
    }

    public void setVideoSource(VideoFeed videoSource) {
        this.videoSource = videoSource;
        // The feed also receives a reference to this adapter, so the two are linked in both
        // directions.
        this.videoSource.setAdapter(this);
    }

    @Override
    public int getCount() {
        return videoSource.getItemCount();
    }

    @Override
    public Object getItem(int position) {
        return getVideo(position);
    }


    public Video2 getVideo(int position) {
        return videoSource.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids are not stable when items are inserted or removed.
        return position;
    }


    protected void bindImage(int position, DynamicHeightImageView image, String url) {
        image.setHeightRatio(getHeightRatio(position));
        loadImage(position, image, url);
    }

    private double getHeightRatio(int position) {
        // Zero means the position has no ratio yet, and that value never collides with a stored
        // ratio because randomHeightRatio returns at least 1.0.
        double ratio = heightRatios.get(position, 0.0);
        if (ratio == 0) {
            ratio = randomHeightRatio();
            heightRatios.append(position, ratio);
        }
        return ratio;
    }

    private double randomHeightRatio() {
        // nextDouble lies in [0, 1), so the result lies in [1.0, 1.333...), and for example 0.6
        // gives 0.2 + 1.0 = 1.2.
        return (random.nextDouble() / 3.0) + 1.0; // height will be 1.0 - 1.3 the width
    }

    protected void loadImage(int position, DynamicHeightImageView image, String url) {
        // With twelve options, position 13 gives index 1, so colours repeat every twelve cells.
        int colorIdx = position % bgImageOptions.length;
        // A null or empty URL shows the position's background drawable.
        ImageLoader.getInstance().displayImage(url, image, bgImageOptions[colorIdx]);
    }





}
