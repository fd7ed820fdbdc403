/*
 * Hosts a MusicFragment and routes category selections, menu items and back presses to it.
 * onCreate puts a new MusicFragment into the container and keeps a reference to it. The other
 * callbacks use that reference, so they rely on onCreate having run first.
 */
package net.brilano.funvideo.music.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import net.brilano.funvideo.R;
import net.brilano.funvideo.api.beans.v2.AudioCategory2;
import net.brilano.funvideo.music.CategoryFragmentBase;
import net.brilano.funvideo.music.MusicFragment;
import net.brilano.funvideo.music.MusicRecordActivityBase;

public class MusicActivity extends MusicRecordActivityBase implements CategoryFragmentBase.CategorySelectionListener {

    private MusicFragment musicFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // A new fragment is created on every onCreate, including after recreation, and replace
        // swaps out whatever fragment the container held.
        musicFragment = MusicFragment.newInstance();
        transaction.replace(R.id.container, musicFragment);
        transaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
            // The fragment's return value is ignored; the result always comes from the superclass.
            musicFragment.onOptionsItemSelected(item);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCategorySelected(AudioCategory2 category, boolean animated) {
        musicFragment.openCategory(category, animated);
    }

    @Override
    public void onBackPressed() {
        // The activity's default back handling runs only when the fragment reports that it did not
        // consume the press.
        if (!musicFragment.handleBackPress()) {
            super.onBackPressed();
        }
    }

    /**
     * Convenience launcher that starts this activity with no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MusicActivity.class);
        context.startActivity(intent);
    }
}
