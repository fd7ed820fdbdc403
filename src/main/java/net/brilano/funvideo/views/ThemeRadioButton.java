/*
 * A radio button that paints its own background, using a theme colour when checked and transparent
 * when unchecked, by listening to its own check changes.
 */
package net.brilano.funvideo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import net.brilano.funvideo.R;

public class ThemeRadioButton extends RadioButton implements CompoundButton.OnCheckedChangeListener {

    private int transparentColor;
    private int selectedColor;

    public ThemeRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initColors();
    }

    public ThemeRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initColors();
    }

    public ThemeRadioButton(Context context) {
        super(context);
        initColors();
    }

    private void initColors() {
        transparentColor = getResources().getColor(android.R.color.transparent);
        selectedColor = getResources().getColor(R.color.camera_theme_selected_bgcolor);
        // Registers itself as listener, so an outside setOnCheckedChangeListener would stop the
        // colour switching.
        setOnCheckedChangeListener(this);
        // A checked state from XML is applied by the superclass constructor before the listener
        // exists, so it is painted here by hand.
        if (isChecked()) {
            setBackgroundColor(selectedColor);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            setBackgroundColor(selectedColor);
        } else {
            setBackgroundColor(transparentColor);
        }
    }
}
