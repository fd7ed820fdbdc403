/*
 * The screen for choosing photos for a video. It places the category list, selected photos and
 * photo grid fragments in three containers, and those fragments talk to each other over the event
 * bus. The title bar's back action closes the screen, and its text action moves on to video
 * editing with the chosen photos. It registers on the bus in onCreate and closes itself when a
 * PhotoEditEvent arrives.
 */
package net.brilano.musicvideo.photo.pickphoto;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

import net.brilano.funvideo.R;
import net.brilano.funvideo.base.BaseAppCompatActivity;
import net.brilano.musicvideo.events.Bus;
import net.brilano.musicvideo.photo.pickphoto.beans.Photo;
import net.brilano.musicvideo.photo.editvideo.EditVideoActivity;
import net.brilano.musicvideo.photo.editvideo.events.PhotoEditEvent;
import net.brilano.musicvideo.widgets.toast.ErrorToastHelper;
import net.brilano.musicvideo.widgets.titlebar.BackTitleTextTitleBar;

public class PhotoActivity extends BaseAppCompatActivity {

    private BackTitleTextTitleBar titleBar;
    private CategoryPhotoFragment categoryFragment;
    private SelectedPhotosFragment selectedFragment;
    private PhotoListFragment photoListFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initUi();
    }

    private void initUi() {
        setupViews();
        Bus.registerSubscriber(this);
    }

    private void setupViews() {
        setContentView(R.layout.activity_photo_musicvideo);

        titleBar = (BackTitleTextTitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.main_pick_photo_title);
        titleBar.setText(R.string.photo_pick_photo_next);
        titleBar.setBackClickListener(new BackTitleTextTitleBar.OnBackClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        titleBar.setTextClickListener(new BackTitleTextTitleBar.OnTextClickListener() {
            @Override
            public void onClick(View view) {
                goNext();
            }
        });

        categoryFragment = CategoryPhotoFragment.newInstance();
        selectedFragment = SelectedPhotosFragment.newInstance();
        photoListFragment = PhotoListFragment.newInstance();

        // Replacing rather than adding keeps one fragment per container. commitAllowingStateLoss
        // lets the commit go through even after the activity's state has been saved, though the
        // change may then be lost on restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.category_photo_container, categoryFragment)
                .replace(R.id.selected_photos_container, selectedFragment)
                .replace(R.id.photo_list_container, photoListFragment).commitAllowingStateLoss();
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(PhotoEditEvent event) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initUi.
        Bus.unregisterSubscriber(this);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, PhotoActivity.class);
        context.startActivity(intent);
    }

    /**
     * At least two photos are needed. With 0 or 1 an error toast is shown and the screen stays
     * open; with 2 or more the editor starts with the list from SelectedPhotosFragment.
     */
    private void goNext() {
        ArrayList<Photo> photos = selectedFragment.getSelectedPhotos();
        int size = photos.size();
        if (size < 2) {
            ErrorToastHelper.show(R.string.photo_edit_video_can_not_less_than_two);
        } else {
            EditVideoActivity.start(this, photos);
        }
    }

}
