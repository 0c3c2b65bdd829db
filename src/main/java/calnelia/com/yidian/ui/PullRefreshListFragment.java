/*
 * Drives a paged ListView. onViewCreated loads page 1 from the serialized file cache or by calling
 * onNoNetwork, and requestCallback parses each answer with requestData, caches page 1 and shows
 * the rows through showData. Scrolling to the end while the footer says more advances pageNumber
 * and sends the next request, and a failed later page steps pageNumber back. pageNumber, loading
 * and refreshPending are shared by the callback, the scroll listener and onRefresh: a
 * pull-to-refresh during a later-page load waits for that answer, discards it and reloads page 1.
 */
package calnelia.com.yidian.ui;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import calnelia.com.yidian.R;
import calnelia.com.yidian.base.BaseFragment;
import calnelia.com.yidian.base.BaseRequest;
import calnelia.com.yidian.base.ListAdapter2;
import calnelia.com.yidian.bean.Entity;
import calnelia.com.yidian.bean.ListEntity;
import calnelia.com.yidian.cache.SerialFileCache;
import calnelia.com.yidian.ui.widget.EmptyLayout;
import calnelia.com.yidian.util.DeviceUtils;
import calnelia.com.yidian.util.DialogHelper;
import calnelia.com.yidian.util.LogUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A paged list with pull-to-refresh: page 1 may come from the cache (getCachePrefix, getCacheDuration),
 * later pages load when the list is scrolled to its end. Subclasses send the page request in onNoNetwork()
 * with pageNumber and requestCallback, and parse the answer in requestData().
 */
