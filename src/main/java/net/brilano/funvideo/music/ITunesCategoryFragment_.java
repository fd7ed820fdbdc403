/*
 * Is the concrete fragment that newInstance returns. It inflates fragment_category_itunes when the
 * superclass supplies no view, and binds the progress, error, pull-to-refresh and reload views
 * into inherited fields. During onCreate it installs holder_ as the current OnViewChangedNotifier
 * so that the registration in initInjection lands there, then restores the previous notifier.
 * After the superclass's onViewCreated, notifyViewChanged reaches onViewChanged with this fragment
 * as the view finder, so field binding and initViews run once the view exists. findViewById
 * searches only the root view and returns null after onDestroyView clears it.
 */
package net.brilano.funvideo.music;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.pnikosis.materialishprogress.ProgressWheel;

import net.brilano.funvideo.R;

public final class ITunesCategoryFragment_
    extends net.brilano.funvideo.music.ITunesCategoryFragment
    implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener
{

    private View rootView;
    private final org.androidannotations.api.view.OnViewChangedNotifier holder_ = new org.androidannotations.api.view.OnViewChangedNotifier();

    public ITunesCategoryFragment_() {
        super();
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Route view injection to this fragment's notifier while it is being created
        org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(holder_);
        initInjection(bundle);
        super.onCreate(bundle);
        // Puts back the notifier that was active before, so later registrations no longer go to
        // holder_.
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        return ((rootView == null)? null :rootView.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // A view from the superclass takes precedence, and the layout is inflated only when it
        // returns null. attachToRoot is false because the fragment manager adds the view to the
        // container.
        rootView = super.onCreateView(inflater,container,bundle);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_category_itunes, container, false);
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
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
        holder_.notifyViewChanged(this);
    }

    public static ITunesCategoryFragment_.FragmentBuilder_ builder() {
        return new ITunesCategoryFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews finder) {
        // A lookup for an id missing from the inflated layout returns null, and the field is then
        // left null.
        progressWheel = ((ProgressWheel) finder.findViewById(R.id.progress_bar));
        errorView = ((View) finder.findViewById(R.id.network_error_layout));
        pullToRefreshView = ((PullToRefreshAdapterViewBase) finder.findViewById(R.id.adapter_view));
        reloadButton = ((View) finder.findViewById(R.id.reload_button));
        initViews();
    }

    public static class FragmentBuilder_
        extends org.androidannotations.api.builder.FragmentBuilder<ITunesCategoryFragment_.FragmentBuilder_, ITunesCategoryFragment>
    {


        public ITunesCategoryFragment build() {
            net.brilano.funvideo.music.ITunesCategoryFragment_ fragment_ = new net.brilano.funvideo.music.ITunesCategoryFragment_();
            // args holds the values set on the builder; this builder sets none of its own.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
