/*
 * Gives explore screens a shared card: a title row with a More link and arrow above a content area
 * that callers fill with views. Subclasses set the title, margins, background and More handler
 * through protected setters, and a ListViewBinder attached with setAdapter gets a reference back
 * to the card.
 */
package net.brilano.funvideo.explore.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.brilano.funvideo.R;
import net.brilano.funvideo.explore.adapters.ListViewBinder;

public class BaseView extends LinearLayout {

    private TextView titleView;
    private TextView moreButton;
    private ImageView arrowImage;
    private LinearLayout contentLayout;

    protected LayoutInflater inflater;
    private ListViewBinder adapter;

    public BaseView(Context context) {
        super(context);
        initView(context);
    }

    public BaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        inflater = LayoutInflater.from(context);
        // Attaching to this view places the layout's children inside this LinearLayout, which is
        // why the findViewById calls below work on this.
        inflater.inflate(R.layout.explore_base_view, this, true);

        titleView = (TextView) findViewById(R.id.title);
        moreButton = (TextView) findViewById(R.id.more);
        arrowImage = (ImageView) findViewById(R.id.arrow);
        contentLayout = (LinearLayout) findViewById(R.id.content);

        // The card starts GONE, so it stays hidden until a caller changes its visibility.
        setVisibility(View.GONE);
    }

    protected void setTitle(int resId) {
        titleView.setText(resId);
    }

    /**
     * The More text and its arrow always share one visibility.
     */
    protected void setMoreVisibility(int visibility) {
        moreButton.setVisibility(visibility);
        arrowImage.setVisibility(visibility);
    }

    protected void setOnMoreClickListener(OnClickListener listener) {
        moreButton.setOnClickListener(listener);
    }

    protected void setContentMargin(int margin) {
        // The cast is to LinearLayout.LayoutParams, so the content area must sit directly in a
        // LinearLayout; setting the params back makes the new margins take effect.
        LayoutParams layoutParams = (LayoutParams) contentLayout.getLayoutParams();
        layoutParams.leftMargin = margin;
        layoutParams.rightMargin = margin;
        contentLayout.setLayoutParams(layoutParams);
    }

    protected void setContentBackground(int resId) {
        contentLayout.setBackgroundResource(resId);
    }

    protected void setContentBackground(Drawable drawable) {
        contentLayout.setBackground(drawable);
    }

    public void clearContent() {
        contentLayout.removeAllViews();
    }

    public void addContent(View view) {
        contentLayout.addView(view);
    }

    public void setAdapter(ListViewBinder adapter) {
        this.adapter = adapter;
        // A null adapter fails here; the binder is handed this card so it can fill it.
        this.adapter.setView(this);
    }
}
