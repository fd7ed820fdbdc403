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
 * in a(hasViews).
 */
public final class CategoryMusicFragment_
    extends CategoryMusicFragment
    implements org.a.a.c.a_2,
        org.a.a.c.b_2
{

    private final org.a.a.c.c_2 injectionHelper_ = new org.a.a.c.c_2();
    private View rootView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        org.a.a.c.c_2 previousValue_ = org.a.a.c.c_2.a(injectionHelper_);
        // Arguments are read before super.onCreate, so audioCategory is set before any base class
        // setup runs.
        injectArguments_(savedInstanceState);
        super.onCreate(savedInstanceState);
        org.a.a.c.c_2.a(previousValue_);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, since lookups go through
        // rootView_.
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
        rootView_ = null;
        super.onDestroyView();
    }

    private void injectArguments_(Bundle savedInstanceState) {
        org.a.a.c.c_2.a((org.a.a.c.b_2) this);
        readArguments_();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        injectionHelper_.a((org.a.a.c.a_2) this);
    }

    public static CategoryMusicFragment_.CategoryMusicFragmentBuilder builder() {
        return new CategoryMusicFragment_.CategoryMusicFragmentBuilder();
    }

    /**
     * Assigns the views and then calls initList, which uses these fields, so the assignments must
     * stay first.
     */
    @Override
    public void a(org.a.a.c.a_2 hasViews) {
        reloadButton = hasViews.findViewById(R.id.reload_button);
        loadingView = ((ProgressWheel) hasViews.findViewById(R.id.progress_bar));
        errorLayout = hasViews.findViewById(R.id.network_error_layout);
        emptyLayout = hasViews.findViewById(R.id.empty_layout);
        listView = ((AutoRefreshListView) hasViews.findViewById(R.id.list_view));
        initList();
    }

    private void readArguments_() {
        Bundle args_ = getArguments();
        // Without arguments or a category key, audioCategory keeps its previous value.
        if (args_!= null) {
            if (args_.containsKey("category")) {
                audioCategory = ((AudioCategory2) args_.getSerializable("category"));
            }
        }
    }

    public static class CategoryMusicFragmentBuilder
        extends org.a.a.a.c_2<CategoryMusicFragmentBuilder, CategoryMusicFragment>
    {


        public CategoryMusicFragment build() {
            CategoryMusicFragment_ fragment_ = new CategoryMusicFragment_();
            fragment_.setArguments(a);
            return fragment_;
        }

        public CategoryMusicFragmentBuilder withCategory(AudioCategory2 category) {
            a.putSerializable("category", category);
            return this;
        }

    }

}
