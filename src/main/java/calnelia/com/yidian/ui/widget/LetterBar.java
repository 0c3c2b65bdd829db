/*
 * Groups list rows under letter headers and lets a side index jump to them. LetterBarAdapter turns
 * each row's section id into a header character: getHeaderView shows that character, and
 * getPositionForLetter scans rows from headerCount onward for the first match, so the letter
 * reported by LetterBarView's callback can be turned into a row position for scrolling the list.
 * Rows are built through a chain of overridable hooks (getView, getItemView, getHeaderItemView,
 * setupItemView), and setupItemView calls both bind hooks, so a subclass may fill in either one.
 * LetterBarViewHolder caches child lookups in each row's tag so that repeated binds skip
 * findViewById.
 */
package calnelia.com.yidian.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Letter-indexed lists: the adapter base for sticky letter headers, the A-Z side bar and a row
 * view holder.
 */
public class LetterBar {

    /**
     * Private, so LetterBar can't be instantiated from outside and only groups the nested classes.
     */
    private LetterBar() {
    }

    /**
     * Adapter of rows grouped by letter. The header id of a row is the code of its letter, and the
     * header shows that letter. The first headerCount rows (hot entries at the top) are skipped
     * when looking up a letter.
     */
    public abstract static class LetterBarAdapter<T> extends BaseAdapter implements StickyListHeadersAdapter {
        protected Context context;
        /**
         * The caller's list is held by reference, not copied, so changes made to it appear once
         * notifyDataSetChanged is called.
         */
        protected ArrayList<T> items;
        protected ArrayList<T> list;
        /**
         * Number of leading rows that the letter search skips; with 0 the search starts at the
         * first row.
         */
        protected int headerCount;
        private LayoutInflater inflater;

        public LetterBarAdapter(Context context, ArrayList<T> items, int headerCount) {
            this.context = context;
            this.items = items;
            this.list = items;
            this.headerCount = headerCount;
            this.inflater = LayoutInflater.from(context);
        }

        /**
         * Layout resource that inflateItemView inflates for every row.
         */
        public abstract int getLayoutId();

        /** Binds one row; subclasses override this or bindView. */
        public void bindItemView(int position, View itemView, T item, boolean isLast) {
        }

        /**
         * Second binding hook, called right after bindItemView for the same row; both do nothing
         * by default, so a subclass that overrides neither shows rows as inflated.
         */
        public void bindView(int position, View itemView, T item, boolean isLast) {
        }

        /** Row view; subclasses override this or getHeaderItemView. */
        public View getItemView(int position, View convertView, ViewGroup parent) {
            return getHeaderItemView(position, convertView, parent);
        }

        /**
         * Inflates a new row on each call, then binds it with isLast true when it is the final row
         * or the next row has a different header id; with header ids A, A, B, rows 1 and 2 are
         * last.
         */
        public View getHeaderItemView(int position, View convertView, ViewGroup parent) {
            View view = inflateItemView(parent);
            setupItemView(position, view,
                    position == getCount() - 1 || getHeaderId(position + 1) != getHeaderId(position));
            return view;
        }

        /** Section of a row; subclasses override this or getSectionId. */
        @Override
        public long getHeaderId(int position) {
            return getSectionId(position);
        }

        /**
         * Defaults to 0 for every row, which puts all rows under one header showing the character
         * with code 0; a subclass returns a letter's char code, for example 66 for 'B'.
         */
        public long getSectionId(int position) {
            return 0;
        }

        public View inflateItemView(ViewGroup parent) {
            return inflater.inflate(getLayoutId(), parent, false);
        }

        /**
         * Alias of inflateItemView.
         */
        public View inflateView(ViewGroup parent) {
            return inflateItemView(parent);
        }

        /**
         * isLast: the row is the last of its section.
         */
        public void setupItemView(int position, View itemView, boolean isLast) {
            // The item is read from items by position, so position must lie in 0..getCount()-1.
            T item = items.get(position);
            bindItemView(position, itemView, item, isLast);
            bindView(position, itemView, item, isLast);
        }

        /**
         * Both route back to the full setupItemView; unlike the four-argument bindView hook, they
         * take no item and re-run both bind hooks.
         */
        public void bindView(int position, View itemView, boolean isLast) {
            setupItemView(position, itemView, isLast);
        }

        public void bindItem(int position, View itemView, boolean isLast) {
            setupItemView(position, itemView, isLast);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public T getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain positions, so they don't stay with an item when the data changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getItemView(position, convertView, parent);
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            TextView header;
            // Reuses convertView when an earlier call built it as a TextView; otherwise styles a
            // new one in code, and with density 2.0 the padding comes to 24 px sideways and 8 px
            // above and below.
            if (convertView instanceof TextView) {
                header = (TextView) convertView;
            } else {
                header = new TextView(context);
                float density = context.getResources().getDisplayMetrics().density;
                int padding = (int) (12 * density);
                header.setPadding(padding, padding / 3, padding, padding / 3);
                header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                header.setTextColor(0xFF666666);
                header.setBackgroundColor(0xFFEEEEEE);
            }
            // The header id is narrowed to a char, so a section id of 65 shows "A".
            header.setText(String.valueOf((char) getHeaderId(position)));
            return header;
        }

