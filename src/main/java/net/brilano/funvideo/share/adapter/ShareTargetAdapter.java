/*
 * Base list adapter that draws ShareTarget entries as icon-and-label cells and leaves only the
 * cell layout to subclasses through getLayoutResId. setTargets replaces the list, and callers must
 * then call notifyDataSetChanged themselves. Until a list is set, the adapter reports zero items.
 */
package net.brilano.funvideo.share.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.brilano.funvideo.R;
import net.brilano.funvideo.share.model.ShareTarget;

public abstract class ShareTargetAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private List<ShareTarget> targets;

    public ShareTargetAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    public void setTargets(List<ShareTarget> targets) {
        this.targets = targets;
    }

    @Override
    public int getCount() {
        return targets != null ? targets.size() : 0;
    }

    /**
     * Gives null instead of throwing when there is no list or the position is past its end; for
     * example, with 3 targets, position 3 gives null.
     */
    public ShareTarget getTarget(int position) {
        return (targets != null && targets.size() > position ? targets.get(position) : null);
    }

    @Override
    public Object getItem(int position) {
        return getTarget(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across calls to setTargets.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // Recycled views keep their ViewHolder in the tag, which avoids repeated view lookups.
        // Every subclass layout must contain the icon and name ids.
        if (convertView == null) {
            convertView = inflater.inflate(getLayoutResId(), parent, false);
            viewHolder = new ViewHolder();

            viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
            viewHolder.label = (TextView) convertView.findViewById(R.id.name);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Indexed directly because the framework asks only for positions below getCount.
        ShareTarget shareTarget = targets.get(position);

        viewHolder.icon.setImageResource(shareTarget.getIconRes());
        viewHolder.label.setText(shareTarget.getLabelRes());

        return convertView;
    }

    protected abstract int getLayoutResId();

    private class ViewHolder {
        ImageView icon;
        TextView label;
    }

}
