/*
 * Lists a collection's videos for selection before deletion. The URL comes from the fragment
 * arguments set by newInstance and feeds a CollectionPageLoader, and each tap flips the checked
 * flag on that row's Video2, which CollectionVideoDeleteActivity later reads. Pull-to-refresh is
 * off.
 */
package net.brilano.funvideo.collection;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import net.brilano.funvideo.R;
import net.brilano.funvideo.api.beans.v2.Video2;
import net.brilano.funvideo.main.adapter.BaseVideoAdapter;
import net.brilano.funvideo.main.fragments.BaseVideoFragment;
import net.brilano.funvideo.main.loaders.VideoFeed;

public class CollectionVideoDeleteFragment extends BaseVideoFragment {

    private String videoUrl;

    public static CollectionVideoDeleteFragment newInstance(String videoUrl) {
        CollectionVideoDeleteFragment fragment = new CollectionVideoDeleteFragment();
        Bundle args = new Bundle();
        args.putString("COLLECTION_VIDEO_DELETE_URL", videoUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Stays null when no arguments were set.
            videoUrl = bundle.getString("COLLECTION_VIDEO_DELETE_URL");
        }
    }

    @Override
    protected BaseVideoAdapter createAdapter() {
        return new CollectionVideoAdapter(getActivity());
    }

    @Override
    protected VideoFeed createLoader() {
        return new CollectionPageLoader(videoUrl);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Video2 video = adapter.getVideo(position);
        // The flag is stored on the Video2 model that the activity reads, while the checkbox and
        // mask are updated directly on the tapped row view.
        boolean checked = !video.isChecked();
        video.setChecked(checked);

        ((CheckBox) view.findViewById(R.id.checkbox)).setChecked(checked);
        View mask = view.findViewById(R.id.mask);
        // A checked video has its mask hidden; unchecking shows it again.
        if (checked) {
            mask.setVisibility(View.INVISIBLE);
        } else {
            mask.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected boolean isPullToRefreshEnabled() {
        return false;
    }
}
