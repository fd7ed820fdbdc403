/*
 * Extends the shared title bar with an image button on the right, set from a drawable resource.
 * Clicks on the back button and on the image are each forwarded to a listener passed in by the
 * caller.
 */
package net.brilano.musicvideo.widgets.titlebar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import net.brilano.funvideo.utils.CommonUtils;

/**
 * A back button, a title and an image button at the right.
 */
public class BackTitleImageTitleBar extends TitleBar {

    public interface BackClickListener {
        void onBackClick(View view);
    }

    public interface ImageClickListener {
        void onImageClick(View view);
    }

    private final ImageView imageView;

    public BackTitleImageTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        // The 12 dp padding is the same value the shared bar gives the back button, so both ends
        // of the bar are spaced alike; addRightView pins the image to the right edge at full
        // height.
        addRightView(imageView, CommonUtils.dpToPx(context, 12.0F));
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setBackClickListener(final BackClickListener listener) {
        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onBackClick(v);
            }
        });
    }

    public void setImage(int imageId) {
        imageView.setImageResource(imageId);
    }

    /**
     * A view holds one click listener, so each call replaces the image's previous one.
     */
    public void setImageClickListener(final ImageClickListener listener) {
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onImageClick(v);
            }
        });
    }
}
