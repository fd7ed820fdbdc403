/*
 * Plays a slideshow preview using two image views, the shown photo and the next one as an overlay.
 * loadPhotos loads a pair with Glide. Once both loads finish, tryAdvance starts the transition
 * stored for the shown photo. When that transition reports it has finished through the host
 * callback, the next pair is loaded, so playback loops as load, transition, load. index always
 * points one past the shown photo, so previousIndex() names both the shown photo and its
 * transition. The flags stopped, seeking, firstRun and wrapped decide whether a finished pair
 * starts a transition, rests, or ends the lap.
 */
package net.brilano.musicvideo.photo.editvideo.preview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.List;

import net.brilano.funvideo.FunVideoApplication;
import net.brilano.funvideo.R;
import net.brilano.musicvideo.photo.editvideo.EditVideoActivity;
import net.brilano.musicvideo.photo.editvideo.utils.TransitionFactory;
import net.brilano.musicvideo.photo.editvideo.transition.Transition;
import net.brilano.musicvideo.photo.editvideo.widgets.CurrentImageView;
import net.brilano.musicvideo.photo.pickphoto.beans.Photo;

public class PhotoPreview {

    /**
     * After each loadPhotos this is the position of the photo in nextView; the shown photo is
     * previousIndex().
     */
    private int index;
    /**
     * Taken from the list size in resetState and not updated later.
     */
    private int count;

    private List<Photo> photos;
    private CurrentImageView currentView;
    private ImageView nextView;
    private View rootView;

    private boolean stopped;
    private boolean seeking;
    private boolean firstRun;
    private boolean currentLoaded;
    private boolean nextLoaded;
    /**
     * Set when index rolls over to 0. tryAdvance reads it together with index == 1 to detect that
     * photo 0 is being shown again after a full lap.
     */
    private boolean wrapped;

    private EditVideoActivity activity;
    private List<Transition> transitions;
    private PlaybackListener listener;

    public PhotoPreview(EditVideoActivity activity, List<Photo> wrapperList) {
        this.activity = activity;
        this.photos = wrapperList;
        initialize();
    }

    private void initialize() {
        resetState();
        createView();
    }

    private void resetState() {
        count = photos.size();
        index = 0;
        stopped = true;
        seeking = false;
        firstRun = true;
        currentLoaded = false;
        nextLoaded = false;
        wrapped = false;
        // Holds one transition per photo, indexed by photo position; entry i plays while photo i
        // is shown.
        transitions = new ArrayList<Transition>();
        for (int i=0; i < count; i++) {
            // Math.random() is below 1, so this yields a type from 0 to 5 inclusive, matching the
            // six types in TransitionListFactory.
            int random = (int) (Math.random() * 6);
            Transition transition = TransitionFactory.createTransition(activity, random);
            transition.setHost(transitionCallback);
            transitions.add(i, transition);
        }
    }

    private void createView() {
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        // This throwaway parent only supplies layout params for inflation; the root is not
        // attached, so the caller adds getView() to its own hierarchy.
        ViewGroup parent = new RelativeLayout(activity);
        rootView = layoutInflater.inflate(R.layout.photo_edit_video_photo, parent, false);
        currentView = (CurrentImageView) rootView.findViewById(R.id.current_photo);
        nextView = (ImageView) rootView.findViewById(R.id.next_photo);
        loadPhotos();
    }

    private void loadPhotos() {
        // Both flags are cleared first so tryAdvance waits for this pair's own two loads.
        currentLoaded = false;
        nextLoaded = false;

        // Wraps before use as well as after the increment. With 3 photos and index 2, the pair is
        // photos 2 and 0, index becomes 0 and wrapped is set.
        if (index >= count) {
            index = 0;
            wrapped = true;
        }
        int currentIdx = index;
        index++;

        if (index >= count) {
            index = 0;
            wrapped = true;
        }
        int nextIdx = index;

        String currentPath = "file://" + photos.get(currentIdx).getPath();
        Glide.with(FunVideoApplication.getAppContext())
                .load(currentPath)
                .fitCenter()
                .listener(currentLoadListener)
                .into(currentView);
        String nextPath = "file://" + photos.get(nextIdx).getPath();
        Glide.with(FunVideoApplication.getAppContext())
                .load(nextPath)
                .fitCenter()
                .listener(nextLoadListener)
                .into(nextView);
    }

    /**
     * Both listeners return false, so Glide still sets the image on the view itself; tryAdvance
     * also always returns false.
     */
    private RequestListener currentLoadListener = new RequestListener() {

        // A failed load leaves its flag unset, so no transition starts for this pair.
        @Override
        public boolean onException(Exception paramGlideException, Object obj, Target targetObj, boolean isFirstResource) {
            return false;
        }

        @Override
        public boolean onResourceReady(Object obj, Object paramResource, Target resourceObj, boolean isFromMemoryCache, boolean isFirstResourceObj) {
            currentLoaded = true;
            return tryAdvance();
        }
    };

