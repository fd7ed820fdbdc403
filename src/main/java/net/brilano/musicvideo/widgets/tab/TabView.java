/*
 * Builds a vertical layout: a row of equal-width text tabs sits above a frame, and that frame
 * holds every page fragment at once. setupTabs must run before any tab is clicked. It stores the
 * activity and pages, makes one tab per page labelled with the page's title resource, adds all
 * pages to the frame in one transaction, and then selects the starting tab. Selecting colours the
 * chosen tab white and the others gray, and shows its page while hiding the rest, so pages keep
 * their state and are not recreated.
 */
package net.brilano.musicvideo.widgets.tab;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs above the page of the selected tab. Pages are added once and shown or hidden.
 */
public class TabView extends LinearLayout {

    private final LinearLayout tabRow;
    private final FrameLayout content;
    private TabFragment[] fragments;
    private FragmentActivity activity;

    public TabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        tabRow = new LinearLayout(context);
        addView(tabRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        content = new FrameLayout(context);
        // The frame needs an id because fragment transactions place pages by container id.
        content.setId(View.generateViewId());
        // Height 0 with weight 1 lets the frame take all the height left under the tab row.
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    public void setupTabs(FragmentActivity activity, TabFragment[] fragments, int selected) {
        this.activity = activity;
        this.fragments = fragments;
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            // A final copy of the loop index, so each click listener selects its own tab rather
            // than the last one.
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(fragments[i].getTitle());
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, 24, 0, 24);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(index);
                }
            });
            // Width 0 with weight 1 gives each tab an equal share of the row; with three pages
            // each tab gets a third.
            tabRow.addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            transaction.add(content.getId(), fragments[i]);
        }
        transaction.commit();
        // Runs after the add transaction is committed; a selected value outside 0..length-1 leaves
        // every tab gray and every page hidden.
        select(selected);
    }

    private void select(int selected) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            ((TextView) tabRow.getChildAt(i)).setTextColor(i == selected ? Color.WHITE : Color.GRAY);
            if (i == selected) {
                transaction.show(fragments[i]);
            } else {
                transaction.hide(fragments[i]);
            }
        }
        transaction.commit();
    }
}
