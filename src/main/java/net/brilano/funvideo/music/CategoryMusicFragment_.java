/*
 * Concrete CategoryMusicFragment built on the AndroidAnnotations view API. It restores the
 * category argument in onCreate and inflates fragment_music if the parent creates no view. In
 * onViewCreated it notifies onViewChanged, which assigns the view fields and then calls initList.
 * The order matters: the category is set before views exist, and the views are set before initList
 * uses them.
 */
package net.brilano.funvideo.music;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pnikosis.materialishprogress.ProgressWheel;

import net.brilano.funvideo.R;
import net.brilano.funvideo.api.beans.v2.AudioCategory2;
import net.brilano.funvideo.views.AutoRefreshListView;

/**
 * Create this through builder or newInstance so the category argument is set. Views are assigned
 * in onViewChanged(hasViews).
 */
public final class CategoryMusicFragment_
    extends CategoryMusicFragment
    implements org.androidannotations.api.view.HasViews,
        org.androidannotations.api.view.OnViewChangedListener
{

    /**
     * Collects the view listeners registered during onCreate and notifies them once the views
     * exist.
     */
    private final org.androidannotations.api.view.OnViewChangedNotifier injectionHelper_ = new org.androidannotations.api.view.OnViewChangedNotifier();
    private View rootView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes injectionHelper_ the active notifier, so registerOnViewChangedListener in
        // injectArguments_ registers with this fragment. The previous notifier is restored after
        // super.onCreate.
        org.androidannotations.api.view.OnViewChangedNotifier previousValue_ = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(injectionHelper_);
        injectArguments_(savedInstanceState);
        super.onCreate(savedInstanceState);
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousValue_);
    }

    /**
     * Looks up views only inside this fragment's root. It returns null before onCreateView and
     * after onDestroyView.
     */
    @Override
    public View findViewById(int id) {
        if (rootView_ == null) {
            return null;
        }
        return rootView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view wins; the default layout is inflated only when the parent returns
        // null.
        rootView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView_ == null) {
            rootView_ = inflater.inflate(R.layout.fragment_music, container, false);
        }
        return rootView_;
    }

    @Override
    public void onDestroyView() {
        // Clears the root first, so lookups during the rest of teardown return null.
        rootView_ = null;
        super.onDestroyView();
    }

    private void injectArguments_(Bundle savedInstanceState) {
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener((org.androidannotations.api.view.OnViewChangedListener) this);
        readArguments_();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // By now the views exist, so this call triggers onViewChanged and the field assignment.
        injectionHelper_.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    public static CategoryMusicFragment_.CategoryMusicFragmentBuilder builder() {
        return new CategoryMusicFragment_.CategoryMusicFragmentBuilder();
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
        // All fields are assigned before initList, which needs them.
        reloadButton = hasViews.findViewById(R.id.reload_button);
        loadingView = ((ProgressWheel) hasViews.findViewById(R.id.progress_bar));
        errorLayout = hasViews.findViewById(R.id.network_error_layout);
        emptyLayout = hasViews.findViewById(R.id.empty_layout);
        listView = ((AutoRefreshListView) hasViews.findViewById(R.id.list_view));
        initList();
    }

    /**
     * Arguments are read only when present and holding the "category" key; otherwise audioCategory
     * is left as is.
     */
    private void readArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey("category")) {
                audioCategory = ((AudioCategory2) args_.getSerializable("category"));
            }
        }
    }

    /**
     * Builds the fragment with its category stored under the "category" key that readArguments_
     * reads.
     */
    public static class CategoryMusicFragmentBuilder
        extends org.androidannotations.api.builder.FragmentBuilder<CategoryMusicFragmentBuilder, CategoryMusicFragment>
    {


        /**
         * Returns the concrete subclass so the onCreate and view wiring above take effect.
         */
        public CategoryMusicFragment build() {
            CategoryMusicFragment_ fragment_ = new CategoryMusicFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public CategoryMusicFragmentBuilder withCategory(AudioCategory2 category) {
            args.putSerializable("category", category);
            return this;
        }

    }

}
