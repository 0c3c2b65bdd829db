/*
 * Drives the account flows through the real activities under Robolectric with AppRun: each test
 * starts the app, launches to MainActivity and walks the screens with click, type and next,
 * reading toasts and dialogs as a user would see them. Client state is checked through AppContext
 * (login flag, login user, saved password, User rows), and server state through sentCode and
 * MoneyTestAccess where a test needs it. restart models a new process by building an AppContext
 * over the same base context, so the saved files carry over. The helpers at the end press dialog
 * buttons and search view trees.
 */
package calnelia.com.yidian.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import calnelia.com.yidian.AppRun;
import calnelia.com.yidian.R;
import calnelia.com.yidian.base.BaseRequest;
import calnelia.com.yidian.bean.User;
import calnelia.com.yidian.global.ApiRequests;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.widget.NewActionBar;
import calnelia.com.yidian.util.ActivityNavigator;
import server.MoneyTestAccess;

/** The account jobs (A1-A8) from the launcher, behind the check, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class AccountJobsTest {

    /** A1: "login now" on the me screen, a missing password, a wrong one (the server's message), then in. */
    @Test
    public void signInFromTheLoginNowDialog() throws Exception {
        AppRun run = AppRun.start();
        run.launchToMain(MainActivity.class);
        run.click(R.id.main_tab_me);
        run.next(MeActivity.class);
        // Signed out, the me screen shows its error layout; its button opens the login-now dialog,
        // which positive() confirms.
        assertEquals("Error please login first", run.text(R.id.tv_error_layout));
        run.click(R.id.btn_error);
        positive();
        run.next(LoginActivity.class);
        run.type(R.id.phone_login_phone, "13900000002");
        // toastAfter runs the action and returns the toast text it produced, so each assertion
        // ties one message to one tap.
        assertEquals("Login input password", run.toastAfter(() -> run.click(R.id.btn_login_submit)));
        run.type(R.id.phone_login_pwd, "wrong123");
        assertEquals("wrong phone or password", run.toastAfter(() -> run.click(R.id.btn_login_submit)));
        assertFalse(AppContext.getInstance().isLogin());
        run.type(R.id.phone_login_pwd, "seed1234");
        assertEquals("Login succeeded", run.toastAfter(() -> run.click(R.id.btn_login_submit)));
        // A successful login finishes the login screen and loads the seeded account's user as the
        // login user.
        assertTrue(run.current.isFinishing());
        assertEquals("Ben", AppContext.getInstance().getLoginUser().getNickName());
    }

    /** A2: WeChat is not installed: the screen says so and shows no wait dialog. */
    @Test
    public void weChatSignInSaysWeChatIsNotThere() throws Exception {
        AppRun run = openLogin();
        assertEquals("WeChat login failed", run.toastAfter(() -> run.click(R.id.btn_login_wechat)));
        // getLatestDialog is dereferenced here, so the test relies on a dialog having been created
        // for the attempt; that dialog must no longer be showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(AppContext.getInstance().isLogin());
    }

    /** A3: QQ sign-in can't start: the screen says so, and the phone sign-in still works. */
    @Test
    public void qqSignInSaysSoAndTheScreenStaysUsable() throws Exception {
        AppRun run = openLogin();
        assertEquals("QQ sign-in is not available", run.toastAfter(() -> run.click(R.id.btn_login_qq)));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        run.type(R.id.phone_login_phone, "13900000001");
        run.type(R.id.phone_login_pwd, "seed1234");
        assertEquals("Login succeeded", run.toastAfter(() -> run.click(R.id.btn_login_submit)));
    }

    /** A4: phone, a wrong code then the right one, a gallery picture cropped and uploaded, the profile: signed in. */
    @Test
    public void registerWithPhoneCodePictureAndProfile() throws Exception {
        AppRun run = openLogin();
        run.click(R.id.login_btn_register);
        run.next(PhoneRegisterActivity.class);
        // Asking for a code with the phone field still empty is refused with a toast.
        assertEquals("Account mobile phone is empty", run.toastAfter(() -> run.click(R.id.phone_reg_get_code)));
        run.type(R.id.phone_reg_phone, "13800138000");
        run.click(R.id.phone_reg_get_code);
        // sentCode returns the code recorded for this phone; otherCode then gives a different code
        // for the wrong try.
        String code = run.sentCode("13800138000", "0");
        run.type(R.id.phone_reg_code, otherCode(code));
        run.type(R.id.phone_reg_pwd, "abc12345");
        assertEquals("Error code incorrect", run.toastAfter(() -> run.click(R.id.phone_reg_register)));
        run.type(R.id.phone_reg_code, code);
        run.click(R.id.phone_reg_register);
        CompleteRegisterActivity complete = run.next(CompleteRegisterActivity.class);
        run.type(R.id.fill_nickname, "Lin Mei");
        run.click(R.id.fill_gender_female);
        run.type(R.id.fill_remark, "dim sum on sundays");
        // Submitting the profile without a picture is refused, so the header picture is set next.
        assertEquals("Register upload picture", run.toastAfter(() -> run.click(R.id.fill_reg_submit)));

        // Storage access is granted before the header tap, because the picked picture is a file on
        // external storage.
        run.grantStorage();
        run.click(R.id.fill_header);
        // The header tap opens a dialog; its local-photo entry starts the gallery intent captured
        // on the next line.
        ShadowDialog.getLatestDialog().findViewById(R.id.bottom_popupwindow_localhost_phone_img).performClick();
        Intent gallery = shadowOf(complete).getNextStartedActivity();
        // The gallery pick is simulated: a 64x48 red JPEG is written under DCIM, and its file URI
        // is returned to the register screen as the pick result.
        File picked = new File(Environment.getExternalStorageDirectory(), "DCIM/lin.jpg");
        picked.getParentFile().mkdirs();
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        try (FileOutputStream os = new FileOutputStream(picked)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        shadowOf(complete).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // Getting a picture back makes the screen start the crop library's activity, which must
        // resolve from the app's manifest.
        Intent crop = shadowOf(complete).getNextStartedActivity();
        assertTrue("the crop screen is registered", run.app.getPackageManager().resolveActivity(crop, 0) != null);
        Activity cropper = run.open(crop);
        View done = cropper.findViewById(com.soundcloud.android.crop.R.id.btn_done);
        // "done" works once the crop frame is up (made on a background thread)
        assertTrue(run.idleUntil(10000, () -> done.performClick() && cropper.isFinishing()));
        // The crop result is passed back by hand, and run.current is set back to the register
        // screen so that later clicks and types reach it.
        shadowOf(complete).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        run.current = complete;

        run.click(R.id.fill_age);
        Dialog picker = ShadowDialog.getLatestDialog();
        // The first NumberPicker in the dialog gets 1995; with the other pickers left unchanged,
        // this yields the birthday string 19950101 checked below.
        firstNumberPicker(picker.getWindow().getDecorView()).setValue(1995);
        ((android.app.AlertDialog) picker).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run.idle();
        assertEquals("Register succeeded", run.toastAfter(() -> run.click(R.id.fill_reg_submit)));
        // Signing in after registration happens asynchronously, so the test waits up to 10 s for
        // the login user.
        assertTrue(run.idleUntil(10000, () -> AppContext.getInstance().getLoginUser() != null));
        assertTrue(complete.isFinishing());
        User user = AppContext.getInstance().getLoginUser();
        // Gender 0 is what the female button produces; the fields are joined into one string so
        // that a single assertion shows all of them.
        assertEquals("Lin Mei 0 dim sum on sundays 19950101 13800138000", user.getNickName() + " " + user.getGender()
                + " " + user.getSignature() + " " + user.getBirthdayStr() + " " + user.getMobilePhone());
        // Opening the stored header URL must give HTTP 200 with image/jpeg, which shows that the
        // cropped picture was uploaded.
        HttpURLConnection head = (HttpURLConnection) new URL(user.getHeadImg()).openConnection();
        assertEquals("the picture is on the image host", 200, head.getResponseCode());
        assertEquals("image/jpeg", head.getContentType());
    }

    /** A5: an SMS code, a wrong code first, a new password; the old one is refused, the new one signs in. */
    @Test
    public void resetThePasswordThenSignInWithTheNewOne() throws Exception {
        AppRun run = openLogin();
        run.click(R.id.login_btn_find_password);
        run.next(FindPasswordActivity.class);
        run.type(R.id.find_password_mobilephone, "13900000001");
        run.click(R.id.find_password_getcode);
        // The code has to be read back with the same second argument it was sent with; for the
        // find-password screen that is "1", where registration used "0".
        String code = run.sentCode("13900000001", "1");
        run.type(R.id.find_password_mobilephone_code, otherCode(code));
        run.type(R.id.find_password_new_pwd, "fresh5678");
        assertEquals("wrong verification code", run.toastAfter(() -> run.click(R.id.find_password_submit)));
        run.type(R.id.find_password_mobilephone_code, code);
        assertEquals("Find password success", run.toastAfter(() -> run.click(R.id.find_password_submit)));
        // After the reset the screen hands over to login, where the old password must now fail.
        run.next(LoginActivity.class);
        run.type(R.id.phone_login_phone, "13900000001");
        run.type(R.id.phone_login_pwd, "seed1234");
        assertEquals("wrong phone or password", run.toastAfter(() -> run.click(R.id.btn_login_submit)));
        run.type(R.id.phone_login_pwd, "fresh5678");
        assertEquals("Login succeeded", run.toastAfter(() -> run.click(R.id.btn_login_submit)));
    }

    /** A6: the same account signs in on another phone: this one is logged out and shows the kick-off dialog. */
    @Test
    public void kickedOffByASignInFromAnotherPhone() throws Exception {
        AppRun run = AppRun.start();
        MainActivity main = run.launchToMain(MainActivity.class);
        run.signIn("13900000001", "seed1234");
        run.idle();
        // another phone (another Wi-Fi MAC, so another terminal) signs in with the same account
        WifiInfo otherPhone = ShadowWifiInfo.newInstance();
        shadowOf(otherPhone).setMacAddress("02:00:00:00:00:42");
        shadowOf((WifiManager) run.app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(otherPhone);
        // The response is ignored; what matters is the effect on this app checked below: it is
        // signed out, main finishes, and LoginActivity opens with the kick-off dialog.
        ApiRequests.userLogin(run.app, "13900000001", "seed1234", new BaseRequest() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onFailure(Object error) {
            }
        });
        LoginActivity login = run.next(LoginActivity.class);
        assertFalse(AppContext.getInstance().isLogin());
        assertTrue(main.isFinishing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's text sits in the platform message view.
        assertEquals("Hint kick off", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        positive();
        // Cancelling login after the kick-off starts MainActivity again, as the next started
        // activity shows.
        run.click(R.id.login_btn_cancel);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    /** A7: Settings, log out, confirm: session, saved password and the me screen end; the messages tab asks to log in. */
    @Test
    public void logOutFromSettings() throws Exception {
        AppRun run = AppRun.start();
        MainActivity main = run.launchToMain(MainActivity.class);
        run.signIn("13900000002", "seed1234");
        // run.current is pointed back at main so that the tab click reaches it.
        run.current = main;
        run.click(R.id.main_tab_me);
        // MeActivity is kept so that its action bar's right button, which opens settings, can be
        // clicked directly.
        MeActivity me = run.next(MeActivity.class);
        ((NewActionBar) me.findViewById(R.id.me_actionbar)).getRightBtn().performClick();
        run.next(SettingActivity.class);
        run.click(R.id.setting_out);
        positive();
        run.idle();
        assertFalse(AppContext.getInstance().isLogin());
        // Logging out empties the saved password and deletes the User rows;
        // theSavedSessionIsReadBackAtStart relies on this to show that a later start signs nobody
        // in.
        assertEquals("", AppContext.getInstance().getSavedPassword());
        assertEquals(0, AppContext.getInstance().getDaoSession().getUserDao().count());
        assertTrue(me.isFinishing() && run.current.isFinishing());
        run.current = main;
        run.click(R.id.main_tab_message);
        // Fragment tag "2" is looked up after the messages tab click; that fragment's error layout
        // must be visible and ask for a login.
        View messages = main.getSupportFragmentManager().findFragmentByTag("2").getView()
                .findViewById(R.id.session_error_layout);
        assertTrue(messages.isShown());
        assertEquals("Error please login first",
                ((TextView) messages.findViewById(R.id.tv_error_layout)).getText().toString());
    }

    /** A8: signed in, the app ends; at its next start the saved account is signed in and the me screen shows it. */
    @Test
    public void signedInAgainAtTheNextStart() throws Exception {
        AppRun run = AppRun.start();
        run.launchToMain(MainActivity.class);
        run.signIn("13900000001", "seed1234");
        // No password is typed after restart: the saved session alone must sign the account in at
        // the next launch.
        AppRun next = restart();
        next.launchToMain(MainActivity.class);
        // Signing in with phone 13900000001 makes 100001 the login account, the same account id
        // the money tests seed for that phone.
        assertEquals("100001", AppContext.getInstance().getLoginAccount());
        next.click(R.id.main_tab_me);
        MeActivity me = next.next(MeActivity.class);
        assertTrue(me.findViewById(R.id.me_root).isShown());
        // The me screen fills in asynchronously, so the test waits up to 5 s for a TextView
        // anywhere under its root whose whole text is the nick name.
        assertTrue(next.idleUntil(5000, () -> findText(me.findViewById(R.id.me_root), "Lily")));
    }

    /** The checks before a code is sent or checked: a malformed phone, a short code, a taken phone. */
    @Test
    public void registerChecksThePhoneAndTheCode() throws Exception {
        AppRun run = openLogin();
        run.click(R.id.login_btn_register);
        run.next(PhoneRegisterActivity.class);
        // A seven-digit phone fails the format check when a code is requested.
        run.type(R.id.phone_reg_phone, "1380013");
        assertEquals("Login get code phone incorrect", run.toastAfter(() -> run.click(R.id.phone_reg_get_code)));
        // a taken phone: the server's check says so, no code is sent and register refuses it
        run.type(R.id.phone_reg_phone, "13900000002");
        Activity register = run.current;
        // The screen checks a typed phone with the server on its own; the test waits until the
        // screen's private phoneExists flag turns true.
        assertTrue(run.idleUntil(10000, () -> ReflectionHelpers.<Boolean>getField(register, "phoneExists")));
        run.click(R.id.phone_reg_get_code);
        // Idles for one second so that a code request, had one been made, would have reached the
        // server before the check that no code was recorded.
        run.idleUntil(1000, () -> false);
        assertNull(MoneyTestAccess.code(AppRun.server(), "13900000002", "0"));
        run.type(R.id.phone_reg_code, "123456");
        run.type(R.id.phone_reg_pwd, "abc12345");
        assertEquals("Phone exist", run.toastAfter(() -> run.click(R.id.phone_reg_register)));
        // a free phone, once its check has answered (the screen keeps whichever answer came last)
        run.type(R.id.phone_reg_phone, "13800138001");
        assertTrue(run.idleUntil(10000, () -> !ReflectionHelpers.<Boolean>getField(register, "phoneExists")));
        // A two-digit code is refused on its length before any check with the server.
        run.type(R.id.phone_reg_code, "12");
        assertEquals("Enter the 4-digit code", run.toastAfter(() -> run.click(R.id.phone_reg_register)));
    }

    /** The saved session read back at start: without its database row the saved phone and password sign in at the server; after a log-out nothing does. */
    @Test
    public void theSavedSessionIsReadBackAtStart() throws Exception {
        AppRun run = AppRun.start();
        run.launchToMain(MainActivity.class);
        run.signIn("13900000002", "seed1234");
        // With the User row deleted, only the saved phone and password remain, so the next start
        // has to sign in at the server.
        AppContext.getInstance().getDaoSession().getUserDao().deleteAll();
        restart();
        // Right after restart the sign-in request has not been answered, so isLogin is still
        // false.
        assertFalse("not before the server answers", AppContext.getInstance().isLogin());
        assertTrue(run.idleUntil(10000, () -> AppContext.getInstance().getLoginUser() != null));
        assertEquals("100002", AppContext.getInstance().getLoginAccount());
        AppContext.getInstance().logout();
        AppRun next = restart();
        // Idles for two seconds so that a sign-in, had one started, would have finished before the
        // checks below.
        next.idleUntil(2000, () -> false);
        assertFalse(AppContext.getInstance().isLogin());
        assertNull(AppContext.getInstance().getLoginUser());
    }

    /**
     * Starts the app, launches to main, opens LoginActivity through ActivityNavigator, and returns
     * the run with the login screen current.
     */
    private static AppRun openLogin() throws Exception {
        AppRun run = AppRun.start();
        run.launchToMain(MainActivity.class);
        ActivityNavigator.openLogin(run.current);
        run.next(LoginActivity.class);
        return run;
    }

    /** The app's next start on this device: a new process (fresh statics, a new Application), the same files. */
    private static AppRun restart() throws Exception {
        // attach is not public, so it is called by reflection to bind the new AppContext to the
        // run's base context; onCreate then reads the saved session as the app does at launch.
        AppRun run = AppRun.start();
        AppContext next = new AppContext();
        ReflectionHelpers.callInstanceMethod(Application.class, next, "attach",
                ReflectionHelpers.ClassParameter.from(Context.class, run.app.getBaseContext()));
        next.onCreate();
        return run;
    }

    /**
     * Presses the positive button of the latest dialog; the cast needs that dialog to be a support
     * AlertDialog.
     */
    private static void positive() {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static String otherCode(String code) {
        // Returns a code that cannot equal the sent one: "123456", or "654321" when "123456" was
        // the code sent.
        return "123456".equals(code) ? "654321" : "123456";
    }

    /**
     * Depth-first search under v that returns the first NumberPicker found, or null when there is
     * none.
     */
    static NumberPicker firstNumberPicker(View v) {
        if (v instanceof NumberPicker) {
            return (NumberPicker) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            NumberPicker found = firstNumberPicker(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Depth-first search for a TextView whose whole text equals text; partial matches do not
     * count.
     */
    private static boolean findText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (findText(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
