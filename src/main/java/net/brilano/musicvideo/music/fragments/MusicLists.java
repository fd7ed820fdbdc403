package net.brilano.musicvideo.music.fragments;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.List;

/**
 * What the music fragments share: a list of text rows, and copying a server bean into the video
 * maker's bean of the same fields.
 */
final class MusicLists {

    interface ItemText<T> {
        String of(T item);
    }

    static <T> ListView createList(Context context, List<T> items, final ItemText<T> text,
                                   AdapterView.OnItemClickListener listener) {
        ListView listView = new ListView(context);
        listView.setAdapter(new ArrayAdapter<T>(context, android.R.layout.simple_list_item_1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setText(text.of(getItem(position)));
                return view;
            }
        });
        listView.setOnItemClickListener(listener);
        return listView;
    }

    static <T> T copy(Object bean, Class<T> type) {
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(bean), type);
    }
}
