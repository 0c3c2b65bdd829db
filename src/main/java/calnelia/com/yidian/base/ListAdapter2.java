/*
 * Keeps one list of entities behind the BaseAdapter calls, hands rows to an overridable hook, and
 * stores a footer state for paging. Every mutator changes the list in place and then calls
 * notifyDataSetChanged. The many getters return that same list, and the aliases delegate, so any
 * of them can be used interchangeably. The footer state is only stored; setting it does not
 * redraw.
 */
package calnelia.com.yidian.base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import calnelia.com.yidian.bean.Entity;
import calnelia.com.yidian.ui.PullRefreshListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's list adapters: one list of entities, rows from the getItemView hook, and the
 * load-more footer state (PullRefreshListFragment's FOOTER_LOADING 1, FOOTER_NO_MORE 2 and
 * FOOTER_HAS_MORE 5, the idle state).
 */
public abstract class ListAdapter2<T extends Entity> extends BaseAdapter {

    protected List<T> items = new ArrayList<>();
    // The same list; some adapters name it dataList.
    protected List<T> dataList = items;

    /**
     * Starts in the idle "has more" state. Any value can be set, and nothing here checks it
     * against the fragment's constants.
     */
    private int footerState = PullRefreshListFragment.FOOTER_HAS_MORE;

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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows come from getItemView, which by default reaches newItemView.
        return getItemView(position, convertView, parent);
    }

    // The row hook under its two names; each adapter overrides one.
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        return newItemView(position, convertView, parent);
    }

    protected View newItemView(int position, View convertView, ViewGroup parent) {
        // Returns convertView unchanged by default. This can be null, so an adapter must override
        // one of the two row hooks.
        return convertView;
    }

    // Row options the adapters switch; each adapter overrides at most one name of each family.
    public boolean isCheckable() {
        // Each chain ends in a method that returns true, so every option is on unless an adapter
        // overrides some name in its chain.
        return usesEmptyView();
    }

    public boolean usesEmptyView() {
        return isSelectable();
    }

    public boolean isSelectable() {
        return true;
    }

    protected boolean isLoadMoreEnabled() {
        return hasDivider();
    }

    protected boolean hasDivider() {
        return isSwipeSupported();
    }

    protected boolean isSwipeSupported() {
        return true;
    }

    public List<T> getItems() {
        return items;
    }

    public List<T> getData() {
        return items;
    }

    public List<T> getDataList() {
        return items;
    }

    public List<T> getUsers() {
        return items;
    }

    public List<T> getMessages() {
        return items;
    }

    public T getItemAt(int position) {
        // Returns null for an out-of-range position, where getItem would throw.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    public T getDataItem(int position) {
        return getItemAt(position);
    }

    public T getItemData(int position) {
        return getItemAt(position);
    }

    public int getDataSize() {
        return items.size();
    }

    /**
     * Clears and refills the existing list instead of replacing it, so dataList and any list
     * obtained from the getters see the new items. A null argument leaves the list empty.
     */
    public void setItems(List<T> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void addItems(List<T> list) {
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void addUsers(List<T> list) {
        addItems(list);
    }

    public void addMessages(List<T> list) {
        addItems(list);
    }

    public void addMessage(T item) {
        items.add(item);
        notifyDataSetChanged();
    }

    public void prependMessages(List<T> list) {
        if (list != null) {
            // Inserts at the front in the given order. Prepending [a, b] to [c, d] gives [a, b, c,
            // d].
            items.addAll(0, list);
        }
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        // Removes by index, so an out-of-range position throws IndexOutOfBoundsException.
        items.remove(position);
        notifyDataSetChanged();
    }

    public void removeMessage(int position) {
        removeItem(position);
    }

    public int getFooterState() {
        return footerState;
    }

    public void setFooterState(int footerState) {
        // Only stores the value. Call refreshFooter to redraw the list with the new state.
        this.footerState = footerState;
    }

    public void refreshFooter() {
        notifyDataSetChanged();
    }
}
