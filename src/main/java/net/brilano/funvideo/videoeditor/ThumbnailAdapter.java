package net.brilano.funvideo.videoeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.util.List;

import net.brilano.funvideo.R;

public class ThumbnailAdapter extends BaseAdapter {

    private List<File> files;

    private Context context;

    private LayoutInflater inflater;

    /**
     * Built once and shared by every row: memory cache only, no disk cache, EXIF orientation
     * honoured, RGB_565 bitmaps, scaled exactly to the target size.
     */
    private final DisplayImageOptions displayOptions;

    public ThumbnailAdapter(Context context, List<File> files) {
        this.context = context;
        this.files = files;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(false).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY).build();
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id does not stay with its file when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no recycled row, so one is inflated and its ImageView
        // is cached in the tag; later reuse then skips findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.horizontal_list_item, null);
            holder.imageView = (ImageView) convertView.findViewById(R.id.img_list_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        File file = files.get(position);
        String url = "file://" + file.getAbsolutePath();
        ImageLoader.getInstance().displayImage(url,
                holder.imageView, displayOptions);
        return convertView;
    }

    private static class ViewHolder {
        private ImageView imageView;
    }
}
