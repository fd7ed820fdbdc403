/*
 * Keeps the picked photos in a list and mirrors that list as a row of thumbnails. Select and
 * deselect events arrive through Bus while the view exists. Each handler updates the list, redraws
 * the whole row and posts a PhotosUpdatedEvent. The list is a field of the fragment, so it
 * outlives the view, and showPhotos draws nothing until onCreateView has set the container.
 */
package net.brilano.musicvideo.photo.pickphoto;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Collections;

import net.brilano.funvideo.R;
import net.brilano.musicvideo.events.Bus;
import net.brilano.musicvideo.photo.pickphoto.beans.Photo;

/**
 * The photos picked so far, in picking order. A tap on one deselects it. Every change is posted
 * as a PhotosUpdatedEvent carrying the changed photo.
 */
public class SelectedPhotosFragment extends Fragment {

    /**
     * Selecting the same path twice adds two entries, and a deselect removes only the first entry
     * that Photo.equals matches by path.
     */
    private final ArrayList<Photo> selectedPhotos = new ArrayList<>();
    private LinearLayout container;

    public static SelectedPhotosFragment newInstance() {
        return new SelectedPhotosFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_selected_photos, parent, false);
        container = (LinearLayout) view.findViewById(R.id.selected_photos);
        // Registering here and unregistering in onDestroyView means events are received only while
        // the view exists.
        Bus.registerSubscriber(this);
        // Draws any photos picked before this view was created.
        showPhotos();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Bus.unregisterSubscriber(this);
    }

    public ArrayList<Photo> getSelectedPhotos() {
        // Hands out a copy, so callers cannot change the fragment's own list.
        return new ArrayList<>(selectedPhotos);
    }

    public void onEventMainThread(PhotoSelectEvent event) {
        // Stores a fresh object rather than the event's photo, so later flag changes on the
        // sender's object do not reach the picked list.
        Photo photo = copy(event.getPhoto(), true);
        selectedPhotos.add(photo);
        changed(photo);
    }

    public void onEventMainThread(PhotoDeselectEvent event) {
        // Photo.equals compares paths only, so the event's object removes the stored copy even
        // though they are different instances.
        selectedPhotos.remove(event.getPhoto());
        // An unchecked copy is posted even when nothing matched and nothing was removed.
        changed(copy(event.getPhoto(), false));
    }

    private Photo copy(Photo photo, boolean checked) {
        // Only checked is set: the grid takes its selection from it, and the editing screen
        // starts with no photo selected.
        Photo result = new Photo(photo.getPath(), photo.getCategory());
        result.setChecked(checked);
        return result;
    }

    private void changed(Photo photo) {
        showPhotos();
        new PhotosUpdatedEvent(Collections.singletonList(photo)).post();
    }

    private void showPhotos() {
        // Null until onCreateView sets it, so calls made before then change only the list.
        if (container == null) {
            return;
        }
        // Rebuilds every thumbnail from the list on each change instead of adding or removing a
        // single view.
        container.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (final Photo photo : selectedPhotos) {
            ImageView image = (ImageView) inflater.inflate(R.layout.photo_selected_list_item, container, false);
            Glide.with(this).load("file://" + photo.getPath()).centerCrop().into(image);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Posts an event rather than removing directly, so a tap takes the same path
                    // as any other deselect through onEventMainThread.
                    new PhotoDeselectEvent(photo, photo.getCategory()).post();
                }
            });
            container.addView(image);
        }
    }
}
