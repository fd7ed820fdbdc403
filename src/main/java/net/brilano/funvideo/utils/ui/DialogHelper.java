package net.brilano.funvideo.utils.ui;

import android.content.Context;
import android.support.v7.app.AlertDialog;

import net.brilano.funvideo.R;

/**
 * Builds and shows an alert dialog with both buttons in the app's primary color.
 */
public class DialogHelper {

    public static AlertDialog show(AlertDialog.Builder builder, Context context) {
        AlertDialog dialog = builder.create();
        dialog.show();
        // The buttons exist only once the dialog is shown.
        int color = context.getResources().getColor(R.color.primary_color);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(color);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(color);
        return dialog;
    }
}
