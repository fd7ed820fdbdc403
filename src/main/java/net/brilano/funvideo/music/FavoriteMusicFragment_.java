/*
 * Concrete FavoriteMusicFragment built on the AndroidAnnotations view API. It inflates
 * fragment_music if the parent creates no view. Once the view exists, onViewChanged assigns the
 * loading view, the reload button, the list and the empty and error layouts, then calls initList.
 * It reads no arguments; onCreate only installs the notifier so the listener registration targets
 * this fragment.
 */
package net.brilano.funvideo.music;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pnikosis.materialishprogress.ProgressWheel;

import net.brilano.funvideo.R;
import net.brilano.funvideo.views.AutoRefreshListView;

public final class FavoriteMusicFragment_
    extends FavoriteMusicFragment
    implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener
{

    /**
     * Holds the listeners registered during onCreate until onViewCreated notifies them.
     */
    private final org.androidannotations.api.view.OnViewChangedNotifier injectionHelper_ = new org.androidannotations.api.view.OnViewChangedNotifier();
    private View rootView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier current for the registration, then restores the previous
        // one after super.onCreate.
        org.androidannotations.api.view.OnViewChangedNotifier previousValue_ = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(injectionHelper_);
        injectArguments_(savedInstanceState);
        super.onCreate(savedInstanceState);
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousValue_);
    }

    @Override
    public View findViewById(int id) {
        // Without a root view, lookups return null instead of searching elsewhere.
        if (rootView_ == null) {
            return null;
        }
        return rootView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view takes priority over the default layout.
        rootView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView_ == null) {
            rootView_ = inflater.inflate(R.layout.fragment_music, container, false);
        }
        return rootView_;
    }

    @Override
    public void onDestroyView() {
        // Clears the root before the parent destroys the view.
        rootView_ = null;
        super.onDestroyView();
    }

    private void injectArguments_(Bundle savedInstanceState) {
        // Registers for view notification only; no arguments are read.
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener((org.androidannotations.api.view.OnViewChangedListener) this);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged once the views are in place.
        injectionHelper_.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    public static FavoriteMusicFragmentBuilder builder() {
        return new FavoriteMusicFragmentBuilder();
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
        // Fields are assigned before initList, which relies on them.
        loadingView = ((ProgressWheel) hasViews.findViewById(R.id.progress_bar));
        reloadButton = hasViews.findViewById(R.id.reload_button);
        listView = ((AutoRefreshListView) hasViews.findViewById(R.id.list_view));
        emptyLayout = hasViews.findViewById(R.id.empty_layout);
        errorLayout = hasViews.findViewById(R.id.network_error_layout);
        initList();
    }

    public static class FavoriteMusicFragmentBuilder
        extends org.androidannotations.api.builder.FragmentBuilder<FavoriteMusicFragmentBuilder, FavoriteMusicFragment>
    {


        /**
         * Returns the subclass so the view wiring above applies.
         */
        public FavoriteMusicFragment build() {
            FavoriteMusicFragment_ fragment_ = new FavoriteMusicFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
