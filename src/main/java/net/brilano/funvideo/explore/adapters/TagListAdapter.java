/*
 * Abstract list adapter for tag rows whose items come from a TagLoader given through setSource.
 * Rows recycle through a ViewHolder. The first three positions get a red name and a visible hot
 * marker, and the rest get a darker color with the marker hidden. Subclasses fill in the count
 * text and the icon through bindText and bindImage.
 */
package net.brilano.funvideo.explore.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import net.brilano.funvideo.R;
import net.brilano.funvideo.api.beans.v2.Tag;
import net.brilano.funvideo.explore.tags.TagLoader;

public abstract class TagListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Resources resources;
    private TagLoader source;

    public TagListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        resources = context.getResources();
    }

    /**
     * Must be called before the list asks for a count, since getCount reads the source directly.
     * It also registers this adapter with the loader.
     */
    public void setSource(TagLoader source) {
        this.source = source;
        this.source.setAdapter(this);
    }

    @Override
    public int getCount() {
        return source.getItemCount();
    }

    @Override
    public Object getItem(int position) {
        return getTagAt(position);
    }

    public Tag getTagAt(int position) {
        return source.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.explore_tag_item, parent, false);
            holder = new ViewHolder();
            holder.nameView = (TextView)convertView.findViewById(R.id.name);
            holder.hotView = (ImageView)convertView.findViewById(R.id.hot);
            holder.countView = (TextView)convertView.findViewById(R.id.count);
            holder.iconView = (ImageView)convertView.findViewById(R.id.icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        // Both branches set color and visibility, so a recycled row drops the styling from its
        // previous position. Position 2 is still red; position 3 is not.
        if (position < 3) {
            holder.nameView.setTextColor(resources.getColor(R.color.red_color));
            holder.hotView.setVisibility(View.VISIBLE);
        } else {
            holder.nameView.setTextColor(resources.getColor(R.color.primary_dark_color));
            holder.hotView.setVisibility(View.GONE);
        }

        Tag tag = getTagAt(position);
        // Names are shown with a leading '#', so a tag named cats reads #cats.
        holder.nameView.setText("#" + tag.getName());
        bindText(holder.countView, tag);
        bindImage(holder.iconView, tag);

        return convertView;
    }

    /**
     * These hooks run for every row, recycled ones included, so each must fully set its view.
     */
    protected abstract void bindText(TextView countView, Tag tag);
    protected abstract void bindImage(ImageView iconView, Tag tag);

    class ViewHolder {
        TextView nameView;
        ImageView hotView;
        TextView countView;
        ImageView iconView;
    }
}
