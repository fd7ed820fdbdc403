/*
 * Full-screen music search: it hides the shared action bar, reuses or adds a SearchMusicFragment
 * in music_search_container, and wires its own search field. A search runs on the keyboard's
 * search action or an Enter key. It reads the field, updates the reset button, passes any
 * non-empty query to the fragment and hides the keyboard. The back button finishes the activity;
 * the reset button clears the field.
 */
package net.brilano.funvideo.music;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import net.brilano.funvideo.R;

public class MusicSearchActivity extends MusicRecordActivityBase {
    private SearchMusicFragment searchFragment;
    private EditText searchView;
    private String query;
    private View resetButton;

    private Runnable searchRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_search);
        getFunActionBar().hide();

        // After a recreation the fragment manager already holds the fragment, so it is looked up
        // first and a new one is added only when none is found; adding unconditionally would stack
        // two fragments in the container.
        FragmentManager fm = getSupportFragmentManager();
        searchFragment = (SearchMusicFragment) fm.findFragmentById(R.id.music_search_container);
        if (searchFragment == null) {
            FragmentTransaction ft = fm.beginTransaction();
            searchFragment = SearchMusicFragment.newInstance();
            ft.add(R.id.music_search_container, searchFragment);
            // commitAllowingStateLoss does not throw when the state has already been saved, at the
            // cost that this add may not be restored.
            ft.commitAllowingStateLoss();
        }


        searchView = (EditText)findViewById(R.id.search_view);
        View backButton = findViewById(R.id.back);
        resetButton = findViewById(R.id.reset);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the field starts no search and leaves the reset button visible until
                // the next performSearch.
                searchView.setText("");
            }
        });

        // Only performSearch changes this visibility, since every callback of the text watcher
        // below is empty.
        resetButton.setVisibility(View.INVISIBLE);
        searchView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int st, int b, int c) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int st, int c, int a) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                boolean handled = false;

                // IME actions can arrive with a null KeyEvent, so it is checked before its key
                // code is read.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || ((event != null) && (event
                        .getKeyCode() == KeyEvent.KEYCODE_ENTER))) {

                    performSearch();
                    handled = true;
                }
                return handled;
            }

        });

        searchRunnable = new Runnable() {
            @Override
            public void run() {
                performSearch();
            }
        };
    }

    /**
     * Runs on every trigger, even with empty text: text "" hides the reset button and startSearch
     * then returns, so the fragment keeps its previous results; text "rain" shows the button and
     * searches.
     */
    protected void performSearch() {
        String query = searchView.getText().toString();
        if (query == null || query.length() == 0) {
            resetButton.setVisibility(View.INVISIBLE);
        } else {
            resetButton.setVisibility(View.VISIBLE);
        }
        startSearch(query);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void startSearch(String query) {
        // An empty query is dropped before anything is stored, so this.query keeps the last
        // searched value and the keyboard stays open.
        if (query == null || query.length() == 0) {
            return;
        }

        this.query = query;
        searchFragment.search(this.query);
        hideKeyboard();
    }

    private void hideKeyboard() {
        // HIDE_NOT_ALWAYS hides the keyboard unless the user opened it explicitly; the search
        // field's window token names the window to hide it from.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
