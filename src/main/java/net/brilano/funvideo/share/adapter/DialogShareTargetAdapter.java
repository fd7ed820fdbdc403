/*
 * Share target adapter whose cells use the dialog grid item layout; all data binding is inherited
 * from ShareTargetAdapter.
 */
package net.brilano.funvideo.share.adapter;

import android.content.Context;

import net.brilano.funvideo.R;

public class DialogShareTargetAdapter extends ShareTargetAdapter {

    public DialogShareTargetAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.share_dialog_grid_item;
    }
}
