package net.brilano.funvideo.message;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import net.brilano.funvideo.R;
import net.brilano.funvideo.utils.ui.FideoSwitch;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Generated subclass that binds views, click handlers and settings; this is the class to launch.
 */
public final class MessagePreferenceActivity_ extends MessagePreferenceActivity
        implements
        HasViews,
        OnViewChangedListener {

    private final OnViewChangedNotifier helper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This swaps in this activity's notifier so that registering in init attaches to helper.
        // The previous notifier is restored after super.onCreate so that other components are
        // unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(helper);
        // init runs before super.onCreate, so settings exist before any view binding.
        init(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Goes through the override below, which fires onViewChanged and then setupViews.
        setContentView(R.layout.message_preference_activity);
    }

    private void init(Bundle savedInstanceState) {
        settings = new PreferenceSet(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every content view change rebinds all views and listeners.
        helper.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        helper.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        helper.notifyViewChanged((HasViews) this);
    }

    public static MessagePreferenceActivity_.IntentBuilder intent(Fragment fragment) {
        return new MessagePreferenceActivity_.IntentBuilder(fragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Before API level 5 the system never calls onBackPressed, so the back key is routed there
        // by hand. Repeat count 0 ignores auto-repeats from a held key.
        if (SdkVersionHelper.getSdkInt() < 5) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id leaves the field null. The listeners below skip nulls, but setupViews reads
        // all five switches and throws if any is absent.
        replySwitch = (FideoSwitch) hasViews.findViewById(R.id.reply_switch);
        commentSwitch = (FideoSwitch) hasViews.findViewById(R.id.comment_switch);
        conversationSwitch = (FideoSwitch) hasViews.findViewById(R.id.conversation_switch);
        likeSwitch = (FideoSwitch) hasViews.findViewById(R.id.like_switch);
        followedSwitch = (FideoSwitch) hasViews.findViewById(R.id.followed_switch);
        View view_comment_setting = hasViews.findViewById(R.id.comment_setting);
        if (view_comment_setting != null) {
            // The row and its switch both toggle. This is safe because toggle reads the stored
            // value, not the switch state.
            view_comment_setting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleComment();
                }
            });
        }
        if (commentSwitch != null) {
            commentSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleComment();
                }
            });
        }
        View view_back = hasViews.findViewById(R.id.back);
        if (view_back != null) {
            view_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    close();
                }
            });
        }
        View view_conversation_setting = hasViews.findViewById(R.id.conversation_setting);
        if (view_conversation_setting != null) {
            view_conversation_setting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleConversation();
                }
            });
        }
        if (conversationSwitch != null) {
            conversationSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleConversation();
                }
            });
        }
        View view_like_setting = hasViews.findViewById(R.id.like_setting);
        if (view_like_setting != null) {
            view_like_setting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleLike();
                }
            });
        }
        if (likeSwitch != null) {
            likeSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleLike();
                }
            });
        }
        View view_followed_setting = hasViews.findViewById(R.id.followed_setting);
        if (view_followed_setting != null) {
            view_followed_setting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleFollowed();
                }
            });
        }
        if (followedSwitch != null) {
            followedSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleFollowed();
                }
            });
        }
        View view_reply_setting = hasViews.findViewById(R.id.reply_setting);
        if (view_reply_setting != null) {
            view_reply_setting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleReply();
                }
            });
        }
        if (replySwitch != null) {
            replySwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleReply();
                }
            });
        }
        // Must run last, after every switch field is bound.
        setupViews();
    }

    public static class IntentBuilder extends
            ActivityIntentBuilder<MessagePreferenceActivity_.IntentBuilder> {

        private Fragment fragment;

        public IntentBuilder(Context context) {
            super(context, MessagePreferenceActivity_.class);
        }

        /**
         * The fragment's activity serves as the launch context, and the fragment itself is kept.
         */
        public IntentBuilder(Fragment fragment) {
            super(fragment.getActivity(), MessagePreferenceActivity_.class);
            this.fragment = fragment;
        }
    }
}
