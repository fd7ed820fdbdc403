/*
 * Share target adapter whose cells use the share grid item layout; binding is inherited from
 * ShareTargetAdapter.
 */
package net.brilano.funvideo.share.adapter;

import android.content.Context;

import net.brilano.funvideo.R;

public class GridShareTargetAdapter extends ShareTargetAdapter {

    public GridShareTargetAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.share_grid_item;
    }
}
