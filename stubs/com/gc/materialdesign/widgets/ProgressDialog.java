// Stand-in for MaterialDesign's ProgressDialog: a plain dialog with a spinner and the title.
package com.gc.materialdesign.widgets;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

public class ProgressDialog extends Dialog {

    public ProgressDialog(Context context, String title) {
        super(context);
        setTitle(title);
        setContentView(new ProgressBar(context));
    }
}
