/*
 * Shows photos in a RecyclerView, loading each file into its row with Glide over a background
 * colour that cycles by position. Selection is kept on the Photo objects themselves. setPhotos
 * clears every flag, and selectPhoto clears them, sets one and redraws all rows, so at most one
 * border shows. Taps on a row's image go to an optional listener with the bound position.
 */
package net.brilano.musicvideo.photo.editvideo.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

import net.brilano.funvideo.R;
import net.brilano.musicvideo.photo.pickphoto.beans.Photo;

public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder> {

    private Context context;
    private List<Photo> photos;

    private LayoutInflater inflater;

    /**
     * Picked by position modulo the array length, so rows cycle through the eight; position 10
     * gets index 2, the third drawable.
     */
    private int backgroundColors[] = {
        R.drawable.main_video_item_bg_color_one,
        R.drawable.main_video_item_bg_color_two,
        R.drawable.main_video_item_bg_color_three,
        R.drawable.main_video_item_bg_color_four,
        R.drawable.main_video_item_bg_color_five,
        R.drawable.main_video_item_bg_color_six,
        R.drawable.main_video_item_bg_color_seven,
        R.drawable.main_video_item_bg_color_eight
    };

    private OnItemClickListener listener;

    public PhotoAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the caller's list by reference and clears the selected flag on its Photo objects; it
     * does not notify, so the caller must refresh the view.
     */
    public void setPhotos(List<Photo> photos) {
        this.photos = photos;
        clearSelection();
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.photo_edit_video_photo_list_item, parent, false);
        PhotoViewHolder holder = new PhotoViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder holder, final int position) {
        Photo photo = getPhoto(position);
        // Example: position 17 gives 17 % 8 = 1, the second background.
        int bgSpec = position % backgroundColors.length;
        // The listener field is read at click time, so a listener set after binding still receives
        // clicks; the position is the one captured at bind time.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                        listener.onItemClick(v, position);
                }
            }
        });
        holder.image.setBackgroundResource(backgroundColors[bgSpec]);
        Glide.with(context).load("file://"+photo.getPath()).centerCrop().into(holder.image);
        if (photo.isSelected()) {
            holder.border.setVisibility(View.VISIBLE);
        } else {
            holder.border.setVisibility(View.GONE);
        }
    }

    /**
     * Returns null when no list is set or the position is at or past its size.
     */
    public Photo getPhoto(int position) {
        Photo photo = null;
        if ((photos != null) && (photos.size() > position)) {
            photo = photos.get(position);
        }
        return photo;
    }

    @Override
    public int getItemCount() {
        return (photos == null) ? 0 : photos.size();
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * The position must be in range, because the returned photo is dereferenced.
     * notifyDataSetChanged rebinds every row, so the previous border is hidden as well.
     */
    public void selectPhoto(int position) {
        Photo wrapper = getPhoto(position);
        clearSelection();
        wrapper.setSelected(true);
        notifyDataSetChanged();
    }

    private void clearSelection() {
        // Guards against a null list as well as an empty one, since getItemCount returns 0 for
        // both.
        if (getItemCount() > 0) {
            for (Photo wrapper : photos) {
                wrapper.setSelected(false);
            }
        }
    }

    class PhotoViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        View border;

        public PhotoViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.image);
            border = view.findViewById(R.id.border);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

}
