/*
 * Shows one video with likes, comments, sharing and abuse reports. onCreate builds the views and
 * then calls loadVideo, which subclasses override. showVideo stores the video, starts playback,
 * counts the view, fills title and author, and starts a CommentLoader whose finished pages fill
 * the comment list. Until showVideo runs, the video field is null and every button is ignored.
 * Sharing works signed out; like, report and comment send a signed-out user to the login screen.
 * Likes and sent comments change the local counts and list at once.
 */
package net.brilano.funvideo.preview.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;

import java.util.ArrayList;
import java.util.List;

import net.brilano.funvideo.R;
import net.brilano.funvideo.api.ApiError;
import net.brilano.funvideo.api.ApiRequests;
import net.brilano.funvideo.api.beans.v2.Comment2;
import net.brilano.funvideo.api.beans.v2.Video2;
import net.brilano.funvideo.base.BaseAppCompatActivity;
import net.brilano.funvideo.base.BaseListController;
import net.brilano.funvideo.blocking.AppEventBus;
import net.brilano.funvideo.cleanup.ViewCountTracker;
import net.brilano.funvideo.login.activities.LoginActivity;
import net.brilano.funvideo.login.session.LoginHelper;
import net.brilano.funvideo.preview.AbuseReporter;
import net.brilano.funvideo.preview.ui.TagClickSpan;
import net.brilano.funvideo.preview.upload.CommentLoader;
import net.brilano.funvideo.preview.upload.VideoPublisher;
import net.brilano.funvideo.share.handler.FacebookShareHandler;
import net.brilano.funvideo.share.type.ShareTypes;
import net.brilano.funvideo.share.ui.ShareDialog;
import net.brilano.funvideo.utils.HashtagUtils;
import net.brilano.funvideo.utils.ui.Toaster;

/**
 * Plays one video (extra "VIDEO", a Video2) with its title (tags clickable), author, like, report,
 * share (the video file's link) and comments. Extra "COMMENTS" puts the focus on the comment input.
 */
public class VideoPreviewActivity extends BaseAppCompatActivity implements BaseListController.ListListener {
    protected Video2 video;

    private VideoView videoView;
    private TextView titleView;
    private TextView authorView;
    private Button likeButton;
    private Button reportButton;
    private Button shareButton;
    /**
     * Kept from the last share so onActivityResult can hand the Facebook result to it; null until
     * the first share.
     */
    private FacebookShareHandler shareHandler;
    private Button sendButton;
    private EditText commentInput;
    private ArrayAdapter<String> commentAdapter;
    /**
     * Created only when the video has a comments link; otherwise it stays null and the comment
     * list stays empty.
     */
    private CommentLoader commentLoader;

    public static void startForResult(Fragment fragment, Video2 video, int requestCode) {
        fragment.startActivityForResult(createIntent(fragment, video), requestCode);
    }

    /**
     * Opens the video with the comment input focused.
     */
    public static void startForComments(Fragment fragment, Video2 video, int requestCode) {
        Intent intent = createIntent(fragment, video);
        intent.putExtra("COMMENTS", true);
        fragment.startActivityForResult(intent, requestCode);
    }

    private static Intent createIntent(Fragment fragment, Video2 video) {
        Intent intent = new Intent(fragment.getActivity(), VideoPreviewActivity.class);
        intent.putExtra("VIDEO", video);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        loadVideo();
    }

    /**
     * Reads the Video2 from the "VIDEO" extra; a subclass replaces this to obtain the video
     * another way, once the views exist.
     */
    protected void loadVideo() {
        showVideo((Video2) getIntent().getSerializableExtra("VIDEO"));
    }

    private void initViews() {
        setContentView(R.layout.activity_video_preview);
        videoView = (VideoView) findViewById(R.id.video);
        titleView = (TextView) findViewById(R.id.title);
        titleView.setMovementMethod(LinkMovementMethod.getInstance());
        authorView = (TextView) findViewById(R.id.author);
        likeButton = (Button) findViewById(R.id.like);
        likeButton.setOnClickListener(clickListener);
        reportButton = (Button) findViewById(R.id.report);
        reportButton.setOnClickListener(clickListener);
        shareButton = (Button) findViewById(R.id.share);
        shareButton.setOnClickListener(clickListener);
        ListView commentList = (ListView) findViewById(R.id.comment_list);
        commentAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        commentList.setAdapter(commentAdapter);
        commentInput = (EditText) findViewById(R.id.comment_input);
        sendButton = (Button) findViewById(R.id.send);
        sendButton.setOnClickListener(clickListener);
        // The focus request only takes effect for screens opened through startForComments, which
        // sets this extra.
        if (getIntent().getBooleanExtra("COMMENTS", false)) {
            commentInput.requestFocus();
        }
    }

