package net.brilano.funvideo.preview.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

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
        FrameLayout container = new FrameLayout(this);
        container.setId(android.R.id.list);
        setContentView(container);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.list, new LocalVideosFragment())
                    .commit();
        }
    }
}
