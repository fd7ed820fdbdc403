/*
 * Shows one collection passed in the launching intent: its title, follower and video counts, its
 * video list in an embedded CollectionVideoFragment, and toolbar actions to go back, edit, record
 * and follow. The collection comes from the "COLLECTION" serializable extra, and the screen closes
 * with a toast when it or its video list is missing. Scrolling fades the toolbar in over the
 * height of the header image and moves the image at half speed. Follow and edit controls are
 * redrawn from CollectionRelationManager on every relation update, through a subscriber registered
 * in onCreate and removed in onDestroy.
 */
package net.brilano.funvideo.collection;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;

import net.brilano.funvideo.R;
import net.brilano.funvideo.api.beans.v2.Collection;
import net.brilano.funvideo.base.BaseActivity;
import net.brilano.funvideo.collection.CollectionRelationManager.CollectionRelationUpdateEvent;
import net.brilano.funvideo.events.subscribers.Subscriber;
import net.brilano.funvideo.external.video.ExternalVideoActivity;
import net.brilano.funvideo.login.activities.LoginActivity;
import net.brilano.funvideo.login.session.LoginHelper;
import net.brilano.funvideo.music.activities.MusicActivity;
import net.brilano.funvideo.recorder.NewRecordActivity;
import net.brilano.funvideo.blocking.AppEventBus;
import net.brilano.funvideo.utils.ui.Toaster;

