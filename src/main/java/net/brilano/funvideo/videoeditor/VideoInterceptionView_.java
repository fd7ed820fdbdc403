/*
 * Subclass that inflates video_interception_layout into itself and binds VideoInterceptionView's
 * child view fields. Each constructor registers this view with its own OnViewChangedNotifier.
 * onFinishInflate inflates the layout once and fires that notifier, which calls onViewChanged to
 * look up the children and then run setupTouchListeners, so the children exist before the
 * listeners are wired.
 */
package net.brilano.funvideo.videoeditor;

import android.content.Context;
import android.util.AttributeSet;

import net.brilano.funvideo.R;
import net.brilano.musicvideo.views.FunProgressView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VideoInterceptionView_ extends VideoInterceptionView
        implements OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public VideoInterceptionView_(Context context) {
        super(context);
        init_();
    }

    public VideoInterceptionView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public VideoInterceptionView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public VideoInterceptionView_(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init_();
    }

    private boolean hasInflated = false;

    @Override
    public void onFinishInflate() {
        // hasInflated prevents a second inflation, which would add a second copy of the layout to
        // this view.
        if (!hasInflated) {
            hasInflated = true;
            inflate(getContext(), R.layout.video_interception_layout, this);
            // View.findViewById is final and generic, so this view is handed over as a HasViews lambda.
            onViewChangedNotifier_.notifyViewChanged(id -> findViewById(id));
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this view's notifier so the registration below lands on it, then restores the
        // previous notifier so other registrations are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // These ids must exist in video_interception_layout, because setupTouchListeners
        // dereferences progressBar, both handles and the list.
        listView = (HorizontalListView) hasViews.findViewById(R.id.horizon_listview);
        rightCrop = (MovableView) hasViews.findViewById(R.id.right_crop);
        leftShadow = hasViews.findViewById(R.id.left_shadow);
        leftCrop = (MovableView) hasViews.findViewById(R.id.left_crop);
        rightShadow = hasViews.findViewById(R.id.right_shadow);
        progressBar = (FunProgressView) hasViews.findViewById(R.id.progress_bar);
        setupTouchListeners();
    }

}
