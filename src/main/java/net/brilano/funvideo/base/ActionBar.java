/*
 * Provides a title bar that holds a stack of bar layouts inside a group container and places a
 * content container relative to that stack; both containers are looked up by id once inflation
 * finishes. setActionBarLayout pushes a layout and hides the layouts beneath it, while popView and
 * popToRoot remove layouts from the top. After each change, bindActionViews rewires the left,
 * right and title views of the topmost layout. Left and right clicks are forwarded to the
 * activity's onOptionsItemSelected. setActivity must be called before a layout with a title or
 * clickable view is bound.
 */
package net.brilano.funvideo.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import net.brilano.funvideo.R;

/**
 * Custom implementation of an Action Bar. It supports only two actions(left and right)
 */
public class ActionBar extends FrameLayout {
    /**
     * UI elements layout
     */
    public static enum LayoutStyle {
        LINEAR,
        COVER
    }

    /**
     * Receives left and right clicks and supplies the title text; bindActionViews dereferences it,
     * so it must be set before the first layout is pushed.
     */
    private Activity activity;

    /**
     * Container found by id in findViews; in LINEAR style it is remeasured and laid out below the
     * group.
     */
    private View contentView;

    /**
     * These three point into the topmost stacked layout and are rebound on every push or pop; each
     * is null when that layout lacks the matching id.
     */
    private TextView titleView;
    private View leftView;
    private View rightView;

    /**
     * Defaults to LINEAR in initialize; COVER leaves the FrameLayout's default overlap of content
     * and bar.
     */
    private LayoutStyle layoutStyle;
    private int actionBarHeight;
    // Holds the stacked action bar layouts
    private FrameLayout groupView;
    /**
     * Only hide() clears this; while it is false, onMeasure and onLayout skip the LINEAR
     * adjustment.
     */
    private boolean visible = true;

    /**
     * Every constructor ends in initialize, so the height and the default style are set however
     * the view is created.
     */
    public ActionBar(Context context) {
        super(context);
        initialize(context);
    }

    public ActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public ActionBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    /**
     * The four-argument super constructor exists only from API 21, hence the annotation.
     */
    @TargetApi(21)
    public ActionBar(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        initialize(context);
    }

    /**
     * Affects only the current top layout's right view; a later push or pop binds a different
     * view, which keeps its own visibility.
     */
    public void setRightViewVisibility(int visibility) {
        if (rightView != null)
            rightView.setVisibility(visibility);
    }

    /**
     * Ignored when the top layout has no left view or the left view is not an ImageView.
     */
    public void setLeftIcon(int resIcon) {
        if (leftView != null && leftView instanceof ImageView)
            ((ImageView) leftView).setImageResource(resIcon);
    }

    public void setRightIcon(int resIcon) {
        if (rightView != null && rightView instanceof ImageView)
            ((ImageView) rightView).setImageResource(resIcon);
    }