    private RequestListener nextLoadListener = new RequestListener() {

        @Override
        public boolean onException(Exception paramGlideException, Object obj, Target targetObj, boolean isFirstResource) {
            return false;
        }

        @Override
        public boolean onResourceReady(Object obj, Object paramResource, Target paramTarget, boolean isFromMemoryCache, boolean isFirstResource) {
            nextLoaded = true;
            return tryAdvance();
        }
    };

    public View getView() {
        return rootView;
    }

    public void setSize(int dimensionPixelSize) {
        // Only the current view is sized; the overlay view is left as inflated.
        currentView.setWidth(dimensionPixelSize);
        currentView.setHeight(dimensionPixelSize);
    }

    /**
     * Passed to every transition created here. Its onTransitionFinished call drives the playback
     * loop.
     */
    private Transition.TransitionHost transitionCallback = new Transition.TransitionHost() {
        @Override
        public CurrentImageView getCurrentImage() {
            return currentView;
        }

        @Override
        public ImageView getOverlayView() {
            return nextView;
        }

        @Override
        public int getImageCount() {
            return count;
        }

        // The finished transition is reset before loadPhotos moves index. After a jump, index
        // steps back one so the jumped-to pair reloads; with stopped still set, that reload then
        // rests without starting a transition.
        @Override
        public void onTransitionFinished() {
            finishTransition();
            if (!stopped) {
                loadPhotos();
            } else if (seeking) {
                seeking = false;
                index = previousIndex();
                loadPhotos();
            }
        }
    };

    public void resume() {
        // pause stops the shown photo's transition first. Stepping index back one then reloads the
        // photo already shown rather than skipping ahead.
        pause();
        stopped = false;
        index = previousIndex();
        loadPhotos();
    }

    public void pause() {
        stopped = true;
        // Clearing wrapped means the end of a lap is only reported for a lap played without a
        // pause.
        wrapped = false;
        resetTransition();
        currentView.clearAnimation();
        nextView.clearAnimation();
    }

    private int previousIndex() {
        // Example: with 5 photos and index 0, this returns 4, the photo shown after a wrap.
        if (index <= 0) {
            return count - 1;
        }
        return index - 1;
    }

    private void resetTransition() {
        Transition transition = transitions.get(previousIndex());
        transition.stop();
        transition.reset();
    }

    /**
     * The jumped-to photo's transition plays once because seeking bypasses the stopped check; the
     * host callback then clears seeking and rests on that photo.
     */
    public void jumpTo(int index) {
        pause();
        seeking = true;
        this.index = index;
        loadPhotos();
    }

    public void reset() {
        pause();
        // Puts index one past photo 0 without loading anything, so previousIndex() refers to the
        // first photo.
        index = 1;
    }

    public void playPrevious() {
        // Despite the name, reset followed by previousIndex loads photos 0 and 1 while stopped, so
        // the first photo is shown and held.
        reset();
        index = previousIndex();
        loadPhotos();
    }

    private boolean tryAdvance() {
        // The first completed pair after construction only calls activity.stopPlayback. Every
        // later pair reports onSwitch while recording, even when playback then rests. With 3
        // photos, onEnd fires once photo 0 is loaded again after the transitions for photos 0, 1
        // and 2.
        if (currentLoaded && nextLoaded) {
            currentLoaded = false;
            nextLoaded = false;
            if (firstRun) {
                firstRun = false;
                activity.stopPlayback();
            } else {
                if (activity.isRecording() && listener != null) {
                    listener.onSwitch();
                }
                if (!seeking) {
                    if (stopped) {
                        return false;
                    } else if (index == 1 && wrapped) {
                        wrapped = false;
                        if (listener != null) {
                            listener.onEnd();
                        }
                        return false;
                    }
                }
                applyTransition();
            }
        }
        return false;
    }

    private void applyTransition() {
        // The shown photo's transition is attached to the current view and started; the host
        // supplies nextView as its overlay.
        Transition transition = transitions.get(previousIndex());
        currentView.setTransition(transition);
        transition.start();
    }

    private void finishTransition() {
        // Must run before loadPhotos changes index, so it resets the transition that has just
        // played.
        transitions.get(previousIndex()).reset();
    }

    /**
     * Here the argument is a transition type for the factory, not a photo position. It replaces the
     * entry for the photo being shown, so later entries keep their positions.
     */
    public void insertTransition(int index) {
        int previousIndex = previousIndex();
        Transition transition = TransitionFactory.createTransition(activity, index);
        transition.setHost(transitionCallback);
        // Replaces only the shown photo's entry; jumpTo then previews the new transition once and
        // rests on that photo.
        transitions.set(previousIndex, transition);
        jumpTo(previousIndex);
    }

    /**
     * Sums the durations of every transition in the list, one per photo.
     */
    public int getTotalDuration() {
        int duration = 0;
        for (Transition transition : transitions) {
            duration += transition.getDuration();
        }
        return duration;
    }

    public Transition getTransition(int position) {
        // Indexed by photo position; an out-of-range position throws from List.get.
        return transitions.get(position);
    }

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
        // onStart fires as soon as a listener is registered, not when playback begins, and fires
        // again whenever a new listener is set.
        if (listener != null) {
            listener.onStart();
        }
    }

    public interface PlaybackListener {
        void onStart();
        void onSwitch();
        void onEnd();
    }
}
