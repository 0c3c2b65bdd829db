/*
 * Shows either a three-page guide on first start or an animated logo, loads hot users, hot cities
 * and party types through three list loaders, and opens the main screen once every gate in
 * tryFinishSplash is open. Animation end callbacks, loader callbacks, the city-list broadcast, the
 * last guide page's click and a timed handler all call tryFinishSplash, so whichever of them runs
 * last triggers the move. The gate needs both animation flags, guideClicked and AppDataStore
 * reporting cities. onResume pre-sets whichever flags the chosen path would not set itself.
 * finishSplash uses the finished flag so repeated triggers open the main screen only once.
 */
package calnelia.com.yidian.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.gson.reflect.TypeToken;

import calnelia.com.yidian.R;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.base.BaseListLoader;
import calnelia.com.yidian.bean.City;
import calnelia.com.yidian.bean.CityList;
import calnelia.com.yidian.bean.ListEntity;
import calnelia.com.yidian.bean.PartyTypeInfo;
import calnelia.com.yidian.bean.PartyTypeList;
import calnelia.com.yidian.bean.User;
import calnelia.com.yidian.bean.UserList;
import calnelia.com.yidian.bean.en.CityType;
import calnelia.com.yidian.global.ApiRequests;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.fragment.BootPageItemFragment;
import calnelia.com.yidian.util.ActivityNavigator;
import calnelia.com.yidian.util.AppDataStore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 闪屏页
 * 动画与数据加载相互独立  动画完成和数据加载完成 后 跳转到主页
 */
public class SplashActivity extends BaseActivity {

    ImageView logoView;
    FrameLayout rootLayout;
    ViewPager viewPager;
    private FragmentPagerAdapter pagerAdapter;
    private ArrayList<BootPageItemFragment> guideFragments;

    private AlphaAnimation fadeAnimation;
    private Animation slideAnimation;
    private AnimationSet animationSet;

    /**
     * Animation gates read by tryFinishSplash. On the first-start guide path no logo animation
     * runs, so onResume sets both to true instead.
     */
    private boolean logoAnimDone = false;
    private boolean fadeAnimDone = false;

    private boolean userLoaded = false;
    private boolean cityLoaded = false;
    private boolean dataReady = false;
    private boolean partyTypeLoaded = false;
    /**
     * Created and registered in loadData. onDestroy unregisters it only if it was created.
     */
    private BroadcastReceiver networkReceiver;

    private ArrayList<Integer> splashImageIds;


    private UserCacheTask userCache;
    private CityCacheTask cityCache;
    private PartyTypeCacheTask partyTypeCache;

    /**
     * Set once by finishSplash so later triggers from other callbacks cannot open the main screen
     * a second time.
     */
    private boolean finished = false;

