package net.brilano.funvideo.videoeditor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Handle that reports horizontal drags. The listener moves it and returns how far it really moved,
 * so the finger and the handle stay together at the limits.
 */
public class MovableView extends ImageView {

    public interface OnMoveEventListener {
        float onMove(float delta);
    }

    private OnMoveEventListener moveListener;
    private float lastX;

    public MovableView(Context context) {
        super(context);
    }

    public MovableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnMoveEventListener(OnMoveEventListener listener) {
        this.moveListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getRawX();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (moveListener != null) {
                    lastX += moveListener.onMove(event.getRawX() - lastX);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