public abstract class PullRefreshListFragment<T extends Entity> extends BaseFragment
        implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener,
        AbsListView.OnScrollListener {

    // footer states of ListAdapter2
    public static final int FOOTER_LOADING = 1;
    /**
     * onScroll only fetches another page while the footer is FOOTER_HAS_MORE; FOOTER_LOADING and
     * FOOTER_NO_MORE both hold it back.
     */
    public static final int FOOTER_NO_MORE = 2;
    public static final int FOOTER_HAS_MORE = 5;

    protected ListView listView;
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected EmptyLayout emptyLayout;
    protected ListAdapter2<T> adapter;
    protected LayoutInflater inflater;
    /**
     * One-based page now loading or last shown; page 1 replaces the rows, any higher page appends.
     */
    protected int pageNumber = 1;
    /** Set when page 1 starts loading; the subclasses' onResume consumes it. */
    protected boolean refreshEnabled;
    /**
     * True from sendRequest until showData or onLoadError; while set, onScroll sends no further
     * page request.
     */
    private boolean loading;
    /**
     * Set by onRefresh when a later page is still loading; runPendingRefresh consumes it when that
     * answer arrives.
     */
    private boolean refreshPending;

    protected BaseRequest requestCallback = new BaseRequest() {
        @Override
        public void onSuccess(String result) {
            // Checked before parsing, so a later page that was in flight when the user refreshed
            // is never appended to the refreshed list.
            if (runPendingRefresh()) {
                return;
            }
            ListEntity<T> entity;
            try {
                // A parse exception is handled like a network failure, so a later page rolls back
                // its pageNumber.
                entity = requestData(result);
            } catch (Exception e) {
                LogUtils.logError("list parse failed: " + e);
                onLoadError(e.toString());
                return;
            }
            // Only page 1 is cached, under getCachePrefix; a null entity is not cached but still
            // reaches deliver, which shows it as an empty list.
            if (pageNumber == 1 && entity != null) {
                SerialFileCache.saveObject(AppContext.getInstance(), entity, getCachePrefix());
            }
            deliver(entity);
        }

        @Override
        public void onFailure(Object error) {
            if (runPendingRefresh()) {
                return;
            }
            // A null error becomes an empty message.
            onLoadError(error == null ? "" : error.toString());
        }
    };

    protected abstract ListAdapter2<T> createAdapter();

    protected abstract ListEntity<T> requestData(String json) throws Exception;

    /** Sends the request for pageNumber, answering to requestCallback. */
    protected abstract void onNoNetwork();

    protected abstract String getCachePrefix();

    @Override
    public int getLayoutId() {
        return R.layout.fragment_pull_refresh_list;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void initViews(View view) {
        listView = (ListView) view.findViewById(R.id.pull_refresh_list);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.pull_refresh_swipe);
        emptyLayout = (EmptyLayout) view.findViewById(R.id.pull_refresh_empty);

        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setEnabled(isRefreshEnabled());
        emptyLayout.setVisibility(View.GONE);
        // Tapping the empty layout retries the way a pull does; its button opens the login dialog
        // instead.
        emptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefresh();
            }
        });
        emptyLayout.setOnButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogHelper.showLoginDialog(getActivity());
            }
        });

        adapter = createAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
        setupDivider();
        initData();
        super.initViews(view);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Not forced, so a cached page 1 may be shown without a request.
        loadFirstPage(false);
    }

    /** Page 1: from the cache when allowed and fresh (or when offline), else from the network. */
    private void loadFirstPage(boolean forceRefresh) {
        pageNumber = 1;
        refreshEnabled = true;
        if (shouldUseCache(forceRefresh)) {
            String key = getCachePrefix();
            Serializable cached = SerialFileCache.loadObject(AppContext.getInstance(), key);
            // Cache wins when fresh, or when stale but offline. Example with 3600 s: a file
            // written two hours ago is outdated, so online it goes to the network and offline it
            // is still shown.
            if (cached != null && (!cacheOutdated(key) || !DeviceUtils.isNetworkAvailable(getActivity()))) {
                ListEntity<T> entity = null;
                try {
                    // A cache holding another type fails the cast, is logged, and the code falls
                    // through to a network request.
                    entity = parseCache(cached);
                } catch (ClassCastException e) {
                    LogUtils.logError("list cache unreadable: " + key);
                }
                if (entity != null) {
                    // Coming from the cache, loading is never set; showData still stops the
                    // refresh spinner.
                    deliver(entity);
                    return;
                }
            }
        }
        // Reached when the cache is skipped, absent, stale while online or unreadable.
        sendRequest();
    }

    private void sendRequest() {
        loading = true;
        // Only a first load into an empty list changes the empty layout, to the login prompt or
        // type 2; later pages and refreshes keep the current rows visible.
        if (pageNumber == 1 && adapter.getCount() == 0) {
            if (requiresLogin() && !appContext.isLogin()) {
                emptyLayout.setNeedLogin();
            } else {
                emptyLayout.setErrorType(2);
            }
        }
        onNoNetwork();
    }

    private boolean cacheOutdated(String key) {
        File file = AppContext.getInstance().getFileStreamPath(key);
        // Duration is in seconds, hence the × 1000: 3600 gives 3,600,000 ms against the file's
        // modification time.
        return System.currentTimeMillis() - file.lastModified() > getCacheDuration() * 1000;
    }

    /** Marks the cached page 1 as written now. */
    protected void saveCacheTime() {
        // Touching the file restarts the freshness window counted by cacheOutdated; with no cache
        // file nothing happens.
        File file = AppContext.getInstance().getFileStreamPath(getCachePrefix());
        if (file.exists()) {
            file.setLastModified(System.currentTimeMillis());
        }
    }

    private void deliver(ListEntity<T> entity) {
        // A null entity or null list becomes an empty list, so showData always gets rows to count.
        List<T> list = entity == null ? null : entity.getList();
        // processList lets subclasses change the rows first; the hooks then run in the order
        // onDataShown, onLoadFinished, onRequestComplete.
        showData(processList(list == null ? new ArrayList<T>() : list));
        onDataShown();
        onLoadFinished();
        onRequestComplete();
    }

    /** Page 1 replaces the rows, later pages are appended. */
    protected void showData(List<T> list) {
        loading = false;
        swipeRefreshLayout.setRefreshing(false);
        if (list == null) {
            list = new ArrayList<>();
        }
        if (pageNumber == 1) {
            onClearData();
            // A copy, so later appends to the adapter do not change the parsed entity's list.
            adapter.setItems(new ArrayList<>(list));
        } else {
            List<T> added = new ArrayList<>(list);
            // Drops rows whose getEntityId is already shown, walking backwards so removals do not
            // shift indexes still to visit. Example: shown ids {1,2,3}, page [3,4,5] appends 4 and
            // 5.
            if (isDedupEnabled()) {
                Set<Long> ids = new HashSet<>();
                for (T item : adapter.getItems()) {
                    ids.add(item.getEntityId());
                }
                for (int i = added.size() - 1; i >= 0; i--) {
                    if (ids.contains(added.get(i).getEntityId())) {
                        added.remove(i);
                    }
                }
            }
            adapter.addItems(added);
        }
        // Uses the page's row count before dedup. Example with size 10: ten rows that were all
        // duplicates append nothing but keep FOOTER_HAS_MORE; seven rows set FOOTER_NO_MORE.
        adapter.setFooterState(list.size() < getPageSize() ? FOOTER_NO_MORE : FOOTER_HAS_MORE);
        adapter.notifyDataSetChanged();
        // An empty list shows the login prompt when login is required and missing, otherwise type
        // 3; any rows set type 4.
        if (adapter.getItems().isEmpty()) {
            if (requiresLogin() && !appContext.isLogin()) {
                emptyLayout.setNeedLogin();
            } else {
                emptyLayout.setErrorType(3);
            }
        } else {
            emptyLayout.setErrorType(4);
        }
    }

    protected void onLoadError(String message) {
        loading = false;
        swipeRefreshLayout.setRefreshing(false);
        // A failed later page steps pageNumber back and reopens the footer, so the next scroll to
        // the end asks for the same page again. A failed page 1 keeps existing rows and only an
        // empty list shows type 1.
        if (pageNumber > 1) {
            pageNumber--;
            adapter.setFooterState(FOOTER_HAS_MORE);
            adapter.notifyDataSetChanged();
        } else if (adapter.getCount() == 0) {
            emptyLayout.setErrorType(1);
        }
        onRequestComplete();
    }

    @Override
    public void onRefresh() {
        swipeRefreshLayout.setRefreshing(true);
        // A refresh while page 1 itself is loading goes ahead at once; only a later-page load
        // defers it.
        if (loading && pageNumber > 1) {
            refreshPending = true;
            return;
        }
        // Forced, so shouldUseCache refuses the cache and page 1 comes from the network.
        loadFirstPage(true);
    }

    /** Drops a later page's answer when a refresh came while it was loading, then loads page 1. */
    private boolean runPendingRefresh() {
        if (!refreshPending) {
            return false;
        }
        refreshPending = false;
        // loadFirstPage reaches sendRequest, which sets loading again for the new page-1 request.
        loadFirstPage(true);
        return true;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        onScrolled(view, firstVisibleItem, visibleItemCount, totalItemCount);
        // Fires once the last item is visible, no request is running and the footer says more;
        // switching the footer to FOOTER_LOADING keeps further scroll events from firing again.
        if (!loading && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                && adapter.getFooterState() == FOOTER_HAS_MORE) {
            pageNumber++;
            adapter.setFooterState(FOOTER_LOADING);
            adapter.notifyDataSetChanged();
            sendRequest();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // When scrolling stops, onItemVisible gets each visible child's index among the children,
        // from 0, not its adapter position.
        if (scrollState == SCROLL_STATE_IDLE) {
            for (int i = 0; i < view.getChildCount(); i++) {
                onItemVisible(i);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    protected ListEntity<T> parseCache(Serializable serializable) {
        // An unchecked cast; a non-ListEntity object throws ClassCastException here, which
        // loadFirstPage catches.
        return (ListEntity<T>) serializable;
    }

    protected List<T> processList(List<T> list) {
        return list;
    }

    /** Whether page 1 may be taken from the cache. */
    protected boolean shouldLoadNetwork() {
        return true;
    }

    /**
     * A forced refresh always skips the cache; otherwise shouldLoadNetwork decides.
     */
    protected boolean shouldUseCache(boolean forceRefresh) {
        return !forceRefresh && shouldLoadNetwork();
    }

    /** Seconds a cached page 1 stays fresh. */
    protected long getCacheDuration() {
        return 3600;
    }

    /**
     * A page with fewer rows than this ends paging.
     */
    protected int getPageSize() {
        return 10;
    }

    /**
     * When false, later pages are appended even if their ids are already shown.
     */
    protected boolean isDedupEnabled() {
        return true;
    }

    /** Pull-to-refresh on or off. */
    protected boolean isRefreshEnabled() {
        return true;
    }

    /**
     * Chooses between the login prompt and the plain empty types whenever the list is empty.
     */
    protected boolean requiresLogin() {
        return true;
    }

    /** Called before page 1 fills the list (headers are added here). */
    protected void onClearData() {
    }

    protected void onDataShown() {
    }

    public void onLoadFinished() {
    }

    /** Called when a request ends, with data or with an error. */
    public void onRequestComplete() {
    }

    public void onShow() {
    }

    protected void onItemVisible(int position) {
    }

    public void onScrolled(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /** List look (dividers, focus). */
    protected void setupDivider() {
    }

    protected void initData() {
    }
}