    /**
     * @param layoutStyle specifies how the content is laid out relative to the action bar
     */
    public void setLayoutStyle(LayoutStyle layoutStyle) {
        this.layoutStyle = layoutStyle;
        // Needed so that onMeasure and onLayout run again and apply the new style.
        requestLayout();
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    private void initialize(Context context) {
        actionBarHeight = context.getResources().getDimensionPixelSize(R.dimen.action_bar_height);
        layoutStyle = LayoutStyle.LINEAR;
    }

    @Override
    protected void onFinishInflate() {
        // The children exist once inflation has finished, so the id lookups succeed here.
        findViews();
        super.onFinishInflate();
    }

    private void findViews() {
        // groupView being set marks the lookup as already done, so repeated calls do not search
        // again.
        if (groupView == null) {
            contentView = findViewById(R.id.fun_action_bar_content);
            groupView = (FrameLayout) findViewById(R.id.fun_action_bar_group);
        }
    }

    public View getContentView() {
        return contentView;
    }

    /**
     * Removes the top view set to the action bar
     */
    public void popView() {
        // Requires at least two stacked layouts. For example, with three children it removes index
        // 2, makes index 1 visible and binds index 1.
        int viewCount = groupView.getChildCount();
        groupView.removeViewAt(viewCount - 1);
        groupView.getChildAt(viewCount - 2).setVisibility(View.VISIBLE);
        bindActionViews();
    }

    /**
     * Rebuild action bar from root and displays it
     */
    public void popToRoot() {
        // With zero or one layout there is nothing above the root, so nothing changes.
        if (groupView.getChildCount() < 2) {
            return;
        } else {
            while (groupView.getChildCount() > 1) groupView.removeViewAt(1);
            // Removing index 1 repeatedly leaves only the root at index 0; with three children,
            // two removals run before the root is shown again.
            groupView.getChildAt(0).setVisibility(View.VISIBLE);
            bindActionViews();
        }
    }

    /**
     * Prepare and add views related to actions to the top of the stack of visible views.
     * It hides current active action bar.
     *
     * @param layoutId layout resource id to be build, it must have ids to use as left, right and title,
     *                 according to the specified ids at R.ids.xxx. View isn't reusable
     *                 because the views are identified with specific ids.
     */
    public void setActionBarLayout(int layoutId) {
        // Hide all current action elements
        for (int i = 0, count = groupView.getChildCount(); i < count; i++)
            groupView.getChildAt(i).setVisibility(View.GONE);
        // Attaching to groupView appends the new layout as the last child, which bindActionViews
        // treats as the top of the stack.
        inflate(getContext(), layoutId, groupView);
        bindActionViews();
    }

    /**
     * Initialize left, right title references from the view and add click listeners.
     * Also assign activity title.
     */
    protected void bindActionViews() {
        // The last child is the top of the stack; groupView must hold at least one layout.
        View actionView = groupView.getChildAt(groupView.getChildCount() - 1);
        leftView = actionView.findViewById(R.id.action_bar_left);
        if (leftView != null) {
            leftView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the home id, so the activity can handle the left view like the
                    // standard home/up button.
                    activity.onOptionsItemSelected(new ActionBarMenuItem(android.R.id.home));
                }
            });
        }

        rightView = actionView.findViewById(R.id.action_bar_right);
        if (rightView != null) {
            rightView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The right view's own id is the item id the activity's handler must match.
                    activity.onOptionsItemSelected(new ActionBarMenuItem(R.id.action_bar_right));
                }
            });
        }

        titleView = (TextView) actionView.findViewById(R.id.action_bar_title);
        if (titleView != null) {
            // Shows the activity's current title in each newly bound layout.
            titleView.setText(activity.getTitle());
        }
    }

    /**
     * Returns the whole topmost layout, not the title TextView.
     */
    public View getTitleContainer() {
        return groupView.getChildAt(groupView.getChildCount() - 1);
    }

    public void hide() {
        // The guard makes repeated calls do nothing; hiding sets the group to GONE and requests a
        // new layout pass.
        if (visible) {
            visible = false;
            groupView.setVisibility(View.GONE);
            requestLayout();
        }
    }

    public boolean isActionBarVisible() {
        return visible;
    }

    public void setTitle(CharSequence title) {
        // The title goes through the activity; FunActionBarActivity.onTitleChanged then passes it
        // back through updateTitle.
        activity.setTitle(title);
    }

    protected void updateTitle(CharSequence title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure runs first so the measured sizes of content and group are available to
        // read.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (isActionBarVisible()) {
            if (layoutStyle == LayoutStyle.LINEAR) {
                // Remeasures content exactly, shortened by the group's height; for example,
                // content measured 1920 px tall with a 168 px group becomes 1752 px.
                contentView.measure(MeasureSpec.makeMeasureSpec(contentView.getMeasuredWidth(),
                                MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(contentView.getMeasuredHeight() - groupView
                        .getMeasuredHeight(), MeasureSpec.EXACTLY));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (isActionBarVisible()) {
            if (layoutStyle == LayoutStyle.LINEAR) {
                // Places content directly below the group, across the full width; with the numbers
                // above it spans 168 to 1920 px.
                contentView.layout(0, groupView.getMeasuredHeight(), right - left,
                        groupView.getMeasuredHeight() + contentView
                                .getMeasuredHeight());
            }
        }
    }

    /**
     * This class is needed to assign items for Home and Right buttons in the {@code Activity.onOptionsItemSelected()}
     */
    private static class ActionBarMenuItem implements MenuItem {
        /**
         * The only real state of this item; every other member does nothing and, where it returns
         * a value, returns this, null, false or zero.
         */
        private final int itemId;

        public ActionBarMenuItem(int itemId) {
            this.itemId = itemId;
        }

        @Override
        public int getItemId() {
            return itemId;
        }

        @Override
        public int getGroupId() {
            return 0;
        }

        @Override
        public int getOrder() {
            return 0;
        }

        @Override
        public MenuItem setTitle(CharSequence title) {
            return this;
        }

        @Override
        public MenuItem setTitle(int title) {
            return this;
        }

        @Override
        public CharSequence getTitle() {
            return null;
        }

        @Override
        public MenuItem setTitleCondensed(CharSequence title) {
            return this;
        }

        @Override
        public CharSequence getTitleCondensed() {
            return null;
        }

        @Override
        public MenuItem setIcon(Drawable icon) {
            return this;
        }

        @Override
        public MenuItem setIcon(int iconRes) {
            return this;
        }

        @Override
        public Drawable getIcon() {
            return null;
        }

        @Override
        public MenuItem setIntent(Intent intent) {
            return this;
        }

        @Override
        public Intent getIntent() {
            return null;
        }

        @Override
        public MenuItem setShortcut(char numericChar, char alphaChar) {
            return this;
        }

        @Override
        public MenuItem setNumericShortcut(char numericChar) {
            return this;
        }

        @Override
        public char getNumericShortcut() {
            return 0;
        }

        @Override
        public MenuItem setAlphabeticShortcut(char alphaChar) {
            return this;
        }

        @Override
        public char getAlphabeticShortcut() {
            return 0;
        }

        @Override
        public MenuItem setCheckable(boolean checkable) {
            return this;
        }

        @Override
        public boolean isCheckable() {
            return false;
        }

        @Override
        public MenuItem setChecked(boolean checked) {
            return this;
        }

        @Override
        public boolean isChecked() {
            return false;
        }

        @Override
        public MenuItem setVisible(boolean visible) {
            return this;
        }

        @Override
        public boolean isVisible() {
            // isVisible and isEnabled report false, so handlers should rely only on getItemId.
            return false;
        }

        @Override
        public MenuItem setEnabled(boolean enabled) {
            return this;
        }

        @Override
        public boolean isEnabled() {
            return false;
        }

        @Override
        public boolean hasSubMenu() {
            return false;
        }

        @Override
        public SubMenu getSubMenu() {
            return null;
        }

        @Override
        public MenuItem setOnMenuItemClickListener(OnMenuItemClickListener menuItemClickListener) {
            return this;
        }

        @Override
        public ContextMenu.ContextMenuInfo getMenuInfo() {
            return null;
        }

        @Override
        public void setShowAsAction(int actionEnum) {

        }

        @Override
        public MenuItem setShowAsActionFlags(int actionEnum) {
            return this;
        }

        @Override
        public MenuItem setActionView(View view) {
            return this;
        }

        @Override
        public MenuItem setActionView(int resId) {
            return this;
        }

        @Override
        public View getActionView() {
            return null;
        }

        @Override
        public MenuItem setActionProvider(ActionProvider actionProvider) {
            return this;
        }

        @Override
        public ActionProvider getActionProvider() {
            return null;
        }

        @Override
        public boolean expandActionView() {
            return false;
        }

        @Override
        public boolean collapseActionView() {
            return false;
        }

        @Override
        public boolean isActionViewExpanded() {
            return false;
        }

        @Override
        public MenuItem setOnActionExpandListener(OnActionExpandListener onActionExpandListener) {
            return this;
        }
    }
}
