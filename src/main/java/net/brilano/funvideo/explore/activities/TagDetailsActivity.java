/*
 * Shows one hashtag's videos in a TagDetailFragment placed in the container layout, plus a record
 * button and a tip overlay that is shown only once. The Tag arrives as the "TAG" serializable
 * extra. When it already carries videos the fragment is shown at once; otherwise loadTag is
 * called, which does nothing here and is the hook subclasses override. setContentLayout and
 * initViews are also overridable, so subclasses can change the layout and add views.
 */
package net.brilano.funvideo.explore.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.brilano.funvideo.R;
import net.brilano.funvideo.api.beans.v2.Tag;
import net.brilano.funvideo.base.BaseAppCompatActivity;
import net.brilano.funvideo.explore.fragments.TagDetailFragment;
import net.brilano.funvideo.preference.AppPreferences;
import net.brilano.musicvideo.main.VideoMainActivity;

public class TagDetailsActivity extends BaseAppCompatActivity {

    protected Tag tag;
    private LinearLayout container;
    private View tipBackground;
    private TextView tipText;
    private ImageView recordButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run before initTag, because showTagFragment and a subclass's loadTag use
        // views created there.
        initViews();
        initTag();
    }

    protected void initViews() {
        setContentLayout();
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.action_bar_back_button);
        container = (LinearLayout) findViewById(R.id.container);
        tipBackground = findViewById(R.id.tip_bg);
        tipBackground.setOnClickListener(clickListener);
        tipText = (TextView) findViewById(R.id.tip_text);
        recordButton = (ImageView) findViewById(R.id.record);
        recordButton.setOnClickListener(clickListener);
    }

    protected void setContentLayout() {
        setContentView(R.layout.activity_tag_base_details);
    }

    private void initTag() {
        tag = (Tag) getIntent().getSerializableExtra("TAG");
        if (tag == null) {
            // A missing "TAG" extra makes the activity fail at startup rather than run without a
            // tag.
            throw new IllegalStateException();
        }
        setTitle("#" + tag.getName());
        if (tag.getVideos() != null) {
            showTagFragment();
        } else {
            loadTag();
        }
    }

    protected void showTagFragment() {
        container.setVisibility(View.VISIBLE);
        recordButton.setVisibility(View.VISIBLE);
        AppPreferences appPreferences = new AppPreferences(this);
        // The flag is set to false before the tip appears, so the tip is shown only the first time
        // any tag detail screen opens.
        if (appPreferences.firstOpenTagDetail().get()) {
            appPreferences.firstOpenTagDetail().put(false);
            tipBackground.setVisibility(View.VISIBLE);
            tipText.setVisibility(View.VISIBLE);
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // replace swaps out any fragment already in the container. The "TAG_DETAILS" tag lets it
        // be found later.
        fragmentTransaction.replace(R.id.container, TagDetailFragment.newInstance(tag.getVideos().getUri()) , "TAG_DETAILS");
        // commitAllowingStateLoss lets the commit go through even after state has been saved, for
        // example when a subclass calls this from a network callback.
        fragmentTransaction.commitAllowingStateLoss();
    }

    protected void loadTag() {
    }

    private void hideTip() {
        tipBackground.setVisibility(View.GONE);
        tipText.setVisibility(View.GONE);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Tapping the tip background only dismisses the tip. The record button also
                // dismisses it and then opens the recording screen.
                case R.id.tip_bg:
                    hideTip();
                    break;
                case R.id.record:
                    hideTip();
                    VideoMainActivity.start(TagDetailsActivity.this);
                    break;
            }
        }
    };

    public static void start(Context context, Tag tag) {
        Intent intent = new Intent(context, TagDetailsActivity.class);
        intent.putExtra("TAG", tag);
        context.startActivity(intent);
    }

}
