/*
 * Concrete UserProfileFragment that both newInstance methods build. It fills the protected fields
 * from the arguments bundle, inflates fragment_profile, looks up each view by id and wires the
 * click handlers, then calls initViews. The calls run in order: onCreate reads the arguments and
 * registers this fragment as a listener on its own OnViewChangedNotifier. onCreateView inflates
 * the layout, and onViewCreated notifies that notifier, which calls onViewChanged to bind views
 * and listeners before initViews. The builder writes the same string keys that
 * injectFragmentArguments reads back.
 */
package net.brilano.funvideo.relationship.fragments;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import net.brilano.funvideo.R;
import net.brilano.funvideo.api.beans.v2.TypedData2;
import net.brilano.funvideo.relationship.TitleIndicator;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UserProfileFragment_ extends UserProfileFragment implements HasViews, OnViewChangedListener {

    /**
     * Holds the inflated layout so findViewById can search it; it is null before onCreateView and
     * after onDestroyView.
     */
    private View rootView;
    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    @Override public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped for this fragment's own during initInjection, so the
        // registration lands on injector, and is then restored for any other component.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(injector);
        initInjection(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override public View findViewById(int id) {
        // Lookups before the view exists, or after it is destroyed, return null instead of
        // failing.
        return rootView == null ? null : rootView.findViewById(id);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's onCreateView returns no view, so the profile layout is inflated here
        // without attaching it to the container.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_profile, container, false);
        }
        return rootView;
    }

    @Override public void onDestroyView() {
        rootView = null;
        super.onDestroyView();
    }

    private void initInjection(Bundle savedInstanceState) {
    	OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.injectFragmentArguments();
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This call drives onViewChanged, so views are bound and initViews runs only after the
        // layout exists.
        injector.notifyViewChanged(this);
    }

    public static UserProfileFragmentBuilder builder() {
        return new UserProfileFragmentBuilder();
    }

    /**
     * Views missing from the layout come back null; every listener is attached only after a null
     * check, so a missing view just goes without its handler.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        networkErrorLayout = hasViews.findViewById(R.id.network_error_layout);
        followerCount = (TextView) hasViews.findViewById(R.id.follower_number);
        chatButton = (ImageView) hasViews.findViewById(R.id.chat);
        titleIndicator = (TitleIndicator) hasViews.findViewById(R.id.pager_indicator);
        leftButton = (ImageView) hasViews.findViewById(R.id.action_bar_left);
        followButton = (ImageView) hasViews.findViewById(R.id.follow);
        titleText = (TextView) hasViews.findViewById(R.id.title);
        loadingLayout = hasViews.findViewById(R.id.loading_layout);
        avatarView = (CircleImageView) hasViews.findViewById(R.id.avatar);
        inviteFriendsLayout = hasViews.findViewById(R.id.invite_friends_layout);
        followChatLayout = hasViews.findViewById(R.id.follow_chat_layout);
        followingCount = (TextView) hasViews.findViewById(R.id.following_number);
        viewPager = (ViewPager) hasViews.findViewById(R.id.pager);
        moreButton = hasViews.findViewById(R.id.more);

        if (leftButton != null) {
            leftButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    UserProfileFragment_.this.closeScreen();
                }

            });
        }
        {
            View view = hasViews.findViewById(R.id.reload_button);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View view) {
                        UserProfileFragment_.this.loadProfile();
                    }

                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.gainSharing_number);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View view) {
                        UserProfileFragment_.this.openRewardPage();
                    }

                });
            }
        }
        if (moreButton != null) {
            moreButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    UserProfileFragment_.this.showProfileMenu();
                }

            });
        }
        {
            View view = hasViews.findViewById(R.id.invite_friends);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View view) {
                        UserProfileFragment_.this.sendAppInvite();
                    }

                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.following);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View view) {
                        UserProfileFragment_.this.openFollowing();
                    }

                });
            }
        }
        if (followButton != null) {
            followButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    UserProfileFragment_.this.onFollowClicked();
                }

            });
        }
        if (chatButton != null) {
            chatButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    UserProfileFragment_.this.onChatClicked();
                }

            });
        }
        {
            View view = hasViews.findViewById(R.id.follower);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View view) {
                        UserProfileFragment_.this.openFollowers();
                    }

                });
            }
        }
        // Runs last because initViews and refreshUi use the views bound above.
        initViews();
    }

    private void injectFragmentArguments() {
        Bundle args = getArguments();
        // A missing bundle leaves all fields at their defaults. Because the builder puts every
        // key, even with null values, containsKey is true and a null value overwrites the field.
        if (args != null) {
            if (args.containsKey("likeVideosUri")) {
                likeVideosUri = args.getString("likeVideosUri");
            }
            if (args.containsKey("videosUri")) {
                videosUri = args.getString("videosUri");
            }
            if (args.containsKey("from")) {
                from = args.getString("from");
            }
            if (args.containsKey("userProfile")) {
                // The profile travels as a Serializable and is cast back to TypedData2 here.
                userProfile = ((TypedData2) args.getSerializable("userProfile"));
            }
            if (args.containsKey("headPhoto")) {
                headPhoto = args.getString("headPhoto");
            }
            if (args.containsKey("collectionUri")) {
                collectionUri = args.getString("collectionUri");
            }
            if (args.containsKey("fromNavigation")) {
                fromNavigation = args.getBoolean("fromNavigation");
            }
            if (args.containsKey("userName")) {
                userName = args.getString("userName");
            }
        }
    }

    /**
     * Each setter writes one argument into the shared bundle and returns the builder so the calls
     * can be chained.
     */
    public static class UserProfileFragmentBuilder extends FragmentBuilder<UserProfileFragmentBuilder, UserProfileFragment> {

        @Override
        public UserProfileFragment build() {
            UserProfileFragment_ fragment_ = new UserProfileFragment_();
            // The bundle is attached before the fragment is added, so it is present when onCreate
            // reads it.
            fragment_.setArguments(this.args);
            return fragment_;
        }

        public UserProfileFragmentBuilder setLikeVideosUri(String likeVideosUri) {
        	args.putString("likeVideosUri", likeVideosUri);
            return this;
        }

        public UserProfileFragmentBuilder setVideosUri(String videosUri) {
        	args.putString("videosUri", videosUri);
            return this;
        }

        public UserProfileFragmentBuilder setFrom(String from) {
        	args.putString("from", from);
            return this;
        }

        public UserProfileFragmentBuilder setUserProfile(TypedData2 userProfile) {
        	args.putSerializable("userProfile", userProfile);
            return this;
        }

        public UserProfileFragmentBuilder setHeadPhoto(String headPhoto) {
        	args.putString("headPhoto", headPhoto);
            return this;
        }

        public UserProfileFragmentBuilder setCollectionUri(String collectionUri) {
        	args.putString("collectionUri", collectionUri);
            return this;
        }

        public UserProfileFragmentBuilder setFromNavigation(boolean fromNavigation) {
        	args.putBoolean("fromNavigation", fromNavigation);
            return this;
        }

        public UserProfileFragmentBuilder setUserName(String userName) {
        	args.putString("userName", userName);
            return this;
        }

    }

}
