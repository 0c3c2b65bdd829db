/*
 * Application object that starts the app's shared services and keeps the state that screens share
 * while the process lives. onCreate stores the singleton and runs initModules, which opens the
 * greenDAO database, sets up two image loaders and the Qiniu UploadManager, restores the saved
 * login, registers one broadcast receiver, and installs crash reporting. Login, third-party
 * registration and the startup restore all end in setCurrentUser, which writes the user to
 * per-account SettingsStore keys and to the database, calls MessageManager.connectRongIM and
 * checks the wallet. Image uploads run uploadImage, then uploadPhoto, then UploadManager.put,
 * fetching an upload token first when none is saved; their callbacks turn each key into a URL and
 * drive either recommend publishing or album saving. Most other members are lists and flags that
 * activities read and write between screens, plus settings helpers that key values by the
 * logged-in account.
 */
package calnelia.com.yidian.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.squareup.okhttp.Request;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.FIFOLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.qiniu.android.common.Zone;
import com.qiniu.android.dns.DnsManager;
import com.qiniu.android.dns.Domain;
import com.qiniu.android.dns.IResolver;
import com.qiniu.android.dns.NetworkInfo;
import com.qiniu.android.dns.Record;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.KeyGenerator;
import com.qiniu.android.storage.Recorder;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.b.a.SecretConfig;
import com.tencent.bugly.crashreport.CrashReport;

import calnelia.com.wallet.api.WalletApi;
import calnelia.com.wallet.api.WalletCallBack;
import calnelia.com.wallet.bean.WalletInfo;
import calnelia.com.yidian.R;
import calnelia.com.yidian.base.AppHolder;
import calnelia.com.yidian.base.BaseRequest;
import calnelia.com.yidian.base.HeaderLoadListener;
import calnelia.com.yidian.base.ResponseCallback;
import calnelia.com.yidian.base.UploadCallback;
import calnelia.com.yidian.bean.BankTypeInfo;
import calnelia.com.yidian.bean.BannerInfo;
import calnelia.com.yidian.bean.City;
import calnelia.com.yidian.bean.ConsumeInfo;
import calnelia.com.yidian.bean.ImgUrlInfo;
import calnelia.com.yidian.bean.IpCity;
import calnelia.com.yidian.bean.IpLocate;
import calnelia.com.yidian.bean.IpLocateResult;
import calnelia.com.yidian.bean.MerchantInfo;
import calnelia.com.yidian.bean.OrderItem;
import calnelia.com.yidian.bean.OrderItemInfo;
import calnelia.com.yidian.bean.PartyInfo;
import calnelia.com.yidian.bean.PartyTypeInfo;
import calnelia.com.yidian.bean.PartyUser;
import calnelia.com.yidian.bean.PayData;
import calnelia.com.yidian.bean.QnToken;
import calnelia.com.yidian.bean.RecommendData;
import calnelia.com.yidian.bean.RegisterInfo;
import calnelia.com.yidian.bean.ShareInfo;
import calnelia.com.yidian.bean.Urls;
import calnelia.com.yidian.bean.User;
import calnelia.com.yidian.bean.en.AfterPayStatus;
import calnelia.com.yidian.bean.en.BannerType;
import calnelia.com.yidian.bean.en.CityType;
import calnelia.com.yidian.bean.en.Gender;
import calnelia.com.yidian.bean.en.NetWorkType;
import calnelia.com.yidian.bean.en.OrderStatus;
import calnelia.com.yidian.bean.en.PayStatus;
import calnelia.com.yidian.bean.en.RegType;
import calnelia.com.yidian.bean.en.ShareType;
import calnelia.com.yidian.bean.en.SourceType;
import calnelia.com.yidian.bean.en.UserType;
import calnelia.com.yidian.cache.CacheManager;
import calnelia.com.yidian.global.ActivityRegistry;
import calnelia.com.yidian.global.ApiRequests;
import calnelia.com.yidian.global.CrashHandler;
import calnelia.com.yidian.global.GlobalConfig;
import calnelia.com.yidian.global.SettingsStore;
import calnelia.com.yidian.global.dao.DaoMaster;
import calnelia.com.yidian.global.dao.DaoSession;
import calnelia.com.yidian.global.dao.UserDao;
import calnelia.com.yidian.global.listener.MessageManager;
import calnelia.com.yidian.listener.OnCallbackStringListener;
import calnelia.com.yidian.util.ActivityNavigator;
import calnelia.com.yidian.util.AppDataStore;
import calnelia.com.yidian.util.AppUpdater;
import calnelia.com.yidian.util.DateUtils;
import calnelia.com.yidian.util.DeviceUtils;
import calnelia.com.yidian.util.DialogHelper;
import calnelia.com.yidian.util.ExternalCacheUtil;
import calnelia.com.yidian.util.ImagePipelineConfigs;
import calnelia.com.yidian.util.ImageUtils;
import calnelia.com.yidian.util.LocationHelper;
import calnelia.com.yidian.util.LogUtils;
import calnelia.com.yidian.util.StringUtils;
import calnelia.com.yidian.ui.activity.CompleteRegisterActivity;
import calnelia.com.yidian.ui.activity.LoginActivity;
import calnelia.com.yidian.ui.activity.PhoneLoginActivity;
import calnelia.com.yidian.ui.activity.PhoneRegisterActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONObject;

/**
 * getInstance, checkInterval, getBoolean and setBoolean all go through the static instance, which
 * is only set in onCreate. Before that, getInstance returns null and the other three throw a
 * NullPointerException.
 */
public class AppContext extends AppHolder {
    /**
     * Created in initModules before restoreLoginSession runs, because loading a saved user
     * decrypts stored fields through it. Every per-account string except the account name, the
     * display account, the birthday and the numeric fields is passed through encrypt when saved
     * and through decrypt when read.
     */
    private SecretConfig secretConfig;
    /**
     * Static, so one session is shared by the whole process. getDaoSession rebuilds it through
     * initDatabase if it is ever null.
     */
    private static DaoSession daoSession;
    /**
     * Free-form map handed out by getSharedData. It is created in initModules, so it is null until
     * onCreate has run.
     */
    private HashMap<String, Object> extraData;
    public boolean flagO;
    public boolean flagP;
    public String textQ;
    public boolean flagR;
    public boolean flagS;
    public boolean flagT;
    public boolean flagU;
    public boolean flagV;
    private MessageManager messageManager;
    private List<BannerInfo> banners;
    private List<User> users;
    private List<City> cities;
    private List<PartyTypeInfo> partyTypes;
    private List<ConsumeInfo> consumeInfos;
    private List<RecommendData> recommendList;
    private List<RecommendData> recommendCache;
    private List<OrderItemInfo> shoppingItems;
    private List<PartyInfo> parties;
    private List<OrderItemInfo> archivedOrders;
    private List<OrderItemInfo> orderItems;
    private List<PartyUser> partyUsers;
    private List<PartyUser> partyMembers;
    /**
     * Maps an upload key to the last progress value broadcast for it. The receiver fills it from
     * BC_UPLOADING_PICTURE broadcasts. The constructor leaves it null and getUploadProgress
     * creates it on first use.
     */
    public HashMap<String, Double> uploadProgress;
    private String recommendTarget;
    private String selectedTabId;
    private List<OrderItemInfo> pendingOrders;
    /**
     * Time in milliseconds of the last URL handled outside the one-second window in
     * handleCallAppUrl; 0 lets the first URL through.
     */
    private long lastNavigateTime;
    private PayData payData;
    private static AppContext instance;
    /**
     * Seconds left on the verify-code countdown, shared by every CountdownTask. 0 means idle:
     * startCountdown only starts a countdown from 0, and sendVerifyCode only lets the same phone
     * request again at 0 or below.
     */
    private static int countdownSeconds = 0;
    /**
     * Phone number of the last code request. sendVerifyCode applies the countdown only when the
     * same number asks again.
     */
    private static String lastRequestedPhone;
    private UploadManager uploadManager;
    /**
     * Failed publish attempts for the current recommend list. It is reset only when
     * publishRecommends receives a list other than recommendList itself, so automatic retries keep
     * counting.
     */
    private int publishRetryCount;
    public float screenWidthCache;
    public float screenHeightCache;
    public float extraHeight;
    public float statusBarHeight;
    public int navigationBarHeight;
    private User currentUser;
    private boolean loggedIn;
    /**
     * Filled on the first call to getContentHeight. 0 means not yet computed.
     */
    private int cachedContentHeight;
    private boolean readyFlag;
    private boolean refreshFlag;
    private BroadcastReceiver appReceiver;
    /**
     * Result of the last successful IP lookup. Once set, getCurrentCity copies its city name and
     * id into the placeholder city.
     */
    private IpLocate locateResult;
    /**
     * Client IP parsed from the getCityJson response. Empty until then, and locateCity refetches
     * it while it is empty.
     */
    private String clientIp;
    /**
     * Attempt budget shared by locateCity and getCurrentCity. Both stop starting new lookups at 3,
     * and nothing resets it, so the limit holds for the whole process.
     */
    private int locateRetryCount;
    /**
     * Single City object returned by getCurrentCity. It is built once and updated in place, so
     * callers holding it see later results.
     */
    private City locatingCity;
    /**
     * "lng,lat" string, set either by a BC_UPDATE_LOCATION broadcast or by getSavedLocation from
     * the saved city.
     */
    private String cityLngLat;
    /**
     * "lat,lng" after coordinate conversion, computed once by getCityConvertedLngLat.
     */
    private String cityConvertedLngLat;
    /**
     * Static, so every screen and every instance share one selection list.
     */
    private static List<OrderItemInfo> selectedOrderItems = new ArrayList<>();
    private int tempCounter;
    private Handler messageHandler;
    /**
     * Uploaded image URLs for the recommend list, each tagged with the index its callback was
     * given. The list is rebuilt on each publishRecommends call.
     */
    private List<ImgUrlInfo> imgInfos;
    /**
     * Work stack for sequential uploads. Items come off in reverse list order, and the index
     * arithmetic in uploadNextRecommend makes up for that.
     */
    private Stack<RecommendData> pendingRecommends;
    public boolean flagX;
    public boolean flagZ;
    public boolean flagE;
    public boolean flagF;
    public boolean flagG;
    public boolean flagH;
    public boolean flagI;
    public List<OrderItemInfo> allOrderItems;

    /**
     * Album entries in display order. Local paths are replaced in place by uploaded URLs, and the
     * callbacks locate entries by equality with their tag.
     */
    public static List<String> albumPaths;
    /**
     * Album upload callbacks still waiting for a result, held by slot. An album save starts when
     * the last one is removed.
     */
    public static List<UploadCallback> pendingUploads;
    public static boolean staticFlagC = false;
    public static boolean staticFlagD = false;
    public static boolean staticFlagE = false;
    public static boolean staticFlagF = false;
    public static boolean staticFlagG = false;

    /**
     * One link of a self-rescheduling chain: each run decrements the shared counter once, reports
     * the new value and posts a fresh task one second later. Example: startCountdown(60) runs at
     * once and sends 59, then 58, and so on, until the 60th message carries 0 about 59 seconds in;
     * the run after that sees 0 and ends the chain.
     */
    private class CountdownTask implements Runnable {
        private Handler handler;

        public CountdownTask(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            // Checked before decrementing so a reset to 0 from stopCountdown ends the chain on
            // the next tick.
            if (countdownSeconds > 0) {
                countdownSeconds--;
                // The receiving handler gets what 101 with the remaining seconds in arg1. A value
                // of 0 means the countdown has just finished.
                Message msg = new Message();
                msg.what = 101;
                msg.arg1 = countdownSeconds;
                this.handler.sendMessage(msg);
                this.handler.postDelayed(new CountdownTask(this.handler), 1000L);
            }
        }
    }

