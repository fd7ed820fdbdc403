/*
 * The concrete PhotoListFragment, which supplies the grid layout and binds the grid through the
 * AndroidAnnotations view-change notifier. It follows the same order as CategoryPhotoFragment_:
 * register on its own notifier in onCreate, inflate in onCreateView, notify in onViewCreated, then
 * find the grid and call init.
 */
package net.brilano.musicvideo.photo.pickphoto;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import net.brilano.funvideo.R;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PhotoListFragment_ extends PhotoListFragment implements HasViews, OnViewChangedListener {


    /**
     * Root for findViewById; it is null outside the span from onCreateView to onDestroyView.
     */
    private View contentView;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is current only while inject and the parent onCreate run, so
        // the registration lands on it and the earlier notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        inject(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        return contentView == null ? null : contentView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        // The parent creates no view of its own, so the grid container layout is inflated here.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_photo_grid_container, container, false);
        }
        return contentView;
    }

    @Override
    public void onDestroyView() {
        // Cleared before the parent's teardown so later lookups return null.
        contentView = null;
        super.onDestroyView();
    }

    private void inject(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged now that contentView is set.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static PhotoListFragment_.Builder builder() {
        return new PhotoListFragment_.Builder();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // init depends on this grid, so the grid must be bound first.
        gridView = (GridView) hasViews.findViewById(R.id.photo_list);
        init();
    }

    public static class Builder extends FragmentBuilder<PhotoListFragment_.Builder, PhotoListFragment> {

        /**
         * Hands the builder's arguments to the new fragment.
         */
        public PhotoListFragment build() {
            PhotoListFragment_ fragment_ = new PhotoListFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
