/*
 * Lists the transition choices as icon-and-title rows in a RecyclerView. The highlighted row is
 * marked through each Transition's fastMode flag, which shows a border and the primary text colour
 * when set. selectTransition and findTransitionIndex both rewrite that flag on every item and then
 * redraw the whole list. Clicks on a row's container go to an optional listener with the bound
 * position.
 */
package net.brilano.musicvideo.photo.editvideo.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import net.brilano.funvideo.R;
import net.brilano.musicvideo.photo.editvideo.transition.Transition;

public class TransitionAdapter extends RecyclerView.Adapter<TransitionAdapter.TransitionViewHolder> {

    private List<Transition> transitions;
    private LayoutInflater inflater;
    private Resources resources;

    private TransitionClickListener listener;

    public TransitionAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        resources = context.getResources();
    }

    /**
     * Stores the list without clearing flags or notifying; any fastMode already set on these
     * objects shows as highlighted on the next bind.
     */
    public void setTransitions(List<Transition> transitions) {
        this.transitions = transitions;
    }

    @Override
    public TransitionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.photo_edit_video_transition, parent, false);
        TransitionViewHolder holder = new TransitionViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(TransitionViewHolder holder, final int position) {
        // fastMode serves as the selection marker in this adapter, so the code below styles the
        // row from it.
        Transition transition = getTransition(position);
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, position);
                }
            }
        });
        holder.icon.setImageResource(transition.getIconRes());
        holder.name.setText(transition.getTitleRes());
        if (transition.getFastMode()) {
            holder.border.setVisibility(View.VISIBLE);
            holder.name.setTextColor(resources.getColor(R.color.primary_color));
        } else {
            holder.border.setVisibility(View.GONE);
            holder.name.setTextColor(resources.getColor(R.color.photo_edit_video_transition_name_normal_color));
        }
    }

    /**
     * Returns null when no list is set or the position is at or past its size.
     */
    public Transition getTransition(int position) {
        Transition transition = null;
        if (transitions != null && transitions.size() > position) {
            transition = transitions.get(position);
        }
        return transition;
    }

    @Override
    public int getItemCount() {
        if (transitions == null) {
            return 0;
        } else {
            return transitions.size();
        }
    }

    public void setListener(TransitionClickListener listener) {
        this.listener = listener;
    }

    /**
     * Needs a non-null list and an in-range position: the result is dereferenced, and
     * clearSelection iterates the list with no null check.
     */
    public void selectTransition(int position) {
        Transition transition = getTransition(position);
        clearSelection();
        transition.setFastMode(true);
        notifyDataSetChanged();
    }

    private void clearSelection() {
        // Unlike the photo adapter, this loop has no null guard, so setTransitions must have been
        // called first.
        for (Transition transition : transitions) {
            transition.setFastMode(false);
        }
    }

    class TransitionViewHolder extends RecyclerView.ViewHolder {

        LinearLayout container;
        ImageView icon;
        View border;
        TextView name;

        public TransitionViewHolder(View view) {
            super(view);
            container = (LinearLayout) view.findViewById(R.id.container);
            icon = (ImageView) view.findViewById(R.id.icon);
            border = view.findViewById(R.id.border);
            name = (TextView) view.findViewById(R.id.name);
        }
    }

    /**
     * Matches on title resource id rather than object identity, so a transition created elsewhere
     * still finds its list row. Every item is cleared, and each match is marked, so several items
     * sharing a title all stay highlighted while the last one's index is returned. With no match
     * the result is 0, the same as a match at the first row.
     */
    public int findTransitionIndex(Transition transition) {
        int idx = 0;
        for (int i = 0; i < getItemCount(); i++) {
            Transition temp = transitions.get(i);
            temp.setFastMode(false);
            if (temp.getTitleRes() == transition.getTitleRes()) {
                idx = i;
                temp.setFastMode(true);
            }
        }
        notifyDataSetChanged();
        return idx;
    }

    public interface TransitionClickListener {
        void onItemClick(View v, int position);
    }

}
