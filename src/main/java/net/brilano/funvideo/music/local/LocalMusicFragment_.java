/*
 * A LocalMusicFragment subclass that binds the list screen's views and then calls initList.
 * onCreate registers the fragment with its own OnViewChangedNotifier. onCreateView keeps the root
 * view, inflating fragment_music if the superclass returns none. onViewCreated then fires the
 * notifier, which calls onViewChanged to look up the views by id and assign them to the inherited
 * fields. onDestroyView clears the root, so lookups after that return null.
 */
package net.brilano.funvideo.music.local;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pnikosis.materialishprogress.ProgressWheel;

import net.brilano.funvideo.R;
import net.brilano.funvideo.views.AutoRefreshListView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LocalMusicFragment_
    extends LocalMusicFragment
    implements HasViews, OnViewChangedListener
{

    private View rootView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped so that the registration in bindTarget goes to this
        // instance's notifier. The previous notifier is restored after super.onCreate so that
        // other components are not affected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        bindTarget(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Before onCreateView, or after onDestroyView, there are no views to find, so the lookup
        // returns null.
        if (rootView_ == null) {
            return null;
        }
        return rootView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView_ == null) {
            // Fallback layout for when the superclass supplies no view.
            rootView_ = inflater.inflate(R.layout.fragment_music, container, false);
        }
        return rootView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared first so that any lookup made during super.onDestroyView already returns null.
        rootView_ = null;
        super.onDestroyView();
    }

    private void bindTarget(Bundle bundle) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super.onViewCreated, so the fields are bound only once the base class has
        // handled the new view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static LocalMusicFragmentBuilder builder() {
        return new LocalMusicFragmentBuilder();
    }

    @Override
    public void onViewChanged(HasViews hasViews)
    {
        loadingView = (ProgressWheel)hasViews.findViewById(R.id.progress_bar);
        errorLayout = hasViews.findViewById(R.id.network_error_layout);
        emptyLayout = hasViews.findViewById(R.id.empty_layout);
        reloadButton = hasViews.findViewById(R.id.reload_button);
        listView = (AutoRefreshListView)hasViews.findViewById(R.id.list_view);
        // Called last, once every view field has been assigned.
        initList();
    }

    public static class LocalMusicFragmentBuilder
        extends FragmentBuilder<LocalMusicFragmentBuilder, LocalMusicFragment>
    {

        @Override
        public LocalMusicFragment build() {
            LocalMusicFragment_ fragment_ = new LocalMusicFragment_();
            // Passes on any arguments collected by the builder.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
