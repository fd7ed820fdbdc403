/*
 * Screen that lists ExternalVideoItem entries from ExternalVideoDataSource in a staggered grid and
 * opens a tapped one in VideoEditorActivity. onCreate connects the source to the adapter and to a
 * listener that switches between the progress wheel, the grid and the empty layout as loads start
 * and finish. It then starts the first load with forceRefresh. Pull-to-refresh asks the source for
 * more only while the source reports more, and onDestroy destroys the source.
 */
package net.brilano.funvideo.external.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.pnikosis.materialishprogress.ProgressWheel;

import java.io.File;

import net.brilano.funvideo.R;
import net.brilano.funvideo.api.ApiError;
import net.brilano.funvideo.base.BaseListController;
import net.brilano.funvideo.base.FunActionBarActivity;
import net.brilano.funvideo.videoeditor.VideoEditorActivity;
import net.brilano.funvideo.views.AutoRefreshStaggeredGridView;
import net.brilano.funvideo.views.RefreshView;

public class ExternalVideoActivity extends FunActionBarActivity {

    ExternalVideoDataSource videoSource;

    AutoRefreshStaggeredGridView gridView;

    ProgressWheel progressBar;

    ExternalVideoAdapter adapter;

    View emptyLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_external_video);

        // The source receives a quarter of the screen width in pixels; a 1080-pixel-wide screen
        // gives 270.
        videoSource = new ExternalVideoDataSource(this, getResources().getDisplayMetrics().widthPixels / 4);
        adapter = new ExternalVideoAdapter(this);
        // setDataSource also hands the adapter back to the source through setAdapter, so this call
        // links both sides.
        adapter.setDataSource(videoSource);

        gridView = (AutoRefreshStaggeredGridView)findViewById(R.id.grid_view);
        progressBar = (ProgressWheel)findViewById(R.id.progress_bar);
        emptyLayout = findViewById(R.id.empty_layout);
        // The empty layout starts hidden; only onLoadFinished shows it, when a finished load
        // leaves no items.
        emptyLayout.setVisibility(View.GONE);
        TextView emptyTipView = (TextView)emptyLayout.findViewById(R.id.empty_tip);
        emptyTipView.setText(R.string.no_external_videos_empty_tip);

        final RefreshView refreshView = RefreshView.createView(this, gridView);
        gridView.setRefreshView(refreshView);
        gridView.setOnRefreshListener(new AutoRefreshStaggeredGridView.OnRefreshListener() {
            @Override
            public void onRefresh(AutoRefreshStaggeredGridView parentView) {
                // When the source reports no more items, only the loading indicator is hidden and
                // no refresh is requested.
                if (!videoSource.isHasMore()) {
                    parentView.hideLoading();
                } else {
                    videoSource.refresh();
                }
            }
        });
        gridView.setAdapter(adapter);

        videoSource.addListener(new BaseListController.ListListener() {
            @Override
            public void onLoadStarted(BaseListController controller) {
                // The progress wheel replaces the grid only while there are no items yet; loads
                // that start with items already shown keep the grid visible.
                if (controller.getItemCount() == 0) {
                    gridView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onLoadFinished(BaseListController controller) {
                progressBar.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
                gridView.hideLoading();
                // Once the source has no more items, pull-to-refresh is turned off for the rest of
                // this screen's life, because nothing here turns it back on.
                if (!controller.isHasMore()) {
                    gridView.setRefreshEnabled(false);
                }

                // Shows the empty tip when a load ends with no items; nothing in this class hides
                // it again.
                if (controller.getItemCount() == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onLoadError(BaseListController controller, ApiError error) {
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position is used directly as the source index, the same index the
                // adapter uses in getItem.
                openVideo(videoSource.getItem(position));
            }
        });

        videoSource.forceRefresh();
    }

    private void openVideo(ExternalVideoItem videoItem) {
        // The file is checked again at tap time; if it is missing, a short toast is shown and
        // nothing is opened.
        File videoFile = new File(videoItem.getPath());
        if (!videoFile.exists()) {
            Toast.makeText(getApplicationContext(), R.string.external_videos_not_exists, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, VideoEditorActivity.class);
        // VideoEditorActivity receives the file path under the videoPath extra key.
        intent.putExtra("videoPath", videoItem.getPath());
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's home button closes this screen; any other item returns false and is
        // left for other handlers.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return false;
    }

    @Override
    protected void onDestroy() {
        // The source is destroyed before the superclass teardown, while this activity's fields are
        // still in place.
        videoSource.destroy();
        super.onDestroy();
    }

    /**
     * Launcher that passes no extras, so every start begins with a forced refresh in onCreate.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, ExternalVideoActivity.class));
    }
}
