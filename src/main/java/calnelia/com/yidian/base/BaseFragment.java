/*
 * Gives the app's fragments one creation path. onCreate fetches the shared AppContext and runs
 * onCreateExtras. onCreateView inflates the layout id, then runs the chained view hook and
 * bindListeners in that order. The settings helpers all write and read one SettingsStore through
 * that AppContext, so they work only after onCreate has run.
 */
package calnelia.com.yidian.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import calnelia.com.yidian.global.SettingsStore;
import calnelia.com.yidian.ui.AppContext;

/**
 * Base of the app's fragments: inflates getLayoutId(), then runs the view hook and bindListeners().
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    protected AppContext appContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before any settings helper is called, since those helpers pass it to
        // SettingsStore.
        appContext = AppContext.getInstance();
        onCreateExtras();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses attachToRoot false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(getLayoutId(), container, false);
        initViews(view);
        bindListeners();
        return view;
    }

    public int getLayoutId() {
        return getLayoutResId();
    }

    /**
     * Returns 0 by default, so every subclass must override getLayoutId or this method to give a
     * real layout.
     */
    public int getLayoutResId() {
        return 0;
    }

    // The subclasses bind their views under four names of the same hook; each passes to the next.
    public void initViews(View view) {
        initView(view);
    }

    public void initView(View view) {
        onViewCreated(view);
    }

    /**
     * This one-argument hook is separate from Fragment's onViewCreated(View, Bundle). It is called
     * from initView during onCreateView.
     */
    public void onViewCreated(View view) {
        bindViews(view);
    }

    public void bindViews(View view) {
    }

    public void bindListeners() {
    }

    protected void onCreateExtras() {
    }

    @Override
    public void onClick(View v) {
    }

    public void clearSelection() {
    }

    // Same store as BaseActivity.saveSetting/getSetting; the other names are the subclasses' names for it.
    public void saveSetting(String key, String value) {
        SettingsStore.getInstance(appContext).save(key, value);
    }

    public String getSetting(String key) {
        // Returns an empty string, the default passed here, for a key that was never saved.
        return SettingsStore.getInstance(appContext).getString(key, "");
    }

    public void putValue(String key, String value) {
        saveSetting(key, value);
    }

    public String getValue(String key) {
        return getSetting(key);
    }

    public void putPreference(String key, String value) {
        saveSetting(key, value);
    }

    public String getPreference(String key) {
        return getSetting(key);
    }

    public void saveProperty(String key, String value) {
        saveSetting(key, value);
    }
}
