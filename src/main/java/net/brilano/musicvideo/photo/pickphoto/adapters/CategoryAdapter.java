/*
 * Feeds an album list to an AdapterView. getView reuses or inflates a row, loads the album's cover
 * image from its file path with Glide, and sets the name. The highlight comes from each Category's
 * selected flag, so a change of selection shows only after setData or notifyDataSetChanged.
 */
package net.brilano.musicvideo.photo.pickphoto.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import net.brilano.funvideo.R;
import net.brilano.musicvideo.photo.pickphoto.beans.Category;

/**
 * Albums, each shown by its cover photo and name; the selected one is highlighted.
 */
public class CategoryAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Starts empty, so getCount is 0 before setData. setData keeps the caller's list itself, not a
     * copy.
     */
    private List<Category> categories = new ArrayList<>();

    public CategoryAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<Category> categories) {
        this.categories = categories;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Category getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift whenever the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View item = convertView;
        // A recycled row is reused, and every field below is set again, so nothing from the row's
        // previous album remains.
        if (item == null) {
            item = LayoutInflater.from(context).inflate(R.layout.photo_category_list_item, parent, false);
        }
        Category category = getItem(position);
        ImageView cover = (ImageView) item.findViewById(R.id.image);
        Glide.with(context).load("file://" + category.getPath()).centerCrop().into(cover);
        ((TextView) item.findViewById(R.id.name)).setText(category.getName());
        // Both branches set a colour, so a recycled row that was highlighted is cleared to
        // transparent.
        item.setBackgroundColor(category.isSelected() ? Color.LTGRAY : Color.TRANSPARENT);
        return item;
    }
}
