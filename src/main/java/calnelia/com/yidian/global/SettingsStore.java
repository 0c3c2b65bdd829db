/*
 * Lazily creates one shared wrapper around a private SharedPreferences file named by the app_name
 * string resource. It saves and reads string values through that file.
 */
package calnelia.com.yidian.global;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import calnelia.com.yidian.R;

public class SettingsStore {

    private static volatile SettingsStore instance;

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private Resources resources;
    
    public static SettingsStore getInstance(Context context) {
    	// Double-checked locking over the volatile field means only one instance is built, even
    	// when the first calls race.
    	if (instance == null)
    		synchronized (SettingsStore.class) {
				if (instance == null) {
					// Only the first caller's context is used. Contexts passed in later calls are
					// ignored.
					instance = new SettingsStore(context);
				}
			}
        return instance;
    }

    @SuppressLint("CommitPrefEdits")
    private SettingsStore(Context context) {
    	resources = context.getResources();
        preferences = context.getSharedPreferences(resources.getString(R.string.app_name), Context.MODE_PRIVATE);
        // One editor is kept for the object's lifetime, and save commits synchronously after each
        // put.
        editor = preferences.edit();
    }

    public void save(String key, String value) {
    	editor.putString(key, value);
    	editor.commit();
    }

    public String getString(String key, String defaultValue) {
    	return preferences.getString(key, defaultValue);
    }
}
