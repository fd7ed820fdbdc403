/*
 * Configures the shared title bar as a back button and a title text. Colours are given as resource
 * ids and resolved through the resources, and a back click is forwarded to a listener passed in by
 * the caller.
 */
package net.brilano.musicvideo.widgets.titlebar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A back button and a title text.
 */
public class BackTextTitleBar extends TitleBar {

    public interface BackClickListener {
        void onBackClick(View view);
    }

    public BackTextTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBackground(int colorId) {
        // colorId is a color resource id, not an ARGB value; getColor turns it into one.
        setBackgroundColor(getResources().getColor(colorId));
    }

    public void setTextColor(int colorId) {
        titleView.setTextColor(getResources().getColor(colorId));
    }

    public void setBackImage(int imageId) {
        backView.setImageResource(imageId);
    }

    public void setBackPadding(int padding) {
        // The same padding goes on both sides of the image, which widens the tap area without
        // changing the bar's height.
        backView.setPadding(padding, 0, padding, 0);
    }

    public void setBackClickListener(final BackClickListener listener) {
        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is captured when set; each later call replaces the button's
                // previous click listener.
                listener.onBackClick(v);
            }
        });
    }

    public void setText(String text) {
        titleView.setText(text);
    }

    public void setDividerVisibility(int visibility) {
        dividerView.setVisibility(visibility);
    }
}
