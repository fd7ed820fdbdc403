/*
 * A card for popular people on a white background, whose More link opens PopularPeopleActivity. It
 * extends BaseView directly, so it skips TagView's margins, tag background and setMoreVisibility
 * call.
 */
package net.brilano.funvideo.explore.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;

import net.brilano.funvideo.R;
import net.brilano.funvideo.explore.activities.PopularPeopleActivity;

public class PopularPeopleView extends BaseView {

    public PopularPeopleView(Context context) {
        super(context);
        initView();
    }

    public PopularPeopleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        setTitle(R.string.explore_popular_People_title);
        setContentBackground(new ColorDrawable(getResources().getColor(R.color.white_color)));
        setOnMoreClickListener(clickListener);
    }

    /**
     * This field is assigned once the BaseView constructor returns and before initView runs, so
     * the listener handed over in initView is never null; only the More id is handled.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.more:
                    PopularPeopleActivity.start(getContext());
                    break;
            }
        }
    };
}