    protected void showVideo(Video2 video) {
        this.video = video;
        // Without a video file nothing plays and no view is counted, but the title, author, likes
        // and comments are still shown.
        if (video.getVideoFile() != null) {
            videoView.setVideoURI(Uri.parse(video.getVideoFile().getUri()));
            videoView.start();
            // a played video counts as a view, in the app's analytics and on the server
            ViewCountTracker.increment();
            ApiRequests.postViewCount(video.getUri(), null).execute();
        }
        String title = video.getTitle() == null ? "" : video.getTitle();
        SpannableStringBuilder sb = new SpannableStringBuilder(title);
        // Each range is inclusive at both ends, and its first character is left out of the tag
        // text. A range of 4 to 7 takes substring(5, 8) as the tag, while the span covers 4 to 8,
        // so the whole marked word is clickable.
        for (HashtagUtils.TagRange tagRange : HashtagUtils.parseHashtags(title)) {
            String tag = title.substring(tagRange.start + 1, tagRange.end + 1);
            sb.setSpan(new TagClickSpan(this, tag), tagRange.start, tagRange.end + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        titleView.setText(sb);
        authorView.setText(video.getProfile() == null ? "" : video.getProfile().getName());
        showLikes();

        if (video.getComments() != null) {
            commentLoader = new CommentLoader();
            commentLoader.setCommentId(video.getComments().getUri());
            commentLoader.addListener(this);
            commentLoader.forceRefresh();
        }
    }

    private void showLikes() {
        // The heart follows the shared item cache, not a field of the video, while the number
        // beside it is the video's own count.
        boolean liked = AppEventBus.getItemCache().isFavorite(video.getUri());
        likeButton.setText((liked ? "\u2665 " : "\u2661 ") + video.getFavoriteCount());
    }

    private void toggleLike() {
        if (AppEventBus.getItemCache().isFavorite(video.getUri())) {
            AppEventBus.getItemCache().unfavor(video);
            // Counts only change locally; Math.max keeps an unlike from a count of 0 at 0 instead
            // of -1.
            video.setFavoriteCount(Math.max(0, video.getFavoriteCount() - 1));
        } else {
            AppEventBus.getItemCache().favor(video);
            video.setFavoriteCount(video.getFavoriteCount() + 1);
        }
        showLikes();
    }

    private void sendComment() {
        String text = commentInput.getText().toString().trim();
        // A blank comment, or a video with no comments link to post to, sends nothing and leaves
        // the input as typed.
        if (TextUtils.isEmpty(text) || video.getComments() == null) {
            return;
        }
        // The comment appears in the list and the count rises at once, without waiting for the
        // server; a later finished page replaces the list with the loader's items.
        new VideoPublisher(video.getComments().getUri(), text, null).send();
        commentInput.setText("");
        commentAdapter.add(text);
        video.setCommentCount(video.getCommentCount() + 1);
    }

    private void share() {
        shareHandler = new FacebookShareHandler(this, shareCallback);
        // The shared link is the video file's uri, or null when the video has no file.
        String link = video.getVideoFile() == null ? null : video.getVideoFile().getUri();
        new ShareDialog(this, R.style.CommonDialogStyle, ShareTypes.ShareType.VIDEO_URI, link, shareHandler).show();
    }

    private final FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
        @Override
        public void onSuccess(Sharer.Result result) {
            Toaster.show(R.string.share_successfully);
        }

        @Override
        public void onCancel() {
            Toaster.show(R.string.share_cancelled);
        }

        @Override
        public void onError(FacebookException error) {
            Toaster.show(R.string.share_failed);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A share handler exists only after share() has run; its Facebook flow reports back
        // through this result, which then reaches shareCallback.
        if (shareHandler != null) {
            shareHandler.handleActivityResult(requestCode, resultCode, data);
        }
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (video == null) {
                return;
            }
            // Share is checked before login, so it is the one action open to a signed-out user.
            if (v == shareButton) {
                share();
            } else if (!LoginHelper.isLoggedIn()) {
                LoginActivity.start(VideoPreviewActivity.this);
            } else if (v == likeButton) {
                toggleLike();
            } else if (v == reportButton) {
                new AbuseReporter().report(VideoPreviewActivity.this, video);
            } else if (v == sendButton) {
                sendComment();
            }
        }
    };

    @Override
    public void onLoadStarted(BaseListController controller) {
    }

    @Override
    public void onLoadError(BaseListController controller, ApiError error) {
    }

    @Override
    public void onLoadFinished(BaseListController controller) {
        // Each finished page rebuilds the whole list from every item the loader holds; a null
        // author shows the content alone, otherwise the line reads "name: content".
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < commentLoader.getItemCount(); i++) {
            Comment2 comment = commentLoader.getItem(i);
            String author = comment.getAuthor() == null ? "" : comment.getAuthor().getName() + ": ";
            lines.add(author + comment.getContent());
        }
        commentAdapter.clear();
        commentAdapter.addAll(lines);
        // While pages remain, each finish asks for the next, so all comments load one page after
        // another with no scrolling.
        if (commentLoader.isHasMore()) {
            commentLoader.refresh();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        videoView.stopPlayback();
        // The listener is removed before the loader is destroyed, so no finished load reaches this
        // destroyed activity.
        if (commentLoader != null) {
            commentLoader.removeListener(this);
            commentLoader.destroy();
        }
    }
}
