/*
 * Searches users and opens a chat with the one tapped. A UserProfileListLoader is the adapter's
 * source, so the list shows whatever the loader holds. The search box's search action points the
 * loader at the typed term and reloads it, and the loader is destroyed with the activity.
 */
package net.brilano.funvideo.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import net.brilano.funvideo.R;
import net.brilano.funvideo.base.BaseAppCompatActivity;
import net.brilano.funvideo.message.adapter.SearchUserAdapter;
import net.brilano.funvideo.message.profiles.UserProfileListLoader;

/**
 * Searches users by name for a new chat; tapping a result opens the chat with that user.
 */
public class SearchUserListActivity extends BaseAppCompatActivity {

    private UserProfileListLoader loader;
    private SearchUserAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_user_list);

        loader = new UserProfileListLoader();
        adapter = new SearchUserAdapter(this);
        // The adapter and the search box share this one loader: a search changes what the loader
        // holds, and the list follows it.
        adapter.setSource(loader);
        ListView listView = (ListView) findViewById(R.id.search_user_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ChatActivity.start(SearchUserListActivity.this, adapter.getUserProfile(position));
            }
        });

        final EditText input = (EditText) findViewById(R.id.search_input);
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String term = input.getText().toString().trim();
                // Other editor actions, and a term that is empty after trimming (such as "   "),
                // return false so the keyboard handles them by default and no request is made.
                if (actionId != EditorInfo.IME_ACTION_SEARCH || TextUtils.isEmpty(term)) {
                    return false;
                }
                // Each search starts again from the first page of matches.
                loader.setRequestPath(term);
                loader.forceRefresh();
                return true;
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The loader is released with the screen, after which no further search runs.
        loader.destroy();
        super.onDestroy();
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, SearchUserListActivity.class));
    }
}
