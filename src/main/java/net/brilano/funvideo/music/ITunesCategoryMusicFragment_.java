/*
 * onCreate makes holder_ the current OnViewChangedNotifier while initInjection registers this
 * fragment and reads the category, and keeps it there through the superclass onCreate before
 * restoring the previous notifier. As a result, audioCategory is set before the superclass
 * onCreate runs. After the view is created, notifyViewChanged calls onViewChanged, which fills the
 * inherited view fields and then calls initList. findViewById looks only inside rootView, which is
 * null before onCreateView and after onDestroyView.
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
 * Concrete class that newInstance creates. It restores the category from the arguments and binds
 * the list views from fragment_music.
 */
public final class ITunesCategoryMusicFragment_
    extends net.brilano.funvideo.music.ITunesCategoryMusicFragment
    implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener
{

    private View rootView;
    private final org.androidannotations.api.view.OnViewChangedNotifier holder_ = new org.androidannotations.api.view.OnViewChangedNotifier();

    public ITunesCategoryMusicFragment_() {
        super();
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Route view injection to this fragment's notifier while it is being created
        org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(holder_);
        initInjection(bundle);
        super.onCreate(bundle);
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        return ((rootView == null)? null :rootView.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        rootView = super.onCreateView(inflater,container,bundle);
        if (rootView == null) {
            // Inflates fragment_music only as a fallback when the superclass returns no view; it
            // is not attached to the container because the fragment manager does that.
            rootView = inflater.inflate(R.layout.fragment_music, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        rootView = null;
        super.onDestroyView();
    }

    private void initInjection(Bundle bundle) {
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The category is read before the superclass onCreate so the superclass sees it from the
        // start. When the fragment is recreated, the arguments bundle supplies it again.
        loadCategoryArgument();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
        holder_.notifyViewChanged(this);
    }

    public static ITunesCategoryMusicFragment_.FragmentBuilder_ builder() {
        return new ITunesCategoryMusicFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews finder) {
        listView = ((AutoRefreshListView) finder.findViewById(R.id.list_view));
        emptyLayout = ((View) finder.findViewById(R.id.empty_layout));
        errorLayout = ((View) finder.findViewById(R.id.network_error_layout));
        loadingView = ((ProgressWheel) finder.findViewById(R.id.progress_bar));
        reloadButton = ((View) finder.findViewById(R.id.reload_button));
        // initList runs only after every field above is assigned, because setupListView
        // dereferences the loading view, list, error layout and reload button.
        initList();
    }

    private void loadCategoryArgument() {
        Bundle args = getArguments();
        // With no arguments or no "category" key, audioCategory keeps whatever value it already
        // had.
        if ((args!= null)&&args.containsKey("category")) {
            audioCategory = ((AudioCategory2) args.getSerializable("category"));
        }
    }

    public static class FragmentBuilder_
        extends org.androidannotations.api.builder.FragmentBuilder<ITunesCategoryMusicFragment_.FragmentBuilder_, ITunesCategoryMusicFragment>
    {


        public ITunesCategoryMusicFragment build() {
            net.brilano.funvideo.music.ITunesCategoryMusicFragment_ fragment_ = new net.brilano.funvideo.music.ITunesCategoryMusicFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public ITunesCategoryMusicFragment_.FragmentBuilder_ withCategory(AudioCategory2 category) {
            // The category is stored as a Serializable under "category", the same key
            // loadCategoryArgument reads back.
            this.args.putSerializable("category", category);
            return this;
        }

    }

}
