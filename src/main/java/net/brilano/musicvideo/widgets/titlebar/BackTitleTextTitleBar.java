/*
 * Extends the shared title bar with a white, centred text button on the right. The title and the
 * button text come from string resources. The button can be disabled, which also dims it to half
 * opacity, and back and text clicks are forwarded to listeners passed in by the caller.
 */
package net.brilano.musicvideo.widgets.titlebar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import net.brilano.funvideo.utils.CommonUtils;

/**
 * A back button, a title and a text button at the right, which can be disabled.
 */
public class BackTitleTextTitleBar extends TitleBar {

    public interface OnBackClickListener {
        void onClick(View view);
    }

    public interface OnTextClickListener {
        void onClick(View view);
    }

    private final TextView textView;

    public BackTitleTextTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        // Uses the same 12 dp side padding as the shared bar's back button, so the two ends of the
        // bar are spaced alike.
        addRightView(textView, CommonUtils.dpToPx(context, 12.0F));
    }

    public void setTitle(int titleId) {
        titleView.setText(titleId);
    }

    public void setText(int textId) {
        textView.setText(textId);
    }

    public void setTextEnable(boolean enabled) {
        // A disabled view does not turn taps into clicks, so the text listener is not called from
        // touches while disabled.
        textView.setEnabled(enabled);
        // The alpha is the only visual sign of the disabled state, because the text colour stays
        // white in both states.
        textView.setAlpha(enabled ? 1.0F : 0.5F);
    }

    public void setBackClickListener(final OnBackClickListener listener) {
        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
            }
        });
    }

    public void setTextClickListener(final OnTextClickListener listener) {
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
            }
        });
    }
}
