/*
 * Adapts a BaseListController to a grid. Counts and items come straight from the controller, and
 * each cell shows an ExternalVideoItem's title and a thumbnail loaded by Universal Image Loader.
 * Cells are reused through a ViewHolder kept in the view tag, and each cell's height is fixed at
 * half the screen width. setDataSource must run before the adapter is queried, because getCount
 * and getItem read the controller.
 */
package net.brilano.funvideo.external.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import net.brilano.funvideo.R;
import net.brilano.funvideo.base.BaseListController;

public class ExternalVideoAdapter extends BaseAdapter {
    /**
     * Holds a cell's child views so that reused cells skip the findViewById lookups.
     */
    public static class ViewHolder {
        public TextView nameView;
        public ImageView thumbView;
    }

    private final LayoutInflater inflater;

    /**
     * Thumbnails are cached in memory only, not on disk, use EXIF orientation, use RGB_565 bitmaps
     * at two bytes per pixel, and are scaled to exact size.
     */
    private final com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;

    private BaseListController dataSource;

    private final int thumbWidth;

    public ExternalVideoAdapter(final Context context) {
        inflater = LayoutInflater.from(context);
        Drawable drawable = context.getResources().getDrawable(R.drawable.external_video_cover_default);
        // The same default cover drawable is passed to both showImageForEmptyUri and showImageOnFail.
        displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(false).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
                .showImageForEmptyUri(drawable)
                .showImageOnFail(drawable)
                .build();
        // Half the screen width; on a 1080-pixel-wide screen each cell is 540 pixels tall.
        this.thumbWidth = context.getResources().getDisplayMetrics().widthPixels / 2;
    }

    public void setDataSource(BaseListController dataSource) {
        this.dataSource = dataSource;
        this.dataSource.setAdapter(this);
    }

    @Override
    public int getCount() {
        return dataSource.getItemCount();
    }

    @Override
    public Object getItem(int position) {
        return dataSource.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the ID, so IDs follow positions rather than items when the data
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.external_video_item, parent, false);
            // The height is set only when a cell is inflated; reused cells keep the height they
            // already have.
            convertView.getLayoutParams().height = thumbWidth;
            viewHolder = new ViewHolder();
            convertView.setTag(viewHolder);

            viewHolder.nameView = (TextView)convertView.findViewById(R.id.video_name);
            viewHolder.thumbView = (ImageView)convertView.findViewById(R.id.video_thumb);
        } else {
            // A view given back for reuse always came from the branch above, so its tag is a
            // ViewHolder.
            viewHolder = (ViewHolder)convertView.getTag();
        }

        ExternalVideoItem video = (ExternalVideoItem)getItem(position);
        viewHolder.nameView.setText(video.getTitle());
        // The item's name, not its path, is passed as the image URI, so the thumbnail shown
        // depends on what setName stored.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(video.getName(), viewHolder.thumbView, displayOptions);

        return convertView;
    }

}
