/*
 * Shows videos stored on the device in a grid whose adapter takes LocalVideoLoader as its video
 * list. The loader is force-refreshed once during setup and again on every LocalVideoAddedEvent
 * from the bus; its callbacks then toggle a progress wheel and switch between the grid and an
 * empty layout. Tapping a video opens LocalVideoPreviewActivity with the video in the "VIDEO"
 * extra, and onDestroyView destroys the loader and drops the bus registration.
 */
package net.brilano.funvideo.main.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pnikosis.materialishprogress.ProgressWheel;

import net.brilano.funvideo.R;
import net.brilano.funvideo.base.BaseListController;
import net.brilano.funvideo.events.Bus;
import net.brilano.funvideo.local.LocalVideo;
import net.brilano.funvideo.local.LocalVideoAddedEvent;
import net.brilano.funvideo.local.LocalVideoLoader;
import net.brilano.funvideo.main.adapter.LocalVideoAdapter;
import net.brilano.funvideo.api.ApiError;
import net.brilano.funvideo.preview.activities.LocalVideoPreviewActivity;

public class LocalVideosFragment extends Fragment implements BaseListController.ListListener {

    private GridView videoGrid;
    private LocalVideoAdapter videoAdapter;
    private BaseListController<LocalVideo> localVideoLoader;

    private LinearLayout emptyLayout;
    private TextView emptyTip;
    private ProgressWheel progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.main_local_videos, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        // Registration follows initViews, so the event handler always finds localVideoLoader
        // created.
        Bus.registerListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        localVideoLoader.destroy();
        Bus.unregisterListener(this);
    }

    public void onEventMainThread(LocalVideoAddedEvent event) {
        localVideoLoader.forceRefresh();
    }

    private void initViews() {
        progressBar = (ProgressWheel) getView().findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.INVISIBLE);

        videoGrid = (GridView) getView().findViewById(R.id.video_grid_view);
        videoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid has no header, so the tapped position indexes the loader's items
                // directly.
                LocalVideo video = localVideoLoader.getItem(position);
                Intent intent = new Intent(getActivity(), LocalVideoPreviewActivity.class);
                intent.putExtra("VIDEO", video);
                startActivity(intent);
            }
        });
        videoAdapter = new LocalVideoAdapter(getActivity());
        localVideoLoader = new LocalVideoLoader();
        videoAdapter.setVideos(localVideoLoader);
        videoGrid.setAdapter(videoAdapter);

        emptyLayout = (LinearLayout) getView().findViewById(R.id.empty_layout);
        emptyTip = (TextView) getView().findViewById(R.id.empty_tip);
        emptyTip.setText(R.string.no_video_tip);

        emptyLayout.setVisibility(View.GONE);
        videoGrid.setVisibility(View.VISIBLE);

        // The listener is attached before forceRefresh so the first load's callbacks reach this
        // fragment.
        localVideoLoader.addListener(this);
        localVideoLoader.forceRefresh();
    }

    @Override
    public void onLoadStarted(BaseListController controller) {
        // The wheel appears only for a load into an empty list; refreshing a filled grid keeps the
        // old items on screen without it.
        if (controller.getItemCount() == 0) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoadFinished(BaseListController controller) {
        progressBar.setVisibility(View.INVISIBLE);
        // Zero items swaps the grid for the empty layout with the no-video tip; any items swap
        // back, so the view follows every refresh.
        if (controller.getItemCount() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            videoGrid.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            videoGrid.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Errors are ignored and leave the views as they were.
     */
    @Override
    public void onLoadError(BaseListController controller, ApiError error) {

    }
}
