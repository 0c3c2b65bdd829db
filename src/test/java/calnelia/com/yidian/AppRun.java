package calnelia.com.yidian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import com.b.a.SecretConfig;

import server.MoneyTestAccess;
import server.ShopServer;

/**
 * Runs the app behind its signature check: test code makes SecretConfig's one instance with test
 * keys of its own before the Application starts (the check is not run), the device is on Wi-Fi and
 * the server replacement answers every call through the proxy setting. Test classes using it carry
 * {@code @LazyApplication(LazyLoad.ON)} so that start() comes before the Application.
 */
public final class AppRun {

    /** Test keys of the tests' own: 24 characters, as the ciphers take them. */
    public static final String TEST_KEY = "test-key-0123456789abcde";

    /** The app's statics that would carry one test's state into the next in the same sandbox. */
    private static final String[] STATIC_HOLDERS = {
            "calnelia.com.yidian.ui.AppContext", "calnelia.com.yidian.util.HttpUtils",
            "calnelia.com.yidian.util.ActivityNavigator", "calnelia.com.yidian.util.ImageUtils",
            "calnelia.com.yidian.util.VoicePlayer", "calnelia.com.yidian.util.RecordManager",
            "calnelia.com.yidian.util.StorageUtils", "calnelia.com.yidian.util.LocationHelper",
            "calnelia.com.yidian.util.AppUpdater", "calnelia.com.yidian.util.DeviceUtils",
            "calnelia.com.yidian.util.DialogHelper", "calnelia.com.yidian.util.AppDataStore",
            "calnelia.com.yidian.global.SettingsStore", "calnelia.com.yidian.global.listener.MessageManager",
            "calnelia.com.yidian.global.ActivityRegistry", "calnelia.com.yidian.global.tencent.QqLoginHelper",
            "calnelia.com.yidian.base.AppHolder", "calnelia.com.yidian.ui.widget.MessageBottomView",
            "io.rong.imlib.RongIMClient"};

    private static ShopServer server;

    public Application app;
    public Activity current;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    private AppRun() {
    }

