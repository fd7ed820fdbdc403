package net.brilano.funvideo.music;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.viewpagerindicator.UnderlinePageIndicator;

import static org.fest.reflect.core.Reflection.field;

public class UnderlinePageIndicatorEx extends UnderlinePageIndicator {
    public UnderlinePageIndicatorEx(Context context) {
        super(context);
    }

    public UnderlinePageIndicatorEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UnderlinePageIndicatorEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only stores the pager and redraws. This override registers no page-change listener on the
     * pager. The library keeps the pager and the fade runnable private, so they are reached by
     * reflection.
     */
    @Override
    public void setViewPager(ViewPager view) {
        if (field("mViewPager").ofType(ViewPager.class).in(this).get() != view) {
            if (view.getAdapter() == null) {
                throw new IllegalStateException("ViewPager does not have adapter instance.");
            }
            field("mViewPager").ofType(ViewPager.class).in(this).set(view);
            invalidate();
            // Starting the fade is posted, and happens only when mFades is set.
            post(new Runnable() {
                @Override
                public void run() {
                    if (getFades()) {
                        post(field("mFadeRunnable").ofType(Runnable.class).in(UnderlinePageIndicatorEx.this).get());
                    }
                }
            });
        }
    }

}