public class CollectionDetailActivity extends BaseActivity implements View.OnClickListener,
        ObservableScrollViewCallbacks {

    private View toolbar;
    private View headImage;
    private ObservableScrollView scrollView;
    private ImageView followButton;
    private View editButton;
    private View recordButton;
    private int headImageHeight;
    private int actionBarColor;
    /**
     * Toolbar opacity from 0 (transparent) to 1 (solid), set by scrolling and put back to 0 by
     * resetToolbarColor.
     */
    private float headerRatio = 0.0f;

    private Collection collection;
    private RecordMenuDialog recordMenu;
    private Subscriber<CollectionRelationUpdateEvent> followObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            collection = (Collection) intent.getSerializableExtra("COLLECTION");
        }

        // Checked before setContentView, so no layout is inflated for a missing collection; the
        // early return leaves every view field null.
        if(collection == null || collection.getVideos() == null) {
            Toaster.show(R.string.collection_not_exist);
            finish();
            return;
        }

        setContentView(R.layout.activity_collection_detail);

        toolbar = findViewById(R.id.toolbar);
        toolbar.findViewById(R.id.action_bar_back).setOnClickListener(this);
        editButton = toolbar.findViewById(R.id.action_bar_edit);
        editButton.setOnClickListener(this);
        recordButton = toolbar.findViewById(R.id.action_bar_record);
        recordButton.setOnClickListener(this);
        followButton = (ImageView) findViewById(R.id.collection_follow);
        followButton.setOnClickListener(this);
        headImage = findViewById(R.id.image);
        scrollView = (ObservableScrollView) findViewById(R.id.scroll);
        scrollView.setScrollViewCallbacks(this);

        // Scroll distance over which the toolbar reaches full opacity in onScrollChanged.
        headImageHeight = getResources().getDimensionPixelSize(R.dimen.collection_detail_head_image_height);
        actionBarColor = getResources().getColor(R.color.action_bar_bg);
        // Starts the toolbar fully transparent over the header image.
        resetToolbarColor();

        CollectionVideoFragment collectionVideoFragment =
                CollectionVideoFragment.newInstance(collection.getVideos().getUri());
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.collection_video_fragment_container, collectionVideoFragment);
        // commitAllowingStateLoss lets the commit run even after the activity state has been
        // saved.
        ft.commitAllowingStateLoss();

        TextView collectionName = (TextView) findViewById(R.id.collection_name);
        collectionName.setText(collection.getTitle());

        // The format string receives the follower count first and the video count second.
        String description = getString(R.string.collection_detail_description,
                collection.getFollowers().getTotalCount(),
                collection.getVideos().getTotalCount());
        TextView collectionDetail = (TextView) findViewById(R.id.collection_detail);
        collectionDetail.setText(description);

        registerRelationListener();
        // Subscribing first means the relation query that isFollowed may queue here reports back
        // to this screen when the server answers.
        updateFollowState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterRelationListener();
    }

    /**
     * Redraws the edit button, visible only for the collection's creator, and the follow icon from
     * the manager's current answer; an unknown follow state shows as not followed until a relation
     * update arrives and calls this again.
     */
    private void updateFollowState() {
        if (CollectionPermissions.canEdit(collection)) {
            editButton.setVisibility(View.VISIBLE);
        } else {
            editButton.setVisibility(View.GONE);
        }

        boolean isFollowed = AppEventBus.getCollectionRelationManager().isFollowed(collection);
        if (isFollowed) {
            followButton.setImageResource(R.drawable.main_collection_following);
        } else {
            followButton.setImageResource(R.drawable.main_collection_follow);
        }
    }

    private void registerRelationListener() {
        followObserver = new Subscriber<CollectionRelationUpdateEvent>() {
            @Override
            public void deliver(Object sender, CollectionRelationUpdateEvent event) {
                updateFollowState();
            }
        };
        AppEventBus.getCollectionRelationManager().relationUpdatedEvent.subscribe(followObserver);
    }

    private void unregisterRelationListener() {
        AppEventBus.getCollectionRelationManager().relationUpdatedEvent.unsubscribe(followObserver);
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);

        // Reapplies the scroll-derived toolbar colour and image offset for the restored scroll
        // position so both match it.
        int scrollY = scrollView.getCurrentScrollY();
        onScrollChanged(scrollY, false, false);
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        // Example: with a 400 px header, scrollY 200 gives ratio 0.5 and scrollY 600 is capped at
        // 1.0.
        float maxY = headImageHeight;
        float alpha = (float) scrollY / maxY;
        headerRatio = Math.min(1.0f, alpha);
        toolbar.setBackgroundColor(ScrollUtils.getColorWithAlpha(headerRatio, actionBarColor));

        // Integer division halves the scroll for a parallax offset, so scrollY 201 moves the image
        // by 100 px.
        headImage.setTranslationY(scrollY / 2);
    }

    @Override
    public void onDownMotionEvent() {
    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        // Unless the toolbar is fully opaque when the gesture ends, it snaps back to transparent.
        if (headerRatio != 1f) {
            resetToolbarColor();
        }
    }

    private void resetToolbarColor() {
        headerRatio = 0f;
        toolbar.setBackgroundColor(ScrollUtils.getColorWithAlpha(headerRatio, actionBarColor));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_bar_back:
                finish();
                break;
            case R.id.action_bar_record:
                onRecordClick();
                break;
            case R.id.action_bar_edit:
                onEditClick();
                break;
            case R.id.collection_follow:
                onFollowClick();
                break;
            default:
                break;
        }
    }

    private void onEditClick() {
        if (CollectionPermissions.canEdit(collection)) {
            CollectionVideoDeleteActivity.start(this, collection);
        } else {
            Toaster.show(R.string.collection_deny_edit);
        }
    }

    private void onFollowClick() {
        if (!LoginHelper.isLoggedIn()) {
            // Login is started for a result with request code 100; the follow itself is not
            // carried out in this call.
            LoginActivity.startForResult(this, 100);
            return;
        }
        if (AppEventBus.getCollectionRelationManager().isFollowed(collection)) {
            // The creator may not unfollow their own collection, so they get a toast instead.
            if (CollectionPermissions.canUnfollow(collection)) {
                AppEventBus.getCollectionRelationManager().unfollow(collection);
            } else {
                Toaster.show(R.string.collection_unfollow);
            }
        } else {
            AppEventBus.getCollectionRelationManager().follow(collection);
        }
        // Redraws at once from the pending local change that follow and unfollow record, without
        // waiting for the server reply.
        updateFollowState();
    }

    private void onRecordClick() {
        // Recording is allowed for followers and for the creator.
        if (!CollectionPermissions.canRecord(collection)) {
            Toaster.show(R.string.collection_cannot_record);
        } else {
            View.OnClickListener listener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.record_video:
                            NewRecordActivity.start(CollectionDetailActivity.this);
                            break;
                        case R.id.import_video:
                            ExternalVideoActivity.start(CollectionDetailActivity.this);
                            break;
                        case R.id.choose_sound:
                            MusicActivity.start(CollectionDetailActivity.this);
                            break;
                    }
                    // Runs after whichever screen was started, so the next upload is tied to this
                    // collection's video list.
                    AppEventBus.getInstance().setUploadCollectionUri(collection.getVideos().getUri());
                    // Dismissing is skipped while the activity is finishing.
                    if (recordMenu.isShowing() && !isFinishing()) {
                        recordMenu.dismiss();
                    }
                }
            };
            // A new dialog is built on each click and replaces the field the listener reads.
            recordMenu = new RecordMenuDialog(this, listener);
            recordMenu.show();
        }
    }
}
