/*
 * A RightTopDialog with the record menu layout; its record, sound and import items share one click
 * listener, which tells them apart by view id.
 */
package net.brilano.funvideo.collection;

import android.content.Context;
import android.view.View;

import net.brilano.funvideo.R;
import net.brilano.funvideo.views.RightTopDialog;

public class RecordMenuDialog extends RightTopDialog {

    public RecordMenuDialog(Context context, View.OnClickListener listener) {
        super(context);
        setContentView(R.layout.record_menu_dialog);
        findViewById(R.id.record_video).setOnClickListener(listener);
        findViewById(R.id.choose_sound).setOnClickListener(listener);
        findViewById(R.id.import_video).setOnClickListener(listener);
    }
}
