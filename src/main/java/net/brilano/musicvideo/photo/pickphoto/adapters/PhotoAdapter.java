/*
 * Feeds photos to a grid. Each cell is an ImageView loaded from the photo's file with Glide, and
 * its alpha reflects the photo's selected flag. setData swaps in the caller's list and redraws.
 */
package net.brilano.musicvideo.photo.pickphoto.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import net.brilano.funvideo.R;
import net.brilano.musicvideo.photo.pickphoto.beans.Photo;

/**
 * Square photo cells for the grid; a selected photo is dimmed.
 */
public class PhotoAdapter extends BaseAdapter {

    private final Context context;
    private List<Photo> photos = new ArrayList<>();

    public PhotoAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<Photo> photos) {
        this.photos = photos;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public Photo getItem(int position) {
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The grid item layout's root is an ImageView, so a recycled view is cast directly.
        ImageView image = (ImageView) convertView;
        if (image == null) {
            image = (ImageView) LayoutInflater.from(context).inflate(R.layout.photo_grid_item, parent, false);
        }
        Photo photo = getItem(position);
        Glide.with(context).load("file://" + photo.getPath()).centerCrop().into(image);
        // Alpha is set on both branches so a recycled cell does not stay dimmed. It follows
        // isSelected, not isChecked.
        image.setAlpha(photo.isSelected() ? 0.4F : 1.0F);
        return image;
    }
}
