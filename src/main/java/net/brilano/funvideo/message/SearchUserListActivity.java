package net.brilano.funvideo.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import net.brilano.funvideo.base.BaseAppCompatActivity;
import net.brilano.funvideo.message.adapter.SearchUserAdapter;
import net.brilano.funvideo.message.profiles.UserProfileListLoader;

/**
 * Finds users by name for a new chat; a picked user opens the chat.
 */
public class SearchUserListActivity extends BaseAppCompatActivity {
    private EditText searchInput;
    private SearchUserAdapter adapter;
    private UserProfileListLoader loader;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, SearchUserListActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        searchInput = new EditText(this);
        searchInput.setSingleLine(true);
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                search(v.getText().toString().trim());
                return true;
            }
        });
        root.addView(searchInput);
        ListView list = new ListView(this);
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        loader = new UserProfileListLoader();
        adapter = new SearchUserAdapter(this);
        adapter.setSource(loader);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ChatActivity.start(SearchUserListActivity.this, adapter.getUserProfile(position));
            }
        });
    }

    private void search(String term) {
        if (term.length() > 0) {
            loader.setRequestPath(term);
            loader.forceRefresh();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        loader.destroy();
    }
}
