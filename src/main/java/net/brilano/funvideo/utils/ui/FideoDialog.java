package net.brilano.funvideo.utils.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import net.brilano.funvideo.R;

/**
 * App-styled dialog: the subclass's layout goes above a positive and a negative button, and a
 * click on either closes the dialog unless onClick is overridden for it.
 */
public class FideoDialog extends Dialog implements View.OnClickListener {

    private Button positiveButton;
    private Button negativeButton;

    public FideoDialog(Context context) {
        super(context, R.style.AppDialog);
        super.setContentView(R.layout.fideo_dialog);
        positiveButton = (Button) findViewById(R.id.positive_button);
        negativeButton = (Button) findViewById(R.id.negative_button);
        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
    }

    /**
     * Inflates the layout into the content area, keeping the buttons.
     */
    @Override
    public void setContentView(int layoutResID) {
        ViewGroup content = (ViewGroup) findViewById(R.id.dialog_content);
        content.removeAllViews();
        getLayoutInflater().inflate(layoutResID, content, true);
    }

    public Button getPositiveButton() {
        return positiveButton;
    }

    public Button getNegativeButton() {
        return negativeButton;
    }

    @Override
    public void onClick(View v) {
        if (isShowing()) {
            dismiss();
        }
    }
}
