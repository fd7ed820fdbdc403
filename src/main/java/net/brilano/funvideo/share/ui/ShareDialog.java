/*
 * Shows a grid of share targets that ShareDispatcher builds. On a tap, it hands the chosen target
 * to a fresh ShareDispatcher, which carries out the share. The constructor keeps the share type,
 * video source and Facebook handler for that later dispatch. It calls setupView before
 * loadShareTargets, because loading fills the grid and adapter that setupView creates.
 */
package net.brilano.funvideo.share.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.List;

import net.brilano.funvideo.R;
import net.brilano.funvideo.share.adapter.DialogShareTargetAdapter;
import net.brilano.funvideo.share.handler.FacebookShareHandler;
import net.brilano.funvideo.share.handler.ShareDispatcher;
import net.brilano.funvideo.share.model.ShareTarget;
import net.brilano.funvideo.share.type.ShareTypes;
import net.brilano.funvideo.utils.ScreenUtils;

public class ShareDialog extends Dialog {

    private Activity activity;
    private DialogShareTargetAdapter adapter;
    private ShareTypes.ShareType shareType;
    private String videoSource;
    private GridView gridView;

    private FacebookShareHandler shareHandler;

    public ShareDialog(Activity activity, int theme, ShareTypes.ShareType shareType,
                       String videoSource, FacebookShareHandler shareHandler) {
        super(activity, theme);

        this.activity = activity;
        this.shareType = shareType;
        this.videoSource = videoSource;
        this.shareHandler = shareHandler;

        setupView();

        loadShareTargets();
    }

    private void setupView() {
        setContentView(R.layout.share_dialog);

        // Dynamically set the width of the dialog to fit screen
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The width is the screen width less the share_dialog_margin dimension in pixels, read
        // from the activity's resources.
        lp.width = ScreenUtils.getScreenWidth(activity) - activity.getResources()
                .getDimensionPixelSize(R.dimen.share_dialog_margin);
        getWindow().setAttributes(lp);

        gridView = (GridView) findViewById(R.id.share_dialog_grid);
        gridView.setOnItemClickListener(itemClickListener);

        adapter = new DialogShareTargetAdapter(activity);
        gridView.setAdapter(adapter);
    }

    private void loadShareTargets() {
        ShareDispatcher dispatcher = new ShareDispatcher();
        List<ShareTarget> targets = dispatcher.buildShareTargets(activity);
        // Fewer than four targets get one column each so they span the row, e.g. three targets
        // give three columns; four or more keep the layout's column count.
        if (targets.size() < 4) {
            gridView.setNumColumns(targets.size());
        }
        adapter.setTargets(targets);
        adapter.notifyDataSetChanged();
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Once dismiss() has run, isShowing() is false, so any later tap returns here and the
            // share is not dispatched again.
            if (!isShowing()) {
                return;
            }

            dismiss();

            ShareDispatcher dispatcher = new ShareDispatcher();
            dispatcher.dispatchShare(activity, shareType, videoSource, shareHandler,
                    adapter.getTarget(position));
        }
    };
}
