// Stand-in for the emoji panel module, which can't be had here: a grid of emoji and a delete key that report the one tapped.
package com.tb.emoji;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

public class EmojiFragment extends Fragment {

    public interface OnEmojiClickListener {
        void onEmojiDelete();

        void onEmojiClick(Emoji emoji);
    }

    // The Unicode "Emoticons" block, U+1F600 to U+1F64F.
    private static final int FIRST_EMOJI = 0x1F600;
    private static final int LAST_EMOJI = 0x1F64F;
    private static final String DELETE_KEY = "\u232B";

    private OnEmojiClickListener onEmojiClickListener;

    public static EmojiFragment newInstance() {
        return new EmojiFragment();
    }

    public void setOnEmojiClickListener(OnEmojiClickListener listener) {
        this.onEmojiClickListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final List<String> keys = new ArrayList<>();
        for (int codePoint = FIRST_EMOJI; codePoint <= LAST_EMOJI; codePoint++) {
            keys.add(new String(Character.toChars(codePoint)));
        }
        keys.add(DELETE_KEY);
        GridView grid = new GridView(inflater.getContext());
        grid.setNumColumns(7);
        grid.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, keys));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onEmojiClickListener == null) {
                    return;
                }
                if (position == keys.size() - 1) {
                    onEmojiClickListener.onEmojiDelete();
                } else {
                    onEmojiClickListener.onEmojiClick(new Emoji(FIRST_EMOJI + position));
                }
            }
        });
        return grid;
    }
}
