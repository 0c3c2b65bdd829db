/*
 * Tests the social screens with two seeded accounts, phones ending in 01 (id 100001) and 02 (id
 * 100002), that take turns on one device. Each switch goes through signedIn: sign in, wait one
 * second, return to the main screen. The instance field main holds that main screen, so every
 * helper that needs it has to run after openCard, openShare or an explicit assignment. A typical
 * path is: open a user's card from the home feed with card, go from the card to chat, go back,
 * sign in as the other account, then check what arrived with openSession. Server answers are
 * waited for with run.idleUntil, not read at once.
 */
package calnelia.com.yidian.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AlertDialog;
import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ListView;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import com.daimajia.swipe.SwipeLayout;
import com.facebook.drawee.view.SimpleDraweeView;

import calnelia.com.yidian.AppRun;
import calnelia.com.yidian.R;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.bean.ExtraInfo;
import calnelia.com.yidian.bean.RMessage;
import calnelia.com.yidian.bean.ShareInfo;
import calnelia.com.yidian.global.listener.SendStatus;
import calnelia.com.yidian.ui.fragment.ChattingFragment;
import calnelia.com.yidian.ui.fragment.HomeJobsTest;
import calnelia.com.yidian.ui.fragment.ShareMerchantListFragment;
import calnelia.com.yidian.ui.widget.ChattingItem;
import calnelia.com.yidian.ui.widget.OperationButton;
import calnelia.com.yidian.global.listener.MessageManager;
import calnelia.com.yidian.ui.widget.UserItem;
import calnelia.com.yidian.util.RecordManager;

