/*
 * Pairs a TitleIndicator strip with a ViewPagerCompat holding two tabs, conversations at index 0
 * and notifications at index 1, both built by TabPagerAdapter from the TabInfo list. Page scrolls
 * move the indicator by a pixel offset and page selection highlights its title. The create button
 * opens the following-user list when logged in and the login screen otherwise; the settings button
 * opens message preferences.
 */
package net.brilano.funvideo.main.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import net.brilano.funvideo.R;
import net.brilano.funvideo.login.activities.LoginActivity;
import net.brilano.funvideo.login.session.LoginHelper;
import net.brilano.funvideo.main.adapter.TabPagerAdapter;
import net.brilano.funvideo.message.FollowingUserListActivity;
import net.brilano.funvideo.message.MessagePreferenceActivity_;
import net.brilano.funvideo.relationship.TitleIndicator;
import net.brilano.funvideo.relationship.ViewPagerCompat;

public class MessageFragment extends Fragment {
    private TitleIndicator titleIndicator;
    private ViewPagerCompat pager;
    private TabPagerAdapter pagerAdapter;

    private void initViews() {
        getView().findViewById(R.id.create).setOnClickListener(clickListener);
        getView().findViewById(R.id.settings).setOnClickListener(clickListener);

        List<TitleIndicator.TabInfo> tabInfos = new ArrayList<>();
        tabInfos.add(new TitleIndicator.TabInfo(0, getString(R.string.main_message), ConversationFragment.class));
        tabInfos.add(new TitleIndicator.TabInfo(1, getString(R.string.main_notification), NotificationFragment_.class));

        titleIndicator = (TitleIndicator) getView().findViewById(R.id.indicator);
        pager = (ViewPagerCompat) getView().findViewById(R.id.pager);
        pager.addOnPageChangeListener(pageListener);
        // The offscreen limit equals the tab count, 2, so neither page is torn down while the
        // other is shown.
        pager.setOffscreenPageLimit(tabInfos.size());

        titleIndicator.setTabs(0, tabInfos, pager);

        pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), tabInfos);
        pager.setAdapter(pagerAdapter);

        int selectPos = 0;
        // With no arguments the conversation tab is chosen; with arguments, only the action
        // "action.show.conversation.list" chooses it, and any other action, including none, opens
        // notifications.
        Bundle args = getArguments();
        if (null != args) {
            String action = args.getString("action");
            if ("action.show.conversation.list".equals(action)) {
                selectPos = 0;
            } else {
                selectPos = 1;
            }
        }
        pager.setCurrentItem(selectPos);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.main_message_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Total scroll in pixels, where each whole page counts the pager width plus the page
            // margin. Example: width 1080, margin 0, position 1, offset 300 gives 1380.
            titleIndicator.setScrollOffset((pager.getWidth() + pager.getPageMargin()) * position + positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            // highlight title
            titleIndicator.selectTab(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.settings:
                    // message preference
                    MessagePreferenceActivity_.intent(MessageFragment.this).start();
                    break;
                case R.id.create:
                    // 新会话
                    if (LoginHelper.isLoggedIn()) {
                        // 进入新会话列表
                        FollowingUserListActivity.start(getActivity());
                    } else {
                        LoginActivity.start(getActivity());
                    }
                    break;
            }
        }
    };
}
