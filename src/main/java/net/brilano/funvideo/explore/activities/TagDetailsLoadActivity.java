/*
 * Adds network loading to the tag details screen for a Tag passed without its videos. The Tag is
 * fetched by name, and the parent's content is shown once the fetch returns a valid response. A
 * progress dialog covers the request, and on failure a network-error layout with a reload button
 * appears, which repeats the same request. It reuses the parent's "TAG" extra, layout hook and
 * fragment display.
 */
package net.brilano.funvideo.explore.activities;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gc.materialdesign.widgets.ProgressDialog;

import net.brilano.funvideo.R;
import net.brilano.funvideo.api.beans.v2.Tag;
import net.brilano.funvideo.api.ApiRequest;
import net.brilano.funvideo.api.ApiRequests;
import net.brilano.funvideo.api.ApiResponse;
import net.brilano.funvideo.api.ApiUrls;

public class TagDetailsLoadActivity extends TagDetailsActivity implements ApiRequest.CompletionListener {

    private ProgressDialog progressDialog;
    protected LinearLayout networkErrorLayout;
    private TextView reloadButton;

    @Override
    protected void initViews() {
        // super.initViews calls setContentLayout first, so the error layout looked up below comes
        // from activity_tag_details.
        super.initViews();
        progressDialog = new ProgressDialog(this, getString(R.string.tag_details_load));
        // The dialog cannot be cancelled, so it stays up until onComplete dismisses it.
        progressDialog.setCancelable(false);
        networkErrorLayout = (LinearLayout) findViewById(R.id.network_error_layout);
        reloadButton = (TextView) networkErrorLayout.findViewById(R.id.reload_button);
        reloadButton.setOnClickListener(reloadClickListener);
    }

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_tag_details);
    }

    @Override
    protected void loadTag() {
        progressDialog.show();
        networkErrorLayout.setVisibility(View.GONE);
        // The URL is the tags endpoint plus the tag name; for a tag named "cats" it ends in
        // "/cats".
        String url = ApiUrls.getInstance().getTagsUrl() + "/" + tag.getName();
        ApiRequests.getTags(url, this).execute();
    }

    @Override
    public void onComplete(ApiRequest request, ApiResponse response) {
        if (response.isValid()) {
            // The fetched Tag replaces the one from the intent before showTagFragment reads its
            // videos URI.
            tag = (Tag) response.getBody();
            onLoadSuccess();
            showTagFragment();
        } else {
            onLoadFailure();
        }
    }

    private void onLoadSuccess() {
        // Dismisses only while the dialog is showing and the activity is not finishing, since a
        // response can arrive after the user leaves.
        if (progressDialog.isShowing() && !isFinishing()) {
            progressDialog.dismiss();
        }
        networkErrorLayout.setVisibility(View.GONE);
    }

    private void onLoadFailure() {
        if (progressDialog.isShowing() && !isFinishing()) {
            progressDialog.dismiss();
        }
        networkErrorLayout.setVisibility(View.VISIBLE);
    }

    private android.view.View.OnClickListener reloadClickListener = new android.view.View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loadTag();
        }
    };

    /**
     * Same extra key as start in the parent, but this launches the loading subclass.
     */
    public static void startWithLoad(Context context, Tag tag) {
        Intent intent = new Intent(context, TagDetailsLoadActivity.class);
        intent.putExtra("TAG", tag);
        context.startActivity(intent);
    }

}
