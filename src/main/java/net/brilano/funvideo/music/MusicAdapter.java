/*
 * Adapts the audio items of a BaseListController into list rows showing title, artist and a cover
 * image. The controller is attached with setDataSource, and both the count and the items are read
 * from it on every call. Covers load asynchronously through the shared ImageLoader, using a fixed
 * default cover while loading or after a failure.
 */
package net.brilano.funvideo.music;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import net.brilano.funvideo.R;
import net.brilano.funvideo.api.beans.v2.Audio2;
import net.brilano.funvideo.base.BaseListController;

public class MusicAdapter extends BaseAdapter {

    /**
     * A raw type; getView casts every item to Audio2, so the controller must hold only Audio2
     * values.
     */
    protected BaseListController dataSource;
    private final LayoutInflater inflater;
    private OnItemClickListener clickListener;
    private final DisplayImageOptions imageOptions;
    private boolean showTitle;
    private boolean allowPlay;
    private boolean showIcon;
    private int coverResId;
    private int playIconResId;
    private int placeholderResId;

    public MusicAdapter(Context context, int coverResId, int playIconResId, int placeholderId, boolean showIcon, boolean showTitle, boolean allowPlay) {
        inflater = LayoutInflater.from(context);

        // The loading and failure image is always the cover_default drawable, whatever resource
        // ids the constructor receives.
        Drawable placeholder = context.getResources().getDrawable(R.drawable.cover_default);
        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageOnFail(placeholder)
                .showImageOnLoading(placeholder)
                .build();

        this.showIcon = showIcon;
        this.coverResId = coverResId;
        this.playIconResId = playIconResId;
        this.placeholderResId = placeholderId;
        this.showTitle = showTitle;
        this.allowPlay = allowPlay;

    }

    /**
     * The six-argument form sets allowPlay to true.
     */
    public MusicAdapter(Context context, int coverResId, int playIconResId, int placeholderId, boolean showIcon, boolean showTitle) {
        this(context, coverResId, playIconResId, placeholderId, showIcon, showTitle, true);
    }

    /**
     * The source must not be null, because setAdapter is called on it straight away.
     */
    public void setDataSource(BaseListController source) {
        this.dataSource = source;
        source.setAdapter(this);
    }

    public void setClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public int getCount() {
        // Throws if no data source has been set yet, so setDataSource must come before the list is
        // attached.
        return dataSource.getItemCount();
    }

    @Override
    public Object getItem(int position) {
        return dataSource.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled but no holder is kept, so each bind looks up the three child views
        // again.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.music_list_item, parent, false);
        }
        // A ClassCastException is thrown here if the controller holds anything other than Audio2.
        Audio2 audio = (Audio2) getItem(position);
        ((TextView) convertView.findViewById(R.id.title)).setText(audio.getTitle());
        ((TextView) convertView.findViewById(R.id.artist)).setText(audio.getArtist());
        // Uses the ImageLoader singleton, which must have been initialised through init before the
        // first displayImage call.
        ImageLoader.getInstance().displayImage(audio.getPreview(), (ImageView) convertView.findViewById(R.id.icon), imageOptions);
        return convertView;
    }

    public interface OnItemClickListener {

    }
}
