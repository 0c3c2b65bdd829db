/*
 * Keeps the app's city list in a local database table and serves lookups from it. The single
 * instance is built on the first getInstance call and starts a background check. An empty table is
 * filled by parsing the bundled city.json and inserting its entries in a second background task,
 * while a filled table is reported ready at once. Readiness is signalled by clearing the loading
 * flag, notifying the app context and sending the BC_CITY_LIST_PREPARED broadcast. While the
 * insert runs, hasCities and getAllCities treat the list as absent.
 */
package calnelia.com.yidian.util;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import calnelia.com.yidian.R;
import calnelia.com.yidian.base.AppHolder;
import calnelia.com.yidian.bean.City;
import calnelia.com.yidian.global.dao.CityDao;
import calnelia.com.yidian.ui.AppContext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class AppDataStore {
    /**
     * Context passed to the first getInstance call; it opens the assets and sends the ready
     * broadcast.
     */
    private Context context;

    private AppContext appContext;
    private static AppDataStore instance;
    private CityDao cityDao;
    /**
     * Set true while saveCities inserts rows and reset in onCitiesLoaded; while it is true
     * hasCities reports no data, so partly inserted rows are not read.
     */
    private boolean loading = false;

    private AppDataStore(Context ctx) {
        context = ctx;
        init();
    }

    /**
     * Lazily creates the one instance; the context given on any later call is ignored.
     */
    public static AppDataStore getInstance(Context context) {
        if (instance == null) {
            instance = new AppDataStore(context);
        }
        return instance;
    }

    private void init() {
        appContext = AppContext.getInstance();
        cityDao = appContext.getDaoSession().getCityDao();

        // Import the bundled city list on first run, otherwise report it as ready
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void[] objects) {
                if (countCities() == 0) {
                    loadCitiesFromAssets();
                } else {
                    // This branch runs on the background thread, so onCityDataChanged and the
                    // broadcast are issued from there, not from the main thread.
                    onCitiesLoaded();
                }
                return null;
            }
        }.execute();
    }

    private void sendCitiesReady() {
        Intent intent = new Intent("BC_CITY_LIST_PREPARED");
        context.sendBroadcast(intent);
    }

    /**
     * Always returns a new list, which is empty while loading or when the table has no rows, so
     * callers never get null.
     */
    public ArrayList<City> getAllCities() {
        ArrayList<City> cityArrayList;
        if (hasCities()) {
            cityArrayList = new ArrayList<>();
            cityArrayList.addAll(cityDao.loadAll());
        } else {
            cityArrayList = new ArrayList<>();
        }
        return cityArrayList;
    }

    public String getCityName(long id) {
        City city = findCityById(id);
        // Ids with no matching row fall back to the default_city string resource.
        return city != null ? city.getShortname() : AppContext.getInstance().getString(R.string.default_city);
    }

    public City findCityById(long id) {
        // Queries by id with limit 1 and returns null when no row matches.
        List<City> cityList = cityDao.queryBuilder()
                .where(CityDao.Properties.idProperty.eq(id)).limit(1).list();
        if (cityList == null || cityList.isEmpty())
            return null;
        else
            return cityList.get(0);
    }

    private void loadCitiesFromAssets() {
        // On an empty file, an empty or null list, or any exception, nothing is saved and
        // onCitiesLoaded is not reached, so no ready broadcast is sent.
        try {
            InputStream inputStream = context.getAssets().open("city.json");
            String jsonString = readStream(inputStream);
            if (!TextUtils.isEmpty(jsonString)) {
                // The TypeToken lets Gson build a List<City> instead of a list of generic maps.
                List<City> cities = new Gson().fromJson(jsonString, new TypeToken<List<City>>() {
                }.getType());
                if (cities == null || cities.isEmpty()) {
                    LogUtils.logError("city lis is empty.");
                } else {
                    saveCities(cities);
                }
            } else {
                LogUtils.logError("city file is empty.");
            }
        } catch (Exception e) {
            // Every exception type, including malformed JSON, is logged with this same message.
            LogUtils.logError("city file not found.");
        }
    }

    public boolean hasCities() {
        return !loading && countCities() > 0;
    }

    private long countCities() {
        return cityDao.queryBuilder().count();
    }

    private void onCitiesLoaded() {
        loading = false;
        appContext.onCityDataChanged();
        sendCitiesReady();
    }

    private void saveCities(final List<City> cities) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void[] objects) {
                loading = true;
                try {
                    // insertInTx writes all rows in one transaction; a failure is only logged.
                    cityDao.insertInTx(cities);
                } catch (Exception e) {
                    LogUtils.logError("store city failed");
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void o) {
                super.onPostExecute(o);
                // Runs on the main thread after the insert, whether or not it succeeded.
                onCitiesLoaded();
            }
        }.execute();
    }

    /**
     * Reads the whole stream in 512-byte chunks, closes it, and decodes with the platform default
     * charset. It returns null on IOException, which loadCitiesFromAssets treats as an empty file.
     */
    public static String readStream(InputStream is) {
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            byte[] buffer = new byte[512];
            int i;
            while ((i = is.read(buffer)) != -1) {
                bo.write(buffer, 0, i);
            }
            bo.close();
            is.close();
            return bo.toString();
        } catch (IOException e) {
            LogUtils.logError("read file failed." + e.getMessage());
            return null;
        }
    }

    /**
     * Checks each entry of the city_post array in order against the already shortened name and
     * cuts it off when the name ends with it. The number of characters removed is the tag's
     * trimmed length. Null or empty names come back unchanged.
     */
    public static String stripCitySuffix(String city) {
        String[] tags = AppHolder.getContext().getResources()
                .getStringArray(R.array.city_post);
        if (TextUtils.isEmpty(city) || tags == null)
            return city;
        for (String t : tags) {
            if (city.endsWith(t)) {
                city = city.substring(0, city.length() - t.trim().length());
            }
        }
        return city;
    }
}
