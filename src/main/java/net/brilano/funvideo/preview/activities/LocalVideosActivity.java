/*
 * Shows the device's recorded videos by hosting a LocalVideosFragment in the container layout.
 */
package net.brilano.funvideo.preview.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import net.brilano.funvideo.R;
import net.brilano.funvideo.base.BaseAppCompatActivity;
import net.brilano.funvideo.main.fragments.LocalVideosFragment;

/**
 * The videos recorded on this device, in a LocalVideosFragment.
 */
public class LocalVideosActivity extends BaseAppCompatActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, LocalVideosActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_videos);
        // A recreated activity already has its fragment restored, so adding one only on a fresh
        // start keeps a single fragment in the container instead of placing a second copy over it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new LocalVideosFragment())
                    .commit();
        }
    }
}
