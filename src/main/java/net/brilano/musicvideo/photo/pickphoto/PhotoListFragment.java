/*
 * Shows the photos of the current category in a grid. It displays whatever list arrives in a
 * PhotosLoadedEvent and turns a tap into a select or deselect event for that photo. A long press
 * opens a preview dialog, and selection state is left to the bus listeners. The subclass binds the
 * grid and calls init, which sets listeners, installs the adapter and registers on the bus.
 */
package net.brilano.musicvideo.photo.pickphoto;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.List;

import net.brilano.musicvideo.events.Bus;
import net.brilano.musicvideo.photo.pickphoto.adapters.PhotoAdapter;
import net.brilano.musicvideo.photo.pickphoto.beans.Photo;
import net.brilano.musicvideo.widgets.PhotoPreviewDialog;

public class PhotoListFragment extends Fragment {

    protected GridView gridView;
    /**
     * Null until the first PhotosLoadedEvent. The click handlers index it by grid position, so it
     * must be the same list the adapter shows.
     */
    private List<Photo> photos;
    private PhotoAdapter photoAdapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in setupAdapter.
        Bus.unregisterSubscriber(this);
    }

    public static PhotoListFragment newInstance() {
        return PhotoListFragment_.builder().build();
    }

    protected void init() {
        setItemListeners();
        setupAdapter();
    }

    private void setItemListeners() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Photo photo = photos.get(position);
                // A tap toggles: a selected photo posts a deselect event, any other a select
                // event. Each event carries the photo's category so listeners can find it in their
                // per-category lists.
                if (photo.isSelected()) {
                    new PhotoDeselectEvent(photo, photo.getCategory()).post();
                } else {
                    new PhotoSelectEvent(photo, photo.getCategory()).post();
                }
            }
        });

        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Photo photo = photos.get(position);
                PhotoPreviewDialog dialog = new PhotoPreviewDialog(getContext());
                dialog.setPhotoPath(photo.getPath());
                dialog.show();
                // Returning true consumes the long press, so the normal item click does not also
                // fire.
                return true;
            }
        });
    }

    private void setupAdapter() {
        photoAdapter = new PhotoAdapter(getActivity());
        gridView.setAdapter(photoAdapter);
        // Registered only after the adapter exists, since onEvent hands it the loaded photos.
        Bus.registerSubscriber(this);
    }

    /**
     * Replaces the shown list and scrolls back to the first item when there is one.
     */
    public void onEvent(PhotosLoadedEvent photosLoadedEvent) {
        photos = photosLoadedEvent.getPhotos();
        photoAdapter.setData(photos);
        if (photos.size() > 0) {
            gridView.setSelection(0);
        }
    }

}
