package net.brilano.funvideo.music;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pnikosis.materialishprogress.ProgressWheel;

import net.brilano.funvideo.R;
import net.brilano.funvideo.views.AutoRefreshListView;

/**
 * Takes no arguments. Views come from fragment_music.
 */
public final class FavoriteMusicFragment_
    extends FavoriteMusicFragment
    implements org.a.a.c.a_2, org.a.a.c.b_2
{

    private final org.a.a.c.c_2 injectionHelper_ = new org.a.a.c.c_2();
    private View rootView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        org.a.a.c.c_2 previousValue_ = org.a.a.c.c_2.a(injectionHelper_);
        injectArguments_(savedInstanceState);
        super.onCreate(savedInstanceState);
        org.a.a.c.c_2.a(previousValue_);
    }

    @Override
    public View findViewById(int id) {
        // Lookups return null before onCreateView and after onDestroyView.
        if (rootView_ == null) {
            return null;
        }
        return rootView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView_ = super.onCreateView(inflater, container, savedInstanceState);
        // fragment_music is inflated only when the superclass returns no view.
        if (rootView_ == null) {
            rootView_ = inflater.inflate(R.layout.fragment_music, container, false);
        }
        return rootView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared first so lookups made during teardown return null.
        rootView_ = null;
        super.onDestroyView();
    }

    /**
     * No arguments are read.
     */
    private void injectArguments_(Bundle savedInstanceState) {
        org.a.a.c.c_2.a((org.a.a.c.b_2) this);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        injectionHelper_.a((org.a.a.c.a_2) this);
    }

    public static FavoriteMusicFragmentBuilder builder() {
        return new FavoriteMusicFragmentBuilder();
    }

    /**
     * Assigns the list, loading, error and empty views and the reload button, then calls initList,
     * which uses them, so the assignments must stay first.
     */
    @Override
    public void a(org.a.a.c.a_2 hasViews) {
        loadingView = ((ProgressWheel) hasViews.findViewById(R.id.progress_bar));
        reloadButton = hasViews.findViewById(R.id.reload_button);
        listView = ((AutoRefreshListView) hasViews.findViewById(R.id.list_view));
        emptyLayout = hasViews.findViewById(R.id.empty_layout);
        errorLayout = hasViews.findViewById(R.id.network_error_layout);
        initList();
    }

    public static class FavoriteMusicFragmentBuilder
        extends org.a.a.a.c_2<FavoriteMusicFragmentBuilder, FavoriteMusicFragment>
    {


        public FavoriteMusicFragment build() {
            FavoriteMusicFragment_ fragment_ = new FavoriteMusicFragment_();
            fragment_.setArguments(a);
            return fragment_;
        }

    }

}
