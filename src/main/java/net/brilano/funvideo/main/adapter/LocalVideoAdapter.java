/*
 * Grid adapter that lists the LocalVideo items of a BaseListController and shows each one's
 * thumbnail from local storage, recycling cells through a holder kept in the view tag. setVideos
 * links the controller and adapter both ways and has to be called before the adapter is used,
 * because the count and item methods read that controller.
 */
package net.brilano.funvideo.main.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.makeramen.roundedimageview.RoundedImageView;

import net.brilano.funvideo.R;
import net.brilano.funvideo.base.BaseListController;
import net.brilano.funvideo.local.LocalVideo;

public class LocalVideoAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private DisplayImageOptions imageOptions;
    private BaseListController<LocalVideo> videos;


    public LocalVideoAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();
    }

    public void setVideos(BaseListController<LocalVideo> videos) {
        this.videos = videos;
        // The controller gets a reference back to this adapter.
        this.videos.setAdapter(this);
    }

    @Override
    public int getCount() {
        return videos.getItemCount();
    }

    @Override
    public Object getItem(int position) {
        return getVideo(position);
    }


    public LocalVideo getVideo(int position) {
        return videos.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it is not stable when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup container) {
        LocalVideoViewHolder holder;
        if(view == null){
            view = inflater.inflate(R.layout.main_local_videos_grid_item, container, false);
            holder = new LocalVideoViewHolder();
            holder.thumb = (RoundedImageView) view.findViewById(R.id.video_thumb);
            view.setTag(holder);
        }else{
            holder = (LocalVideoViewHolder)view.getTag();
        }

        LocalVideo video = getVideo(position);

        ImageLoader.getInstance().displayImage("file://"+video.getThumbnail(), holder.thumb, imageOptions);


        return view;
    }


    private class LocalVideoViewHolder{
        RoundedImageView thumb;
    }
}
