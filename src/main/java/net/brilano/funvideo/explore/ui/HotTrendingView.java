/*
 * A tag card showing the trending title, whose More link opens TagActivity with the value 0.
 */
package net.brilano.funvideo.explore.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import net.brilano.funvideo.R;
import net.brilano.funvideo.explore.activities.TagActivity;

public class HotTrendingView extends TagView {

    public HotTrendingView(Context context) {
        super(context);
        initView();
    }

    public HotTrendingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        setTitle(R.string.explore_trending_title);
        setOnMoreClickListener(clickListener);
    }

    /**
     * This field is assigned once the TagView constructor returns and before initView runs, so the
     * listener handed over in initView is never null; only the More id is handled.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.more:
                    TagActivity.start(getContext(), 0);
                    break;
            }
        }
    };
}
