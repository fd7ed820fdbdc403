/*
 * The concrete CategoryPhotoFragment, which supplies its layout and binds its list view through
 * the AndroidAnnotations view-change notifier. onCreate registers this fragment on its own
 * notifier, and onCreateView inflates the category layout unless the parent already returned a
 * view. onViewCreated then fires the notifier, whose callback finds the list and calls init. The
 * parent's newInstance goes through the nested Builder, which passes the builder's arguments on.
 */
package net.brilano.musicvideo.photo.pickphoto;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import net.brilano.funvideo.R;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CategoryPhotoFragment_ extends CategoryPhotoFragment implements HasViews, OnViewChangedListener {


    /**
     * Root view used for findViewById; it is null before onCreateView and after onDestroyView.
     */
    private View contentView;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier current so inject registers on it, then restores
        // whichever notifier was current before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        inject(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Searches only inside this fragment's own view and returns null when there is none.
        return contentView == null ? null : contentView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_category_photo_container, container, false);
        }
        return contentView;
    }

    @Override
    public void onDestroyView() {
        // Cleared first so lookups after destruction return null.
        contentView = null;
        super.onDestroyView();
    }

    private void inject(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged only now, once the view exists and the list can be found.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static CategoryPhotoFragment_.Builder builder() {
        return new CategoryPhotoFragment_.Builder();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The list must exist in the layout, because init installs listeners and the adapter on
        // it.
        listView = (ListView) hasViews.findViewById(R.id.category_photo_list);
        init();
    }

    public static class Builder extends FragmentBuilder<CategoryPhotoFragment_.Builder, CategoryPhotoFragment> {

        public CategoryPhotoFragment build() {
            CategoryPhotoFragment_ fragment_ = new CategoryPhotoFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
