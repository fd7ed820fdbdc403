/*
 * Removes chosen videos from a collection. The collection comes from the "COLLECTION" extra that
 * start puts in, and its video list is shown in a CollectionVideoDeleteFragment where taps mark
 * videos as checked. Deleting sends one request per checked video while a non-cancellable spinner
 * is shown, counts replies in onComplete, and after the last one posts CollectionVideoDeleteEvent,
 * which makes CollectionVideoFragment reload, then closes.
 */
package net.brilano.funvideo.collection;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import net.brilano.funvideo.R;
import net.brilano.funvideo.api.beans.v2.Collection;
import net.brilano.funvideo.api.beans.v2.Video2;
import net.brilano.funvideo.base.BaseActivity;
import net.brilano.funvideo.events.DefaultEvent;
import net.brilano.funvideo.main.fragments.BaseVideoFragment;
import net.brilano.funvideo.api.ApiRequest;
import net.brilano.funvideo.api.ApiRequests;
import net.brilano.funvideo.api.ApiResponse;
import net.brilano.funvideo.utils.ui.Toaster;

public class CollectionVideoDeleteActivity extends BaseActivity implements ApiRequest.CompletionListener {

    private ImageView backButton;
    private ImageView deleteButton;
    private BaseVideoFragment videoFragment;
    
    private ProgressDialog progressDialog;
    
    
    private Collection collection;
    
    /**
     * Number of delete requests sent and number of replies received; onComplete compares them.
     */
    private int checkedCount = 0;
    private int finishedCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        // clickListener is a field initialized at construction, so it is already set when
        // initViews attaches it; loadCollection may then close the activity.
        loadCollection();
    }
    
    private void initViews() {
        setContentView(R.layout.collection_video_delete);
        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(clickListener);
        deleteButton = (ImageView) findViewById(R.id.delete);
        deleteButton.setOnClickListener(clickListener);
        
        progressDialog = new ProgressDialog(this);
        // Not cancellable, so the user cannot dismiss the spinner while deletions run.
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setTitle(R.string.collection_video_delete);
        progressDialog.setMessage(getString(R.string.collection_video_delete_message));
    }

    private void loadCollection() {
        Intent intent = getIntent();
        if (intent != null) {
            collection = (Collection) intent.getSerializableExtra("COLLECTION");
        }

        if(collection == null || collection.getVideos() == null) {
            Toaster.show(R.string.collection_not_exist);
            finish();
            return;
        }

        videoFragment = CollectionVideoDeleteFragment.newInstance(collection.getVideos().getUri());
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.container, videoFragment);
        ft.commitAllowingStateLoss();
    }
    
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    finish();
                    break;
                case R.id.delete:
                    deleteChecked();
                    break;
                default:
                    break;
            }
        }
    };
    
    private void deleteChecked() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog.show();
        // Reads the checked flags that CollectionVideoDeleteFragment toggles on the loaded Video2
        // items.
        for (Video2 video : videoFragment.getLoader().getItems()) {
            if (video.isChecked()) {
                ApiRequests.deleteVideoFromCollection(video.getUri(), collection.getVideos().getUri(),
                        this).execute();
                // Example: with 3 checked videos checkedCount becomes 3 and onComplete closes the
                // screen on the third reply.
                checkedCount++;
            }
        }
        // With nothing checked no reply will come, so the spinner is closed here.
        if (checkedCount <= 0 && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Passes the collection as a serializable extra under the key loadCollection reads.
     */
    public static void start(Context context, Collection collection) {
        Intent intent = new Intent(context, CollectionVideoDeleteActivity.class);
        intent.putExtra("COLLECTION", collection);
        context.startActivity(intent);
    }
    
    /**
     * Posted on the Bus after deletion; CollectionVideoFragment reloads its list when it receives
     * one.
     */
    public static class CollectionVideoDeleteEvent extends DefaultEvent {
        public CollectionVideoDeleteEvent() {
            
        }
    }

    @Override
    public void onComplete(ApiRequest request, ApiResponse response) {
        // Every reply counts, valid or not, so a failed deletion still completes the batch.
        finishedCount++;
        // Replies that arrive once the activity is already finishing are ignored.
        if (finishedCount < checkedCount || isFinishing()) {
            return;
        }
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        Toast.makeText(getApplicationContext(),
                R.string.collection_video_delete_finish, Toast.LENGTH_SHORT).show();
        // Update local data
        new CollectionVideoDeleteEvent().post();
        finish();
    }
}
