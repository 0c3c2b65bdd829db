package calnelia.com.yidian.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.app.Application;
import android.content.Context;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import calnelia.com.yidian.AppRun;
import calnelia.com.yidian.R;
import calnelia.com.yidian.bean.User;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.util.ActivityNavigator;
import server.ShopServer;

/** The account jobs from the launcher, behind the check, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class AccountJobsTest {

    @Test
    public void signInFromTheMeScreensLoginNowDialog() throws Exception {
        AppRun run = AppRun.start();
        run.launchToMain(MainActivity.class);
        run.click(R.id.main_tab_me);
        MeActivity me = run.next(MeActivity.class);
        assertEquals("Error please login first", run.text(R.id.tv_error_layout));
        run.click(R.id.btn_error);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run.next(LoginActivity.class);
        run.type(R.id.phone_login_phone, "13900000002");
        assertEquals("Login input password", run.toastAfter(() -> run.click(R.id.btn_login_submit)));
        run.type(R.id.phone_login_pwd, "wrong123");
        assertEquals("wrong phone or password", run.toastAfter(() -> run.click(R.id.btn_login_submit)));
        run.type(R.id.phone_login_pwd, "seed1234");
        assertEquals("Login succeeded", run.toastAfter(() -> run.click(R.id.btn_login_submit)));
        assertTrue(run.current.isFinishing());
        assertEquals("100002", AppContext.getInstance().getLoginAccount());
    }

    @Test
    public void registerWithPhoneCodePictureAndProfile() throws Exception {
        AppRun run = AppRun.start();
        run.launchToMain(MainActivity.class);
        ActivityNavigator.openLogin(run.current);
        run.next(LoginActivity.class);
        run.click(R.id.login_btn_register);
        run.next(PhoneRegisterActivity.class);
        System.out.println("TRY empty phone: " + run.toastAfter(() -> run.click(R.id.phone_reg_get_code)));
        run.type(R.id.phone_reg_phone, "13800138000");
        run.idleUntil(2000, () -> false);
        run.click(R.id.phone_reg_get_code);
        run.idleUntil(3000, () -> smsCode("13800138000", "0") != null);
        String code = smsCode("13800138000", "0");
        System.out.println("TRY code " + code);
        run.type(R.id.phone_reg_code, "111111".equals(code) ? "222222" : "111111");
        run.type(R.id.phone_reg_pwd, "abc12345");
        System.out.println("TRY wrong code: " + run.toastAfter(() -> run.click(R.id.phone_reg_register)));
        run.type(R.id.phone_reg_code, code);
        run.click(R.id.phone_reg_register);
        CompleteRegisterActivity complete = run.next(CompleteRegisterActivity.class);
        run.type(R.id.fill_nickname, "Lin Mei");
        run.click(R.id.fill_gender_female);
        run.type(R.id.fill_remark, "dim sum on sundays");
        System.out.println("TRY no picture: " + run.toastAfter(() -> run.click(R.id.fill_reg_submit)));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(run.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        run.click(R.id.fill_header);
        ShadowDialog.getLatestDialog().findViewById(R.id.bottom_popupwindow_localhost_phone_img).performClick();
        run.idle();
        Intent gallery = shadowOf(complete).getNextStartedActivity();
        System.out.println("TRY gallery " + gallery);
        File picked = new File(Environment.getExternalStorageDirectory(), "DCIM/lin.jpg");
        picked.getParentFile().mkdirs();
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        try (FileOutputStream os = new FileOutputStream(picked)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        shadowOf(complete).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        run.idle();
        Intent crop = shadowOf(complete).getNextStartedActivity();
        System.out.println("TRY crop " + crop + " " + crop.getExtras());
        Activity cropper = run.open(crop);
        System.out.println("TRY cropper finishing " + cropper.isFinishing());
        run.idleUntil(3000, () -> false);
        cropper.findViewById(com.soundcloud.android.crop.R.id.btn_done).performClick();
        run.idleUntil(5000, () -> cropper.isFinishing());
        System.out.println("TRY crop result " + shadowOf(cropper).getResultCode() + " " + shadowOf(cropper).getResultIntent());
        shadowOf(complete).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        run.current = complete;
        run.idle();
        run.click(R.id.fill_age);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run.idle();
        System.out.println("TRY age " + run.text(R.id.fill_age));
        System.out.println("TRY submit: " + run.toastAfter(() -> run.click(R.id.fill_reg_submit)));
        run.idleUntil(10000, () -> AppContext.getInstance().getLoginUser() != null);
        System.out.println("TRY complete finishing " + complete.isFinishing());
        User u = AppContext.getInstance().getLoginUser();
        System.out.println("TRY user " + u.getNickName() + " " + u.getHeadImg() + " " + u.getGender() + " " + u.getSignature() + " " + u.getBirthdayStr()+ " " + u.getMobilePhone());
        System.out.println("TRY login " + AppContext.getInstance().isLogin() + " " + AppContext.getInstance().getLoginAccount()
                + " " + AppContext.getInstance().getLoginUser());
    }

    @Test
    public void tryThird() throws Exception {
        AppRun run = AppRun.start();
        run.launchToMain(MainActivity.class);
        ActivityNavigator.openLogin(run.current);
        run.next(LoginActivity.class);
        System.out.println("TRY wechat: " + run.toastAfter(() -> run.click(R.id.btn_login_wechat)));
        System.out.println("TRY dialog " + ShadowDialog.getLatestDialog() + " " + (ShadowDialog.getLatestDialog() == null ? "" : ShadowDialog.getLatestDialog().isShowing()));
        System.out.println("TRY qq: " + run.toastAfter(() -> run.click(R.id.btn_login_qq)));
        System.out.println("TRY dialog " + ShadowDialog.getLatestDialog() + " " + (ShadowDialog.getLatestDialog() == null ? "" : ShadowDialog.getLatestDialog().isShowing()));
        System.out.println("TRY started " + shadowOf(run.current).getNextStartedActivityForResult());
        run.type(R.id.phone_login_phone, "13900000001");
        run.type(R.id.phone_login_pwd, "seed1234");
        System.out.println("TRY then phone: " + run.toastAfter(() -> run.click(R.id.btn_login_submit)));
    }

    @Test
    public void tryReset() throws Exception {
        AppRun run = AppRun.start();
        run.launchToMain(MainActivity.class);
        ActivityNavigator.openLogin(run.current);
        run.next(LoginActivity.class);
        run.click(R.id.login_btn_find_password);
        run.next(FindPasswordActivity.class);
        System.out.println("TRY empty: " + run.toastAfter(() -> run.click(R.id.find_password_getcode)));
        run.type(R.id.find_password_mobilephone, "13900000001");
        run.click(R.id.find_password_getcode);
        run.idleUntil(3000, () -> smsCode("13900000001", "1") != null);
        String code = smsCode("13900000001", "1");
        run.type(R.id.find_password_mobilephone_code, "123456".equals(code) ? "654321" : "123456");
        run.type(R.id.find_password_new_pwd, "fresh5678");
        System.out.println("TRY wrong code: " + run.toastAfter(() -> run.click(R.id.find_password_submit)));
        run.type(R.id.find_password_mobilephone_code, code);
        System.out.println("TRY right code: " + run.toastAfter(() -> run.click(R.id.find_password_submit)));
        run.next(LoginActivity.class);
        System.out.println("TRY phone shown " + run.text(R.id.phone_login_phone));
        run.type(R.id.phone_login_phone, "13900000001");
        run.type(R.id.phone_login_pwd, "seed1234");
        System.out.println("TRY old pwd: " + run.toastAfter(() -> run.click(R.id.btn_login_submit)));
        run.type(R.id.phone_login_pwd, "fresh5678");
        System.out.println("TRY new pwd: " + run.toastAfter(() -> run.click(R.id.btn_login_submit)));
    }

    @Test
    public void tryLogout() throws Exception {
        AppRun run = AppRun.start();
        MainActivity main = run.launchToMain(MainActivity.class);
        run.signIn("13900000002", "seed1234");
        run.current = main;
        run.click(R.id.main_tab_me);
        MeActivity me = run.next(MeActivity.class);
        System.out.println("TRY me shown " + me.findViewById(R.id.me_root).getVisibility());
        ((calnelia.com.yidian.ui.widget.NewActionBar) me.findViewById(R.id.me_actionbar)).getRightBtn().performClick();
        run.next(SettingActivity.class);
        run.click(R.id.setting_out);
        System.out.println("TRY dialog " + ShadowDialog.getLatestDialog());
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run.idle();
        System.out.println("TRY after: login " + AppContext.getInstance().isLogin() + " pwd '" + AppContext.getInstance().getSavedPassword()
            + "' me finishing " + me.isFinishing() + " settings finishing " + run.current.isFinishing());
        run.current = main;
        run.click(R.id.main_tab_message);
        View tab = main.getSupportFragmentManager().findFragmentByTag("2").getView();
        System.out.println("TRY message tab " + ((TextView) tab.findViewById(R.id.session_error_layout).findViewById(R.id.tv_error_layout)).getText()
            + " shown " + tab.findViewById(R.id.session_error_layout).isShown());
    }

    @Test
    public void tryRestart() throws Exception {
        AppRun run = AppRun.start();
        run.launchToMain(MainActivity.class);
        run.signIn("13900000001", "seed1234");
        AppContext.getInstance().getDaoSession().getUserDao().deleteAll();
        AppRun next = restart();
        System.out.println("TRY right after restart " + AppContext.getInstance().isLogin());
        MainActivity main = next.launchToMain(MainActivity.class);
        System.out.println("TRY restarted login " + AppContext.getInstance().isLogin() + " " + AppContext.getInstance().getLoginAccount());
        next.click(R.id.main_tab_me);
        MeActivity me = next.next(MeActivity.class);
        next.idleUntil(3000, () -> false);
        System.out.println("TRY me shown " + me.findViewById(R.id.me_root).isShown());
        ViewGroup root = (ViewGroup) me.findViewById(R.id.me_root);
        dump(root, "");
    }

    private static void dump(View v, String ind) {
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) System.out.println("TRY  " + ind + ((TextView) v).getText());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + " ");
    }

    /** The app's next start on this device: a new process (fresh statics, a new Application), the same files. */
    private static AppRun restart() throws Exception {
        AppRun run = AppRun.start();
        AppContext next = new AppContext();
        ReflectionHelpers.callInstanceMethod(Application.class, next, "attach",
                ReflectionHelpers.ClassParameter.from(Context.class, run.app.getBaseContext()));
        next.onCreate();
        return run;
    }

    /** The code the server replacement "sent" by SMS (it prints it): read from its store, as the user reads the SMS. */
    private static String smsCode(String phone, String type) {
        try {
            Field storeField = ShopServer.class.getDeclaredField("store");
        storeField.setAccessible(true);
        Object store = storeField.get(AppRun.server());
        Field codes = store.getClass().getDeclaredField("codes");
        codes.setAccessible(true);
        Object code = ((Map<?, ?>) codes.get(store)).get(phone + "#" + type);
        if (code == null) {
            return null;
        }
        Field value = code.getClass().getDeclaredField("value");
        value.setAccessible(true);
        return (String) value.get(code);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
