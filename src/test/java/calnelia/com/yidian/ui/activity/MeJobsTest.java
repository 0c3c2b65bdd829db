/*
 * Drives the Me tab's screens end to end under Robolectric. Each test starts a fresh AppRun, signs
 * in by phone or as a WeChat user through me(), and walks from MeActivity or SettingActivity into
 * an edit screen. The harness tracks a current activity. back() re-targets it and advances the
 * main looper, so it is called before clicking on a screen that has already started another.
 * Results are checked in three places: toasts returned by toastAfter and save, the signed-in user
 * in AppContext, and the server replacement's stored user, which serverUser reads by reflection.
 */
package calnelia.com.yidian.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import calnelia.com.yidian.AppRun;
import calnelia.com.yidian.R;
import calnelia.com.yidian.bean.User;
import calnelia.com.yidian.util.AppUpdater;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.widget.NewActionBar;
import calnelia.com.yidian.ui.widget.SettingBar;
import calnelia.com.yidian.ui.widget.SwitchButtonView;
import calnelia.com.yidian.ui.widget.UserItem;
import calnelia.com.wallet.activity.WalletStartActivity;

/** The Me page, the profile, the album, the bound phone, the password and the settings, from the "me" tab. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class MeJobsTest {

    /** From the launcher, signed in with the phone (or as the WeChat user given), to the Me page. */
    private static MeActivity me(AppRun run, String phone, User weChat) {
        // Launching to main first gives back() the screen to return to before the Me tab is
        // clicked.
        MainActivity main = run.launchToMain(MainActivity.class);
        // A null weChat selects the phone path. The password seed1234 is the one
        // passwordChangedThenSignsInWithIt later enters as the current password.
        if (weChat == null) {
            run.signIn(phone, "seed1234");
        } else {
            // as WXEntryActivity hands the WeChat user to the sign-in screen
            run.open(new Intent(run.app, LoginActivity.class).putExtra("key_user", weChat));
            // The WeChat path polls AppContext for up to 10 seconds until the sign-in screen has
            // logged the user in.
            assertTrue(run.idleUntil(10000, () -> AppContext.getInstance().isLogin()));
        }
        // The sign-in steps opened other screens, so back() makes main the harness's current
        // screen again.
        back(run, main);
        run.click(R.id.main_tab_me);
        return run.next(MeActivity.class);
    }

    /**
     * Opens SettingActivity by clicking the right button of the Me page's action bar, reached
     * through NewActionBar rather than by an id, and returns the started screen.
     */
    private static SettingActivity settings(AppRun run, MeActivity me) {
        ((NewActionBar) me.findViewById(R.id.me_actionbar)).getRightBtn().performClick();
        return run.next(SettingActivity.class);
    }

    /**
     * Builds the profile that me() hands to LoginActivity under key_user. regType 2 and gender 1
     * are set as they stand, and headImg may be empty, as in
     * profileAndPasswordRulesRejectBadInput. The nickname Wei is what that test later expects the
     * server to keep.
     */
    private static User weChatUser(String headImg) {
        User wx = new User();
        wx.setNickName("Wei");
        wx.setWehatId("wx-union-1");
        wx.setHeadImg(headImg);
        wx.setRegType(2);
        wx.setGender(1);
        return wx;
    }

    /** Back on a screen after the one-second navigation lock has passed. */
    private static void back(AppRun run, Activity a) {
        // save() looks up views through run.current, so this line re-targets later lookups to a
        // without starting anything.
        run.current = a;
        // Two seconds of looper time lets delayed posts, including the lock's release, run before
        // the next click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** The action bar's subtitle: "save" on the edit screens. */
    private static String save(AppRun run, int actionBar) {
        // toastAfter runs the click and returns the text of the toast it raised, so callers can
        // compare it with a string resource. The subtitle is looked up inside the bar whose id is
        // given.
        return run.toastAfter(() -> run.current.findViewById(actionBar).findViewById(R.id.wg_actionbar_sub_title)
                .performClick());
    }

    private static String sub(Activity a, int bar) {
        // Reads the subtitle text of a SettingBar. The tests compare it with the saved name,
        // signature, sex or masked phone.
        return ((SettingBar) a.findViewById(bar)).getSubTitleTextView().getText().toString();
    }

    /** The latest message dialog; a progress dialog shown before it doesn't count. */
    private static AlertDialog dialog() {
        // Only the support-library AlertDialog type passes. Anything else, including a missing
        // latest dialog, gives null, which the update-check wait reads as not shown yet.
        Object d = ShadowDialog.getLatestDialog();
        return d instanceof AlertDialog ? (AlertDialog) d : null;
    }

    /**
     * Reads a private field declared on the object's own class, not on a superclass. A missing
     * field or denied access fails the test as an AssertionError rather than a checked exception.
     */
    private static Object field(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** What the server replacement holds for an account. */
    private static Object serverUser(long account, String name) {
        // Walks server().store.users, then reads the named field of one account's record. The long
        // account is boxed to Long, so the map's keys must be Long for a hit. An unknown account
        // makes get return null, and field then throws NullPointerException on o.getClass().
        return field(((Map<?, ?>) field(field(AppRun.server(), "store"), "users")).get(account), name);
    }


    /** Opens the gallery from the screen's photo chooser and hands back the pictures. */
    private static ShadowActivity.IntentForResult pickFromGallery(AppRun run, int chooserAnchor) {
        // The anchor shows the photo chooser as the latest dialog, and its gallery item starts a
        // pick for a result. After idling, that pending request is taken from the current screen's
        // shadow so the test can answer it with receiveResult.
        run.click(chooserAnchor);
        ShadowDialog.getLatestDialog().findViewById(R.id.bottom_popupwindow_localhost_phone_img).performClick();
        run.idle();
        return shadowOf(run.current).getNextStartedActivityForResult();
    }

    @Test
    public void mePageShowsTotalsAndEachBarOpensItsScreen() throws Exception {
        AppRun run = AppRun.start();
        MeActivity me = me(run, "13900000001", null);
        // The totals arrive after the page opens, so the first one is polled. Once it reads ￥0.0,
        // the consume total is checked directly.
        assertTrue(run.idleUntil(5000, () -> run.text(R.id.me_total_money_back).equals("￥0.0")));
        assertEquals("￥0.0", run.text(R.id.me_total_consume));
        // bars and screens are parallel arrays: the bar at index i must start the activity at
        // index i. Both must keep the same length and order.
        int[] bars = {R.id.setting_collection, R.id.setting_partys, R.id.setting_orders, R.id.setting_money,
                R.id.setting_hot_users, R.id.setting_search_friend, R.id.setting_follower, R.id.setting_following,
                R.id.setting_select_city, R.id.btn_total_widraw, R.id.me_user_item};
        Class<?>[] screens = {MyCollectionActivity.class, MyPartysActivity.class, MyOrdersActivity.class,
                WalletStartActivity.class, HotUsersActivity.class, SearchAccountActivity.class, FollowerActivity.class,
                FollowingActivity.class, PurchaseActivity.class, MyCashBackNewActivity.class, MyShareActivity.class};
        for (int i = 0; i < bars.length; i++) {
            // Each click starts an activity while the harness stays on me, so back() re-targets me
            // and waits out the lock before every click.
            back(run, me);
            run.click(bars[i]);
            assertEquals(screens[i].getName(), run.waitForStarted(10000).getComponent().getClassName());
        }
        back(run, me);
        ((UserItem) me.findViewById(R.id.me_user_item)).getvRightImgCenter().performClick();
        assertEquals(MyQrCodeActivity.class.getName(), run.waitForStarted(10000).getComponent().getClassName());
        // Ends by opening settings from the action bar, which exercises that path as well.
        settings(run, me);
    }

    @Test
    public void profileNameGenderSignatureBirthdayAndAvatarAreSaved() throws Exception {
        AppRun run = AppRun.start();
        // Storage permission is granted before any picture is written or picked.
        run.grantStorage();
        settings(run, me(run, "13900000001", null));
        run.click(R.id.setting_account_information);
        AccountInfoActivity info = run.next(AccountInfoActivity.class);
        // The phone account starts with the nickname Lily.
        assertEquals("Lily", sub(info, R.id.setting_name));
        run.click(R.id.setting_name);
        UpdateNameAcitivity name = run.next(UpdateNameAcitivity.class);
        // An empty name is refused with the enter-nickname prompt, and the screen stays open. A
        // valid name then saves and finishes the screen.
        run.type(R.id.name_edit_text, "");
        assertEquals(info.getString(R.string.register_input_nickname), save(run, R.id.updatename_action_bar));
        run.type(R.id.name_edit_text, "Ann Lee");
        save(run, R.id.updatename_action_bar);
        assertTrue(run.idleUntil(5000, name::isFinishing));
        back(run, info);
        run.click(R.id.setting_sex);
        UpdateGenderAcitivity gender = run.next(UpdateGenderAcitivity.class);
        // Picking male saves with no save button, and the screen finishes by itself.
        run.click(R.id.update_male);
        assertTrue(run.idleUntil(5000, gender::isFinishing));
        back(run, info);
        run.click(R.id.setting_signature);
        UpdateSignatureActivity signature = run.next(UpdateSignatureActivity.class);
        run.type(R.id.signature_edit_text, "Tea lover");
        save(run, R.id.update_signature_action_bar);
        assertTrue(run.idleUntil(5000, signature::isFinishing));
        back(run, info);
        run.click(R.id.setting_age);
        // the picker's wheels: year, month, day
        android.app.Dialog picker = ShadowDialog.getLatestDialog();
        // Only the first wheel, the year, is set, to 1990. Month and day keep what the picker
        // opened with, which the expected 19900312 shows to be 03 and 12.
        AccountJobsTest.firstNumberPicker(picker.getWindow().getDecorView()).setValue(1990);
        ((android.app.AlertDialog) picker).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(run.idleUntil(5000, () -> "19900312".equals(AppContext.getInstance().getLoginUser().getBirthdayStr())));
        // the avatar: gallery, crop, upload, then the whole user saved
        ShadowActivity.IntentForResult pick = pickFromGallery(run, R.id.setting_header_icon);
        // The gallery result carries a file URI to an 8x8 picture made by the harness.
        Intent picked = new Intent().setData(Uri.fromFile(run.picture("face.jpg", 8, 8)));
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        // Accepting the picked picture makes the screen start a crop for a result. Its request
        // code, 6709, is asserted as it stands.
        ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(6709, crop.requestCode);
        // The crop screen never runs, so the test writes its output itself. The URI in
        // EXTRA_OUTPUT names the file, its folders are created, and a fresh picture is renamed
        // into place before the OK result.
        Uri cropped = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        new File(cropped.getPath()).getParentFile().mkdirs();
        assertTrue(run.picture("x.jpg", 8, 8).renameTo(new File(cropped.getPath())));
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        // The upload is done when the local avatar URL has the image host's prefix and equals what
        // the server replacement stored for the account.
        assertTrue(run.idleUntil(10000, () -> AppContext.getInstance().getLoginUser().getHeadImg().startsWith("http://img.example/")
                && AppContext.getInstance().getLoginUser().getHeadImg().equals(headImgOnServer())));
        // The screen is resumed by hand so its bars can be read again after the edits.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(info);
        assertEquals("Ann Lee", sub(info, R.id.setting_name));
        assertEquals("Tea lover", sub(info, R.id.setting_signature));
        assertEquals("男", sub(info, R.id.setting_sex));
        // The server record for account 100001 must hold the same values, with gender stored as 1
        // after picking male.
        assertEquals("Ann Lee", serverUser(100001L, "nickName"));
        assertEquals("Tea lover", serverUser(100001L, "signature"));
        assertEquals(1, serverUser(100001L, "gender"));
        assertEquals("19900312", serverUser(100001L, "birthdayStr"));
    }

    @Test
    public void albumUploadsPicturesThenDeletesOne() throws Exception {
        AppRun run = AppRun.start();
        run.grantStorage();
        settings(run, me(run, "13900000001", null));
        run.click(R.id.setting_account_information);
        AccountInfoActivity info = run.next(AccountInfoActivity.class);
        // The account screen loads its private albums field after opening, and the test waits for
        // it before going to the album.
        assertTrue(run.idleUntil(5000, () -> field(info, "albums") != null));
        back(run, info);
        run.click(R.id.account_info_img);
        PersonalAlbumNewActivity album = run.next(PersonalAlbumNewActivity.class);
        // the upload-failure dialog asks the running task whether this screen is on top
        android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
        // One running task is registered, with the album screen as its top activity.
        task.topActivity = album.getComponentName();
        shadowOf((android.app.ActivityManager) run.app.getSystemService(android.content.Context.ACTIVITY_SERVICE))
                .setTasks(java.util.List.of(task));
        ShadowActivity.IntentForResult pick = pickFromGallery(run, R.id.new_personal_album_upload_img_btn);
        Intent picked = new Intent();
        // Two pictures come back as ClipData, the multi-select form: the first item comes from
        // newRawUri and the second is added to it.
        ClipData clip = ClipData.newRawUri("a", Uri.fromFile(run.picture("a.jpg", 8, 8)));
        clip.addItem(new ClipData.Item(Uri.fromFile(run.picture("b.jpg", 8, 8))));
        picked.setClipData(clip);
        // The success toast must follow the result. The server then holds two URLs, and they equal
        // AppContext.albumPaths.
        assertEquals(album.getString(R.string.perfect_data_succeed),
                run.toastAfter(() -> shadowOf(album).receiveResult(pick.intent, Activity.RESULT_OK, picked)));
        java.util.List<?> saved = (java.util.List<?>) serverUser(100001L, "album");
        assertEquals(2, saved.size());
        assertEquals(AppContext.albumPaths, saved);
        assertTrue(saved.get(0).toString().startsWith("http://fqn.shop.example/"));
        // The upload tip is hidden once the uploads are over.
        assertFalse("uploads ended", album.findViewById(R.id.personal_album_upload_tip).isShown());
        back(run, album);
        ((ViewGroup) album.findViewById(R.id.new_personal_album_upload_img_recycler_view)).getChildAt(0).performClick();
        run.next(ImageBrowserActivity.class);
        run.click(R.id.img_scan_delete);
        assertEquals(album.getString(R.string.delete_success),
                run.toastAfter(() -> dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()));
        // Only the second URL is left, so the delete removed the first one, the thumbnail that was
        // clicked.
        assertEquals(java.util.List.of(saved.get(1)), serverUser(100001L, "album"));
    }

    @Test
    public void weChatUserBindsAPhone() throws Exception {
        AppRun run = AppRun.start();
        SettingActivity settings = settings(run, me(run, null, weChatUser("http://img.company.example/wx1.jpg")));
        run.click(R.id.setting_account_information);
        AccountInfoActivity info = run.next(AccountInfoActivity.class);
        // A user signed in without a phone shows the not-bound text on the phone bar. Clicking
        // that bar then opens the binding screen, not the change screen.
        assertEquals(info.getString(R.string.account_mobile_phone_no_binding), sub(info, R.id.setting_mible_phone));
        back(run, info);
        run.click(R.id.setting_mible_phone);
        BindingPhoneActivity bind = run.next(BindingPhoneActivity.class);
        run.type(R.id.binding_phone_number, "13900000007");
        // A condition that never holds makes idleUntil simply idle for its full second, so the
        // typed number and the code request can settle.
        run.idleUntil(1000, () -> false);
        run.click(R.id.binding_phone_getsms);
        run.idleUntil(1000, () -> false);
        run.type(R.id.binding_phone_captcha, "0000");
        run.type(R.id.binding_phone_pwd, "abc12345");
        run.type(R.id.binding_phone_verify_pwd, "abc12345");
        // a wrong code: the server refuses, and the signed-in user keeps no phone
        assertEquals(bind.getString(R.string.banding_error), save(run, R.id.binding_phone_action_bar));
        assertNull(AppContext.getInstance().getLoginUser().getMobilePhone());
        // sentCode reads back the code sent to the number. The second argument is passed as it
        // stands.
        run.type(R.id.binding_phone_captcha, run.sentCode("13900000007", "4"));
        save(run, R.id.binding_phone_action_bar);
        assertTrue(run.idleUntil(5000, bind::isFinishing));
        // The screen finishes with result code 403, asserted as it stands.
        assertEquals(403, shadowOf(bind).getResultCode());
        assertEquals("13900000007", AppContext.getInstance().getLoginUser().getMobilePhone());
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(info);
        // The bar hides the middle four digits, so 13900000007 shows as 139****0007.
        assertEquals("139****0007", sub(info, R.id.setting_mible_phone));
        // The password typed while binding becomes the saved sign-in password.
        assertEquals("abc12345", AppContext.getInstance().getSavedPassword());
    }

    @Test
    public void boundPhoneChangesWithCodesToOldAndNewNumber() throws Exception {
        AppRun run = AppRun.start();
        settings(run, me(run, "13900000002", null));
        run.click(R.id.setting_account_information);
        AccountInfoActivity info = run.next(AccountInfoActivity.class);
        back(run, info);
        run.click(R.id.setting_mible_phone);
        UpdateBindingPhoneActivity change = run.next(UpdateBindingPhoneActivity.class);
        // The change has two stages on one screen: the old number with its code, then the new
        // number with its code. The same get-code button requests both codes.
        run.type(R.id.updatebinding_mobilephone_old, "13900000002");
        run.click(R.id.updatebinding_getcode);
        run.idleUntil(1000, () -> false);
        run.type(R.id.updatebinding_mobilephone_code_old, run.sentCode("13900000002", "2"));
        // the code's countdown ends, and another code can be asked for
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(91));
        assertTrue(change.findViewById(R.id.updatebinding_getcode).isEnabled());
        // Submitting the first stage leads to the new-number fields that are filled next.
        run.click(R.id.update_binding_phone_submit);
        run.type(R.id.updatebinding_mobilephone_new, "13900000008");
        run.idleUntil(1000, () -> false);
        run.click(R.id.updatebinding_getcode);
        run.idleUntil(1000, () -> false);
        run.type(R.id.updatebinding_mobilephone_code_new, run.sentCode("13900000008", "3"));
        save(run, R.id.update_binding_phone_action_bar);
        assertTrue(run.idleUntil(5000, change::isFinishing));
        assertEquals("13900000008", AppContext.getInstance().getLoginUser().getMobilePhone());
        // Both the signed-in user and account 100002's server record hold the new number.
        assertEquals("13900000008", serverUser(100002L, "phone"));
    }

    @Test
    public void passwordChangedThenSignsInWithIt() throws Exception {
        AppRun run = AppRun.start();
        SettingActivity settings = settings(run, me(run, "13900000002", null));
        // A dialog first asks for the current password. A wrong one, seed12345, gives the
        // password-error toast and a dialog is still there for the retry. The right one opens the
        // update screen.
        run.click(R.id.setting_changed_pwd);
        ((EditText) dialog().findViewById(R.id.dialog_input_text_pwd)).setText("seed12345");
        assertEquals(settings.getString(R.string.pwd_error),
                run.toastAfter(() -> dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()));
        ((EditText) dialog().findViewById(R.id.dialog_input_text_pwd)).setText("seed1234");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        UpdatePasswordAcitivity update = run.next(UpdatePasswordAcitivity.class);
        // 6 to 16 visible characters
        for (String bad : new String[]{"abc12", "abcdefgh123456789"}) {
            // abc12 has 5 characters and abcdefgh123456789 has 17, one past each end of the range.
            run.type(R.id.update_pwd, bad);
            assertEquals(update.getString(R.string.error_password_number_min_max), save(run, R.id.update_password_action_bar));
        }
        // abc 12345 has 9 characters, so it is within range, but the space gets it refused with
        // the incorrect-password text.
        run.type(R.id.update_pwd, "abc 12345");
        assertEquals(update.getString(R.string.login_pwd_incorrect), save(run, R.id.update_password_action_bar));
        run.type(R.id.update_pwd, "newpass88");
        assertEquals(update.getString(R.string.updata_pwd_success), save(run, R.id.update_password_action_bar));
        // Success finishes the screen without any further idling.
        assertTrue(update.isFinishing());
        back(run, settings);
        // The login screen is opened directly. The old password is refused with the server's
        // message, and the new one signs in.
        calnelia.com.yidian.util.ActivityNavigator.openLogin(settings);
        run.next(LoginActivity.class);
        run.type(R.id.phone_login_phone, "13900000002");
        run.type(R.id.phone_login_pwd, "seed1234");
        assertEquals("wrong phone or password", run.toastAfter(() -> run.click(R.id.btn_login_submit)));
        run.type(R.id.phone_login_pwd, "newpass88");
        assertEquals(settings.getString(R.string.login_succeed), run.toastAfter(() -> run.click(R.id.btn_login_submit)));
    }

    @Test
    public void settingsKeepRemindersCheckUpdatesClearCacheAndShowAbout() throws Exception {
        AppRun run = AppRun.start();
        SettingActivity settings = settings(run, me(run, "13900000001", null));
        // The settings screen checks on its own after opening. The bar then reads the up-to-date
        // tip followed by version 1.0.
        assertTrue(run.idleUntil(5000, () -> sub(settings, R.id.setting_check_update)
                .equals(settings.getString(R.string.already_newest_tip) + "1.0")));
        // Clicking the bar checks again, and the newest-version message appears in an AlertDialog
        // that is polled until it is showing.
        run.click(R.id.setting_check_update);
        assertTrue(run.idleUntil(5000, () -> dialog() != null && dialog().isShowing()));
        assertEquals(settings.getString(R.string.newest_version_tip),
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        dialog().dismiss();
        // Clearing the cache is checked by its literal toast text rather than by a resource.
        assertEquals("缓存清除成功", run.toastAfter(() -> run.click(R.id.setting_empty_cache)));
        run.click(R.id.setting_about_one);
        assertEquals(WebViewActivity.class.getName(), run.waitForStarted(5000).getComponent().getClassName());
        back(run, settings);
        run.click(R.id.setting_message_reminder);
        MessageReminderActivity reminders = run.next(MessageReminderActivity.class);
        SwitchButtonView notification = (SwitchButtonView) reminders.findViewById(R.id.setting_notification);
        SwitchButtonView alarm = (SwitchButtonView) reminders.findViewById(R.id.setting_alarm);
        // nothing saved yet: reminders are on, as the chat's notifications read it
        assertTrue(notification.getSwitch().isChecked());
        notification.getSwitch().setChecked(false);
        // Turning notifications off disables the alarm switch.
        assertFalse(alarm.getSwitch().isEnabled());
        back(run, settings);
        run.click(R.id.setting_message_reminder);
        MessageReminderActivity again = run.next(MessageReminderActivity.class);
        // A new reminder screen reads back the saved off state, and vibrate reads off as well.
        assertFalse(((SwitchButtonView) again.findViewById(R.id.setting_notification)).getSwitch().isChecked());
        assertFalse(((SwitchButtonView) again.findViewById(R.id.setting_vibrate)).getSwitch().isChecked());
    }

    @Test
    public void thirdPartyAvatarIsCopiedToOwnStorage() throws Exception {
        AppRun run = AppRun.start();
        run.grantStorage();
        String weChatHead = "http://img.company.example/wx1.jpg";
        MeActivity me = me(run, null, weChatUser(weChatHead));
        // The host can't decode through Fresco's native memory: put the loaded avatar in the image
        // cache and report it loaded, as Fresco does on a device.
        File head = run.picture("wx1.jpg", 8, 8);
        com.facebook.imagepipeline.core.ImagePipelineFactory.getInstance().getMainFileCache().insert(
                com.facebook.imagepipeline.cache.DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(
                        com.facebook.imagepipeline.request.ImageRequest.fromUri(weChatHead), null),
                out -> java.nio.file.Files.copy(head.toPath(), out));
        // The user item's private listener is called as if Fresco had set the final image, which
        // starts the avatar copy.
        calnelia.com.yidian.base.HeaderLoadListener loaded = (calnelia.com.yidian.base.HeaderLoadListener)
                field(me.findViewById(R.id.me_user_item), "headerLoadListener");
        loaded.onFinalImageSet("head", null, null);
        // The copy is done when the server record's headImg moves to the shop image host.
        // String.valueOf turns a null into "null" while the test waits.
        assertTrue(run.idleUntil(10000, () -> String.valueOf(headImgOnServer()).startsWith("http://fqn.shop.example/")));
        assertEquals(headImgOnServer(), AppContext.getInstance().getLoginUser().getHeadImg());
        // hasValidAvatar still reports false after the copy.
        assertFalse(AppContext.getInstance().hasValidAvatar());
    }

    @Test
    public void updateCheckRunsOnceInTwoHoursUnlessAsked() throws Exception {
        AppRun run = AppRun.start();
        SettingActivity settings = settings(run, me(run, "13900000001", null));
        // Lets the check the settings screen makes on resume finish first, so that a last-check
        // time is stored.
        run.idleUntil(3000, () -> false);
        // A one-element array lets the anonymous receiver count broadcasts, since a captured local
        // must be effectively final.
        int[] results = {0};
        settings.registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context c, Intent i) {
                results[0]++;
            }
        }, new android.content.IntentFilter("BC_CHECK_RESULT"));
        // With the last argument false, a check this soon after the stored time sends no result
        // broadcast.
        AppUpdater.getInstance().checkUpdate(settings, false, false);
        run.idleUntil(2000, () -> false);
        assertEquals("checked on resume a moment ago: not due", 0, results[0]);
        // Backdating the stored time by 3 × 3600 × 1000 = 10,800,000 ms, three hours, puts it past
        // the two-hour window, so the next check runs and broadcasts once.
        AppUpdater.saveLocalSetting("SP_LAST_UPDATE_CHECK_TIME", calnelia.com.yidian.util.DateUtils
                .formatDate(new java.util.Date(System.currentTimeMillis() - 3 * 3600 * 1000L)));
        AppUpdater.getInstance().checkUpdate(settings, false, false);
        assertTrue(run.idleUntil(5000, () -> results[0] == 1));
        // With the last argument true, the check runs even though one just happened.
        AppUpdater.getInstance().checkUpdate(settings, false, true);
        assertTrue("asked: checked again at once", run.idleUntil(5000, () -> results[0] == 2));
    }

    @Test
    public void profileAndPasswordRulesRejectBadInput() throws Exception {
        AppRun run = AppRun.start();
        // This WeChat user has no phone and an empty avatar URL.
        SettingActivity settings = settings(run, me(run, null, weChatUser("")));
        // a password change needs a bound phone first
        run.click(R.id.setting_changed_pwd);
        assertEquals(settings.getString(R.string.account_banding_mobile_phone),
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run.next(BindingPhoneActivity.class);
        // Saving with no number asks for a phone first. 13900000001 is already used by another
        // account, so it is refused as existing.
        assertEquals(settings.getString(R.string.login_get_code_phone), save(run, R.id.binding_phone_action_bar));
        run.type(R.id.binding_phone_number, "13900000001");
        run.idleUntil(1000, () -> false);
        assertEquals(settings.getString(R.string.phone_exist), save(run, R.id.binding_phone_action_bar));
        back(run, settings);
        run.click(R.id.setting_account_information);
        AccountInfoActivity info = run.next(AccountInfoActivity.class);
        back(run, info);
        run.click(R.id.setting_name);
        run.next(UpdateNameAcitivity.class);
        run.type(R.id.name_edit_text, "A");
        // A one-letter name is refused with the message formatted with 2.
        assertEquals(settings.getString(R.string.register_input_correct_nickname, 2), save(run, R.id.updatename_action_bar));
        run.type(R.id.name_edit_text, "Wei Lan");
        run.type(R.id.name_edit_text, "Wei Lan is a name far longer than any name may be");
        // The field still holds Wei Lan, so the over-long text was not accepted.
        assertEquals("Wei Lan", run.text(R.id.name_edit_text));
        back(run, info);
        run.click(R.id.setting_signature);
        run.next(UpdateSignatureActivity.class);
        // An empty signature gives the hint text. Thirteen char has 13 characters and is refused
        // with the length message.
        assertEquals(settings.getString(R.string.account_signature_hint), save(run, R.id.update_signature_action_bar));
        run.type(R.id.signature_edit_text, "Thirteen char");
        assertEquals(settings.getString(R.string.account_signature_length), save(run, R.id.update_signature_action_bar));
        // None of these edits were saved: the server nickname is still the WeChat user's Wei.
        assertEquals("Wei", serverUser(Long.parseLong(AppContext.getInstance().getLoginAccount()), "nickName"));
    }

    private static Object headImgOnServer() {
        // Reads headImg for whichever account is signed in, parsing AppContext's account string
        // into the long that the store's users are keyed by.
        return serverUser(Long.parseLong(AppContext.getInstance().getLoginAccount()), "headImg");
    }
}
