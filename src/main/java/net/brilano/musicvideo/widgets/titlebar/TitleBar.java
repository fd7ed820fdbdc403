/*
 * Builds in code the layout that every title bar shares: a black relative layout with a back image
 * pinned left, a white 18 sp title centred in the whole bar, and a one-pixel dark gray line along
 * the bottom. Subclasses reach the three views through the protected fields. They add their own
 * right-hand view through addRightView, which pins it to the right edge at full height with the
 * padding they pass.
 */
package net.brilano.musicvideo.widgets.titlebar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.brilano.funvideo.R;
import net.brilano.funvideo.utils.CommonUtils;

/**
 * The title bars' common part: a back button at the left, a centred title, a view at the right
 * and a divider line at the bottom.
 */
abstract class TitleBar extends RelativeLayout {

    protected final ImageView backView;
    protected final TextView titleView;
    protected final View dividerView;

    TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        int padding = CommonUtils.dpToPx(context, 12.0F);
        backView = new ImageView(context);
        // The default back arrow; BackTextTitleBar can replace it with setBackImage.
        backView.setImageResource(R.mipmap.action_bar_back_white);
        backView.setPadding(padding, 0, padding, 0);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp.addRule(ALIGN_PARENT_LEFT);
        addView(backView, lp);

        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setGravity(Gravity.CENTER);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // The title is centred in the parent, not between the side views, so it stays in the
        // middle of the bar whatever width the side views have.
        lp.addRule(CENTER_IN_PARENT);
        addView(titleView, lp);

        dividerView = new View(context);
        dividerView.setBackgroundColor(Color.DKGRAY);
        // Height 1 is in pixels, not dp, so the line is one pixel thick on every screen density.
        lp = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        // The divider is added last, so it draws over the other children where they reach the
        // bottom edge.
        lp.addRule(ALIGN_PARENT_BOTTOM);
        addView(dividerView, lp);
    }

    /**
     * Adds the right-hand view, with the given padding.
     */
    protected void addRightView(View view, int padding) {
        // Padding is set on the passed view itself, so any padding it had is replaced and its top
        // and bottom padding become 0.
        view.setPadding(padding, 0, padding, 0);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp.addRule(ALIGN_PARENT_RIGHT);
        addView(view, lp);
    }
}
