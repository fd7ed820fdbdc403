/*
 * A card styled for tags: More link and arrow shown, equal side margins from explore_tag_margin,
 * and the tag background drawable.
 */
package net.brilano.funvideo.explore.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import net.brilano.funvideo.R;

public class TagView extends BaseView {

    public TagView(Context context) {
        super(context);
        initView();
    }

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Private, so each class's initView stays separate from the others and runs in its own
     * constructor after super.
     */
    private void initView() {
        setMoreVisibility(View.VISIBLE);
        setContentMargin(getResources().getDimensionPixelOffset(R.dimen.explore_tag_margin));
        setContentBackground(R.drawable.explore_tag_bg);
    }
}
