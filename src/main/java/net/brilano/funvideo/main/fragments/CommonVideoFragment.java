/*
 * Video grid base whose adapter is a MixedFeedAdapter that reports clicks back to this fragment,
 * leaving only createLoader to subclasses. Item taps open a preview and avatar taps open the
 * tagged user's profile.
 */
package net.brilano.funvideo.main.fragments;

import android.view.View;
import android.widget.AdapterView;

import net.brilano.funvideo.ErrorReporter;
import net.brilano.funvideo.R;
import net.brilano.funvideo.api.beans.v2.FakeVideo2;
import net.brilano.funvideo.api.beans.v2.UserProfile2;
import net.brilano.funvideo.api.beans.v2.Video2;
import net.brilano.funvideo.main.adapter.BaseVideoAdapter;
import net.brilano.funvideo.main.adapter.MixedFeedAdapter;
import net.brilano.funvideo.preview.activities.VideoPreviewActivity;
import net.brilano.funvideo.relationship.UserProfileActivity;

public abstract class CommonVideoFragment extends BaseVideoFragment {

    @Override
    protected BaseVideoAdapter createAdapter() {
        MixedFeedAdapter feedAdapter = new MixedFeedAdapter(getActivity());
        // With the fragment as click listener, taps on adapter views such as the avatar arrive in
        // onClick below.
        feedAdapter.setClickListener(this);

        return feedAdapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps are ignored until a load has succeeded and outside the adapter's range, such as on
        // the footer.
        if(position >= 0 && loaded && position < adapter.getCount()) {
            final Video2 video = adapter.getVideo(position);
            if(video != null) {
                try {
                    // FakeVideo2 items open nothing; others start the preview with request code
                    // 100, and any exception is reported rather than thrown.
                    if(!(video instanceof FakeVideo2)) {
                        VideoPreviewActivity.startForResult(this, video, 100);
                    }
                } catch (Exception e) {
                    ErrorReporter.handleException(e);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.avatar: {
                final Object tag = v.getTag();
                if(tag != null) {
                    // The tag is cast to UserProfile2, so an avatar's tag must hold one or be
                    // null.
                    UserProfile2 profile = (UserProfile2) tag;
                    UserProfileActivity.startFromProfile(getActivity(), profile);
                }
                break;
            }
            default:
                super.onClick(v);
                break;
        }
    }
}
