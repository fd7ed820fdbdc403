/*
 * A pull-to-refresh container whose scrolling content is a staggered grid. The grid is built by
 * createRefreshableView: on API 9 and up it is a subclass that reports overscroll to the library
 * helper, so pulling past an edge drives the refresh gesture; older versions get the plain compat
 * grid. Empty-view calls on the grid are sent up to the container, and the container reaches the
 * grid's own version through setEmptyViewInternal.
 */
package net.brilano.funvideo.main.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;

import com.etsy.android.grid.StaggeredGridView;
import com.handmark.pulltorefresh.library.OverscrollHelper;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.internal.EmptyViewMethodAccessor;

import net.brilano.funvideo.R;

/**
 * A pull-to-refresh container whose refreshable view is a {@link StaggeredGridView}.
 *
 * @see PullToRefreshBase
 */
public class PullToRefreshStaggeredView extends PullToRefreshAdapterViewBase {

    /**
     * The pull-to-refresh base class calls this to get the view it wraps.
     */
    @Override
    protected View createRefreshableView(Context context, AttributeSet attrs) {
        return createStaggeredGridView(context, attrs);
    }

    public PullToRefreshStaggeredView(Context context) {
        super(context);
    }

    public PullToRefreshStaggeredView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshStaggeredView(Context context, Mode mode) {
        super(context, mode);
    }

    public PullToRefreshStaggeredView(Context context, Mode mode, AnimationStyle animStyle) {
        super(context, mode, animStyle);
    }

    /**
     * Vertical, so pulls are measured along the y axis at the grid's top and bottom.
     */
    @Override
    public final Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    /**
     * The adapter goes straight to the wrapped grid.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        ((StaggeredGridView) getRefreshableView()).setAdapter(adapter);
    }

    protected final StaggeredGridView createStaggeredGridView(Context context, AttributeSet attrs) {
        final StaggeredGridView gridView;
        // Overscroll hooks exist only from API 9, so older versions get the compat grid without
        // them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            gridView = new Api9StaggeredGridView(context, attrs);
        } else {
            gridView = new CompatStaggeredGridView(context, attrs);
        }

        // Gives the grid a fixed id from the app's resources.
        gridView.setId(R.id.gridview);
        return gridView;
    }

    @TargetApi(9)
    final class Api9StaggeredGridView extends CompatStaggeredGridView {

        public Api9StaggeredGridView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
                                       int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {

            // The grid's own result is returned unchanged; the helper call only adds the
            // pull-to-refresh reaction to the same deltas.
            final boolean returnValue = super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                    maxOverScrollX, maxOverScrollY, isTouchEvent);

            // Does all of the hard work...
            OverscrollHelper.overScrollBy(PullToRefreshStaggeredView.this, deltaX, scrollX, deltaY, scrollY, isTouchEvent);

            return returnValue;
        }
    }

    /**
     * Implements EmptyViewMethodAccessor so that empty-view handling stays with the container.
     * Outside calls go up to it, and its internal call comes back down here.
     */
    class CompatStaggeredGridView extends StaggeredGridView implements EmptyViewMethodAccessor {
        public CompatStaggeredGridView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public void setEmptyView(View v) {
            // Routed to the container, which manages the empty view.
            PullToRefreshStaggeredView.this.setEmptyView(v);
        }

        @Override
        public void setEmptyViewInternal(View emptyView) {
            // Reached from the container; calling super here, not setEmptyView, avoids going back
            // to the container in a loop.
            super.setEmptyView(emptyView);
        }
    }

}
