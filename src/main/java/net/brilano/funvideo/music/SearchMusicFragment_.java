/*
 * Subclass of SearchMusicFragment that binds its views by id and hands out instances through a
 * builder. During onCreate it registers itself with a private OnViewChangedNotifier. Once the view
 * exists, onViewCreated fires that notifier, so onViewChanged looks up the status views and the
 * list through the root view and then calls initList.
 */
package net.brilano.funvideo.music;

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

public final class SearchMusicFragment_ extends SearchMusicFragment
        implements HasViews, OnViewChangedListener
{
    private View rootView;
    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in so that the registration made in injectAnnotations goes to
        // this fragment's own injector; the previous one is restored after super.onCreate, so
        // other objects keep registering with their own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(injector);
        injectAnnotations(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // rootView is set only between onCreateView and onDestroyView, so lookups outside that
        // window return null.
        return (null == rootView)? null: rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        // When the base class creates no view, fragment_music is inflated; attachToRoot is false
        // because the fragment manager adds the returned view to the container itself.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_music, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        rootView = null;
        super.onDestroyView();
    }

    private void injectAnnotations(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fired after super.onViewCreated, so onViewChanged runs once for each created view and
        // initList sees the views just bound.
        injector.notifyViewChanged(this);
    }

    public static SearchMusicFragment_.SearchMusicFragmentBuilder builder() {
        return new SearchMusicFragment_.SearchMusicFragmentBuilder();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        emptyLayout = ((View) hasViews.findViewById(R.id.empty_layout));
        loadingView = ((ProgressWheel) hasViews.findViewById(R.id.progress_bar));
        errorLayout = ((View) hasViews.findViewById(R.id.network_error_layout));
        reloadButton = ((View) hasViews.findViewById(R.id.reload_button));
        listView = ((AutoRefreshListView) hasViews.findViewById(R.id.list_view));
        initList();
    }

    public static class SearchMusicFragmentBuilder extends FragmentBuilder<SearchMusicFragment_.SearchMusicFragmentBuilder, SearchMusicFragment> {

        public SearchMusicFragment build() {
            SearchMusicFragment_ fragment_ = new SearchMusicFragment_();
            // args is the argument bundle kept by the FragmentBuilder base, and it is attached
            // before the fragment is returned.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