        /**
         * First row after the hot entries whose letter matches, ignoring case; -1 if none.
         */
        public int getPositionForLetter(String letter) {
            // Linear scan from headerCount; each row's header id becomes a one-character string
            // compared ignoring case, so "a" finds the first row of section 'A' and "#" matches id
            // 35.
            for (int i = headerCount; i < getCount(); i++) {
                String rowLetter = String.valueOf((char) getHeaderId(i));
                if (rowLetter.equalsIgnoreCase(letter)) {
                    return i;
                }
            }
            return -1;
        }

        public boolean containsLetter(String letter) {
            return getPositionForLetter(letter) >= 0;
        }

        public boolean hasLetter(String letter) {
            return containsLetter(letter);
        }

        /**
         * Item click that hands over the clicked item.
         */
        public abstract static class ItemClickListener<T> implements AdapterView.OnItemClickListener {
            /**
             * Looks the item up through the AdapterView rather than this adapter and hands it to
             * the one-argument onItemClick; the cast is unchecked, so a wrong T fails only where
             * the item is used.
             */
            @SuppressWarnings("unchecked")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onItemClick((T) parent.getItemAtPosition(position));
            }

            public abstract void onItemClick(T item);
        }
    }

    /**
     * Vertical "#", A-Z index; touching or sliding over a letter reports it.
     */
    public static class LetterBarView extends View {
        /**
         * 27 cells, "#" then A to Z; the view's height is split evenly among them for both drawing
         * and touch.
         */
        private static final String[] LETTERS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I",
                "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

        public interface LetterSelectListener {
            void onLetterSelected(String letter);
        }

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private LetterSelectListener letterSelectListener;
        /**
         * Index of the highlighted cell, or -1 while no finger is down.
         */
        private int selectedIndex = -1;

        public LetterBarView(Context context, AttributeSet attrs) {
            super(context, attrs);
            paint.setTextAlign(Paint.Align.CENTER);
            // Converted as sp, so the letters follow the user's font scale.
            paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11,
                    getResources().getDisplayMetrics()));
        }

        public void setOnLetterSelectListener(LetterSelectListener listener) {
            this.letterSelectListener = listener;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // With a height of 540 px each cell is 20 px; each letter is centred across the width
            // with its baseline at the cell's middle plus a third of the text size, roughly
            // centring the glyph.
            float cellHeight = (float) getHeight() / LETTERS.length;
            for (int i = 0; i < LETTERS.length; i++) {
                paint.setColor(i == selectedIndex ? 0xFFE5383B : Color.GRAY);
                float y = cellHeight * i + cellHeight / 2 + paint.getTextSize() / 3;
                canvas.drawText(LETTERS[i], getWidth() / 2f, y, paint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Maps the touch's y to a cell: at y 250 on a 540 px bar, 250 / 540 * 27 = 12.5,
            // truncated to 12, which is "L"; a drag to or past the bottom edge gives 27 or more
            // and is dropped by the range check.
            int index = (int) (event.getY() / getHeight() * LETTERS.length);
            // Every action returns true, so the whole gesture keeps coming to this view.
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    // Reports only on entering a new cell, so sliding within one letter fires the
                    // listener once.
                    if (index >= 0 && index < LETTERS.length && index != selectedIndex) {
                        selectedIndex = index;
                        if (letterSelectListener != null) {
                            letterSelectListener.onLetterSelected(LETTERS[index]);
                        }
                        invalidate();
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Lifting or cancelling clears the highlight without a callback.
                    selectedIndex = -1;
                    invalidate();
                    return true;
                default:
                    return true;
            }
        }
    }

    /**
     * Row child lookups cached in the row's tag.
     */
    public static class LetterBarViewHolder {

        private LetterBarViewHolder() {
        }

        @SuppressWarnings("unchecked")
        public static <V extends View> V get(View row, int id) {
            SparseArray<View> holder;
            // The tag must hold nothing else: any tag that isn't a SparseArray is replaced by the
            // cache.
            if (row.getTag() instanceof SparseArray) {
                holder = (SparseArray<View>) row.getTag();
            } else {
                holder = new SparseArray<View>();
                row.setTag(holder);
            }
            View child = holder.get(id);
            // A child that findViewById can't find is stored as null and read back as a miss, so
            // it is searched for again on every call.
            if (child == null) {
                child = row.findViewById(id);
                holder.put(id, child);
            }
            // Unchecked cast to the caller's type; a wrong V throws ClassCastException where the
            // result is assigned.
            return (V) child;
        }

        public static View findView(View row, int id) {
            return get(row, id);
        }
    }
}
