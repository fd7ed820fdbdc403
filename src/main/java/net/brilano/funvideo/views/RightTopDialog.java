package net.brilano.funvideo.views;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;

import net.brilano.funvideo.R;

/**
 * Menu-like dialog placed at the top right corner; a touch outside closes it.
 */
public class RightTopDialog extends Dialog {

    public RightTopDialog(Context context) {
        super(context, R.style.AppDialog);
        getWindow().setGravity(Gravity.TOP | Gravity.RIGHT);
        setCanceledOnTouchOutside(true);
    }
}
