package net.brilano.musicvideo.photo.pickphoto.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import net.brilano.funvideo.utils.CommonUtils;
import net.brilano.musicvideo.photo.pickphoto.beans.Category;

/**
 * Albums, each shown by its cover photo and name; the selected one is highlighted.
 */
public class CategoryAdapter extends BaseAdapter {

    private final Context context;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout item = (LinearLayout) convertView;
        int size = CommonUtils.dpToPx(context, 56.0F);
        if (item == null) {
            item = new LinearLayout(context);
            item.setOrientation(LinearLayout.VERTICAL);
            item.setGravity(Gravity.CENTER_HORIZONTAL);
            item.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            ImageView cover = new ImageView(context);
            cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            item.addView(cover, new LinearLayout.LayoutParams(size, size));
            TextView name = new TextView(context);
            name.setSingleLine(true);
            item.addView(name);
        }
        Category category = getItem(position);
        Glide.with(context).load("file://" + category.getPath()).centerCrop().into((ImageView) item.getChildAt(0));
        ((TextView) item.getChildAt(1)).setText(category.getName());
        item.setBackgroundColor(category.isSelected() ? Color.LTGRAY : Color.TRANSPARENT);
        return item;
    }
}
