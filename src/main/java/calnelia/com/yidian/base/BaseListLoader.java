package calnelia.com.yidian.base;

import android.content.Context;
import android.os.AsyncTask;

import calnelia.com.yidian.bean.Entity;
import calnelia.com.yidian.bean.ListEntity;
import calnelia.com.yidian.cache.SerialFileCache;
import calnelia.com.yidian.util.LogUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A list kept in a file cache under cacheKey: read from the cache, or requested through
 * getCallback(), parsed off the main thread, saved and delivered.
 * The subclasses override each hook under their own name; each name passes to the next.
 */
public abstract class BaseListLoader<T extends Entity> {

    private Context context;
    private String cacheKey;
    private List<T> list = new ArrayList<>();

    private BaseRequest callback = new BaseRequest() {
        @Override
        public void onSuccess(String result) {
            new ParseTask().execute(result);
        }

        @Override
        public void onFailure(Object error) {
            LogUtils.logError("load list failed: " + cacheKey);
        }
    };

    public BaseListLoader(Context context, String cacheKey) {
        this.context = context;
        this.cacheKey = cacheKey;
    }

    public BaseRequest getCallback() {
        return callback;
    }

    public List<T> getList() {
        // the stored copy, which another loader of the same key may have saved since
        ListEntity<T> cached = readCache();
        if (cached != null && cached.getList() != null) {
            list = cached.getList();
        }
        return list;
    }

    /**
     * Delivers the cached list, or requests it when there is none.
     */
    public void loadFromCache() {
        ListEntity<T> cached = readCache();
        if (cached != null && cached.getList() != null) {
            onListLoaded(cached.getList());
        } else {
            cacheResult();
        }
    }

    private ListEntity<T> readCache() {
        Serializable data = SerialFileCache.loadObject(context, cacheKey);
        return data == null ? null : toListEntity(data);
    }

    // request: sends the request with getCallback()
    protected void cacheResult() {
        fetchFromNetwork();
    }

    protected void fetchFromNetwork() {
        requestPartyTypes();
    }

    protected void requestPartyTypes() {
        saveCache();
    }

    protected void saveCache() {
        onStartLoad();
    }

    protected void onStartLoad() {
        onPreLoad();
    }

    protected void onPreLoad() {
    }

    // parse: the answer's JSON to the list entity
    protected ListEntity<T> parseResponse(String json) throws Exception {
        return parseInBackground(json);
    }

    protected ListEntity<T> parseInBackground(String json) throws Exception {
        return null;
    }

    // cast: the cached object to the list entity
    protected ListEntity<T> toListEntity(Serializable data) {
        return toEntity(data);
    }

    protected ListEntity<T> toEntity(Serializable data) {
        return toCityList(data);
    }

    protected ListEntity<T> toCityList(Serializable data) {
        return toUserList(data);
    }

    protected ListEntity<T> toUserList(Serializable data) {
        return parseCache(data);
    }

    @SuppressWarnings("unchecked")
    protected ListEntity<T> parseCache(Serializable data) {
        return (ListEntity<T>) data;
    }

    // delivered: the loaded list, on the main thread
    protected void onListLoaded(List<T> result) {
        onResultLoaded(result);
    }

    protected void onResultLoaded(List<T> result) {
        onTypesLoaded(result);
    }

    protected void onTypesLoaded(List<T> result) {
        onDataLoaded(result);
    }

    protected void onDataLoaded(List<T> result) {
        onUsersLoaded(result);
    }

    protected void onUsersLoaded(List<T> result) {
        onLoaded(result);
    }

    protected void onLoaded(List<T> result) {
        list = result;
    }

    private class ParseTask extends AsyncTask<String, Void, ListEntity<T>> {
        @Override
        protected ListEntity<T> doInBackground(String... params) {
            try {
                ListEntity<T> entity = parseResponse(params[0]);
                if (entity != null) {
                    SerialFileCache.saveObject(context, entity, cacheKey);
                }
                return entity;
            } catch (Exception e) {
                LogUtils.logError("parse list failed: " + cacheKey);
                return null;
            }
        }

        @Override
        protected void onPostExecute(ListEntity<T> entity) {
            if (entity != null) {
                onListLoaded(entity.getList());
            }
        }
    }
}
