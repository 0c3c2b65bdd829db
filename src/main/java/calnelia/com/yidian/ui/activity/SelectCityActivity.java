/*
 * Builds the city picker and lets the user choose a city, which is saved to appContext before the
 * screen closes. takePhoto assembles the rows in order: the current located city, then hot cities,
 * then every city from AppDataStore. When no hot cities are held yet and the network is up, it
 * shows the empty layout and starts HotCityLoader. The loader's onDataLoaded stores the result and
 * calls takePhoto(false) to rebuild. A BC_LOCATED_SUCCEED broadcast also rebuilds the list; the
 * receiver is registered in initListeners and unregistered in onDestroy. The letter bar jumps the
 * list to the first row for a letter.
 */
package calnelia.com.yidian.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.google.gson.reflect.TypeToken;

import calnelia.com.yidian.R;
import calnelia.com.yidian.adapter.CityAdapter;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.base.BaseListLoader;
import calnelia.com.yidian.bean.City;
import calnelia.com.yidian.bean.CityList;
import calnelia.com.yidian.bean.ListEntity;
import calnelia.com.yidian.bean.en.CityType;
import calnelia.com.yidian.global.ApiRequests;
import calnelia.com.yidian.listener.OnViewStateListener;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.widget.EmptyLayout;
import calnelia.com.yidian.ui.widget.LetterBar.LetterBarAdapter;
import calnelia.com.yidian.ui.widget.LetterBar.LetterBarView;
import calnelia.com.yidian.ui.widget.NewActionBar;
import calnelia.com.yidian.ui.widget.StickyHeader.StickyListHeadersListView;
import calnelia.com.yidian.util.AppDataStore;
import calnelia.com.yidian.util.DeviceUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SelectCityActivity extends BaseActivity {

    private StickyListHeadersListView cityListView;
    private NewActionBar actionBar;
    private CityAdapter cityAdapter;
    private BroadcastReceiver cityReceiver;
    private LetterBarView letterBar;
    private EmptyLayout emptyLayout;
    /**
     * Created on the first takePhoto call and then reused, so every rebuild shares one loader
     * under the cache key "cache_hot_city".
     */
    private HotCityLoader hotCityLoader;

    @Override
    public void initViews() {
        actionBar = (NewActionBar) findViewById(R.id.city_list_actionbar);
        emptyLayout = (EmptyLayout) findViewById(R.id.city_list_empty_layout);
        cityListView = (StickyListHeadersListView) findViewById(R.id.city_list_list);
        letterBar = (LetterBarView) findViewById(R.id.city_list_bar);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_city_list;
    }

    @Override
    public void initListeners() {
        actionBar.setActionBarClickListener(new OnViewStateListener() {
            @Override
            public void onLeftImgClick(View v) {

            }

            @Override
            public void onCenterImgClick(View v) {

            }

            @Override
            public void onRightBtnClick(View v) {

            }

            @Override
            public void onTitleClick(View v) {

            }

            @Override
            public void onSubTitleClick(View v) {

            }

            @Override
            public void onReturnClick(View v) {
                onBackPressed();
            }
        });
        //注册定位成功的Receiver
        cityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equalsIgnoreCase("BC_LOCATED_SUCCEED")) {
                    takePhoto(false);
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter("BC_LOCATED_SUCCEED");
        // This registration is paired with unregisterReceiver in onDestroy; the null check there
        // covers the case where this line never ran.
        registerReceiver(cityReceiver, intentFilter);

        //初始化事件
        initSwipeBack();
        // Passing true on the first load allows hot cities to be fetched from the network when
        // none are held yet.
        takePhoto(true);
    }

    /**
     * 更新城市列表（当前定位城市及热门城市）
     *
     * @param isEmpty 没有热门城市时是否允许从网络加载
     */
    private void takePhoto(boolean isEmpty) {
        if (hotCityLoader == null) {
            hotCityLoader = new HotCityLoader(SelectCityActivity.this, "cache_hot_city");
        }
        // The current city and hot cities are inserted into this returned list at index 0, so
        // afterwards it holds every row in display order.
        ArrayList<City> dataSource = AppDataStore.getInstance(this).getAllCities();
        List<City> hotDataSource = appContext.getCities();
        // With no hot cities, an available network and isEmpty true, this shows the empty layout,
        // starts the request and returns early. In every other case the list is shown, without hot
        // rows when there are none.
        if (hotDataSource == null) {
            //判断网络情况 如果有 则从网络获取
            if (DeviceUtils.isNetworkAvailable(SelectCityActivity.this) && isEmpty) {
                toggleContent(false);
                hotCityLoader.saveCache();
                return;
            } else {
                toggleContent(true);
            }
        } else {
            dataSource.addAll(0, hotDataSource);
            toggleContent(true);
        }
        //当前定位城市放置到0号
        dataSource.add(0, appContext.getCurrentCity());
        // The third argument counts the leading rows before the alphabetical part: the current
        // city plus the hot cities. Example: 8 hot cities gives 9, covering rows 0 to 8; no hot
        // cities gives 1.
        cityAdapter = new CityAdapter(this,
                dataSource,
                hotDataSource != null ? hotDataSource.size() + 1 : 1);
        cityListView.setAdapter(cityAdapter);
    }

    /**
     * true shows the list and letter bar and hides the empty layout; false does the opposite and
     * is used while hot cities load.
     */
    private void toggleContent(boolean isChange) {
        emptyLayout.setVisibility(isChange ? View.GONE : View.VISIBLE);
        letterBar.setVisibility(isChange ? View.VISIBLE : View.GONE);
        cityListView.setVisibility(isChange ? View.VISIBLE : View.GONE);
    }

    /**
     * Removes the dividers and wires item clicks and letter-bar jumps; it runs in initListeners
     * before the first takePhoto.
     */
    private void initSwipeBack() {
        cityListView.setDivider(null);
        cityListView.setDividerHeight(0);
        /*
        城市列表Click
         */
        cityListView.setOnItemClickListener(new LetterBarAdapter.ItemClickListener<City>() {
            @Override
            public void onItemClick(City city) {
                // A null city is ignored; otherwise its id and short name are saved to appContext
                // and the screen closes.
                if (city != null) {
                    appContext.setSavedCityId(city.getId());
                    appContext.saveCityName(city.getShortname());
                    finish();

                }
            }
        });
        letterBar.setOnLetterSelectListener(new LetterBarView.LetterSelectListener() {
            @Override
            public void onLetterSelected(String c) {
                // "#" scrolls to row 0, which is the current city. Any other letter moves the list
                // only when the adapter has a row for it, so a letter with no cities leaves the
                // position unchanged.
                if (c.equalsIgnoreCase("#")) {
                    cityListView.setSelection(0);
                } else {
                    if (cityAdapter.containsLetter(c)) {
                        int position = cityAdapter.getPositionForLetter(c);
                        cityListView.setSelection(position);
                    }
                }
            }
        });
    }

    @Override
    public void loadData() {

    }


    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (cityReceiver != null) {
            unregisterReceiver(cityReceiver);
        }
    }

    /**
     * Loads hot cities through BaseListLoader. saveCache fires the API request with the base
     * callback, parseResponse turns the body into a CityList, and onDataLoaded hands the list back
     * to the activity.
     */
    private class HotCityLoader extends BaseListLoader<City> {

        public HotCityLoader(Context context, String saveKey) {
            super(context, saveKey);
        }

        @Override
        protected void saveCache() {
            ApiRequests.getHotCityList(getCallback());
        }

        @Override
        protected ListEntity parseResponse(String body) throws Exception {
            return parseHotCities(body);
        }
        /**
         * Reads the "hotCitys" array, copies each city's id into entityId and marks it as
         * CityType.HOT. A null parse becomes an empty list, so the returned CityList never holds
         * null. A missing key makes getJSONArray throw JSONException.
         */
        protected CityList parseHotCities(String body) throws Exception {
            JSONObject jsonObject = new JSONObject(body);
            List<City> list = AppContext.fromJson(jsonObject.getJSONArray("hotCitys").toString(),
                    new TypeToken<List<City>>() {
                    });
            if (list != null) {
                for (City city : list) {
                    city.setEntityId(city.getId());
                    city.setCityType(CityType.HOT.getValue());
                }
            }
            //加载热门城市数据源
            if (list == null) {
                list = new ArrayList<>();
            }
            CityList cityList = new CityList();
            cityList.setList(list);
            return cityList;
        }

        @Override
        protected void onDataLoaded(List<City> loaderList) {
            super.onDataLoaded(loaderList);

            // The list is stored before takePhoto(false) runs so the rebuild can pick it up; false
            // stops the rebuild from starting another request if getCities still returns null.
            SelectCityActivity.this.appContext.setHotCities(loaderList);
            takePhoto(false);
        }
        @Override
        protected ListEntity<City> toCityList(Serializable serializable) {
            return (CityList) serializable;
        }
    }
}
