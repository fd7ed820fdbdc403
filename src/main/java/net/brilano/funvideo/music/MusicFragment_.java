/*
 * Is the concrete MusicFragment that newInstance returns. It inflates fragment_music_container
 * unless the superclass provides a view. After onViewCreated, its holder_ notifier calls
 * onViewChanged, which binds the pager, container and skip views and then calls setupViewPager.
 * onCreate makes holder_ the current OnViewChangedNotifier for the registration in initInjection
 * and the superclass onCreate, then restores the previous one. findViewById searches only the root
 * view, so it returns null before inflation and after onDestroyView.
 */
package net.brilano.funvideo.music;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.brilano.funvideo.R;

public final class MusicFragment_
    extends net.brilano.funvideo.music.MusicFragment
    implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener
{

    private View rootView;
    private final org.androidannotations.api.view.OnViewChangedNotifier holder_ = new org.androidannotations.api.view.OnViewChangedNotifier();

    public MusicFragment_() {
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
            rootView = inflater.inflate(R.layout.fragment_music_container, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Clearing rootView before the superclass call makes findViewById return null from then
        // on.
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

    public static MusicFragment_.FragmentBuilder_ builder() {
        return new MusicFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews finder) {
        pagerContainer = ((View) finder.findViewById(R.id.view_pager_container));
        skipButton = ((View) finder.findViewById(R.id.skip));
        categoryContainer = ((View) finder.findViewById(R.id.category_music_container));
        viewPager = ((ViewPager) finder.findViewById(R.id.view_pager));
        // setupViewPager dereferences viewPager and skipButton, so it must run after these
        // assignments; pagerContainer and categoryContainer are used later by openCategory and
        // openSearch.
        setupViewPager();
    }

    public static class FragmentBuilder_
        extends org.androidannotations.api.builder.FragmentBuilder<MusicFragment_.FragmentBuilder_, MusicFragment>
    {


        public MusicFragment build() {
            net.brilano.funvideo.music.MusicFragment_ fragment_ = new net.brilano.funvideo.music.MusicFragment_();
            // This builder adds no arguments of its own.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
