/*
 * Screen that previews an image and offers a grid of share targets for a video file. onCreate
 * inflates the views first. loadShareData then fills the adapter with targets from
 * ShareDispatcher, reads IMAGE_PATH and VIDEO_PATH from the intent, creates the
 * FacebookShareHandler and loads the thumbnail. A tap on a cell dispatches a VIDEO share for that
 * target and passes the Facebook handler along, so Facebook shares report to shareCallback. The
 * Facebook result comes back through onActivityResult into that handler and is shown as a toast.
 */
package net.brilano.funvideo.share.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.share.Sharer;

import java.util.List;

import net.brilano.funvideo.R;
import net.brilano.funvideo.base.BaseAppCompatActivity;
import net.brilano.funvideo.share.adapter.GridShareTargetAdapter;
import net.brilano.funvideo.share.handler.FacebookShareHandler;
import net.brilano.funvideo.share.handler.ShareDispatcher;
import net.brilano.funvideo.share.model.ShareTarget;
import net.brilano.funvideo.share.type.ShareTypes.ShareType;
import net.brilano.funvideo.utils.ui.Toaster;

public class ShareActivity extends BaseAppCompatActivity {

    private ImageView imageView;
    private GridView gridView;
    private GridShareTargetAdapter adapter;

    private FacebookShareHandler handler;

    private String imagePath;
    private String videoPath;

    /**
     * The listener reads videoPath, handler and adapter when the tap happens. ShareDispatcher
     * drops the request if the path is empty or the adapter gives a null target.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ShareDispatcher shareDispatcher = new ShareDispatcher();
            shareDispatcher.dispatchShare(ShareActivity.this, ShareType.VIDEO,
                    videoPath, handler, adapter.getTarget(position));
        }
    };

    /**
     * This callback is registered with the FacebookShareHandler's dialog and with its ShareApi
     * fallback; each outcome shows exactly one toast.
     */
    private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {

        @Override
        public void onSuccess(Sharer.Result result) {
            showResult(result);
        }

        public void showResult(Sharer.Result result) {
            Toaster.show(R.string.share_successfully);
        }

        @Override
        public void onCancel() {
            Toaster.show(R.string.share_cancelled);
        }

        @Override
        public void onError(FacebookException error) {
            Toaster.show(R.string.share_failed);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run first, because loadShareData writes into the adapter and image view
        // that it creates.
        initViews();
        loadShareData();
    }

    private void initViews() {
        setContentView(R.layout.activity_share);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        imageView = (ImageView) findViewById(R.id.image);
        gridView = (GridView) findViewById(R.id.share_grid);
        gridView.setOnItemClickListener(itemClickListener);
        adapter = new GridShareTargetAdapter(this);
        gridView.setAdapter(adapter);
    }

    private void loadShareData() {
        ShareDispatcher dispatcher = new ShareDispatcher();

        List<ShareTarget> targets = dispatcher.buildShareTargets(this);
        adapter.setTargets(targets);
        adapter.notifyDataSetChanged();

        Intent intent = getIntent();
        imagePath = intent.getStringExtra("IMAGE_PATH");
        videoPath = intent.getStringExtra("VIDEO_PATH");

        // The handler is built with this activity, so its ShareDialog and callback manager belong
        // to this screen's result flow.
        handler = new FacebookShareHandler(this, shareCallback);

        // loadThumbnail returns null when the file is missing or unreadable, and
        // setImageBitmap(null) leaves the image empty.
        Bitmap bitmap = dispatcher.loadThumbnail(imagePath);
        imageView.setImageBitmap(bitmap);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // activateApp and deactivateApp are paired across resume and pause for Facebook app event
        // tracking.
        AppEventsLogger.activateApp(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwarded so the Facebook SDK can deliver the share dialog's result to shareCallback.
        handler.handleActivityResult(requestCode, resultCode, data);
    }
}