    /**
     * Only handleMessage changes these and never resets them, so the timed checks run once per
     * activity instance.
     */
    private int countdown = 5;
    private int retryCount = 5;
    /**
     * Set by the last guide page's click on first start, or straight away by onResume otherwise.
     * tryFinishSplash never finishes while it is false.
     */
    private boolean guideClicked =false;
    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected void setTranslucentStatusBar() {
        super.setTranslucentStatusBar();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initViews() {
        logoView = (ImageView) findViewById(R.id.splash_logo);
        rootLayout = (FrameLayout) findViewById(R.id.splash_main);
        viewPager = (ViewPager) findViewById(R.id.splash_view_pager);
    }

    @Override
    public void initListeners() {

        // loadData calls all three loaders, so they must exist before it runs. Each string names
        // the cache entry its loader reads and writes.
        userCache = new UserCacheTask(this, "cache_hot_user");
        cityCache = new CityCacheTask(this, "cache_hot_city");
        partyTypeCache = new PartyTypeCacheTask(this, "cache_party_type");

        // Starts the timed checks in handleMessage. The handler field is initialized at
        // construction, so it already exists here even though it is declared further down.
        handler.sendEmptyMessageDelayed(101, 1000);

        // Only builds the animations. initSwipeBack is what starts them.
        startAnimations();

        // A missing flag defaults to true, so it counts as a first start. onResume later clears
        // it.
        if (AppContext.getBoolean("key_first_start", true)) {
            initGuidePages();
        }

    }

    /**
     * Builds a 1000 ms fade from half to full opacity and a 1000 ms slide up from 100 px below.
     * Each one marks its flag done at the end and retries the finish. AnimationSet(true) makes
     * both share one interpolator.
     */
    private void startAnimations() {

        //渐显动画
        fadeAnimation = new AlphaAnimation(0.5f, 1);
        fadeAnimation.setDuration(1000);
        fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                fadeAnimDone = true;
                tryFinishSplash();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        //位移动画
        slideAnimation = new TranslateAnimation(0, 0,100,0);
        slideAnimation.setDuration(1000);
        slideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Drops the finished animation from the logo before marking it done.
                logoView.clearAnimation();
                logoAnimDone = true;
                tryFinishSplash();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // The same fade instance is added to this set and is also started on the root layout by
        // initSwipeBack.
        animationSet = new AnimationSet(true);
        animationSet.addAnimation(slideAnimation);
        animationSet.addAnimation(fadeAnimation);
    }

    @Override
    public void loadData() {

        // When AppContext.checkInterval returns true for this key and 3600000 ms (one hour), the
        // loaders request fresh lists through cacheResult. Otherwise they read their cached lists.
        if (AppContext.checkInterval("TIME_HOME_BASE_DATA", 3600000)) {

            userCache.cacheResult();
            cityCache.cacheResult();
            partyTypeCache.cacheResult();

        } else {
            userCache.loadFromCache();
            cityCache.loadFromCache();
            partyTypeCache.loadFromCache();

        }


        // Check again once the city list is prepared
        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                tryFinishSplash();
            }
        };
        // Only intents with this action reach the receiver, and each one just re-runs the finish
        // check.
        registerReceiver(networkReceiver, new IntentFilter("BC_CITY_LIST_PREPARED"));

    }

    /**
     * Builds one guide fragment per image resource. Only the last page gets a click listener, so
     * the user must reach page three and tap it before guideClicked lets the splash finish.
     */
    private void initGuidePages() {

        splashImageIds = new ArrayList();
        splashImageIds.add(R.mipmap.splash1);
        splashImageIds.add(R.mipmap.splash2);
        splashImageIds.add(R.mipmap.splash3);

        guideFragments = new ArrayList<>();
        if (splashImageIds != null && !splashImageIds.isEmpty()) {

            for (int i = 0; i < splashImageIds.size(); i++) {

                BootPageItemFragment fragment = new BootPageItemFragment();
                if(i==splashImageIds.size()-1){
                    fragment.setOnItemClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            guideClicked=true;
                            tryFinishSplash();
                        }
                    });
                }
                // setPageIndex receives the image resource id, not the position i.
                fragment.setPageIndex(splashImageIds.get(i));
                guideFragments.add(fragment);
            }

            pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
                @Override
                public Fragment getItem(int i) {
                    // Returns an empty BootPageItemFragment if the list is empty, although
                    // getCount then reports zero pages.
                    if (guideFragments != null && !guideFragments.isEmpty()) {
                        return guideFragments.get(i);
                    }
                    return new BootPageItemFragment();
                }

                @Override
                public int getCount() {
                    return guideFragments.size();
                }
            };

            // If the layout has no pager view, the adapter is built but never attached.
            if (viewPager != null) {
                viewPager.setAdapter(pagerAdapter);
            }
        }
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On first start the flag is cleared so later launches take the logo path. The pager is
        // shown and both animation flags are set, so the finish then waits only on the last page
        // click and the city data.
        if (AppContext.getBoolean("key_first_start", true)) {
            AppContext.setBoolean("key_first_start", false);

            viewPager.setVisibility(View.VISIBLE);
            logoAnimDone = true;
            fadeAnimDone = true;

            return;
        } else {
            // Not a first start: there is no guide to tap, so this gate is opened here before the
            // logo animation runs.
            guideClicked = true;
            initSwipeBack();
        }


    }

    /**
     * Switches to the logo screen: hides the pager, sets the splash background, shows the logo and
     * starts the slide-and-fade set on it. logoAnimDone is set at once, so on this path the fade's
     * end callback is what opens the animation gate.
     */
    public void initSwipeBack() {
        viewPager.setVisibility(View.GONE);
        rootLayout.setBackgroundResource(R.mipmap.bg_splash);
        logoView.setVisibility(View.VISIBLE);
        logoView.startAnimation(animationSet);
        logoAnimDone=true;


        rootLayout.startAnimation(fadeAnimation);
    }

    /**
     * Always passes, so the data gate in tryFinishSplash rests only on AppDataStore.hasCities.
     */
    private boolean isDataReady() {
        return true;
    }

    /**
     * Hot user loader. It fetches through appContext.loadBigVUsers or reads the cache, parses the
     * response's bigV array, hands the list to appContext and then retries the finish.
     */
    private class UserCacheTask extends BaseListLoader<User> {

        protected UserList parseUsers(String response) throws Exception {

            JSONObject json = new JSONObject(response);
            String key = "bigV";
            List<User> list = AppContext.fromJson(json.getJSONArray(key).toString(),
                    new TypeToken<List<User>>() {
                    });
            if (list != null) {
                for (User u : list) {
                    // Long.parseLong throws NumberFormatException for a non-numeric account, and
                    // that exception propagates out of parseUsers.
                    u.setEntityId(Long.parseLong(u.getAccount()));
                }
            }
            // A null result from fromJson becomes an empty list, so the returned UserList always
            // holds a list.
            if (list == null) {
                list = new ArrayList<>();
            }
            UserList lists = new UserList();
            lists.setList(list);
            return lists;
        }

        @Override
        protected ListEntity parseResponse(String response) throws Exception {
            return parseUsers(response);
        }

        @Override
        protected ListEntity<User> toListEntity(Serializable serializable) {
            // The cached object must be a UserList. Any other Serializable here throws
            // ClassCastException.
            return (UserList) serializable;
        }

        public UserCacheTask(Context context, String cacheKey) {
            super(context, cacheKey);
        }

        @Override
        protected void cacheResult() {
            SplashActivity.this.appContext.loadBigVUsers(getCallback());
        }

        @Override
        protected void onListLoaded(List<User> userList) {
            super.onListLoaded(userList);
            SplashActivity.this.appContext.setHotUsers(userList);

            userLoaded = true;
            SplashActivity.this.tryFinishSplash();
        }
    }

    /**
     * Follows the same pattern as UserCacheTask for party types. It reads the partyTypes array
     * from ApiRequests.getPartyType, takes each entity id from the item id and stores the list
     * with appContext.setPartyTypes.
     */
    private class PartyTypeCacheTask extends BaseListLoader<PartyTypeInfo> {

        protected PartyTypeList parsePartyTypes(String response) throws Exception {

            JSONObject json = new JSONObject(response);
            String key = "partyTypes";

            // getJSONArray throws JSONException when the key is missing, so such a response fails
            // to parse instead of giving an empty list.
            List<PartyTypeInfo> list = AppContext.fromJson(json.getJSONArray(key).toString(),
                    new TypeToken<List<PartyTypeInfo>>() {
                    });

            if (list != null) {
                for (PartyTypeInfo item : list) {
                    item.setEntityId(item.getId());
                }
            }

            if (list == null) {
                list = new ArrayList<>();
            }

            PartyTypeList lists = new PartyTypeList();
            lists.setList(list);
            return lists;
        }

        @Override
        protected ListEntity parseResponse(String response) throws Exception {
            return parsePartyTypes(response);
        }

        @Override
        protected ListEntity<PartyTypeInfo> toListEntity(Serializable serializable) {
            return (PartyTypeList) serializable;
        }

        public PartyTypeCacheTask(Context context, String cacheKey) {
            super(context, cacheKey);
        }

        @Override
        protected void cacheResult() {
            ApiRequests.getPartyType(getCallback());
        }

        @Override
        protected void onListLoaded(List<PartyTypeInfo> typeList) {
            super.onListLoaded(typeList);
            SplashActivity.this.appContext.setPartyTypes(typeList);

            partyTypeLoaded = true;
            SplashActivity.this.tryFinishSplash();
        }
    }

    /**
     * Hot city loader. It reads the hotCitys array from ApiRequests.getHotCityList, takes each
     * entity id from the item id and stores the list with appContext.setHotCities.
     */
    private class CityCacheTask extends BaseListLoader<City> {

        protected CityList parseCities(String response) throws Exception {

            JSONObject json = new JSONObject(response);
            String key = "hotCitys";

            List<City> list = AppContext.fromJson(json.getJSONArray(key).toString(),
                    new TypeToken<List<City>>() {
                    });

            if (list != null) {
                for (City item : list) {
                    item.setEntityId(item.getId());
                    // Every parsed entry is tagged with the HOT city type before it is stored.
                    item.setCityType(CityType.HOT.getValue());
                }
            }

            if (list == null) {
                list = new ArrayList<>();
            }

            CityList lists = new CityList();
            lists.setList(list);
            return lists;
        }

        @Override
        protected ListEntity parseResponse(String response) throws Exception {
            return parseCities(response);
        }

        @Override
        protected ListEntity<City> toListEntity(Serializable serializable) {
            return (CityList) serializable;
        }

        public CityCacheTask(Context context, String cacheKey) {
            super(context, cacheKey);
        }

        @Override
        protected void cacheResult() {
            ApiRequests.getHotCityList(getCallback());
        }

        @Override
        protected void onListLoaded(List<City> cityList) {
            super.onListLoaded(cityList);
            SplashActivity.this.appContext.setHotCities(cityList);

            cityLoaded = true;
            SplashActivity.this.tryFinishSplash();
        }
    }


    //先倒计时5秒，之后数据未就绪则每100毫秒重试一次，最多5次
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Timeline from initListeners: ticks at 1 to 5 s take countdown from 5 to 0. From 6 s,
            // retries every 100 ms take retryCount from 5 to 0. At about 6.5 s one last
            // tryFinishSplash runs and nothing more is scheduled.
            if (countdown == 0) {
                if (retryCount == 0) {
                    tryFinishSplash();
                } else {
                    retryCount = retryCount - 1;
                    boolean ready=AppDataStore.getInstance(SplashActivity.this).hasCities();
                    // When cities are present, the chain stops after this single check even if
                    // tryFinishSplash did not finish, for example while the guide is untapped.
                    // After that, only the other callbacks can finish the splash.
                    if (ready) {
                        tryFinishSplash();
                    } else {
                        handler.sendEmptyMessageDelayed(101, 100);
                    }
                }

            } else {
                countdown = countdown - 1;
                handler.sendEmptyMessageDelayed(101, 1000);
            }

        }
    };

    private void tryFinishSplash() {
        // Example: on first start with cities loaded, onResume has already set both animation
        // flags, so guideClicked stays the only closed gate until the last guide page is tapped.
        if (fadeAnimDone && logoAnimDone && isDataReady()&&AppDataStore.getInstance(this).hasCities()&&guideClicked) {
            finishSplash();
        }
    }

    /**
     * synchronized plus the finished check make the navigation and finish() happen at most once,
     * however many triggers arrive.
     */
    private synchronized void finishSplash() {
        if (!finished) {
            finished = true;
            ActivityNavigator.openMain(this,true);
            finish();
        }
    }
}
