package calnelia.com.yidian.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import calnelia.com.yidian.AppRun;
import calnelia.com.yidian.R;

/** The Me page, the profile, the album and the settings, from the main screen's "me" tab. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class MeJobsTest {

    private AppRun meOf(String phone) throws Exception {
        AppRun run = AppRun.start();
        MainActivity main = run.launchToMain(MainActivity.class);
        run.signIn(phone, "seed1234");
        run.current = main;
        run.click(R.id.main_tab_me);
        run.next(MeActivity.class);
        return run;
    }

    @Test
    public void mePageShowsTotalsAndOpensBars() throws Exception {
        AppRun run = meOf("13900000001");
        assertTrue(run.idleUntil(5000, () -> run.text(R.id.me_total_money_back).startsWith("￥")));
        System.out.println("TOTALS " + run.text(R.id.me_total_money_back) + " " + run.text(R.id.me_total_consume));
        android.app.Activity me = run.current;
        int[] bars = {R.id.setting_collection, R.id.setting_partys, R.id.setting_orders, R.id.setting_money,
                R.id.setting_hot_users, R.id.setting_search_friend, R.id.setting_follower, R.id.setting_following,
                R.id.setting_select_city, R.id.btn_total_widraw, R.id.me_user_item};
        for (int bar : bars) {
            run.current = me;
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
            try {
                run.click(bar);
                android.app.Activity a = run.next();
                System.out.println("BAR " + me.getResources().getResourceEntryName(bar) + " -> " + a.getClass().getSimpleName());
            } catch (Throwable t) {
                System.out.println("BAR " + me.getResources().getResourceEntryName(bar) + " FAILED " + t);
                t.printStackTrace(System.out);
            }
        }
    }

    @Test
    public void settingsExplore() throws Exception {
        AppRun run = meOf("13900000002");
        MeActivity me = (MeActivity) run.current;
        ((calnelia.com.yidian.ui.widget.NewActionBar) me.findViewById(R.id.me_actionbar)).getRightBtn().performClick();
        SettingActivity set = run.next(SettingActivity.class);
        run.idleUntil(3000, () -> false);
        System.out.println("UPDSUB " + ((calnelia.com.yidian.ui.widget.SettingBar) set.findViewById(R.id.setting_check_update)).getSubTitleTextView().getText());
        run.click(R.id.setting_check_update);
        run.idleUntil(3000, () -> false);
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        System.out.println("DIALOG " + d + " " + (d instanceof android.support.v7.app.AlertDialog ? ((android.widget.TextView) d.findViewById(android.R.id.message)).getText() : ""));
        System.out.println("CACHE " + run.toastAfter(() -> run.click(R.id.setting_empty_cache)));
        run.click(R.id.setting_about_one);
        System.out.println("ABOUT " + run.next().getClass().getSimpleName());
        run.current = set;
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        run.click(R.id.setting_message_reminder);
        MessageReminderActivity mr = run.next(MessageReminderActivity.class);
        calnelia.com.yidian.ui.widget.SwitchButtonView n = (calnelia.com.yidian.ui.widget.SwitchButtonView) mr.findViewById(R.id.setting_notification);
        calnelia.com.yidian.ui.widget.SwitchButtonView a = (calnelia.com.yidian.ui.widget.SwitchButtonView) mr.findViewById(R.id.setting_alarm);
        System.out.println("REMIND first " + n.getSwitch().isChecked() + " " + a.getSwitch().isChecked() + " " + a.getSwitch().isEnabled());
    }

    static void back(AppRun run, android.app.Activity a) {
        run.current = a;
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
    }

    static void bar(AppRun run, int actionBar, int part) {
        run.current.findViewById(actionBar).findViewById(part).performClick();
        run.idle();
    }

    @Test
    public void profileExplore() throws Exception {
        AppRun run = meOf("13900000001");
        ((calnelia.com.yidian.ui.widget.NewActionBar) run.current.findViewById(R.id.me_actionbar)).getRightBtn().performClick();
        SettingActivity set = run.next(SettingActivity.class);
        run.click(R.id.setting_account_information);
        AccountInfoActivity info = run.next(AccountInfoActivity.class);
        run.idleUntil(3000, () -> false);
        System.out.println("INFO name=" + sub(info, R.id.setting_name) + " sex=" + sub(info, R.id.setting_sex) + " phone=" + sub(info, R.id.setting_mible_phone));
        back(run, info);
        run.click(R.id.setting_name);
        UpdateNameAcitivity name = run.next(UpdateNameAcitivity.class);
        run.type(R.id.name_edit_text, "");
        System.out.println("NAME empty " + run.toastAfter(() -> bar(run, R.id.updatename_action_bar, R.id.wg_actionbar_sub_title)));
        run.type(R.id.name_edit_text, "A");
        System.out.println("NAME short " + run.toastAfter(() -> bar(run, R.id.updatename_action_bar, R.id.wg_actionbar_sub_title)));
        run.type(R.id.name_edit_text, "Ann Lee");
        bar(run, R.id.updatename_action_bar, R.id.wg_actionbar_sub_title);
        run.idleUntil(5000, () -> name.isFinishing());
        System.out.println("NAME finished " + name.isFinishing());
        back(run, info);
        run.click(R.id.setting_signature);
        UpdateSignatureActivity sig = run.next(UpdateSignatureActivity.class);
        run.type(R.id.signature_edit_text, "This is far too long");
        System.out.println("SIG long " + run.toastAfter(() -> bar(run, R.id.update_signature_action_bar, R.id.wg_actionbar_sub_title)));
        run.type(R.id.signature_edit_text, "Tea lover");
        bar(run, R.id.update_signature_action_bar, R.id.wg_actionbar_sub_title);
        run.idleUntil(5000, () -> sig.isFinishing());
        System.out.println("SIG finished " + sig.isFinishing());
        back(run, info);
        run.click(R.id.setting_sex);
        UpdateGenderAcitivity g = run.next(UpdateGenderAcitivity.class);
        run.click(R.id.update_male);
        run.idleUntil(5000, () -> g.isFinishing());
        System.out.println("SEX finished " + g.isFinishing());
        back(run, info);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(info);
        run.idleUntil(2000, () -> false);
        System.out.println("INFO2 name=" + sub(info, R.id.setting_name) + " sex=" + sub(info, R.id.setting_sex) + " sig=" + sub(info, R.id.setting_signature));
        run.click(R.id.setting_age);
        System.out.println("AGE dialog " + org.robolectric.shadows.ShadowDialog.getLatestDialog());
    }

    static String sub(android.app.Activity a, int id) {
        android.view.View v = a.findViewById(id);
        return ((calnelia.com.yidian.ui.widget.SettingBar) v).getSubTitleTextView().getText().toString();
    }

    static android.net.Uri picture(AppRun run, String name) throws Exception {
        java.io.File f = new java.io.File(run.app.getExternalCacheDir(), name);
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(f)) {
            b.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        return android.net.Uri.fromFile(f);
    }

    @Test
    public void albumExplore() throws Exception {
        AppRun run = meOf("13900000001");
        org.robolectric.Shadows.shadowOf(run.app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
        ((calnelia.com.yidian.ui.widget.NewActionBar) run.current.findViewById(R.id.me_actionbar)).getRightBtn().performClick();
        run.next(SettingActivity.class);
        run.click(R.id.setting_account_information);
        AccountInfoActivity info = run.next(AccountInfoActivity.class);
        run.idleUntil(3000, () -> false);
        back(run, info);
        run.click(R.id.account_info_img);
        PersonalAlbumNewActivity album = run.next(PersonalAlbumNewActivity.class);
        run.click(R.id.new_personal_album_upload_img_btn);
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        System.out.println("ALBUM dialog " + d);
        d.findViewById(R.id.bottom_popupwindow_localhost_phone_img).performClick();
        run.idle();
        android.content.Intent pick = org.robolectric.Shadows.shadowOf(album).getNextStartedActivityForResult().intent;
        System.out.println("ALBUM pick " + pick);
        android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
        task.topActivity = album.getComponentName();
        org.robolectric.Shadows.shadowOf((android.app.ActivityManager) run.app.getSystemService(android.content.Context.ACTIVITY_SERVICE)).setTasks(java.util.List.of(task));
        android.content.Intent data = new android.content.Intent();
        android.content.ClipData clip = android.content.ClipData.newRawUri("a", picture(run, "a.jpg"));
        clip.addItem(new android.content.ClipData.Item(picture(run, "b.jpg")));
        data.setClipData(clip);
        String toast = run.toastAfter(() -> org.robolectric.Shadows.shadowOf(album).receiveResult(pick, android.app.Activity.RESULT_OK, data));
        System.out.println("ALBUM toast " + toast + " paths " + calnelia.com.yidian.ui.AppContext.albumPaths);
        run.idleUntil(2000, () -> false);
        System.out.println("ALBUM tip " + run.text(R.id.new_personal_album_count_tip) + " progress " + album.findViewById(R.id.personal_album_upload_progress_bg).getVisibility());
        android.view.View cell = ((android.view.ViewGroup) album.findViewById(R.id.new_personal_album_upload_img_recycler_view)).getChildAt(0);
        System.out.println("ALBUM cell " + cell);
        cell.performClick();
        run.idle();
        ImageBrowserActivity browser = run.next(ImageBrowserActivity.class);
        run.click(R.id.img_scan_delete);
        android.app.Dialog c = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        System.out.println("DEL " + run.toastAfter(() -> ((android.support.v7.app.AlertDialog) c).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()) + " paths " + calnelia.com.yidian.ui.AppContext.albumPaths);
    }
}