    /** Everything before the Application: fresh statics, the test SecretConfig, the server. */
    public static AppRun start() throws Exception {
        for (String name : STATIC_HOLDERS) {
            resetStatics(Class.forName(name));
        }
        setStatic(Class.forName("calnelia.com.yidian.util.DeviceUtils"), "cachedNetworkTypeCode", -1);
        setStatic(Class.forName("calnelia.com.yidian.util.ActivityNavigator"), "lastNavigatedClass", "");
        installTestSecretConfig();
        if (server != null) {
            server.stop();
        }
        server = ShopServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        System.setProperty("http.nonProxyHosts", "");
        AppRun run = new AppRun();
        run.app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) run.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        return run;
    }

    public static ShopServer server() {
        return server;
    }

    private static void installTestSecretConfig() throws Exception {
        Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        Object unsafe = unsafeField.get(null);
        SecretConfig config = (SecretConfig) unsafe.getClass().getMethod("allocateInstance", Class.class)
                .invoke(unsafe, SecretConfig.class);
        for (Field f : SecretConfig.class.getDeclaredFields()) {
            if (f.getType() == String.class && !Modifier.isStatic(f.getModifiers())) {
                f.setAccessible(true);
                f.set(config, TEST_KEY);
            }
        }
        setStatic(SecretConfig.class, "instance", config);
    }

    private static void resetStatics(Class<?> c) throws Exception {
        for (Field f : c.getDeclaredFields()) {
            int m = f.getModifiers();
            if (!Modifier.isStatic(m) || f.isSynthetic()) {
                continue;
            }
            f.setAccessible(true);
            Object v = f.get(null);
            if (v instanceof Collection) {
                ((Collection<?>) v).clear();
            } else if (v instanceof Map) {
                ((Map<?, ?>) v).clear();
            } else if (Modifier.isFinal(m)) {
                continue;
            } else if (f.getType() == boolean.class) {
                f.set(null, false);
            } else if (f.getType() == int.class) {
                f.set(null, 0);
            } else if (!f.getType().isPrimitive()) {
                f.set(null, null);
            }
        }
    }

    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** The launcher as the host starts it, through the splash (its guide pages on a first run). */
    public <T extends Activity> T launchToMain(Class<T> main) {
        View start = launchToGuideEnd();
        if (start != null) {
            start.performClick();
        }
        Intent toMain = waitForStarted(30000);
        assertEquals(main.getName(), toMain.getComponent().getClassName());
        return main.cast(open(toMain));
    }

    /** The launcher as the host starts it, up to the splash's last guide page: its start button, or null on a later run. */
    public View launchToGuideEnd() {
        // the screens opened before leave the front, as the host pauses them (a main screen left
        // in front would go on flipping its square's tiles)
        for (ActivityController<?> ctl : controllers) {
            if (ctl.get().isResumed()) {
                ctl.pause();
            }
        }
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, "calnelia.com.yidian.ui.activity.LauncherActivity");
        open(launch);
        Activity splash = next();
        View pager = splash.findViewById(R.id.splash_view_pager);
        if (!(pager instanceof android.support.v4.view.ViewPager)
                || ((android.support.v4.view.ViewPager) pager).getAdapter() == null) {
            return null;
        }
        android.support.v4.view.ViewPager guide = (android.support.v4.view.ViewPager) pager;
        guide.setCurrentItem(guide.getAdapter().getCount() - 1, false);
        idle();
        View page = ((android.support.v4.app.FragmentPagerAdapter) guide.getAdapter())
                .getItem(guide.getAdapter().getCount() - 1).getView();
        assertNotNull("the last guide page shows", page);
        return page.findViewById(R.id.boot_page_item_button);
    }

    /** Signs in through the app's own sign-in screen, as a "login now" link opens it. */
    public void signIn(String phone, String password) {
        calnelia.com.yidian.util.ActivityNavigator.openLogin(current);
        next(calnelia.com.yidian.ui.activity.LoginActivity.class);
        type(R.id.phone_login_phone, phone);
        type(R.id.phone_login_pwd, password);
        click(R.id.btn_login_submit);
        assertTrue("signed in as " + phone, idleUntil(10000,
                () -> calnelia.com.yidian.ui.AppContext.getInstance().isLogin()));
    }

    /** Builds and shows the screen an intent names, as the host does. */
    public Activity open(Intent intent) {
        try {
            Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            ActivityController<? extends Activity> ctl = Robolectric.buildActivity(c, intent).setup();
            controllers.add(ctl);
            current = ctl.get();
            idle();
            return current;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The screen the app started last opens: returns it. */
    public Activity next() {
        return open(waitForStarted(10000));
    }

    /** The next screen the app started must be of that class. */
    public <T extends Activity> T next(Class<T> c) {
        Intent i = waitForStarted(10000);
        assertEquals(c.getName(), i.getComponent().getClassName());
        return c.cast(open(i));
    }

    public Intent waitForStarted(long timeoutMs) {
        Intent[] found = new Intent[1];
        idleUntil(timeoutMs, () -> (found[0] = shadowOf(app).getNextStartedActivity()) != null
                || (current != null && (found[0] = shadowOf(current).getNextStartedActivity()) != null));
        if (found[0] == null) {
            fail("no screen was started");
        }
        return found[0];
    }

    /** Runs what the main looper has due, letting the other threads' answers arrive. */
    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper (its clock moving on) in short steps until the condition holds. */
    public boolean idleUntil(long timeoutMs, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** Runs the action and waits for the toast it shows. */
    public String toastAfter(Runnable action) {
        ShadowToast.reset();
        action.run();
        idleUntil(10000, () -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    public void click(int id) {
        View v = current.findViewById(id);
        assertNotNull("view to click", v);
        v.performClick();
        idle();
    }

    /** A finger's tap on the part of the view that shows once scrolled to, through its window: it must have a size there. */
    public void tap(View v) {
        assertNotNull("view to tap", v);
        String name = v.getId() == View.NO_ID ? v.toString() : v.getResources().getResourceEntryName(v.getId());
        // scrolled to, as the user does first
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        idle();
        Rect seen = new Rect();
        assertTrue(name + " shows on the screen", v.isShown() && v.getGlobalVisibleRect(seen) && !seen.isEmpty());
        float x = seen.exactCenterX();
        float y = seen.exactCenterY();
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, x, y, 0);
            v.getRootView().dispatchTouchEvent(e);
            e.recycle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    public void type(int id, String text) {
        ((TextView) current.findViewById(id)).setText(text);
        idle();
    }

    public String text(int id) {
        return ((TextView) current.findViewById(id)).getText().toString();
    }

    /** Back to a screen opened before, as the host does: the one on top pauses, that one restarts. */
    public <T extends Activity> T back(T screen) {
        for (ActivityController<?> ctl : controllers) {
            if (ctl.get() == current && current != screen) {
                ctl.pause();
            }
        }
        for (ActivityController<?> ctl : controllers) {
            if (ctl.get() == screen) {
                ctl.pause().stop().restart().resume();
            }
        }
        current = screen;
        idle();
        return screen;
    }

    /** The code the server replacement "sent" by SMS (it prints it instead), once its request has come in. */
    public String sentCode(String phone, String type) {
        assertTrue("a code sent to " + phone, idleUntil(10000, () -> MoneyTestAccess.code(server(), phone, type) != null));
        return MoneyTestAccess.code(server(), phone, type);
    }

    /** The device has its storage mounted, and the app may read and write it. */
    public void grantStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** A JPEG picture of that size in the app's external cache, as a gallery hands one back. */
    public File picture(String name, int width, int height) throws IOException {
        File f = new File(app.getExternalCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }
}
