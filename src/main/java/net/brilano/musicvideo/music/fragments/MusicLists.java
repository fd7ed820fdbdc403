package net.brilano.musicvideo.music.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.List;

import net.brilano.funvideo.R;

/**
 * What the music fragments share: a list of text rows in their layout, and copying a server bean
 * into the video maker's bean of the same fields.
 */
final class MusicLists {

    interface ItemText<T> {
        String of(T item);
    }

    /**
     * Fills the list of a music layout (R.id.list_view) with a text row for each item.
     */
    static <T> ListView fillList(View root, List<T> items, final ItemText<T> text,
                                 AdapterView.OnItemClickListener listener) {
        ListView listView = (ListView) root.findViewById(R.id.list_view);
        listView.setAdapter(new ArrayAdapter<T>(root.getContext(), android.R.layout.simple_list_item_1, items) {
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
