package net.brilano.funvideo.music;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.pnikosis.materialishprogress.ProgressWheel;

import net.brilano.funvideo.R;

/**
 * Views come from fragment_category_itunes and are assigned in a(hasViews).
 */
public final class DubsCategoryFragment_
    extends DubsCategoryFragment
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
        // Returns null outside the view lifetime, between onDestroyView and the next onCreateView.
        if (rootView_ == null) {
            return null;
        }
        return rootView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView_ == null) {
            // fragment_category_itunes is inflated only when the superclass returns no view.
            rootView_ = inflater.inflate(R.layout.fragment_category_itunes, container, false);
        }
        return rootView_;
    }

    @Override
    public void onDestroyView() {
        rootView_ = null;
        super.onDestroyView();
    }

    /**
     * No arguments are read, because this fragment takes none.
     */
    private void injectArguments_(Bundle savedInstanceState) {
        org.a.a.c.c_2.a((org.a.a.c.b_2) this);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        injectionHelper_.a((org.a.a.c.a_2) this);
    }

    public static DubsCategoryFragmentBuilder builder() {
        return new DubsCategoryFragmentBuilder();
    }

    /**
     * Assigns every view that CategoryFragmentBase.setupListView touches before calling initViews.
     * Calling initViews earlier would leave those fields null.
     */
    @Override
    public void a(org.a.a.c.a_2 hasViews) {
        progressWheel = ((ProgressWheel) hasViews.findViewById(R.id.progress_bar));
        pullToRefreshView = ((PullToRefreshAdapterViewBase) hasViews.findViewById(R.id.adapter_view));
        reloadButton = hasViews.findViewById(R.id.reload_button);
        errorView = hasViews.findViewById(R.id.network_error_layout);
        initViews();
    }

    public static class DubsCategoryFragmentBuilder
        extends org.a.a.a.c_2<DubsCategoryFragmentBuilder, DubsCategoryFragment>
    {


        public DubsCategoryFragment build() {
            DubsCategoryFragment_ fragment_ = new DubsCategoryFragment_();
            fragment_.setArguments(a);
            return fragment_;
        }

    }

}
