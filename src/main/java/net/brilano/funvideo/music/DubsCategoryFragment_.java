/*
 * Concrete DubsCategoryFragment built on the AndroidAnnotations view API. It inflates
 * fragment_category_itunes if the parent creates no view. Once the view exists, onViewChanged
 * assigns the progress wheel, the pull-to-refresh list, the reload button and the error view, then
 * calls initViews. This class reads no arguments; its onCreate only installs the notifier so the
 * listener registration lands here.
 */
package net.brilano.funvideo.music;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.pnikosis.materialishprogress.ProgressWheel;

import net.brilano.funvideo.R;

/**
 * Views come from fragment_category_itunes and are assigned in onViewChanged(hasViews).
 */
public final class DubsCategoryFragment_
    extends DubsCategoryFragment
    implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener
{

    /**
     * Collects the view listeners registered during onCreate and notifies them in onViewCreated.
     */
    private final org.androidannotations.api.view.OnViewChangedNotifier injectionHelper_ = new org.androidannotations.api.view.OnViewChangedNotifier();
    private View rootView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier so the registration in injectArguments_ targets it,
        // then restores the previous one.
        org.androidannotations.api.view.OnViewChangedNotifier previousValue_ = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(injectionHelper_);
        injectArguments_(savedInstanceState);
        super.onCreate(savedInstanceState);
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousValue_);
    }

    @Override
    public View findViewById(int id) {
        // Returns null when no root view exists, that is before onCreateView or after
        // onDestroyView.
        if (rootView_ == null) {
            return null;
        }
        return rootView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the default layout only when the parent class supplies no view.
        rootView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView_ == null) {
            rootView_ = inflater.inflate(R.layout.fragment_category_itunes, container, false);
        }
        return rootView_;
    }

    @Override
    public void onDestroyView() {
        // Drops the root before the parent teardown runs.
        rootView_ = null;
        super.onDestroyView();
    }

    private void injectArguments_(Bundle savedInstanceState) {
        // Only registers the view listener; the fragment takes no arguments.
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener((org.androidannotations.api.view.OnViewChangedListener) this);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calls onViewChanged now that the views exist.
        injectionHelper_.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    public static DubsCategoryFragmentBuilder builder() {
        return new DubsCategoryFragmentBuilder();
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
        // The fields must be set before initViews, because setupListView dereferences each of
        // them.
        progressWheel = ((ProgressWheel) hasViews.findViewById(R.id.progress_bar));
        pullToRefreshView = ((PullToRefreshAdapterViewBase) hasViews.findViewById(R.id.adapter_view));
        reloadButton = hasViews.findViewById(R.id.reload_button);
        errorView = hasViews.findViewById(R.id.network_error_layout);
        initViews();
    }

    public static class DubsCategoryFragmentBuilder
        extends org.androidannotations.api.builder.FragmentBuilder<DubsCategoryFragmentBuilder, DubsCategoryFragment>
    {


        /**
         * Returns the subclass so the view wiring above is used.
         */
        public DubsCategoryFragment build() {
            DubsCategoryFragment_ fragment_ = new DubsCategoryFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