/** S1-S3, S5, S8: a user's card from the home tab, follow, block, own cover, and chat (text, photo, voice) with a second user. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class SocialJobsTest {

    /** Signed in as phone, the home tab's hot user of that nick name opens its card. */
    private MainActivity main;

    /**
     * Launches the app, signs in with the given phone and opens the named user's card. It also
     * stores the main screen in the field that later helpers and tests reuse.
     */
    PersonalCard3Activity openCard(AppRun run, String phone, String nickName) {
        main = signedIn(run, HomeJobsTest.launch(run), phone);
        return card(run, main, nickName);
    }

    /** The avatar on the home tab's share by that user opens the user's card. */
    static PersonalCard3Activity card(AppRun run, MainActivity main, String nickName) {
        // Clicks go to run.current, so it is pointed at the main screen before reading its feed.
        run.current = main;
        ListView shares = (ListView) main.findViewById(R.id.hot_feeds_new_hot_list);
        // The home feed holds exactly two shares here, one per account. Waiting for both rows
        // avoids searching a half-loaded list.
        assertTrue(run.idleUntil(10000, () -> shares.getChildCount() == 2));
        for (int i = 0; i < shares.getChildCount(); i++) {
            View row = shares.getChildAt(i);
            // Taps the avatar of the row whose name matches. If no row matches, nothing opens and
            // run.next fails.
            if (nickName.equals(((TextView) row.findViewById(R.id.wg_goods_recommend_view_name)).getText().toString())) {
                row.findViewById(R.id.wg_goods_recommend_view_image_header).performClick();
            }
        }
        PersonalCard3Activity card = run.next(PersonalCard3Activity.class);
        // The card opens before its data arrives, so the test waits for the user's name to be
        // shown.
        assertTrue(run.idleUntil(10000, () -> nickName.equals(run.text(R.id.personal_card_three_user_name))));
        return card;
    }

    static MainActivity signedIn(AppRun run, MainActivity main, String phone) {
        run.current = main;
        // Signing in again as the other account replaces the previous session on the same device.
        run.signIn(phone, "seed1234");
        // a second on the main screen: the navigator takes no tap in the second after it opened one
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Returns to the given main screen and makes it current again, so its tabs can be tapped
        // at once.
        return run.back(main);
    }

    /** The messages tab's one session, with that user, opens its chat. */
    static ListView openSession(AppRun run, MainActivity main, String nickName) {
        run.current = main;
        run.click(R.id.main_tab_message);
        ListView sessions = (ListView) main.findViewById(R.id.session_list_listview);
        // Passes only when the message tab shows exactly one session and that session belongs to
        // the named user.
        assertTrue(run.idleUntil(10000, () -> sessions.getChildCount() == 1 && nickName.equals(((TextView)
                sessions.getChildAt(0).findViewById(R.id.user_item_name)).getText().toString())));
        ((SwipeLayout) sessions.getChildAt(0)).getSurfaceView().performClick();
        run.next(ChattingActivity.class);
        ListView chat = (ListView) run.current.findViewById(R.id.chatting_list_view);
        // The wait is not asserted, because a chat can still be empty at this point and the caller
        // checks its own count.
        run.idleUntil(3000, () -> chat.getAdapter() != null && chat.getAdapter().getCount() > 0);
        return chat;
    }

    /** A photo of the phone's (the app may read them), picked with the chat's extra button, sent from the browser. */
    static void sendPhoto(AppRun run) throws Exception {
        // Granted first so that the picker starts without a permission prompt.
        shadowOf(run.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity chat = run.current;
        run.click(R.id.wg_message_bottom_extra_img);
        ArrayList<View> found = new ArrayList<>();
        // The extra button's dialog is searched by its visible text, and the first view with that
        // text is tapped.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found,
                run.app.getString(R.string.localhost_phone_img), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        Intent gallery = run.waitForStarted(5000);
        File photo = run.picture("dim-sum.jpg", 40, 30);
        // The picture file is handed back as the gallery's result. The chat then starts a browser
        // screen for it.
        shadowOf(chat).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent browse = run.waitForStarted(5000);
        // The browser screen is opened for real, and its confirm button sets the result that is
        // passed back to the chat.
        run.open(browse);
        run.click(R.id.wg_actionbar_btn_right);
        shadowOf(chat).receiveResult(browse, shadowOf(run.current).getResultCode(), shadowOf(run.current).getResultIntent());
        // Leaves the chat current, so the caller can watch the new message arrive in its list.
        run.back(chat);
    }

    static void send(AppRun run, String text) {
        // Types the text, then sends it. An empty text is never used here.
        run.type(R.id.wg_message_bottom_edit_text, text);
        run.click(R.id.wg_message_bottom_send_text);
    }

    @Test
    public void cardShowsTheUserAndFollowsAndUnfollows() throws Exception {
        AppRun run = AppRun.start();
        openCard(run, "13900000001", "Ben");
        assertEquals("Movies every Friday", run.text(R.id.new_personal_card_user_signature));
        assertEquals("100002", run.text(R.id.new_personal_card_yi_dian_number));
        assertEquals("Follow", run.text(R.id.person_card_bottom_nav_left_title));
        // Follow and unfollow toggle the same button, and the label reads "Follow" again after
        // both taps.
        assertEquals("Follow success", run.toastAfter(() -> run.click(R.id.person_card_bottom_nav_left_title_bg)));
        assertEquals("Following", run.text(R.id.person_card_bottom_nav_left_title));
        assertEquals("Unfollow success", run.toastAfter(() -> run.click(R.id.person_card_bottom_nav_left_title_bg)));
        assertEquals("Follow", run.text(R.id.person_card_bottom_nav_left_title));
    }

    @Test
    public void blockingHidesTheBlockedUsersMessages() throws Exception {
        AppRun run = AppRun.start();
        openCard(run, "13900000001", "Ben");
        run.click(R.id.new_personal_card_block_text);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(run.idleUntil(10000, () -> "Personal card block him cancel".equals(
                run.text(R.id.new_personal_card_block_text))));
        // Ben writes to Lily, who blocked him: it fails and never reaches her
        card(run, signedIn(run, main, "13900000002"), "Lily");
        run.click(R.id.person_card_bottom_nav_right_title);
        run.next(ChattingActivity.class);
        send(run, "Hello?");
        ListView chat = (ListView) run.current.findViewById(R.id.chatting_list_view);
        assertTrue(run.idleUntil(10000, () -> chat.getAdapter().getCount() == 1
                && ((RMessage) chat.getAdapter().getItem(0)).getStatus() == SendStatus.Failed.getCode()));
        signedIn(run, main, "13900000001");
        run.click(R.id.main_tab_message);
        run.idleUntil(2000, () -> false);
        // Back as the first account, neither a session nor unread messages from the blocked user
        // show up.
        assertEquals(0, ((ListView) main.findViewById(R.id.session_list_listview)).getAdapter().getCount());
        assertEquals(0, MessageManager.getInstance().countUnreadMessages("100001"));
        // and unblocks him
        run.click(R.id.main_tab_home);
        card(run, main, "Ben");
        assertEquals("Personal card block him cancel", run.text(R.id.new_personal_card_block_text));
        run.click(R.id.new_personal_card_block_text);
        // Tapping the block label a second time unblocks without asking. The label returns once
        // the server answers.
        assertTrue(run.idleUntil(10000, () -> "Personal card block him".equals(run.text(R.id.new_personal_card_block_text))));
    }

    @Test
    public void chatWithAUserWhoAnswers() throws Exception {
        AppRun run = AppRun.start();
        openCard(run, "13900000001", "Ben");
        run.click(R.id.person_card_bottom_nav_right_title);
        run.next(ChattingActivity.class);
        assertEquals("Ben", run.text(R.id.wg_actionbar_main_title));
        send(run, "Dim sum on Sunday?");
        ListView sent = (ListView) run.current.findViewById(R.id.chatting_list_view);
        assertTrue(run.idleUntil(10000, () -> sent.getAdapter().getCount() == 1));
        // The test goes back to the main screen before switching accounts, because signedIn
        // returns there by going back.
        run.back(main);
        // Ben signs in on the chat replacement, finds Lily's message and answers
        ListView atBen = openSession(run, signedIn(run, main, "13900000002"), "Lily");
        assertEquals("Lily", run.text(R.id.wg_actionbar_main_title));
        assertEquals("Dim sum on Sunday?", ((RMessage) atBen.getAdapter().getItem(0)).getMsg());
        send(run, "Yes, at noon");
        run.back(main);
        ListView atLily = openSession(run, signedIn(run, main, "13900000001"), "Ben");
        // The first account now sees both its own message and the reply.
        assertEquals(2, atLily.getAdapter().getCount());
        assertEquals("Yes, at noon", ((RMessage) atLily.getAdapter().getItem(1)).getMsg());
        // Lily answers with a photo, which reaches Ben
        sendPhoto(run);
        // The photo becomes the third message and is marked sent.
        assertTrue(run.idleUntil(10000, () -> atLily.getAdapter().getCount() == 3
                && ((RMessage) atLily.getAdapter().getItem(2)).getStatus() == SendStatus.Sent.getCode()));
        // The local store also holds three messages between ids 100001 and 100002.
        assertEquals(3, MessageManager.getInstance().queryMessages("100001", "100002", 1, 0, 0).size());
        run.back(main);
        ListView photoAtBen = openSession(run, signedIn(run, main, "13900000002"), "Lily");
        assertTrue(run.idleUntil(5000, () -> photoAtBen.getAdapter().getCount() == 3));
        // On the receiving side the photo message has st 1, while the voice test below expects 2
        // for a voice message.
        assertEquals(1, (int) ((RMessage) photoAtBen.getAdapter().getItem(2)).getSt());
    }

    @Test
    public void olderMessagesLoadAPageAtATime() throws Exception {
        AppRun run = AppRun.start();
        // 25 notes, five more than the 20 that the chat first loads.
        String[] notes = new String[25];
        for (int i = 0; i < notes.length; i++) {
            notes[i] = "Note " + (i + 1);
        }
        benWrites(run, notes);
        ListView chat = openSession(run, main, "Lily");
        assertEquals(20, chat.getAdapter().getCount());
        // pulled down, the chat adds the five older notes, oldest first
        for (android.support.v4.app.Fragment shown : ((ChattingActivity) run.current).getSupportFragmentManager().getFragments()) {
            if (shown instanceof ChattingFragment) {
                ((ChattingFragment) shown).onRefresh();
            }
        }
        assertTrue(run.idleUntil(5000, () -> chat.getAdapter().getCount() == 25));
        // The older notes are added in front, so the oldest one ends up at position 0.
        assertEquals("Note 1", ((RMessage) chat.getAdapter().getItem(0)).getMsg());
    }

    /** Ben writes the texts to Lily from her card, then Lily signs in on the same device. */
    private void benWritesToLily(AppRun run, String... texts) throws Exception {
        benWrites(run, texts);
        signedIn(run, main, "13900000001");
    }

    /** Ben writes the texts to Lily from her card and goes back to the main screen. */
    private void benWrites(AppRun run, String... texts) throws Exception {
        // Signs in with the second phone and opens the first account's card, so the texts go to
        // the first account.
        openCard(run, "13900000002", "Lily");
        run.click(R.id.person_card_bottom_nav_right_title);
        run.next(ChattingActivity.class);
        for (String text : texts) {
            send(run, text);
        }
        ListView chat = (ListView) run.current.findViewById(R.id.chatting_list_view);
        // Waits until every text shows in the list, so none are still queued when the test leaves
        // the chat.
        assertTrue(run.idleUntil(10000, () -> chat.getAdapter().getCount() == texts.length));
        run.back(main);
    }

    @Test
    public void messageListShowsUnreadSessionsAndDeletesThem() throws Exception {
        AppRun run = AppRun.start();
        // one message: the host delivers two ordered broadcasts at once to a receiver wrongly
        benWritesToLily(run, "Seats in row 5");
        // One unread message shows as badge count 1 on the main screen.
        assertTrue(run.idleUntil(5000, () -> "1".equals(run.text(R.id.main_message_badge))));
        run.click(R.id.main_tab_message);
        ListView sessions = (ListView) main.findViewById(R.id.session_list_listview);
        assertTrue(run.idleUntil(10000, () -> sessions.getChildCount() == 1));
        UserItem row = (UserItem) ((SwipeLayout) sessions.getChildAt(0)).getSurfaceView();
        assertEquals("Ben", ((TextView) row.findViewById(R.id.user_item_name)).getText().toString());
        assertEquals("Seats in row 5", ((TextView) row.findViewById(R.id.user_item_subtitle)).getText().toString());
        row.performClick();
        run.next(ChattingActivity.class);
        run.back(main);
        // Reading the chat clears the badge once the main screen has idled a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, main.findViewById(R.id.main_message_badge).getVisibility());
        sessions.getChildAt(0).findViewById(R.id.message_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        run.idle();
        assertEquals(0, sessions.getAdapter().getCount());
        assertEquals(0, MessageManager.getInstance().queryMessages("100001", "100002", 1, 0, 0).size());
    }

    @Test
    public void aNewMessagesNotificationOpensItsChat() throws Exception {
        AppRun run = AppRun.start();
        benWritesToLily(run, "Are you there?");
        NotificationManager nm = (NotificationManager) run.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The new message is posted as notification 101, with its text as the notification title.
        assertTrue(run.idleUntil(10000, () -> shadowOf(nm).getNotification(101) != null));
        Notification note = shadowOf(nm).getNotification(101);
        assertEquals("Are you there?", shadowOf(note).getContentTitle().toString());
        // Sending the notification's intent opens the chat with the message's sender.
        note.contentIntent.send();
        run.next(ChattingActivity.class);
        assertEquals("Ben", run.text(R.id.wg_actionbar_main_title));
        ListView chat = (ListView) run.current.findViewById(R.id.chatting_list_view);
        assertTrue(run.idleUntil(5000, () -> chat.getAdapter().getCount() == 1));
    }

    /** Signed in as Lily, the home tab's newest share (Ben's, goods of one merchant). */
    private ShareDetailActivity openShare(AppRun run) {
        main = signedIn(run, HomeJobsTest.launch(run), "13900000001");
        ListView shares = (ListView) main.findViewById(R.id.hot_feeds_new_hot_list);
        assertTrue(run.idleUntil(10000, () -> shares.getChildCount() == 2));
        shares.getChildAt(0).performClick();
        ShareDetailActivity detail = run.next(ShareDetailActivity.class);
        ShareMerchantListFragment list = (ShareMerchantListFragment) detail.getSupportFragmentManager()
                .findFragmentById(R.id.share_detail_list_container);
        // The share's merchant list fills in later. The wait ends when it holds one merchant whose
        // name has arrived.
        assertTrue(run.idleUntil(10000, () -> list.getCacheKey() != null && list.getCacheKey().size() == 1
                && list.getCacheKey().get(0).getMerchantName() != null));
        assertEquals("Tianhe Cinema", list.getCacheKey().get(0).getMerchantName());
        return detail;
    }

    @Test
    public void aSharesGoodsGoToTheBagAndTheShareIsReported() throws Exception {
        AppRun run = AppRun.start();
        ShareDetailActivity detail = openShare(run);
        OperationButton buttons = (OperationButton) detail.findViewById(R.id.share_detail_operation_button);
        // Like a real tap, a down and up touch pair reaches the left button before its click
        // handler runs.
        buttons.getLeftTop().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        buttons.getLeftTop().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals("Success add items to shopping bag", run.toastAfter(() -> buttons.onLeftButtonClick(buttons)));
        run.click(R.id.share_detail_list_report_text);
        assertTrue(run.idleUntil(10000, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
        AlertDialog report = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming a report with no kind chosen only shows a tip. Choosing the first kind lets
        // the report go through.
        assertEquals("Confirm tip", run.toastAfter(() -> report.getButton(AlertDialog.BUTTON_POSITIVE).performClick()));
        report.findViewById(R.id.wg_reporter_kind_first_bg).performClick();
        assertEquals("Report result success", run.toastAfter(() -> report.getButton(AlertDialog.BUTTON_POSITIVE).performClick()));
    }

    /** Me, then one of its lists of people. */
    private ListView people(AppRun run, int bar, Class<? extends BaseActivity> screen, String nickName) {
        run.current = main;
        run.click(R.id.main_tab_me);
        run.next(MeActivity.class);
        run.click(bar);
        run.next(screen);
        ListView list = (ListView) run.current.findViewById(R.id.pull_refresh_list);
        // The people list loads from the server, so the test waits until it has a row with the
        // given nick name.
        assertTrue(nickName, run.idleUntil(10000, () -> calnelia.com.yidian.ui.activity.HomeJobsTest.row(list, nickName) != null));
        return list;
    }

    @Test
    public void followingAndFollowersListsShowWhoFollowsWhom() throws Exception {
        AppRun run = AppRun.start();
        openCard(run, "13900000001", "Ben");
        assertEquals("Follow success", run.toastAfter(() -> run.click(R.id.person_card_bottom_nav_left_title_bg)));
        run.back(main);
        // The test idles a second because the navigator takes no new screen in the second after
        // opening one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ListView following = people(run, R.id.setting_following, FollowingActivity.class, "Ben");
        assertEquals(1, following.getAdapter().getCount());
        signedIn(run, main, "13900000002");
        // The second account's followers list shows the one account that followed it.
        ListView followers = people(run, R.id.setting_follower, FollowerActivity.class, "Lily");
        assertEquals(1, followers.getAdapter().getCount());
    }

    @Test
    public void aUsersSharesFromTheCard() throws Exception {
        AppRun run = AppRun.start();
        openCard(run, "13900000001", "Ben");
        assertEquals("Great seats", run.text(R.id.personal_card_share_content_title));
        run.click(R.id.new_personal_card_share_contents);
        run.next(MyShareActivity.class);
        ListView shares = (ListView) run.current.findViewById(R.id.pull_refresh_list);
        // The list is waited on until it reaches two shares. The shared title is then read from
        // the item at position 1.
        assertTrue(run.idleUntil(10000, () -> shares.getAdapter() != null && shares.getCount() == 2));
        assertEquals("Great seats", ((ShareInfo) shares.getItemAtPosition(1)).getShareTitle());
        // The right action bar button on that user's shares page opens a chat with that user.
        run.click(R.id.wg_actionbar_btn_right);
        run.next(ChattingActivity.class);
        assertEquals("Ben", run.text(R.id.wg_actionbar_main_title));
    }

    @Test
    public void goodsOfAShareAreCollected() throws Exception {
        AppRun run = AppRun.start();
        ShareDetailActivity detail = openShare(run);
        // the merchant's row, and its goods, as the lists show them
        ListView merchants = (ListView) detail.findViewById(R.id.pull_refresh_list);
        // With header views present, the first merchant row comes right after them, at the index
        // equal to the header count.
        View row = merchants.getAdapter().getView(merchants.getHeaderViewsCount(), null, merchants);
        ListView goods = (ListView) row.findViewById(R.id.wg_shopping_bag_items);
        // Tapping the body of the merchant's first goods opens that goods' detail screen.
        goods.getAdapter().getView(0, null, goods).findViewById(R.id.good_pic_info_item_body).performClick();
        ItemDetailActivity item = run.next(ItemDetailActivity.class);
        TextView sharer = (TextView) item.findViewById(R.id.item_detail_user).findViewById(R.id.user_item_name);
        // The sharer shown on the goods detail loads from the server.
        assertTrue("the sharer", run.idleUntil(10000, () -> "Ben".equals(sharer.getText().toString())));
        OperationButton buttons = (OperationButton) item.findViewById(R.id.item_detail_operation_button);
        assertEquals("Success add items to collections", run.toastAfter(() -> buttons.onLeftButtonClick(buttons)));
    }
    @Test
    public void ownCoverIsPickedCroppedAndUploaded() throws Exception {
        AppRun run = AppRun.start();
        main = signedIn(run, HomeJobsTest.launch(run), "13900000001");
        // Storage access is granted before the cover tap, so the photo picker starts without
        // asking.
        run.grantStorage();
        run.click(R.id.main_tab_me);
        run.next(MeActivity.class);
        run.click(R.id.me_user_item);
        MyShareActivity page = run.next(MyShareActivity.class);
        assertTrue(run.idleUntil(10000, () -> page.findViewById(R.id.headerinfo_image_background) != null));
        View cover = page.findViewById(R.id.headerinfo_image_background);
        cover.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bottom_popupwindow_localhost_phone_img).performClick();
        Intent gallery = run.waitForStarted(5000);
        File photo = run.picture("harbour.jpg", 160, 90);
        shadowOf(page).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The picked photo is handed back as the gallery result, and the page then starts a crop
        // screen for it.
        Intent crop = run.waitForStarted(5000);
        Activity cropper = run.open(crop);
        View done = cropper.findViewById(com.soundcloud.android.crop.R.id.btn_done);
        // The done button is tapped again until the crop screen finishes, because the cropper only
        // accepts it once its image has loaded.
        assertTrue(run.idleUntil(10000, () -> done.performClick() && cropper.isFinishing()));
        // Passing the crop result back to the page triggers the upload, which ends with the
        // "complete" toast.
        assertEquals("Upload complete", run.toastAfter(() -> shadowOf(page).receiveResult(crop,
                shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent())));
        String url = AppContext.getInstance().getLoginUser().getFBackgroundImg();
        // The new cover URL saved on the signed-in user answers with HTTP 200.
        assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
        // the page's cover asks the image host for the new picture
        SimpleDraweeView shown = (SimpleDraweeView) cover;
        // The page's image controller is checked by its text form, which names the image URL it
        // loads.
        assertTrue(run.idleUntil(5000, () -> String.valueOf(shown.getController()).contains(url)));
        // the server keeps it: Ben signs in and sees it on Lily's card
        card(run, signedIn(run, main, "13900000002"), "Lily");
        SimpleDraweeView onCard = (SimpleDraweeView) run.current.findViewById(R.id.personal_card_three_top_background_img);
        assertTrue(run.idleUntil(5000, () -> String.valueOf(onCard.getController()).contains(url)));
    }

    @Test
    public void aVoiceMessageReachesTheOtherUser() throws Exception {
        AppRun run = AppRun.start();
        // Recording needs this permission before the hold button is pressed.
        shadowOf(run.app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        openCard(run, "13900000001", "Ben");
        run.click(R.id.person_card_bottom_nav_right_title);
        run.next(ChattingActivity.class);
        // Switches the input bar from text to the hold-to-talk button.
        run.click(R.id.message_bottom_left_img_bg);
        // held for two seconds (the recorder counts them on the wall clock)
        View hold = run.current.findViewById(R.id.wg_message_bottom_video_button);
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // The condition never holds, so this idles 2.1 seconds while the button stays pressed and
        // the recorder counts two seconds.
        run.idleUntil(2100, () -> false);
        // the microphone fills the file the recorder writes to (Robolectric's recorder writes none)
        java.nio.file.Files.write(new File(AppContext.getInstance().getVoiceDir(),
                RecordManager.getInstance().getRecordFilePath()).toPath(), "#!AMR\n".getBytes());
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        ListView sent = (ListView) run.current.findViewById(R.id.chatting_list_view);
        assertTrue(run.idleUntil(10000, () -> sent.getAdapter().getCount() == 1
                && ((RMessage) sent.getAdapter().getItem(0)).getStatus() == SendStatus.Sent.getCode()));
        run.back(main);
        // Ben gets a voice message of two seconds, and its sound is where his chat plays it from
        ListView atBen = openSession(run, signedIn(run, main, "13900000002"), "Lily");
        RMessage voice = (RMessage) atBen.getAdapter().getItem(0);
        // The received voice message has st 2, and its extra info records a voice time of 2.
        assertEquals(2, (int) voice.getSt());
        assertTrue(voice.getExtraInfo(), voice.getExtraInfo().contains("\"voiceTime\":2"));
        // the host's player knows the sound as a phone's decoder would: two seconds long
        String sound = AppContext.getInstance().getVoiceDir()
                + new com.google.gson.Gson().fromJson(voice.getExtraInfo(), ExtraInfo.class).getVoiceUri();
        // Registers a 2000 ms length for that file, because the host's player has no decoder to
        // measure it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound), new ShadowMediaPlayer.MediaInfo(2000, 0));
        ChattingItem row = (ChattingItem) atBen.getAdapter().getView(0, null, atBen);
        row.findViewById(R.id.chatting_income_layout).performClick();
        // Tapping the incoming voice row plays it, which starts the row's voice animation.
        assertTrue(((AnimationDrawable) row.getContentIncomeVoiceImg().getBackground()).isRunning());
    }
}
