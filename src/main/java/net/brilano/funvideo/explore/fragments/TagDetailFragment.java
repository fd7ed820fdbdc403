/*
 * Shows the video feed for one tag, with the tag passed through fragment arguments and read back
 * before the parent fragment does its own setup.
 */
package net.brilano.funvideo.explore.fragments;

import android.os.Bundle;
import android.text.TextUtils;

import net.brilano.funvideo.explore.tags.UrlTagLoader;
import net.brilano.funvideo.main.loaders.VideoFeed;
import net.brilano.funvideo.main.fragments.CommonVideoFragment;

public class TagDetailFragment extends CommonVideoFragment {

    private String tagName;

    public static TagDetailFragment newInstance(String tagName) {
        TagDetailFragment fragment = new TagDetailFragment();

        Bundle args = new Bundle();
        args.putString("TAG", tagName);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The value is read before super.onActivityCreated so tagName is set should the parent's
        // setup call createLoader; a missing or empty argument fails at once with
        // IllegalStateException.
        tagName = getArguments().getString("TAG");
        if (TextUtils.isEmpty(tagName)) {
            throw new IllegalStateException();
        }

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected VideoFeed createLoader() {
        return new UrlTagLoader(tagName);
    }
}
