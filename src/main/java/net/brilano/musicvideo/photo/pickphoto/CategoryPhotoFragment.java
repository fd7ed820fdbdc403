/*
 * The category list of the photo picker. It groups photos from a PhotoLoader by category name,
 * lists the categories with Camera first, and posts the selected category's photos on the event
 * bus for the grid to show. It also listens on the bus for selection and update events and writes
 * their flags back into its per-category lists. init runs once the subclass has bound the list
 * view, and creates the loader, maps and adapter the other methods use.
 */
package net.brilano.musicvideo.photo.pickphoto;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import net.brilano.funvideo.R;
import net.brilano.musicvideo.events.Bus;
import net.brilano.musicvideo.photo.pickphoto.beans.Category;
import net.brilano.musicvideo.photo.pickphoto.beans.Photo;
import net.brilano.musicvideo.photo.pickphoto.adapters.CategoryAdapter;
import net.brilano.musicvideo.photo.pickphoto.loaders.PhotoLoader;
import net.brilano.musicvideo.photo.pickphoto.callbacks.PhotoLoadCallback;
import net.brilano.musicvideo.toast.ToastUtils;

public class CategoryPhotoFragment extends Fragment implements PhotoLoadCallback {

    /**
     * Bound from the layout by the subclass before init runs.
     */
    protected ListView listView;
    private List<Category> categories;
    /**
     * Maps a category name to its photos in load order. categories holds one entry per key, and
     * its list position is the row position.
     */
    private HashMap<String, ArrayList<Photo>> photosByCategory;
    private PhotoLoader photoLoader;
    private CategoryAdapter categoryAdapter;
    /**
     * Position of the highlighted category, or -1 before the first selection.
     */
    private int selectedIndex = -1;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The loader is also started in initData, so start runs again on every resume.
        photoLoader.start();
    }

    @Override
    public void onPhotosLoaded(List<Photo> photoList) {
        // The first photo seen in a category creates its list and supplies the cover path for the
        // new Category. For example, photos in A, Camera, A give lists A with 2 and Camera with 1,
        // and categories A then Camera before sorting.
        for (Photo photo : photoList) {
            String category = photo.getCategory();
            ArrayList<Photo> photoSet = photosByCategory.get(category);
            if (photoSet == null) {
                photoSet = new ArrayList<>();
                photosByCategory.put(category, photoSet);
                categories.add(new Category(category, photo.getPath()));
            }
            photoSet.add(photo);
        }
        // the "Camera" category goes first
        Collections.sort(categories, new Comparator<Category>() {
            // Every pair without Camera compares equal, and Collections.sort is stable, so other
            // categories keep the order in which they were first found.
            @Override
            public int compare(Category lhs, Category rhs) {
                if (lhs.getName().equals("Camera")) {
                    return -1;
                } else if (rhs.getName().equals("Camera")) {
                    return 1;
                }
                return 0;
            }
        });
        categoryAdapter.setData(categories);

        // With no photos a toast is shown and nothing is selected, so selectedIndex stays -1.
        if (categories.size() <= 0) {
            ToastUtils.showToast(R.string.no_photo_category);
        } else {
            selectCategory(0);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Bus registration and the loader both come from initData, so both are ended here together
        // with the view.
        Bus.unregisterSubscriber(this);
        photoLoader.stop();
    }

    public static CategoryPhotoFragment newInstance() {
        // Builds the subclass, since only it binds the list view and calls init.
        return CategoryPhotoFragment_.builder().build();
    }

    protected void init() {
        setupListeners();
        initData();
    }

    /**
     * The maps are created before the loader starts because onPhotosLoaded fills them.
     */
    private void initData() {
        photosByCategory = new HashMap<>();
        categories = new ArrayList<>();
        photoLoader = new PhotoLoader(getActivity().getApplicationContext(), this);
        photoLoader.start();
        categoryAdapter = new CategoryAdapter(getActivity());
        listView.setAdapter(categoryAdapter);

        Bus.registerSubscriber(this);
    }

    private void setupListeners() {
        listView.setDivider(null);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectCategory(position);
            }
        });
    }

    private void selectCategory(int position) {
        // Reselecting the current row does nothing and posts nothing. Otherwise the old entry is
        // cleared, the adapter is refreshed and the new category's photos are published.
        if (selectedIndex != position) {
            if (selectedIndex >= 0) {
                categories.get(selectedIndex).setSelected(false);
            }

            categories.get(position).setSelected(true);
            selectedIndex = position;

            categoryAdapter.setData(categories);

            loadCategory(categories.get(position).getName());
        }
    }

    private void loadCategory(String category) {
        // Publishes the category's photo list, which PhotoListFragment shows in its grid.
        new PhotosLoadedEvent(photosByCategory.get(category)).post();
    }

    /**
     * Looks up the event's category and clears the selected flag on the first photo with the same
     * path. An unknown category is ignored.
     */
    public void onEvent(PhotoSelectEvent photoSelectEvent) {
        String category = photoSelectEvent.getCategory();
        List<Photo> photos = photosByCategory.get(category);
        if (photos != null) {
            for (Photo photo : photos) {
                // photos are matched by path
                if (TextUtils.equals(photo.getPath(), photoSelectEvent.getPhoto().getPath())) {
                    photo.setSelected(false);
                    break;
                }
            }
        }
    }

    /**
     * Finds each updated photo in its category list with indexOf, which goes by Photo.equals, and
     * updates the stored photo's selected flag. It then republishes the current category so the
     * grid shows the change.
     */
    public void onEvent(PhotosUpdatedEvent photosUpdatedEvent) {
        for (Photo photo : photosUpdatedEvent.getPhotos()) {
            List<Photo> categoryPhotos = photosByCategory
                    .get(photo.getCategory());
            int index = categoryPhotos.indexOf(photo);
            if (index >= 0) {
                categoryPhotos.get(index).setSelected(photo.isSelected());
                categoryPhotos.get(index).setSelected(photo.isChecked());
            }
        }

        loadCategory(categories.get(selectedIndex).getName());
    }

}