    /**
     * Runs before onCreate, so it only sets fields and uses no Context. The no-argument Handler
     * below binds to the Looper of the thread that builds the Application.
     */
    public AppContext() {
        flagO = false;
        flagP = false;
        textQ = "";
        flagR = false;
        flagS = false;
        flagT = false;
        flagU = false;
        flagV = false;
        screenWidthCache = 0.0f;
        screenHeightCache = 0.0f;
        extraHeight = 0.0f;
        statusBarHeight = 0.0f;
        navigationBarHeight = 0;
        currentUser = null;
        loggedIn = false;
        readyFlag = true;
        refreshFlag = false;
        locateRetryCount = 0;
        tempCounter = 0;
        flagX = false;
        // Field initializers run before this body wherever they appear in the class, so these
        // assignments repeat values the declarations already give.
        retryCount = 5;
        uploadsCancelled = false;
        flagZ = false;
        uploadedCount = 0;
        loading = false;
        bankTypes = new ArrayList<>();
        flagE = false;
        flagF = false;
        flagG = false;
        flagH = false;
        flagI = false;
        recommendCache = new ArrayList<>();
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };
        recommendList = new ArrayList<>();
        consumeInfos = new ArrayList<>();
        publishRetryCount = 0;
        shoppingItems = new ArrayList<>();
        selectedTabId = "0";
        pendingOrders = new ArrayList<>();
        parties = new ArrayList<>();
        archivedOrders = new ArrayList<>();
        lastNavigateTime = 0;
        allOrderItems = new ArrayList<>();
        cachedContentHeight = 0;
        orderItems = new ArrayList<>();
        partyUsers = new ArrayList<>();
        partyMembers = new ArrayList<>();
        uploadProgress = null;
    }

    /**
     * instance is set before initModules, so anything the init steps reach through getInstance
     * already sees this object.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        initModules();
    }


    /**
     * The null check covers the case where onCreate stopped before registerAppReceiver ran.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
        if (appReceiver != null) {
            unregisterReceiver(appReceiver);
        }
    }

    public static AppContext getInstance() {
        return instance;
    }

    /**
     * Order matters. secretConfig and the database must exist before restoreLoginSession decrypts
     * saved fields and queries users. initCrashReport comes after the restore so the crash user id
     * can include the restored account. setCurrentUser creates messageManager itself if it is
     * still null, so initMessageManager coming last does not break the restore.
     */
    private void initModules() {
        this.extraData = new HashMap<>();

        this.secretConfig = SecretConfig.getInstance(this);
        this.initDatabase();
        // Called for its side effect of creating the store with this context. The returned object
        // is not kept.
        AppDataStore.getInstance(this);
        this.initImageLoader();
        this.initImagePipeline();
        this.initUploadManager();
        this.restoreLoginSession();
        this.registerAppReceiver();
        this.initCrashReport();
        this.initMessageManager();
    }

    /**
     * Fresco is set up with the OkHttp-backed pipeline and downsampling, and a repeating Timer
     * keeps the saved upload token fresh. The Handler is created here, on the thread running
     * onCreate, so the token request starts on that thread rather than on the Timer's thread. The
     * Timer is never cancelled and lives as long as the process.
     */
    private void initImagePipeline() {
        com.facebook.drawee.backends.pipeline.Fresco.initialize(this,
                com.facebook.imagepipeline.backends.okhttp.OkHttpImagePipelineConfigFactory.newBuilder(this, ImagePipelineConfigs.defaultConfig()).setDownsampleEnabled(true).build());
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // A tick while offline is skipped. The next chance comes an hour later, or sooner
                // when uploadPhoto finds no saved token.
                if (msg.what == 300 && DeviceUtils.isNetworkAvailable(AppContext.this)) {
                    ApiRequests.getQnToken(createQnTokenCallback());
                }

                super.handleMessage(msg);
            }
        };
        // refresh the upload token every hour
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                // The first tick comes after 1000 ms, then every 3600000 ms.
                handler.sendEmptyMessage(300);
            }
        }, 1000L, 3600000L);
    }

    /**
     * RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, which halves bitmap memory but
     * drops alpha. The loading and failure drawables fill the view until the image is ready.
     */
    public DisplayImageOptions createDisplayImageOptions() {
        return new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_picture_loading).showImageOnFail(R.drawable.ic_picture_loadfailed).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    private void initImageLoader() {
        // Five worker threads serve requests LIFO, so the most recently requested image loads
        // first. Cached decodes are bounded to 400 by 400 pixels, and only one size per image is
        // kept in memory. The byte figures are 2097152 (2 MiB) for memory, 52428800 (50 MiB) and
        // 100 files for disk; cache file names come from hash codes.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).memoryCacheExtraOptions(400, 400).diskCacheExtraOptions(400, 400, null).threadPoolSize(5).threadPriority(5).tasksProcessingOrder(QueueProcessingType.LIFO).denyCacheImageMultipleSizesInMemory().memoryCache(new FIFOLimitedMemoryCache(50)).memoryCacheSize(2097152).memoryCacheSizePercentage(13).diskCache(new UnlimitedDiscCache(StorageUtils.getCacheDirectory(this, true))).diskCacheSize(52428800).diskCacheFileCount(100).diskCacheFileNameGenerator(new HashCodeFileNameGenerator()).imageDownloader(new BaseImageDownloader(this)).imageDecoder(new BaseImageDecoder(false)).defaultDisplayImageOptions(createDisplayImageOptions()).build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * One receiver serves four actions. It is registered for the whole process and only
     * unregistered in onTerminate.
     */
    private void registerAppReceiver() {
        this.appReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Matching ignores case, so an action differing only in letter case still takes
                // the same branch.
                String action = intent.getAction();
                if (action.equalsIgnoreCase("BC_NEW_MESSAGE_RECEIVED")) {
                    AppContext.this.messageManager.openChattingFromIntent(intent);
                } else if (action.equalsIgnoreCase("BC_SHOW_IM_OCCUPY_DIALOG")) {
                    AppContext.this.onAccountOccupied();
                } else if (action.equalsIgnoreCase("BC_UPLOADING_PICTURE")) {
                    // Progress is stored only with a non-empty key and a non-zero value. A first
                    // tick of 0.0 leaves no entry, while the -1.0 that uploadPhoto broadcasts
                    // offline is stored.
                    String ossResId = intent.getStringExtra("key_uploading_key");
                    double process = intent.getDoubleExtra("key_uploading_process", 0.0);
                    if (!TextUtils.isEmpty(ossResId) && process != 0.0) {
                        AppContext.this.getUploadProgress().put(ossResId, process);
                    }
                } else if (action.equalsIgnoreCase("BC_UPDATE_LOCATION")) {
                    // The broadcast location overwrites the cached "lng,lat", so getSavedLocation
                    // returns it from now on instead of looking up the saved city. The time is
                    // kept for getLocationUpdateTime.
                    AppContext.this.cityLngLat = intent.getStringExtra("KEY_LOCATION");
                    AppContext.this.locationUpdateTime = System.currentTimeMillis();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("BC_NEW_MESSAGE_RECEIVED");
        filter.addAction("BC_SHOW_IM_OCCUPY_DIALOG");
        filter.addAction("BC_UPLOADING_PICTURE");
        filter.addAction("BC_UPDATE_LOCATION");
        filter.setPriority(1000);
        // Only this app's own broadcasts may reach the receiver: from API 33 by the not-exported
        // flag, before that by the signature permission that the manifest declares and holds.
        if (isApiLevelAtLeast(Build.VERSION_CODES.TIRAMISU)) {
            this.registerReceiver(this.appReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(this.appReceiver, filter, getPackageName() + ".permission.APP_BROADCAST", null);
        }
    }

    /**
     * Guarded so that the lazy call from uploadPhoto does not replace an existing manager.
     */
    private void initUploadManager() {
        if (this.uploadManager == null) {
            // set and del ignore their input and get returns an empty array, so no upload state is
            // kept between attempts.
            Recorder recorder = new Recorder() {

                @Override
                public void set(String s, byte[] bytes) {

                }

                @Override
                public byte[] get(String s) {
                    return new byte[0];
                }

                @Override
                public void del(String s) {

                }
            };
            // Returns null for every file; it is installed with the recorder by the second
            // recorder(...) call below.
            KeyGenerator keyGen = new KeyGenerator() {
                @Override
                public String gen(String s, File file) {
                    return null;
                }
            };
            // Qiniu's default DnsManager also asks a public DNS server; this one asks only the system
            // resolver, so the JVM's proxy setting is kept.
            IResolver systemResolver = new IResolver() {
                @Override
                public Record[] resolve(Domain domain, NetworkInfo info) throws java.io.IOException {
                    // getAllByName throws UnknownHostException, an IOException, when the name does
                    // not resolve. The exception leaves resolve unchanged.
                    java.net.InetAddress[] addresses = java.net.InetAddress.getAllByName(domain.domain);
                    Record[] records = new Record[addresses.length];
                    for (int i = 0; i < addresses.length; i++) {
                        // Each address becomes a record with a TTL of 600 seconds, stamped with
                        // the current time in seconds.
                        records[i] = new Record(addresses[i].getHostAddress(), Record.TYPE_A, 600, System.currentTimeMillis() / 1000);
                    }
                    return records;
                }
            };
            // Files larger than 524288 bytes (512 KiB) are sent in 131072-byte (128 KiB) chunks.
            // The connect and response timeouts are 10 and 60 seconds. recorder is called twice,
            // and the second call also installs the key generator.
            Configuration config = new Configuration.Builder().chunkSize(131072).putThreshhold(524288).connectTimeout(10).responseTimeout(60).recorder(recorder).recorder(recorder, keyGen).zone(Zone.zone0).dns(new DnsManager(NetworkInfo.normal, new IResolver[]{systemResolver})).build();
            this.uploadManager = new UploadManager(config);
        }

    }

    /**
     * Crash reports are sent 5000 ms after start. The user id joins account, saved phone and
     * DeviceUtils.getVersionCode() with underscores; for example account "u1", no saved phone and
     * code 12 give "u1__12".
     */
    private void initCrashReport() {
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
        strategy.setAppReportDelay(5000L);
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", true, strategy);
        CrashReport.setUserId(this.getLoginAccount() + "_" + this.getSavedMobilePhone() + "_" + DeviceUtils.getVersionCode());
        // Set last in this method, so it replaces whatever default handler was installed before
        // it.
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance(this));
    }

    /**
     * A saved account with a database row restores the session locally with no network call. A
     * saved account without a row falls back to autoLogin. With no saved account the app stays
     * logged out.
     */
    private void restoreLoginSession() {
        String account = this.getSavedAccount();
        if (!TextUtils.isEmpty(account)) {
            User u = this.findUserByAccount(account);
            if (u != null) {
                this.setCurrentUser(u);
            } else {
                this.autoLogin(null);
            }
        }
    }

    /**
     * Chooses how to log in again from the user saved in preferences. A non-null reg type that is
     * not APP, or APP with no saved token, goes to third-party login, which needs a QQ or WeChat
     * id. A null reg type, or APP with a token, goes to password login with the saved phone and
     * password. Example: APP user with a token, phone and password calls login(phone, password).
     * Any other combination does nothing. tag is passed on so the request can be retried after
     * success.
     */
    public void autoLogin(final Object tag) {
        User savedUser = this.loadUserFromPrefs();
        if (savedUser != null) {
            if (savedUser.getRegType() != null && (!savedUser.getRegType().equals(RegType.APP.getValue()) || TextUtils.isEmpty(savedUser.getRyToken()))) {
                if (!TextUtils.isEmpty(savedUser.getQqId()) || !TextUtils.isEmpty(savedUser.getWehatId())) {
                    this.registerAndLogin(savedUser, null, tag);
                }
            } else if (!TextUtils.isEmpty(savedUser.getMobilePhone()) && !TextUtils.isEmpty(savedUser.getPassword())) {
                this.login(savedUser.getMobilePhone(), savedUser.getPassword(), null, tag);
            }
        }
    }

    private void initMessageManager() {
        this.messageManager = MessageManager.getInstance();
    }

    /**
     * greenDAO's DevOpenHelper drops and recreates all tables when the schema is upgraded, so
     * saved user rows are lost then. Synchronized so that lazy calls from getDaoSession cannot
     * open two sessions at once.
     */
    private synchronized void initDatabase() {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "yidian.db", null);
        SQLiteDatabase db = helper.getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
    }

    /**
     * The AsyncTask only starts the request. Parsing happens in the response callback, which then
     * continues to locateCity. A failed request is ignored and starts no retry.
     */
    public void fetchIpAddress() {
        (new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                ApiRequests.getCityJson(new ResponseCallback() {

                    @Override
                    public void onResponse(Object response) {
                        this.parseIpResponse((String) response);
                    }

                    @Override
                    public void onError(Request request, Exception e) {
                    }

                    private void parseIpResponse(String response) {
                        try {
                            // Expects a script-style response such as v = {"cip":"x"};. The text
                            // after the first "=" loses its semicolons and is parsed as JSON. Any
                            // further "=" cuts the JSON short, and the parse error is caught and
                            // logged below.
                            String jsonRsp = response.split("=")[1].replace(";", "");
                            IpCity ipCity = new Gson().fromJson(jsonRsp, IpCity.class);
                            AppContext.this.clientIp = ipCity.getCip();
                            AppContext.this.locateCity();
                        } catch (Exception e) {
                            LogUtils.logError("get ip failed");
                        }
                    }
                });
                return null;
            }
        }).execute(new Void[0]);
    }

    /**
     * While the IP is missing and fewer than 3 attempts have been made, this refetches it; each
     * successful fetch calls back here. Once the IP is known, it is looked up and, on code 0 with
     * data, the result is stored and BC_LOCATED_SUCCEED is broadcast. When the IP is still missing
     * after 3 attempts, nothing is requested.
     */
    private void locateCity() {
        if (TextUtils.isEmpty(this.clientIp) && this.locateRetryCount < 3) {
            this.locateRetryCount++;
            this.fetchIpAddress();
        } else {
            ResponseCallback callback = new ResponseCallback() {

                @Override
                public void onResponse(Object response) {
                    this.parseLocateResponse((String) response);
                }

                @Override
                public void onError(Request request, Exception e) {
                }

                private void parseLocateResponse(String response) {
                    if (!TextUtils.isEmpty(response) && response.startsWith("{")) {
                        IpLocateResult result = new Gson().fromJson(response, IpLocateResult.class);
                        if (result != null && result.getCode() == 0 && result.getData() != null) {
                            AppContext.this.locateResult = result.getData();
                            // The saved city id and name follow the IP lookup only once: the first
                            // success writes "false" under android_sp_14, and later successes then
                            // skip this block. Long.parseLong throws when city_id is not numeric.
                            if (AppContext.this.locateResult != null && TextUtils.isEmpty(AppContext.this.getSetting("android_sp_14"))) {
                                AppContext.this.saveSetting("android_sp_14", "false");
                                AppContext.this.setSavedCityId(Long.parseLong(AppContext.this.locateResult.getCity_id()));
                                AppContext.this.saveCityName(AppContext.this.locateResult.getCity());
                            }

                            AppContext.this.sendBroadcast(new Intent("BC_LOCATED_SUCCEED"));
                        }
                    } else {
                        LogUtils.logError("get locate city failed");
                    }
                }
            };
            // Reached with an empty IP only after the retry budget is spent, in which case no
            // lookup is sent.
            if (!TextUtils.isEmpty(this.clientIp)) {
                ApiRequests.getIpInfo(this.clientIp, callback);
            }
        }

    }

    /**
     * Returns the shared placeholder city. It starts with id 88888888, the "locating" label and
     * the LOCATE type. Once a lookup has succeeded, its name and id are copied in on each call.
     * Before that, each call also spends one attempt of the shared budget on locateCity and
     * returns the placeholder unchanged. Long.parseLong throws for a non-numeric city_id.
     */
    public City getCurrentCity() {
        if (this.locatingCity == null) {
            this.locatingCity = new City();
            this.locatingCity.setId(88888888L);
            this.locatingCity.setShortname(this.getString(R.string.locating));
            this.locatingCity.setCityType(CityType.LOCATE.getValue());
        }

        if (this.locateResult != null) {
            this.locatingCity.setShortname(this.locateResult.getCity());
            this.locatingCity.setId(Long.parseLong(this.locateResult.getCity_id()));
        } else if (this.locateRetryCount < 3) {
            ++this.locateRetryCount;
            this.locateCity();
        }

        return this.locatingCity;
    }

    /**
     * Rate limiter keyed by a setting; interval is in milliseconds. The first call saves now and
     * returns true. Later calls return true and save now only when more than interval ms have
     * passed since the saved time. Example with 60000: saved at 10:00:00, a call at 10:00:30
     * returns false and keeps the old time; a call at 10:01:30 returns true and saves 10:01:30.
     * The precision is whatever DateUtils.formatDate keeps.
     */
    public static boolean checkInterval(String checkKey, int interval) {
        boolean result = true;
        AppContext appContext = getInstance();
        String lastTimeString = appContext.getSetting(checkKey);
        if (TextUtils.isEmpty(lastTimeString)) {
            appContext.saveSetting(checkKey, DateUtils.formatDate(new Date()));
        } else {
            Date lastTime = DateUtils.parseDateTime(lastTimeString);
            if ((new Date()).getTime() - lastTime.getTime() > interval) {
                result = true;
            } else {
                result = false;
            }
        }

        if (result) {
            appContext.saveSetting(checkKey, DateUtils.formatDate(new Date()));
        }

        return result;
    }

    /**
     * Rebuilds the session if the static field was lost, so callers never receive null from here.
     */
    public DaoSession getDaoSession() {
        if (daoSession == null) {
            this.initDatabase();
        }

        return daoSession;
    }

    /**
     * The element type comes from the token; Gson does not check it, so a wrong token only fails
     * later at the point of use.
     */
    public static <T> List<T> fromJson(String json, TypeToken<List<T>> typeToken) {
        return (List) new Gson().fromJson(json, typeToken.getType());
    }

    public HashMap<String, Object> getSharedData() {
        return this.extraData;
    }

    public MessageManager getMessageManager() {
        return this.messageManager;
    }

    public List<User> getHotUsers() {
        return this.users;
    }

    public void setHotUsers(List<User> users) {
        this.users = users;
    }

    public void setBanners(List<BannerInfo> banners) {
        this.banners = banners;
    }

    public List<City> getCities() {
        return this.cities;
    }

    public void setHotCities(List<City> cities) {
        this.cities = cities;
    }

    public List<PartyTypeInfo> getPartyTypes() {
        return this.partyTypes;
    }

    public void setPartyTypes(List<PartyTypeInfo> partyTypes) {
        this.partyTypes = partyTypes;
    }

    public String getRecommendTarget() {
        return this.recommendTarget;
    }

    public void setRecommendTarget(String recommendTarget) {
        this.recommendTarget = recommendTarget;
    }

    public List<RecommendData> getRecommendCache() {
        return this.recommendCache;
    }

    public void setRecommendCache(List<RecommendData> recommendCache) {
        this.recommendCache = recommendCache;
    }

    public List<RecommendData> getRecommendList() {
        return this.recommendList;
    }

    /**
     * Appends a new list to recommendList and resets the retry count. When handed recommendList
     * itself, as the retry paths do, nothing is appended, so items are not doubled. Then it
     * rebuilds the URL list and the stack and starts uploading. A null or empty list does nothing.
     */
    public void publishRecommends(Activity activity, List<RecommendData> list) {
        if (list != null && !list.isEmpty()) {
            if (list != this.recommendList) {
                this.publishRetryCount = 0;
                this.recommendList.addAll(list);
            }
            // Cleared on every call, so URLs from an earlier attempt never count toward the size
            // check in finishPublishRecommends.
            this.imgInfos = new ArrayList<>();
            this.pendingRecommends = new Stack<>();
            for (RecommendData item : this.recommendList) {
                pendingRecommends.push(item);
            }
            // slow networks upload one image at a time, fast ones upload all at once
            if (DeviceUtils.getNetworkType() != NetWorkType.WIFI && DeviceUtils.getNetworkType() != NetWorkType.MOBILE_4G) {
                this.uploadNextRecommend(activity);
            } else {
                this.uploadAllRecommends(activity);
            }
        }

    }

    /**
     * Index arithmetic: the index is the stack size after the pop minus 1. With items a, b, c
     * stacked, c pops with index 1, b with 0 and a with -1. After the ascending sort, the -1, 0, 1
     * order matches list positions 0, 1, 2. A popped null stops the chain, since no further upload
     * or finish is started.
     */
    private void uploadNextRecommend(Activity activity) {
        if (!this.pendingRecommends.empty()) {
            RecommendData itemData = this.pendingRecommends.pop();
            if (itemData != null) {
                UploadCallback callback = this.createUploadCallback(false, pendingRecommends.size() - 1, activity);
                callback.setTag(itemData);
                this.uploadImage(activity, itemData.getItemImg(), callback);
            }
        } else {
            this.finishPublishRecommends(activity);
        }
    }

    /**
     * Each callback gets the item's list position as its index. Every success calls
     * finishPublishRecommends, which does nothing until the last URL arrives.
     */
    private void uploadAllRecommends(Activity activity) {
        for (int i = 0; i < recommendList.size(); i++) {
            UploadCallback recommendItemData = this.createUploadCallback(true, i, activity);
            recommendItemData.setTag(recommendList.get(i));
            uploadImage(activity, recommendList.get(i).getItemImg(), recommendItemData);
        }
    }

    /**
     * Runs only when every item has a URL. Sorting by index pairs the k-th smallest index with
     * list position k. The local image paths are then replaced by URLs before the publish request
     * is sent. Without a logged-in user or a target it shows the error toast instead.
     */
    public void finishPublishRecommends(Activity activity) {
        if (this.recommendList.size() == this.imgInfos.size()) {
            Collections.sort(this.imgInfos, new Comparator<ImgUrlInfo>() {
                @Override
                public int compare(ImgUrlInfo first, ImgUrlInfo second) {
                    return first.getIndex().compareTo(second.getIndex());
                }
            });
            for (int i = 0; i < this.recommendList.size(); i++) {
                this.recommendList.get(i).setItemImg(this.imgInfos.get(i).getImgUrl());
            }
            if (this.getLoginUser() != null && this.getRecommendTarget() != null && this.recommendList != null && !this.recommendList.isEmpty()) {
                ApiRequests.addRecommend(this.getLoginUser(), this.getRecommendTarget(), this.recommendList, this.createPublishCallback(activity));
            } else {
                showToast(this.getString(R.string.error_publish_recommend));
            }
        }
    }

    /**
     * isFinished marks parallel mode, in which every result is checked for completion. In
     * sequential mode a success starts the next upload instead. A failure in parallel mode on
     * Wi-Fi re-sends the same file up to 3 times through this callback's own counter. Any other
     * failure asks the user through a dialog.
     */
    private UploadCallback createUploadCallback(final boolean isFinished, final int index, final Activity activity) {
        return new UploadCallback() {

            @Override
            public void onUploadSuccess(String key) {
                // The public image URL is the fixed image host followed by the upload key. The
                // other upload callbacks build their URLs the same way.
                String url = "http://fqn.shop.example/" + key;
                ImgUrlInfo item = new ImgUrlInfo();
                if (isFinished) {
                    item.setIndex(index);
                    item.setImgUrl(url);
                    AppContext.this.imgInfos.add(item);
                    AppContext.this.finishPublishRecommends(activity);
                } else {
                    item.setIndex(index);
                    item.setImgUrl(url);
                    AppContext.this.imgInfos.add(item);
                    AppContext.this.uploadNextRecommend(activity);
                }

            }

            @Override
            public void onUploadFailed() {
                LogUtils.logError("upload failed.");
                // The tag is the RecommendData set by the caller; retrying uses its image path,
                // and the same callback keeps its index.
                RecommendData recommendItemData = (RecommendData) this.getTag();
                if (isFinished) {
                    if (DeviceUtils.getNetworkType().equals(NetWorkType.WIFI) && this.getRetryCount() < 3) {
                        this.incrementRetryCount();
                        AppContext.this.uploadImage(activity, recommendItemData.getItemImg(), this);
                    } else {
                        AppContext.this.showUploadRetryDialog(recommendItemData, this, activity);
                    }
                } else {
                    AppContext.this.showUploadRetryDialog(recommendItemData, this, activity);
                }

            }
        };
    }

    /**
     * Success clears recommendList, so the next publish starts from an empty list. Failure counts,
     * and on Wi-Fi republishes the same list while the count is under 3. Example: failures 1 and 2
     * retry automatically, and failure 3 shows the confirm dialog. A republish re-runs every
     * upload, because publishRecommends restarts them all.
     */
    private BaseRequest createPublishCallback(final Activity activity) {
        return new BaseRequest() {
            @Override
            public void onSuccess(String rsp) {
                recommendList.clear();
                showToast(R.string.add_exist_recommed_success);
            }

            @Override
            public void onFailure(Object error) {
                LogUtils.logError("publish recommend failed." + error);
                publishRetryCount++;
                if (DeviceUtils.getNetworkType().equals(NetWorkType.WIFI) && publishRetryCount < 3) {
                    publishRecommends(activity, recommendList);
                } else {
                    DialogHelper.createConfirmCancelBuilder(activity, getResources().getString(R.string.publish_failed_and_retry), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            publishRecommends(activity, recommendList);
                        }
                    }, null).show();
                }

            }
        };
    }

    /**
     * Checks, in order, the callback, its key and its file path, logging and returning on the
     * first that is missing. Offline, it shows a toast, broadcasts -1.0 progress and reports
     * failure at once. With a saved token it uploads. Without one it requests a token, and
     * createQnTokenCallback calls this method again once the token is saved.
     */
    public void uploadPhoto(UploadCallback callback) {
        if (callback == null) {
            LogUtils.logError("upload photo failed, callback is null");
        } else if (TextUtils.isEmpty(callback.getKey())) {
            LogUtils.logError("upload photo failed, key is null");
        } else if (TextUtils.isEmpty(callback.getFilePath())) {
            LogUtils.logError("upload photo failed, file path is null");
        } else {
            if (this.uploadManager == null) {
                this.initUploadManager();
            }
            if (!DeviceUtils.isNetworkAvailable(this)) {
                showToast(R.string.error_network_get_data);
                this.broadcastUploadProgress(callback.getKey(), -1.0);
                callback.onUploadFailed();
            } else {
                String token = this.getSavedQnToken();
                if (!TextUtils.isEmpty(token)) {
                    File data = new File(callback.getFilePath());
                    // The upload key is the name generated by uploadImage.
                    this.uploadManager.put(data, callback.getKey(), token, callback, this.createUploadOptions(callback.getKey()));
                } else {
                    // no upload token yet: fetch one, then retry this upload
                    BaseRequest request = this.createQnTokenCallback();
                    // The callback rides along as the request tag; that is how the token response
                    // knows which upload to resume.
                    request.setTag(callback);
                    ApiRequests.getQnToken(request);
                }
            }

        }
    }

    /**
     * Confirming re-sends through the same callback, so its index and tag are kept. Cancel does
     * nothing: that item's URL never joins imgInfos, and finishPublishRecommends keeps returning
     * early.
     */
    private void showUploadRetryDialog(final RecommendData itemData, final UploadCallback callback, final Activity activity) {
        DialogHelper.createConfirmCancelBuilder(activity, this.getResources().getString(R.string.upload_failed_and_retry), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                uploadImage(activity, itemData.getItemImg(), callback);
            }
        }, null).show();
    }

    /**
     * Shared by the hourly refresh, which sets no tag, and by uploadPhoto, which tags it with the
     * waiting UploadCallback. Only a response starting with "{" and carrying a non-empty token is
     * saved. The tagged upload resumes only in that case.
     */
    private BaseRequest createQnTokenCallback() {
        return new BaseRequest() {
            @Override
            public void onSuccess(String rsp) {
                if (TextUtils.isEmpty(rsp) || !rsp.startsWith("{")) {
                    LogUtils.logError("get qntoken failed!");
                    return;
                }
                QnToken token = new Gson().fromJson(rsp, QnToken.class);
                if (token != null && !TextUtils.isEmpty(token.getQnToken())) {
                    saveQnToken(token.getQnToken());
                    if (this.getTag() != null && this.getTag() instanceof UploadCallback) {
                        uploadPhoto((UploadCallback) this.getTag());
                    }
                } else {
                    LogUtils.logError("get qntoken failed!");
                }
            }

            @Override
            public void onFailure(Object error) {
                LogUtils.logError("get qntoken failed!");
            }
        };
    }

    /**
     * On success, the new head image URL is written into the logged-in user object and sent to the
     * server. Only after the server confirms is the user saved and BC_HEADER_UPDATED broadcast.
     * The in-memory user already shows the new URL while the request is pending. A failed upload
     * is ignored.
     */
    public UploadCallback createHeaderUploadCallback() {
        return new UploadCallback() {
            @Override
            public void onUploadSuccess(String key) {
                String url = "http://fqn.shop.example/" + key;
                // Assumes a logged-in user; getLoginUser returns null after logout.
                final User user = AppContext.this.getLoginUser();
                // getLoginUser returns currentUser itself, so this change is visible to every
                // holder of that object at once.
                user.setHeadImg(url);
                ApiRequests.updateAccountInfo(user, new BaseRequest() {
                    @Override
                    public void onFailure(Object error) {
                    }

                    @Override
                    public void onSuccess(String rsp) {
                        AppContext.this.saveUser(user);
                        AppContext.this.sendBroadcast(new Intent("BC_HEADER_UPDATED"));
                    }
                });
            }

            @Override
            public void onUploadFailed() {
            }
        };
    }

    /**
     * Every progress tick from the SDK is broadcast under the key the SDK reports. The
     * cancellation signal always answers false; uploadsCancelled only makes the album callbacks
     * ignore their results.
     */
    public UploadOptions createUploadOptions(final String key) {
        return new UploadOptions(null, null, false, new UpProgressHandler() {
            @Override
            public void progress(String key, double percent) {
                broadcastUploadProgress(key, percent);

            }
        }, new UpCancellationSignal() {
            @Override
            public boolean isCancelled() {
                boolean result = false;
                return result;
            }
        });
    }

    /**
     * The broadcast comes back to this class's own receiver, which stores it in uploadProgress.
     */
    public void broadcastUploadProgress(String key, double percent) {
        Intent intent = new Intent("BC_UPLOADING_PICTURE");
        intent.putExtra("key_uploading_key", key);
        intent.putExtra("key_uploading_process", percent);
        this.sendBroadcast(intent);
    }

    /**
     * The local path is what gets read; the upload key is generated from it.
     */
    public void uploadImage(Activity activity, String path, UploadCallback callback) {
        // Both fields must be set before uploadPhoto, which rejects a callback missing either.
        callback.setFilePath(path);
        callback.setKey(ImageUtils.createImageFileKey(activity, path));
        this.uploadPhoto(callback);
    }

    public static int getCountdownSeconds() {
        return countdownSeconds;
    }

    public static String getLastRequestedPhone() {
        return lastRequestedPhone;
    }

    public static void setLastRequestedPhone(String lastRequestedPhone) {
        AppContext.lastRequestedPhone = lastRequestedPhone;
    }

    /**
     * Only resets the counter. The pending task sees 0 on its next run and stops without sending
     * another message.
     */
    public void stopCountdown() {
        countdownSeconds = 0;
    }

    /**
     * Returns true only when a code request was sent. An empty or invalid number shows a toast. A
     * number other than the last one is remembered and requested without looking at the countdown.
     * The same number is requested again only once the countdown reaches 0; otherwise a toast
     * shows the seconds left. Example: number A during a 42-second countdown gets the 42-second
     * toast, while number B is requested at once. The countdown itself is started separately with
     * startCountdown.
     */
    public boolean sendVerifyCode(String mobile, int type, BaseRequest callback) {
        boolean result = true;
        if (TextUtils.isEmpty(mobile)) {
            showToast(this.getString(R.string.login_get_code_phone));
            result = false;
        } else if (!StringUtils.isValidPhone(mobile)) {
            showToast(this.getString(R.string.login_get_code_phone_incorrect));
            result = false;
        } else if (!TextUtils.equals(mobile, getLastRequestedPhone())) {
            setLastRequestedPhone(mobile);
            ApiRequests.getValidCode(this, type, mobile, callback);
        } else if (getCountdownSeconds() <= 0) {
            ApiRequests.getValidCode(this, type, mobile, callback);
        } else {
            showToast(String.format(this.getString(R.string.login_get_code_time), Integer.valueOf(getCountdownSeconds())));
            result = false;
        }

        return result;
    }

    /**
     * Does nothing while a countdown is running. The handler's Looper thread runs every tick and
     * receives every message.
     */
    public void startCountdown(int timeoutSeconds, final Handler handler) {
        if (countdownSeconds == 0) {
            countdownSeconds = timeoutSeconds;
            handler.post(new CountdownTask(handler));
        }

    }

    public User getLoginUser() {
        return this.currentUser;
    }

    /**
     * Returns "" when logged out, so keys built from it then start with an empty account.
     */
    public String getLoginAccount() {
        return this.currentUser != null ? this.currentUser.getAccount() : "";
    }

    public String getRyToken() {
        return this.currentUser != null ? this.currentUser.getRyToken() : "";
    }

    /**
     * The upload token is one global setting, not stored per account.
     */
    public String getSavedQnToken() {
        return this.getSetting("android_sp_100");
    }

    public void saveQnToken(String token) {
        this.saveSetting("android_sp_100", token);
    }

    private String getSavedAccount() {
        return this.getSetting("android_sp_1");
    }

    /**
     * Gives the stored password only while logged in, read from the per-account key that
     * saveUserToPrefs wrote.
     */
    public String getSavedPassword() {
        if (!this.loggedIn) {
            return "";
        } else {
            String savedPassword = this.getSetting(this.getSavedAccount() + "android_sp_3");
            return savedPassword != null ? this.secretConfig.decrypt(savedPassword) : "";
        }
    }

    /**
     * Writes the user into settings keys prefixed by the account. Example: account "u1" stores the
     * phone under "u1android_sp_2". Empty fields are skipped, so a value saved earlier stays when
     * the new user lacks it. The password is kept here even though saveUser blanks it for the
     * database.
     */
    private void saveUserToPrefs(User user) {
        if (user != null) {
            // Properties is a Hashtable and rejects null values; every value below is either
            // checked non-empty or built by string concatenation.
            Properties properties = new Properties();
            String account = String.valueOf(user.getAccount());
            properties.put("android_sp_1", account);
            if (!TextUtils.isEmpty(user.getShowAccount())) {
                properties.put(account + "android_sp_21", user.getShowAccount());
            }
            if (!TextUtils.isEmpty(user.getBirthdayStr())) {
                properties.put(account + "android_sp_22", user.getBirthdayStr());
            }
            if (!TextUtils.isEmpty(user.getRyToken())) {
                properties.put(account + "android_sp_10", this.secretConfig.encrypt(user.getRyToken()));
            }
            if (!TextUtils.isEmpty(user.getMobilePhone())) {
                properties.put(account + "android_sp_2", this.secretConfig.encrypt(user.getMobilePhone()));
            }
            if (!TextUtils.isEmpty(user.getPassword())) {
                properties.put(account + "android_sp_3", this.secretConfig.encrypt(user.getPassword()));
            }
            if (!TextUtils.isEmpty(user.getQqId())) {
                properties.put(account + "android_sp_4", this.secretConfig.encrypt(user.getQqId()));
            }
            if (!TextUtils.isEmpty(user.getWehatId())) {
                properties.put(account + "android_sp_5", this.secretConfig.encrypt(user.getWehatId()));
            }
            if (!TextUtils.isEmpty(user.getNickName())) {
                properties.put(account + "android_sp_6", this.secretConfig.encrypt(user.getNickName()));
            }
            if (!TextUtils.isEmpty(user.getHeadImg())) {
                properties.put(account + "android_sp_7", this.secretConfig.encrypt(user.getHeadImg()));
            }
            if (!TextUtils.isEmpty(user.getFBackgroundImg())) {
                properties.put(account + "android_sp_16", this.secretConfig.encrypt(user.getFBackgroundImg()));
            }
            if (user.getIsVip() != null && !user.getIsVip().equals("null")) {
                properties.put(account + "android_sp_11", "" + user.getIsVip());
            }
            if (user.getGender() != null && !user.getGender().equals("null")) {
                properties.put(account + "android_sp_8", "" + user.getGender());
            }
            if (user.getRegType() != null && !user.getRegType().equals("null")) {
                properties.put(account + "android_sp_9", "" + user.getRegType());
            }
            // Age is always written. A null age becomes the text "null", which loadUserFromPrefs
            // then passes to Integer.parseInt.
            properties.put(account + "android_sp_23", "" + user.getAge());
            this.saveProperties(properties);
        }
    }

    /**
     * Mirror of saveUserToPrefs: returns null when no account is saved, and otherwise a user with
     * only the fields that have stored values. Encrypted fields are decrypted. Numeric fields go
     * through Integer.parseInt, which throws NumberFormatException on a non-numeric value.
     */
    private User loadUserFromPrefs() {
        User u = null;
        String account = this.getSavedAccount();
        if (!TextUtils.isEmpty(account)) {
            u = new User();
            u.setAccount(account);
            SettingsStore store = SettingsStore.getInstance(this);
            String showAccount = store.getString(account + "android_sp_21", "");
            if (!TextUtils.isEmpty(showAccount)) {
                u.setShowAccount(showAccount);
            }
            String birthday = store.getString(account + "android_sp_22", "");
            if (!TextUtils.isEmpty(birthday)) {
                u.setBirthdayStr(birthday);
            }
            String ryToken = store.getString(account + "android_sp_10", "");
            if (!TextUtils.isEmpty(ryToken)) {
                u.setRyToken(this.secretConfig.decrypt(ryToken));
            }
            String mobilePhone = store.getString(account + "android_sp_2", "");
            if (!TextUtils.isEmpty(mobilePhone)) {
                u.setMobilePhone(this.secretConfig.decrypt(mobilePhone));
            }
            String password = store.getString(account + "android_sp_3", "");
            if (!TextUtils.isEmpty(password)) {
                u.setPassword(this.secretConfig.decrypt(password));
            }
            String qqId = store.getString(account + "android_sp_4", "");
            if (!TextUtils.isEmpty(qqId)) {
                u.setQqId(this.secretConfig.decrypt(qqId));
            }
            String wechatId = store.getString(account + "android_sp_5", "");
            if (!TextUtils.isEmpty(wechatId)) {
                u.setWehatId(this.secretConfig.decrypt(wechatId));
            }
            String nickName = store.getString(account + "android_sp_6", "");
            if (!TextUtils.isEmpty(nickName)) {
                u.setNickName(this.secretConfig.decrypt(nickName));
            }
            String headImg = store.getString(account + "android_sp_7", "");
            if (!TextUtils.isEmpty(headImg)) {
                u.setHeadImg(this.secretConfig.decrypt(headImg));
            }
            String backgroundImg = store.getString(account + "android_sp_16", "");
            if (!TextUtils.isEmpty(backgroundImg)) {
                u.setFBackgroundImg(this.secretConfig.decrypt(backgroundImg));
            }
            String gender = store.getString(account + "android_sp_8", "");
            if (!TextUtils.isEmpty(gender)) {
                u.setGender(Integer.parseInt(gender));
            }
            String isVip = store.getString(account + "android_sp_11", "");
            if (!TextUtils.isEmpty(isVip)) {
                u.setIsVip(Integer.parseInt(isVip));
            }
            String regTypeTxt = store.getString(account + "android_sp_9", "");
            if (!TextUtils.isEmpty(regTypeTxt)) {
                u.setRegType(Integer.parseInt(regTypeTxt));
            }
            String ageTxt = store.getString(account + "android_sp_23", "");
            if (!TextUtils.isEmpty(ageTxt)) {
                u.setAge(Integer.parseInt(ageTxt));
            }
        }

        return u;
    }

    /**
     * Clears the token, password, QQ id, WeChat id, nickname, head image and gender of the saved
     * account. The account key itself and the phone, display account, birthday, reg type, VIP, age
     * and background image remain. So getSavedMobilePhone still works after logout.
     */
    private void clearUserPrefs() {
        String account = this.getSavedAccount();
        if (!TextUtils.isEmpty(account)) {
            this.clearSettings(new String[]{account + "android_sp_10"});
            this.clearSettings(new String[]{account + "android_sp_3"});
            this.clearSettings(new String[]{account + "android_sp_4"});
            this.clearSettings(new String[]{account + "android_sp_5"});
            this.clearSettings(new String[]{account + "android_sp_6"});
            this.clearSettings(new String[]{account + "android_sp_7"});
            this.clearSettings(new String[]{account + "android_sp_8"});
            this.clearSettings(new String[]{account + "android_sp_8"});
        }

    }

    /**
     * Returns the decrypted phone only for an APP registration, or when no reg type is stored.
     * Third-party accounts and missing phones give "".
     */
    public String getSavedMobilePhone() {
        String account = this.getSavedAccount();
        if (!TextUtils.isEmpty(account)) {
            String register = this.getSetting(account + "android_sp_9");
            String mobilePhone = this.getSetting(account + "android_sp_2");
            // Example: reg type stored as APP's value with a saved phone returns the phone; a QQ
            // reg type returns "" even with a phone stored.
            if ((TextUtils.isEmpty(register) || register.equals(String.valueOf(RegType.APP.getValue()))) && !TextUtils.isEmpty(mobilePhone)) {
                return this.secretConfig.decrypt(mobilePhone);
            }
        }

        return "";
    }

    public void clearSavedMobilePhone() {
        String account = this.getSavedAccount();
        if (!TextUtils.isEmpty(account)) {
            this.clearSettings(new String[]{account + "android_sp_2"});
        }

    }

    /**
     * null clears the in-memory user and the sensitive prefs but leaves loggedIn alone; logout
     * sets that itself. A user is saved first, which also sets loggedIn, so the wallet check that
     * follows reads the right account's key.
     */
    public void setCurrentUser(User user) {
        if (user == null) {
            this.currentUser = null;
            this.clearUserPrefs();
        } else {
            this.saveUser(user);
            if (this.messageManager == null) {
                this.messageManager = MessageManager.getInstance();
            }

            // Called even when messageManager was just created, so the IM connection follows each
            // login.
            MessageManager.connectRongIM();

            // A wallet already marked open for this account skips the network check.
            if (!this.isWalletOpened()) {
                this.loadWalletInfo();
            }
        }

    }

    /**
     * greenDAO's unique() throws if more than one row has this account. It returns null when none
     * has.
     */
    private User findUserByAccount(String account) {
        DaoSession session = this.getDaoSession();
        UserDao dao = session.getUserDao();
        return dao.queryBuilder().where(UserDao.Properties.accountProperty.eq(account)).unique();
    }

    /**
     * Users without an account are ignored. Preferences are written before the password is
     * blanked, so they keep it while the database row and the in-memory user hold "". An existing
     * row lends its id so the update hits that row rather than inserting a duplicate.
     */
    public void saveUser(User user) {
        if (user != null && !TextUtils.isEmpty(user.getAccount())) {
            this.currentUser = user;
            this.setLoggedIn(true);
            this.saveUserToPrefs(user);
            User existingUser = this.findUserByAccount(user.getAccount());
            DaoSession session = this.getDaoSession();
            UserDao dao = session.getUserDao();
            if (existingUser != null) {
                user.setId(existingUser.getId());
                user.setPassword("");
                dao.update(user);
            } else {
                user.setPassword("");
                dao.insert(user);
            }

            dao.update(user);
        }
    }

    public boolean isLogin() {
        return this.loggedIn;
    }

    public void setLoggedIn(boolean isLoginIn) {
        this.loggedIn = isLoginIn;
    }

    /**
     * Order: consumption flags and the saved password go first, then the database rows for the
     * account, then the login state and the sensitive prefs. A logout broadcast, IM disconnect and
     * removal of all notifications follow. The password key must be cleared while the account is
     * still known, because setCurrentUser(null) below drops currentUser and getLoginAccount then
     * returns "".
     */
    public void logout() {
        this.clearSettings(new String[]{"KEY_FIRST_COMPLETE_CONSUMPTION"});
        this.clearSettings(new String[]{"key_finish_complete_consumption"});
        String account = this.getLoginAccount();
        this.clearSettings(new String[]{account + "android_sp_3"});
        DaoSession session = this.getDaoSession();
        UserDao dao = session.getUserDao();
        // Deletes every row with this account, not just one, so no duplicate can make the unique()
        // lookup throw later.
        List<User> list = dao.queryBuilder().where(UserDao.Properties.accountProperty.eq(account)).list();
        dao.deleteInTx(list);
        this.setLoggedIn(false);
        this.setCurrentUser(null);
        this.sendBroadcast(new Intent("BC_ACTION_LOGOUT"));
        if (this.messageManager != null) {
            MessageManager.disconnectRongIM();
        }

        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    /**
     * Empties internal and external caches, the photo directory, the update downloads, Fresco's
     * memory and disk caches, and the other image loader's caches. The external cache directory is
     * deleted only on API level 8 (FROYO) and above.
     */
    public void clearCache() {
        CacheManager.clearInternalCache(this);
        if (isApiLevelAtLeast(Build.VERSION_CODES.FROYO)) {
            CacheManager.deleteDirectory(ExternalCacheUtil.externalCacheDir(this));
        }

        CacheManager.clearExternalCache(this);
        CacheManager.deleteDirectory(new File(GlobalConfig.photoDir));
        CacheManager.deleteDirectory(new File(getFilesDir(), AppUpdater.updateDir));
        com.facebook.imagepipeline.core.ImagePipelineFactory.getInstance().getImagePipeline().clearCaches();
        ImageLoader.getInstance().clearDiskCache();
        ImageLoader.getInstance().clearMemoryCache();
    }

    public static boolean isApiLevelAtLeast(int level) {
        return Build.VERSION.SDK_INT >= level;
    }

    /**
     * account is the phone number, and on success it becomes the user's mobile phone along with
     * the plain password. The upload token is saved before setCurrentUser. Then the login
     * broadcast goes out, the caller's callback runs, any pending activity is opened, and a tagged
     * request is retried, in that order. A response that parses to no user counts as a failure.
     */
    public void login(final String account, final String password, final BaseRequest callback, final Object tag) {
        ApiRequests.userLogin(this, account, password, new BaseRequest() {
            @Override
            public void onSuccess(String rsp) {
                // A body that is not valid JSON makes Gson throw here; that exception is not
                // caught in this callback.
                RegisterInfo info = new Gson().fromJson(rsp, RegisterInfo.class);
                if (info != null && info.getUser() != null) {
                    User user = info.getUser();
                    user.setRyToken(info.getRyToken());
                    user.setQnToken(info.getQnToken());
                    user.setAccount(info.getAccount());
                    if (!TextUtils.isEmpty(info.getShowAccount())) {
                        user.setShowAccount(info.getShowAccount());
                    }

                    user.setPassword(password);
                    user.setMobilePhone(account);
                    user.setAlbumImgs();
                    AppContext.this.saveQnToken(info.getQnToken());
                    AppContext.this.setCurrentUser(user);
                    AppContext.this.sendBroadcast(new Intent("BC_LOGIN_SUCCEED"));
                    if (callback != null) {
                        callback.onSuccess(rsp);
                    }

                    ActivityNavigator.openPendingActivity();

                    if (tag != null) {
                        ApiRequests.retryRequest(tag);
                    }
                } else {
                    AppContext.showToast(AppContext.this.getString(R.string.error_parse_error) + ": register info.");
                    if (callback != null) {
                        callback.onFailure(rsp);
                    }
                }

            }

            @Override
            public void onFailure(Object error) {
                LogUtils.logError(AppContext.this.getString(R.string.error_login_failed));
                if (callback != null) {
                    callback.onFailure(error);
                }
            }
        });
    }

    /**
     * Sends the saved third-party profile to the server. getGender and getRegType are unboxed with
     * intValue(), so both must be non-null. On success the four login and registration screens are
     * closed before the caller's callback runs.
     */
    public void registerAndLogin(User user, final BaseRequest callback, final Object tag) {
        BaseRequest request = new BaseRequest() {
            @Override
            public void onSuccess(String rsp) {
                RegisterInfo info = new Gson().fromJson(rsp, RegisterInfo.class);
                if (info != null && info.getUser() != null) {
                    info.getUser().setRyToken(info.getRyToken());
                    info.getUser().setQnToken(info.getQnToken());
                    info.getUser().setAccount(info.getAccount());
                    if (!TextUtils.isEmpty(info.getShowAccount())) {
                        info.getUser().setShowAccount(info.getShowAccount());
                    }

                    // The phone arrives through decryptWithHashKey. The top-level value wins over
                    // the one inside the user object.
                    if (!TextUtils.isEmpty(info.getMobilePhone())) {
                        info.getUser().setMobilePhone(secretConfig.decryptWithHashKey(info.getMobilePhone()));
                    } else if (!TextUtils.isEmpty(info.getUser().getMobilePhone())) {
                        info.getUser().setMobilePhone(secretConfig.decryptWithHashKey(info.getUser().getMobilePhone()));
                    }

                    AppContext.this.saveQnToken(info.getQnToken());
                    AppContext.this.setCurrentUser(info.getUser());
                    AppContext.this.sendBroadcast(new Intent("BC_LOGIN_SUCCEED"));
                    ActivityRegistry.getInstance().finishActivity(LoginActivity.class);
                    ActivityRegistry.getInstance().finishActivity(PhoneLoginActivity.class);
                    ActivityRegistry.getInstance().finishActivity(PhoneRegisterActivity.class);
                    ActivityRegistry.getInstance().finishActivity(CompleteRegisterActivity.class);
                    if (callback != null) {
                        callback.onSuccess(rsp);
                    }

                    if (tag != null) {
                        ApiRequests.retryRequest(tag);
                    }
                } else {
                    AppContext.showToast(AppContext.this.getString(R.string.error_parse_error) + ": register info.");
                    if (callback != null) {
                        callback.onFailure(rsp);
                    }
                }

            }

            @Override
            public void onFailure(Object error) {
                LogUtils.logError(AppContext.this.getString(R.string.error_login_failed));
                if (callback != null) {
                    callback.onFailure(error);
                }
            }
        };
        ApiRequests.thirdLogin(user.getNickName(), user.getHeadImg(), user.getGender().intValue(), user.getRegType().intValue(), user.getQqId(), user.getWehatId(), request);
    }


    /**
     * Returning true from shouldOverrideUrlLoading keeps the WebView from loading the URL;
     * handleCallAppUrl decides that. onPageFinished shows the WebView that was passed in here, not
     * the view argument.
     */
    public WebViewClient createWebViewClient(final WebView webview) {
        return new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleCallAppUrl(AppContext.getInstance(), url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                webview.setVisibility(View.VISIBLE);
            }
        };
    }

    /**
     * Returns true when the WebView should not load the URL. Any URL, not only app links, restarts
     * the one-second window once it is past. Outside the window: a URL not starting with
     * HOT_FEEDS_BANNER_APP_URL, or lacking a non-empty type parameter, returns false and loads
     * normally. A matching link opens the outer URL or the inner merchant, share or party screen.
     */
    private boolean handleCallAppUrl(Context context, String url) {
        long time = new Date().getTime();
        boolean result = false;
        if (TextUtils.isEmpty(url)) {
            result = false;
        } else if (time - this.lastNavigateTime > 1000L) {
            this.lastNavigateTime = time;
            if (url.startsWith(Urls.HOT_FEEDS_BANNER_APP_URL)) {
                Map<String, String> paramsMap = StringUtils.parseUrlParams(url);
                if (paramsMap.get("type") != null) {
                    String type = paramsMap.get("type");
                    if (!TextUtils.isEmpty(type)) {
                        BannerType bannerType = BannerType.getAction(type);
                        switch (bannerType) {
                            case OUTER:
                                String outerUrl = paramsMap.get("url");
                                // The outer URL must be non-empty and pass StringUtils.isValidUrl;
                                // otherwise the link is consumed with no screen opened.
                                if (!TextUtils.isEmpty(outerUrl) && StringUtils.isValidUrl(outerUrl)) {
                                    ActivityNavigator.openWebView(context, outerUrl);
                                }
                                break;
                            case INNER:
                                String sourceType = paramsMap.get("sourceType");
                                String sourceId = paramsMap.get("sourceId");
                                // sourceType must be present and numeric; a link without it is
                                // logged and ignored.
                                try {
                                    int srcType = Integer.parseInt(sourceType);
                                    if (srcType == SourceType.MERCHANT.getValue()) {
                                        ActivityNavigator.openMerchantHome(context, UserType.MERCHANT.getValue(), sourceId, null);
                                    } else if (srcType == SourceType.NORMAL.getValue()) {
                                        ActivityNavigator.openShareDetail(context, "" + sourceId);
                                    } else if (srcType == SourceType.PARTY.getValue()) {
                                        // Long.valueOf throws NumberFormatException for a
                                        // non-numeric sourceId, and the catch below logs it like a
                                        // bad sourceType.
                                        ActivityNavigator.openPartyDetail(context, Long.valueOf(sourceId).longValue());
                                    }
                                } catch (NumberFormatException e) {
                                    LogUtils.logError("invalid inner link: " + url);
                                }
                                break;
                            default:
                                showToast(R.string.error_no_ad);
                                break;
                        }
                        // a recognised call-app link is always consumed
                        result = true;
                    }
                }
            }
        } else {
            // repeated navigations within one second are swallowed
            result = true;
        }

        return result;
    }

    public void addPendingOrders(List<OrderItemInfo> items) {
        this.pendingOrders.addAll(items);
    }

    public List<OrderItemInfo> getPendingOrders() {
        return this.pendingOrders;
    }

    public void clearPendingOrders() {
        this.pendingOrders.clear();
    }

    public void removePendingOrder(OrderItemInfo orderItem) {
        this.pendingOrders.remove(orderItem);
    }

    /**
     * Runs when BC_SHOW_IM_OCCUPY_DIALOG arrives. After logout, other screens are told to close,
     * and login opens with key_occupy true so it can tell a forced logout from a normal one.
     */
    private void onAccountOccupied() {
        this.logout();
        this.sendBroadcast(new Intent("BC_CLOSE_ALL_ACTIVITY"));
        Bundle bundle = new Bundle();
        bundle.putBoolean("key_occupy", true);
        ActivityNavigator.openLogin(this, bundle);
    }

    /**
     * Outer banners open their link, or else toast their title, or else the no-ad text. Inner
     * banners need a non-zero source id and open a merchant home (user type 1) or a share detail.
     * Other source or banner types do nothing.
     */
    public static void handleBannerClick(Activity activity, BannerInfo bannerInfo) {
        if (bannerInfo.getType() == BannerType.OUTER.getValue()) {
            String title = bannerInfo.getBannerTitle();
            if (!TextUtils.isEmpty(bannerInfo.getLinkUrl())) {
                ActivityNavigator.openWebView((Context) activity, bannerInfo.getLinkUrl());
            } else if (!TextUtils.isEmpty(title)) {
                showToast("" + title);
            } else {
                showToast(R.string.error_no_ad);
            }
        } else if (bannerInfo.getType() == BannerType.INNER.getValue()) {
            if (bannerInfo.getSourceId() != 0) {
                if (bannerInfo.getSourceType() == SourceType.MERCHANT.getValue()) {
                    ActivityNavigator.openMerchantHome(activity, 1, "" + bannerInfo.getSourceId(), null);
                } else if (bannerInfo.getSourceType() == SourceType.NORMAL.getValue()) {
                    ActivityNavigator.openShareDetail((Context) activity, "" + bannerInfo.getSourceId());
                }
            } else {
                showToast(R.string.error_no_ad);
            }
        }

    }

    /**
     * Precedence: any after-pay status above NORMAL wins, then a failed payment, then the order
     * status. Example: after-pay NORMAL with payStatus PAY_FAILED gives the pay-failed text
     * whatever the order status is.
     */
    public String getOrderStatusText(int status, int payStatus, int afterPayStatus) {
        if (afterPayStatus > AfterPayStatus.NORMAL.getValue()) {
            return AfterPayStatus.getStatus(afterPayStatus).getDesc(this);
        } else {
            return payStatus == PayStatus.PAY_FAILED.getValue() ? PayStatus.getStatus(payStatus).getDesc(this) : OrderStatus.getStatus(status).getDesc(this);
        }
    }

    /**
     * Created lazily because the constructor leaves the field null.
     */
    public HashMap<String, Double> getUploadProgress() {
        if (this.uploadProgress == null) {
            this.uploadProgress = new HashMap<>();
        }

        return this.uploadProgress;
    }

    public List<PartyInfo> getCachedParties() {
        return this.parties;
    }

    public void setParties(List<PartyInfo> parties) {
        this.parties = parties;
    }

    public List<OrderItemInfo> getArchivedOrders() {
        return this.archivedOrders;
    }


    /**
     * Appends " shopapp" to the current user agent, so calling this twice on one WebView appends
     * it twice. JavaScript is enabled and the link handling above is installed.
     */
    public void configureWebView(final WebView webview) {
        if (webview != null) {
            webview.getSettings().setUserAgentString(webview.getSettings().getUserAgentString() + " shopapp");
            webview.getSettings().setBuiltInZoomControls(false);
            webview.getSettings().setUseWideViewPort(false);
            webview.getSettings().setJavaScriptEnabled(true);
            webview.setWebViewClient(createWebViewClient(webview));
        }
    }

    /**
     * Screen height minus action bar, status bar and navigation bar, truncated to int and cached.
     * Example: 1920 - 168 - 72 - 0 = 1680. A result of 0 is recomputed on every call.
     */
    public int getContentHeight() {
        if (this.cachedContentHeight == 0) {
            this.cachedContentHeight = (int) (this.getScreenHeight() - this.getActionBarHeight() - this.getStatusBarHeight() - this.getNavigationBarHeight());
        }

        return this.cachedContentHeight;
    }

    /**
     * 0 is the "not yet read" marker, so a device without a navigation bar queries DeviceUtils on
     * every call.
     */
    public int getNavigationBarHeight() {
        if (this.navigationBarHeight == 0) {
            this.navigationBarHeight = DeviceUtils.hasNavigationBar(this) ? DeviceUtils.getNavigationBarSize(this) : 0;
        }

        return this.navigationBarHeight;
    }

    public List<OrderItemInfo> getOrderItems() {
        return this.orderItems;
    }

    public List<PartyUser> getSelectedMembers() {
        return this.partyUsers;
    }

    public List<PartyUser> getFriendMembers() {
        return this.partyMembers;
    }

    /**
     * SHARE opens the detail only when the share has items. PARTY needs a party object. Other
     * types do nothing.
     */
    public static void handleShareInfo(Activity activity, ShareInfo shareInfo) {
        if (shareInfo == null) {
            showToast(R.string.data_loading_error);
        } else {
            switch (ShareType.getType(shareInfo.getShareType())) {
                case SHARE:
                    if (shareInfo.getItems() != null && !shareInfo.getItems().isEmpty()) {
                        ActivityNavigator.openShareDetail(activity, shareInfo);
                    }
                    break;
                case PARTY:
                    if (shareInfo.getParty() != null) {
                        ActivityNavigator.openPartyDetail(activity, shareInfo.getParty().getId());
                    } else {
                        showToast(R.string.data_loading_error);
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Builds the callback for album image index and stores it in pendingUploads slot j. The tag is
     * the current entry at albumPaths[index], which is how results are matched back to positions. j
     * must not exceed pendingUploads.size(), or add throws.
     */
    public UploadCallback createIndexedUploadCallback(int index, final int j) {
        // Copied to a final local so the anonymous class can use it below; the tag is read once,
        // when this method runs.
        final int imageIndex = index;
        UploadCallback uploadCallback = new UploadCallback() {
            @Override
            public synchronized void onUploadSuccess(String key) {
                int k;
                // The tag is the local path this callback was created for. Both results locate
                // their album entry by equality with it, which finds the first matching entry.
                String tag = (String) getTag();
                // After setUploadCancelled(true) results are ignored and nothing is broadcast or
                // saved.
                if (!uploadsCancelled) {
                    int i = 0;
                    boolean isNotFind = true;
                    while (i < albumPaths.size()) {
                        if (albumPaths.get(i).equals(tag)) {
                            isNotFind = false;
                            break;
                        }
                        i++;
                    }
                    // The callback leaves pendingUploads even when its path is no longer in
                    // albumPaths, so a removed image never blocks the album save.
                    for (k = 0; k < pendingUploads.size(); k++) {
                        if (pendingUploads.get(k).getTag().equals(tag)) {
                            pendingUploads.remove(k);
                            break;
                        }
                    }
                    if (!isNotFind) {
                        // Replacing the path with the URL means a second result for the same tag
                        // no longer matches this entry. The broadcast then carries the album
                        // position with -3 as the success marker.
                        albumPaths.set(i, "http://fqn.shop.example/" + key);
                        Intent intent = new Intent("BC_UPLOAD_IMG_CALLBACK");
                        intent.putExtra("key_uploading_key", i);
                        intent.putExtra("key_uploading_process", -3);
                        sendBroadcast(intent);
                        // last pending upload done: save the whole album
                        if (pendingUploads.size() == 0) {
                            // Only the callback that empties pendingUploads sends the album, using
                            // imageListCallback with its retry budget.
                            ApiRequests.editUserAlbum(getInstance().getLoginAccount(), albumPaths, imageListCallback);
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            }

            @Override
            public synchronized void onUploadFailed() {
                int k;
                if (!uploadsCancelled) {
                    // A failed upload stays in pendingUploads, so the album is not saved until it
                    // is retried and succeeds.
                    String tag = (String) getTag();
                    int i = 0;
                    boolean isNotFind = true;
                    while (i < albumPaths.size()) {
                        if (albumPaths.get(i).equals(tag)) {
                            int m = 0;
                            while (true) {
                                if (m >= pendingUploads.size()) {
                                    break;
                                }
                                if (pendingUploads.get(m).getTag().equals(tag)) {
                                    Intent intent = new Intent("BC_UPLOAD_IMG_CALLBACK");
                                    intent.putExtra("key_uploading_key", i);
                                    // The broadcast carries the album position and the callback's
                                    // pending slot m. Slots start at 0, which keeps them apart
                                    // from the negative markers used elsewhere on this action.
                                    intent.putExtra("key_uploading_process", m);
                                    sendBroadcast(intent);
                                    break;
                                } else {
                                    m++;
                                }
                            }
                            isNotFind = false;
                            break;
                        }
                        i++;
                    }
                    // A failure for a path already removed from the album drops its pending entry,
                    // so the remaining uploads can still finish the save.
                    if (isNotFind) {
                        for (k = 0; k < pendingUploads.size(); k++) {
                            if (pendingUploads.get(k).getTag().equals(tag)) {
                                pendingUploads.remove(k);
                                return;
                            }
                        }
                        return;
                    }
                    return;
                }
                return;
            }
        };
        uploadCallback.setTag(albumPaths.get(imageIndex));
        if (pendingUploads == null) {
            pendingUploads = new ArrayList<>();
        }
        // Example with two stored callbacks: j = 2 appends at index 2, and j = 1 replaces the
        // callback in slot 1.
        if (pendingUploads.size() < j + 1) {
            pendingUploads.add(j, uploadCallback);
        } else {
            pendingUploads.set(j, uploadCallback);
        }
        return uploadCallback;
    }

    /**
     * Matches by substring of the top activity's class name, so "Chat" matches any class whose
     * name contains it. getRunningTasks(1) must return at least one entry or get(0) throws.
     */
    public boolean isTopActivity(String cmdName) {
        ActivityManager.RunningTaskInfo cinfo = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1).get(0);
        return cinfo.topActivity.getClassName().contains(cmdName);
    }

    /**
     * Once true, both album callback kinds ignore their results, so nothing is broadcast or saved.
     */
    private boolean uploadsCancelled = false;

    public void setUploadCancelled(boolean cancelled) {
        this.uploadsCancelled = cancelled;
    }

    /**
     * Retry budget for album saves. It only goes down and is never reset by a success, so later
     * saves in the same process share what is left unless setRetryCount is called.
     */
    private int retryCount = 5;

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    /**
     * Failures re-send the album while the budget lasts; the default 5 allows up to 6 attempts in
     * all. Markers on BC_UPLOAD_IMG_CALLBACK: -2/-2 when the save gives up, -4/-4 when it
     * succeeds, and -3 per image from the indexed callbacks.
     */
    public BaseRequest imageListCallback = new BaseRequest() {

        @Override
        public void onFailure(Object error) {
            if (retryCount > 0) {
                retryCount = retryCount - 1;
                ApiRequests.editUserAlbum(getInstance().getLoginAccount(), albumPaths, imageListCallback);
            } else {
                showToast(R.string.perfect_data_error);
                Intent intent = new Intent("BC_UPLOAD_IMG_CALLBACK");
                intent.putExtra("key_uploading_key", -2);
                intent.putExtra("key_uploading_process", -2);
                sendBroadcast(intent);
            }
        }


        @Override
        public void onSuccess(String rsp) {
            showToast(R.string.perfect_data_succeed);
            Intent intent = new Intent("BC_UPLOAD_IMG_CALLBACK");
            intent.putExtra("key_uploading_key", -4);
            intent.putExtra("key_uploading_process", -4);
            sendBroadcast(intent);
        }

    };

    /**
     * Number of successful uploads in the current multi-upload batch. It is reset only when the
     * album save succeeds.
     */
    public int uploadedCount = 0;
    /**
     * Scratch list for the URL filter in createMultiUploadCallback; it is emptied again after each
     * use.
     */
    public List<String> tempUrls = new ArrayList<>();
    /**
     * Reports the save outcome in key_bundle_data: "0" for success, "1" for failure. A failure
     * leaves uploadedCount as it was.
     */
    public BaseRequest uploadedCountCallback = new BaseRequest() {
        @Override
        public void onSuccess(String rsp) {
            showToast(R.string.perfect_data_succeed);
            uploadedCount = 0;
            Intent intent = new Intent("BC_UPLOAD_IMG_CALLBACK");
            intent.putExtra("key_bundle_data", "0");
            sendBroadcast(intent);
        }

        @Override
        public void onFailure(Object error) {
            showToast(R.string.perfect_data_error);
            Intent intent = new Intent("BC_UPLOAD_IMG_CALLBACK");
            intent.putExtra("key_bundle_data", "1");
            sendBroadcast(intent);
        }
    };

    /**
     * Each success appends its URL, keeps only album entries containing "http", and broadcasts
     * "count_size". Example with size 3: "1_3", "2_3", "3_3", and then the album is sent. A
     * failure is not counted, so the save waits until size uploads have succeeded.
     */
    public UploadCallback createMultiUploadCallback(final int i, final int size) {
        UploadCallback callback = new UploadCallback() {

            @Override
            public void onUploadSuccess(String key) {
                if (!uploadsCancelled) {
                    uploadedCount++;
                    String fileUrl = "http://fqn.shop.example/" + key;
                    LogUtils.logError("***" + fileUrl);
                    if (albumPaths == null) {
                        albumPaths = new ArrayList<>();
                    }
                    albumPaths.add(fileUrl);
                    // keep only entries that are already uploaded urls
                    for (final String url : albumPaths) {
                        if (url.contains("http")) {
                            tempUrls.add(url);
                        }
                    }
                    // albumPaths is refilled in place, so anyone holding the same list object sees
                    // only URLs afterwards.
                    albumPaths.clear();
                    albumPaths.addAll(tempUrls);
                    tempUrls.clear();
                    Intent intent = new Intent("BC_UPLOAD_IMG_CALLBACK");
                    intent.putExtra("key_bundle_data", uploadedCount + "" + "_" + size);
                    sendBroadcast(intent);
                    if (uploadedCount == size) {
                        ApiRequests.editUserAlbum(getLoginAccount(), albumPaths, uploadedCountCallback);
                    }

                }
            }

            @Override
            public void onUploadFailed() {
            }

        };
        return callback;
    }

    public List<ConsumeInfo> getSelectedOrders() {
        return this.consumeInfos;
    }

    public void setConsumeInfos(List<ConsumeInfo> consumeInfos) {
        this.consumeInfos = consumeInfos;
    }

    /**
     * removeAll uses equals, so every element equal to one in list is removed, duplicates
     * included.
     */
    public void removeConsumeInfos(List<ConsumeInfo> list) {
        this.consumeInfos.removeAll(list);
    }

    public void setExtraHeight(float height) {
        this.extraHeight = height;
    }

    /**
     * 0 is the "not yet read" marker; a device reporting 0 is asked again on each call.
     */
    public float getStatusBarHeight() {
        if (this.statusBarHeight == 0.0F) {
            this.statusBarHeight = DeviceUtils.getStatusBarHeight();
        }

        return this.statusBarHeight;
    }

    /**
     * Read from the application theme on every call, without caching. It is 0 when the theme
     * defines no actionBarSize.
     */
    public float getActionBarHeight() {
        // The TypedArray is recycled once the dimension has been read.
        TypedArray actionbarSizeTypedArray = this.obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        float height = actionbarSizeTypedArray.getDimension(0, 0.0F);
        actionbarSizeTypedArray.recycle();
        return height;
    }

    public float getScreenHeight() {
        if (this.screenHeightCache == 0.0F) {
            this.screenHeightCache = DeviceUtils.getScreenHeight();
        }

        return this.screenHeightCache;
    }

    public float getScreenWidth() {
        if (this.screenWidthCache == 0.0F) {
            this.screenWidthCache = DeviceUtils.getScreenWidth();
        }

        return this.screenWidthCache;
    }

    /**
     * Example with a 1080-pixel width: 1080 * 0.56422 = 609.36, giving 609; the medium height is
     * 810.
     */
    public int getSmallImageHeight() {
        return (int) (this.getScreenWidth() * 0.56422 / 1.0);
    }

    public int getMediumImageHeight() {
        return (int) (this.getScreenWidth() * 0.75 / 1.0);
    }

    /**
     * Example with a 1080-pixel width: 1080 * 9 / 16 = 607.5, which truncates to 607.
     */
    public int getLargeImageHeight() {
        return (int) (this.getScreenWidth() * 9.0F / 16.0F);
    }

    public boolean isRefreshFlag() {
        return this.refreshFlag;
    }

    public void setRefreshFlag(boolean refreshFlag) {
        this.refreshFlag = refreshFlag;
    }

    /**
     * True only for a logged-in user whose head image is non-empty and contains neither of the two
     * image-host substrings checked below.
     */
    public boolean hasValidAvatar() {
        User user = getLoginUser();
        return user != null && this.isLogin() && !TextUtils.isEmpty(this.getLoginUser().getHeadImg()) && !user.getHeadImg().contains("shop.example") && !user.getHeadImg().contains(Urls.IMG_URL_QN);
    }

    /**
     * After Fresco sets the final image, the cached file path for url is reported when one exists,
     * otherwise onDone. A load failure also ends in onDone, so the callback always gets exactly
     * one of the two calls.
     */
    public static HeaderLoadListener createHeaderListener(final String url, final OnCallbackStringListener callback) {
        return new HeaderLoadListener() {
            @Override
            public void onFinalImageSet(String id, Object imageInfo, Animatable anim) {
                super.onFinalImageSet(id, imageInfo, anim);
                String filePath = ImageUtils.getCachedFilePath(url);
                if (callback != null) {
                    if (!TextUtils.isEmpty(filePath)) {
                        callback.onDoneWithResult(filePath);
                    } else {
                        callback.onDone();
                    }
                }

            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                super.onFailure(id, throwable);
                if (callback != null) {
                    callback.onDone();
                }

            }
        };
    }

    public long getCityId() {
        String cityId = this.getSetting("android_sp_12");
        // Falls back to 440100 when no id is saved. A non-numeric saved value makes Long.parseLong
        // throw.
        return !TextUtils.isEmpty(cityId) ? Long.parseLong(cityId) : 440100L;
    }

    /**
     * Returns "lng,lat", from the last location broadcast or else from the saved city. Once set,
     * the string is returned as is; setSavedCityId does not clear it. It stays null when the city
     * is not found.
     */
    public String getSavedLocation() {
        if (TextUtils.isEmpty(this.cityLngLat)) {
            long cityId = this.getCityId();
            if (cityId != 0L) {
                AppDataStore dataStore = AppDataStore.getInstance(this);
                City city = dataStore.findCityById(cityId);
                if (city != null) {
                    this.cityLngLat = city.getLng() + "," + city.getLat();
                }
            }
        }

        return this.cityLngLat;
    }

    /**
     * Unlike getSavedLocation, this returns "lat,lng", latitude first, and is cached once computed.
     */
    public String getCityConvertedLngLat() {
        if (TextUtils.isEmpty(this.cityConvertedLngLat)) {
            long cityId = this.getCityId();
            if (cityId != 0L) {
                AppDataStore dataStore = AppDataStore.getInstance(this);
                City city = dataStore.findCityById(cityId);
                if (city != null) {
                    // The city's coordinates are narrowed to float, then passed through
                    // LocationHelper's wgsToGcj and gcjToBd steps in that order.
                    double lat = LocationHelper.wgsToGcjLat(city.getLat().floatValue(), city.getLng().floatValue());
                    double lng = LocationHelper.wgsToGcjLng(city.getLat().floatValue(), city.getLng().floatValue());
                    this.cityConvertedLngLat = LocationHelper.gcjToBdLat(lat, lng) + "," + LocationHelper.gcjToBdLng(lat, lng);
                }
            }
        }

        return this.cityConvertedLngLat;
    }

    /**
     * Expects "lng,lat" from getSavedLocation; nothing is requested when either half is missing.
     */
    public void loadBigVUsers(BaseRequest callback) {
        String latlng = this.getSavedLocation();
        if (!TextUtils.isEmpty(latlng) && latlng.contains(",")) {
            // Example: "1.5,2.5" gives lng "1.5" and lat "2.5". ",2.5" gives an empty lng and
            // sends nothing.
            String[] latlngTxt = latlng.split(",");
            String lng = latlngTxt[0];
            String lat = latlngTxt[1];
            if (!TextUtils.isEmpty(lng) && !TextUtils.isEmpty(lat)) {
                ApiRequests.getHomeHotUser(this.getLoginAccount(), this.getCityId(), lng, lat, callback);
            }

        }
    }

    /**
     * Stored as text; getCityId parses it back.
     */
    public void setSavedCityId(long cityId) {
        this.saveSetting("android_sp_12", "" + cityId);
    }
    /**
     * With no stored name, it looks the name up by city id and saves it through saveCityName. On
     * that first call the lookup's own text is returned, while the stored copy is the stripped
     * form.
     */
    public String getCityName() {
        String cityName = this.getSetting("android_sp_13");
        if (TextUtils.isEmpty(cityName)) {
            cityName = AppDataStore.getInstance(this).getCityName(this.getCityId());
            this.saveCityName(cityName);
        }

        return cityName;
    }

    public void saveCityName(String cityName) {
        // The city suffix is stripped before the name is stored.
        this.saveSetting("android_sp_13", AppDataStore.stripCitySuffix(cityName));
    }

    /**
     * Every settings read and write in this class goes through these helpers and SettingsStore.
     */
    private void saveSetting(String key, String content) {
        SettingsStore.getInstance(this).save(key, content);
    }

    /**
     * Missing keys read as "", so callers cannot tell a cleared key from one never written.
     */
    private String getSetting(String key) {
        return SettingsStore.getInstance(this).getString(key, "");
    }

    /**
     * Clearing writes "" instead of removing the key; since reads default to "", the two look the
     * same.
     */
    private void clearSettings(String... keys) {
        if (keys != null) {
            for (String key : keys) {
                SettingsStore.getInstance(this).save(key, "");
            }
        }

    }

    /**
     * Saves each property as its own setting, in whatever order the Properties enumeration gives.
     */
    private void saveProperties(Properties properties) {
        if (properties != null) {
            Enumeration<?> keys = properties.propertyNames();

            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                SettingsStore.getInstance(this).save(key, properties.getProperty(key));
            }
        }

    }

    public static List<OrderItemInfo> getCartItems() {
        return selectedOrderItems;
    }

    public static void addSelectedOrderItem(OrderItemInfo item) {
        selectedOrderItems.add(item);
    }

    public static void removeSelectedOrderItem(OrderItemInfo item) {
        selectedOrderItems.remove(item);
    }

    /**
     * An instance method that empties the static list, so every screen's selection is cleared.
     */
    public void clearSelectedOrderItems() {
        selectedOrderItems.clear();
    }

    /**
     * A null merchant gives an empty User with no account. Otherwise the merchant's fields are
     * copied, with a male gender and the merchant user type.
     */
    public static User toMerchantUser(MerchantInfo merchant) {
        User user = new User();
        if (merchant != null) {
            user.setAccount(merchant.getAccount());
            user.setHeadImg(merchant.getMerchantImg());
            user.setNickName(merchant.getMerchantName());
            user.setMobilePhone(merchant.getTelPhone());
            user.setGender(Gender.Male.getValue());
            user.setUserType(UserType.MERCHANT.getValue());
        }

        return user;
    }


    public PayData getPayData() {
        return this.payData;
    }

    public void setPayData(PayData payData) {
        this.payData = payData;
    }

    public List<OrderItemInfo> getShoppingBagPayItems() {
        return this.shoppingItems;
    }

    public void addShoppingItem(OrderItemInfo item) {
        this.shoppingItems.add(item);
    }

    public void removeShoppingItem(OrderItemInfo order) {
        this.shoppingItems.remove(order);
    }

    public void clearShoppingItems() {
        this.shoppingItems.clear();
    }

    public String getSelectMode() {
        return this.selectedTabId;
    }

    public void setSelectMode(String tabId) {
        this.selectedTabId = tabId;
    }


    public List<OrderItemInfo> getAllOrderItems() {
        return this.allOrderItems;
    }

    /**
     * Only the exact text "true" under the account's android_sp_17 key counts. Logged out, this is
     * always false.
     */
    public boolean isWalletOpened() {
        boolean result = false;
        if (this.loggedIn) {
            String value = this.getSetting(this.getLoginAccount() + "android_sp_17");
            if (!TextUtils.isEmpty(value)) {
                result = TextUtils.equals(value, "true");
            }
        }

        return result;
    }

    /**
     * Logged out, nothing is written. The same holds for the other wallet setters, and the wallet
     * getters then return "".
     */
    public void setWalletOpened(boolean hasWallet) {
        if (this.loggedIn) {
            this.saveSetting(this.getLoginAccount() + "android_sp_17", hasWallet ? "true" : "false");
        }

    }

    public boolean hasBoundBankCard() {
        boolean result = false;
        if (this.loggedIn) {
            String value = this.getSetting(this.getLoginAccount() + "android_sp_18");
            if (!TextUtils.isEmpty(value)) {
                result = TextUtils.equals(value, "true");
            }
        }

        return result;
    }

    public void setHasBoundBankCard(boolean hasBoundBankCard) {
        if (this.loggedIn) {
            this.saveSetting(this.getLoginAccount() + "android_sp_18", hasBoundBankCard ? "true" : "false");
        }

    }

    public void setWalletMobile(String mobile) {
        if (this.loggedIn) {
            this.saveSetting(this.getLoginAccount() + "android_sp_19", mobile);
        }

    }

    /** The wallet's id card, handed on as KEY_WALLET_ID. */
    public void setWalletAccountId(String identityCard) {
        if (this.loggedIn) {
            this.saveSetting(this.getLoginAccount() + "android_sp_20", identityCard);
        }
    }

    /**
     * Any successful answer marks the wallet open, even when the body parses to nothing. Any
     * failure marks it closed, with no toast.
     */
    public void loadWalletInfo() {
        WalletApi.getAccountInfo(this.getLoginAccount(), new WalletCallBack() {
            @Override
            protected boolean isNeedShowToastWhenFailed() {
                return false;
            }

            @Override
            public void onSucceed(String rsp) {
                AppContext.this.setWalletOpened(true);
                WalletInfo walletInfo = new Gson().fromJson(rsp, WalletInfo.class);
                if (walletInfo != null) {
                    AppContext.this.setWalletMobile(walletInfo.getAccountMobile());
                    AppContext.this.setWalletAccountId(walletInfo.getIdentityCard());
                }

            }

            @Override
            public void onFailed(Object error) {
                AppContext.this.setWalletOpened(false);
            }
        });
    }

    public String getWalletPhone() {
        return this.loggedIn ? this.getSetting(this.getLoginAccount() + "android_sp_19") : "";
    }

    public String getWalletAccountId() {
        return this.loggedIn ? this.getSetting(this.getLoginAccount() + "android_sp_20") : "";
    }

    public boolean isLoading() {
        return this.loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    private boolean loading;
    public List<BankTypeInfo> bankTypes;

    public void addBankTypes(List<BankTypeInfo> types) {
        this.bankTypes.addAll(types);
    }

    public List<BankTypeInfo> getBankTypes() {
        return this.bankTypes;
    }

    /**
     * Asks for the user's recommends with fixed paging arguments. A count below 1 stores "true",
     * meaning no consumption yet. A parse error keeps the earlier value; logout clears it.
     */
    public void checkFirstConsumption() {
        ApiRequests.getMyRecommend(this.getLoginUser(), 11, 2, 1, "0", new BaseRequest() {
            @Override
            public void onSuccess(String rsp) {
                try {
                    JSONObject object = new JSONObject(rsp);
                    int consumptionCount = object.getInt("count");
                    if (consumptionCount < 1) {
                        saveSetting("KEY_FIRST_COMPLETE_CONSUMPTION", "true");
                    } else {
                        saveSetting("KEY_FIRST_COMPLETE_CONSUMPTION", "false");
                    }
                } catch (Exception ignore) {
                }

            }

            @Override
            public void onFailure(Object error) {
            }
        });
    }


    public void setTraditionalChinese() {
        android.content.res.Configuration configuration = getResources().getConfiguration();
        // Only the application's Resources are updated; strings read from them afterwards use the
        // new locale.
        configuration.locale = Locale.TRADITIONAL_CHINESE;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    public String getVoiceDir() {

        // Example: account "u1" gives ".../files/u1/voice/". Logged out, the account part is
        // empty. The directory is not created here.
        return getInstance().getFilesDir().toString() + "/" + getInstance().getLoginAccount() + "/voice/";
    }

    public boolean isInSpecialRange(String roomNumber) {
        // Integer.valueOf throws NumberFormatException for non-numeric text. Both bounds are
        // inclusive.
        int roomNum = Integer.valueOf(roomNumber);
        boolean isInRange = false;
        if (Urls.CUSTOMER_SERVICE_MIN <= roomNum && Urls.CUSTOMER_SERVICE_MAX >= roomNum) {
            isInRange = true;
        }
        return isInRange;
    }

    /**
     * Generated once and kept in settings. Logout leaves it alone, so it survives account changes.
     */
    public String getOrCreateUuid() {
        String uuid = "";
        if (TextUtils.isEmpty(getSetting("key_uuid"))) {
            UUID deviceUuid = UUID.randomUUID();
            saveSetting("key_uuid", deviceUuid.toString());
            uuid = deviceUuid.toString();
        } else {
            uuid = getSetting("key_uuid");
        }
        return uuid;
    }

    /**
     * Separate from recommendTarget: getRecommendId and setRecommendId use this field, not the one
     * sent by finishPublishRecommends.
     */
    public String pendingTarget;

    public String getRecommendId() {
        return pendingTarget;
    }

    public void setRecommendId(String pendingTarget) {
        this.pendingTarget = pendingTarget;
    }

    // Screen flags and lists that nothing above holds.
    public static boolean isDebug = false;
    /** Must stay false: the test hosts are not served. */
    public static boolean isTestEnv = false;
    public static boolean sharePublished;
    public static boolean shareChanged;
    public static boolean feedNeedRefresh;
    public static boolean profileNeedRefresh;
    /**
     * Static, so the list outlives any screen that fills it and is shared by all of them.
     */
    public static List<File> localPhotos = new ArrayList<>();
    public static List<Object> sessionCache = new ArrayList<>();
    public boolean loginSucceeded;
    public boolean finishLoginOnResume;
    public boolean needRefresh;
    public boolean skipResumeRefresh;
    public boolean ordersChanged;
    public boolean navigatedAway;
    public boolean friendListChanged;
    public boolean sessionListChanged;
    public boolean partyStarted;
    public boolean refreshCreatedParty;
    public boolean refreshJoinedParty;
    public boolean shareDetailActive;
    public boolean partyStateChanged;
    public boolean partyModified;
    public boolean needRefreshConversations;
    public boolean needRefreshContacts;
    public boolean refreshRequired;
    public boolean partyChanged;
    public boolean partyListChanged;
    public boolean partyListReload;
    public boolean refreshHotFeeds;
    public boolean swipeDisabled;
    public boolean selectingMembers;
    public boolean backgroundChanged;
    public boolean partyListDirty;
    public boolean partyBlocked;
    public boolean showMerchantAddress;
    public boolean openedPartyDetail;
    public boolean merchantOpened;
    public boolean joinedListChanged;
    public boolean profileChanged;
    public boolean editingMembers;
    public boolean aspectX;
    public boolean aspectY;
    public String mainOpenedFrom;
    /** Which screen asked for the crop: "share" or "hot". */
    public String cropHeight;
    /**
     * Only read and written through isPayPasswordChanged and setPayPasswordChanged; not stored in
     * settings.
     */
    private boolean payPasswordChanged;
    private long locationUpdateTime;

    /** Items checked for sharing; shared by every screen, like selectedOrderItems. */
    private static List<OrderItemInfo> checkedItems = new ArrayList<>();
    /**
     * Unlike checkedItems, these lists belong to this instance; each getter returns the live list,
     * so callers change it in place.
     */
    private List<OrderItemInfo> itemsToUncheck = new ArrayList<>();
    private List<OrderItem> removedOrderItems = new ArrayList<>();
    private List<OrderItemInfo> collectedItems = new ArrayList<>();
    private List<OrderItemInfo> partyItems = new ArrayList<>();
    private List<OrderItemInfo> pendingItems = new ArrayList<>();
    private List<OrderItemInfo> merchantGoods = new ArrayList<>();
    private List<OrderItemInfo> chosenGoods = new ArrayList<>();
    private List<OrderItemInfo> partyDraftItems = new ArrayList<>();
    private List<OrderItemInfo> partyDraftCache = new ArrayList<>();
    private List<MerchantInfo> selectedMerchants = new ArrayList<>();

    public static List<OrderItemInfo> getCheckedItems() {
        return checkedItems;
    }

    public static void addCheckedItem(OrderItemInfo item) {
        checkedItems.add(item);
    }

    public static void removeCheckedItem(OrderItemInfo item) {
        checkedItems.remove(item);
    }

    public static void clearCheckedItems() {
        checkedItems.clear();
    }

    public List<OrderItemInfo> getItemsToUncheck() {
        return itemsToUncheck;
    }

    public List<OrderItem> getRemovedOrderItems() {
        return removedOrderItems;
    }

    public List<OrderItemInfo> getCollectedItems() {
        return collectedItems;
    }

    public List<OrderItemInfo> getPartyItems() {
        return partyItems;
    }

    public List<OrderItemInfo> getPendingItems() {
        return pendingItems;
    }

    public List<OrderItemInfo> getMerchantGoods() {
        return merchantGoods;
    }

    public List<OrderItemInfo> getChosenGoods() {
        return chosenGoods;
    }

    public List<OrderItemInfo> getPartyDraftItems() {
        return partyDraftItems;
    }

    public List<OrderItemInfo> getPartyDraftCache() {
        return partyDraftCache;
    }

    public List<MerchantInfo> getSelectedMerchants() {
        return selectedMerchants;
    }

    public boolean isLoginCompleted() {
        return loginSucceeded;
    }

    public void setRegistered(boolean registered) {
        this.loginSucceeded = registered;
    }

    /**
     * Called at the end of each LoginActivity.onResume. Clearing the flags here would undo a
     * third-party login still waiting for its token, so nothing changes.
     */
    public void onLoginResumed() {
    }

    public boolean hasToken() {
        return !TextUtils.isEmpty(getRyToken());
    }

    /**
     * Logged out, getLoginAccount is "", so an empty account matches while null does not.
     */
    public boolean isSelf(String account) {
        return TextUtils.equals(account, getLoginAccount());
    }

    /** A wallet is only opened once its pay password is set (WalletPayCodeStep2Activity). */
    public boolean isWalletPasswordSet() {
        return isWalletOpened();
    }

    public boolean isPayPasswordChanged() {
        return payPasswordChanged;
    }

    public void setPayPasswordChanged(boolean changed) {
        this.payPasswordChanged = changed;
    }

    /** Time of the last location broadcast, 0 before the first. */
    public long getLocationUpdateTime() {
        return locationUpdateTime;
    }

    /** The location strings are cached only once a city is found, so nothing here is stale. */
    public void onCityDataChanged() {
    }

    /** Nothing turns ad mode on; the merchant lists then show their plain empty text. */
    public boolean isAdMode() {
        return false;
    }

    /**
     * Instance methods that set static flags, so the change is seen through any reference.
     */
    public void onPublishShareSuccess() {
        sharePublished = true;
        shareChanged = true;
    }

    public void resetShareState() {
        sharePublished = false;
        shareChanged = false;
    }

    /**
     * An empty value gives defaultValue; otherwise only "true", in any letter case, gives true and
     * any other text false.
     */
    public static boolean getBoolean(String key, boolean defaultValue) {
        String value = instance.getSetting(key);
        return TextUtils.isEmpty(value) ? defaultValue : Boolean.parseBoolean(value);
    }

    public static void setBoolean(String key, boolean value) {
        instance.saveSetting(key, String.valueOf(value));
    }

    /**
     * Only logs the response at debug level.
     */
    public static void handleResponse(String response) {
        LogUtils.logDebug(response);
    }

    /** Already run from onCreate; kept for screens that call it on start. */
    public void initApp() {
    }
}
