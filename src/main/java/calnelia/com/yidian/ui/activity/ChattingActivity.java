/*
 * Runs a one-to-one chat screen. loadData reads the chat partner from the launching intent and
 * sets up the action bar by user type. It then attaches a message-list fragment and an emoji
 * fragment, and registers this activity with the message manager so that received and outgoing
 * messages both reach the list fragment. The bottom MessageBottomView sends text, voice and images
 * through the app's message manager, and the kpswitch panel layout moves between the soft keyboard
 * and the emoji or extra panel. A high-priority receiver absorbs new-message broadcasts only while
 * the screen is resumed, and onDestroy undoes the receiver and listener registration.
 */
package calnelia.com.yidian.ui.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dreamtobe.kpswitch.widget.KPSwitchPanelLinearLayout;

import com.tb.emoji.Emoji;
import com.tb.emoji.EmojiFragment;

import calnelia.com.yidian.R;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.bean.ExtraInfo;
import calnelia.com.yidian.bean.PartyData;
import calnelia.com.yidian.bean.PartyUser;
import calnelia.com.yidian.bean.RMessage;
import calnelia.com.yidian.bean.User;
import calnelia.com.yidian.bean.en.PermissionParty;
import calnelia.com.yidian.bean.en.UserType;
import calnelia.com.yidian.listener.OnViewEventListener;
import calnelia.com.yidian.listener.OnViewStateListener;
import calnelia.com.yidian.util.DialogHelper;
import calnelia.com.yidian.util.ImageUtils;
import calnelia.com.yidian.util.VoicePlayer;
import calnelia.com.yidian.util.RecordManager;
import calnelia.com.yidian.util.DeviceUtils;
import calnelia.com.yidian.util.LogUtils;
import calnelia.com.yidian.util.ActivityNavigator;
import calnelia.com.yidian.global.listener.MessageManager;
import calnelia.com.yidian.global.listener.RongMessageCallback;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.fragment.ChattingFragment;
import calnelia.com.yidian.ui.widget.MessageBottomView;
import calnelia.com.yidian.ui.widget.NewActionBar;

import java.io.File;
import java.lang.ref.WeakReference;

public class ChattingActivity extends BaseActivity implements RongMessageCallback {

    private NewActionBar actionBar;
    private EditText inputText;
    private ImageButton photoButton;
    private TextView sendButton;
    private TextView sendTestButton;
    private FrameLayout containerFrame;
    /**
     * Every use calls get() without a null check, so this relies on the fragment staying
     * reachable; once initChatFragment commits it, the fragment manager holds it strongly.
     */
    private WeakReference<ChattingFragment> chattingFragment;
    private EmojiFragment emojiFragment;
    /**
     * Set true when showEmojiPanel opens the panel from a hidden state, and false when it switches
     * from the emoji view back to the keyboard.
     */
    public boolean emojiPanelVisible = false;
    public boolean emojiRequested = false;
    /**
     * Maintained by the layout listener from container height changes; isInputEmpty reads it.
     */
    public boolean keyboardShowing = false;
    /**
     * Taken from the "key_bundle_key" intent extra. When true, the merchant button on the action
     * bar goes back instead of opening the merchant home.
     */
    public boolean finishOnBack = false;
    /**
     * True only between onResume and onPause; the broadcast receiver aborts new-message broadcasts
     * only while it is set.
     */
    private boolean resumed = false;
    /**
     * One third of the screen height. A change in the container's bottom edge larger than this
     * counts as the keyboard appearing or disappearing.
     */
    private float keyboardHeightThreshold;
    private KPSwitchPanelLinearLayout switchPanel;
    private FrameLayout emojiContainer;
    private LinearLayout extraContainer;
    private LinearLayout oldBottomLayout;
    private MessageBottomView messageBottomView;
    private BroadcastReceiver newMessageReceiver;

    /**
     * Filled from the "key_chatting_user" extra in loadData, and read by most listeners when they
     * fire.
     */
    private User chatUser;

    @Override
    public void initViews() {
        actionBar = (NewActionBar) findViewById(R.id.chatting_action_bar);
        // Both the legacy input row (inputText, photoButton, sendButton) and the newer
        // MessageBottomView are looked up; hideOldBottomLayout hides the legacy row, but listeners
        // are still attached to it.
        inputText = (EditText) findViewById(R.id.chatting_input_text);
        photoButton = (ImageButton) findViewById(R.id.chatting_input_photo);
        sendButton = (TextView) findViewById(R.id.chatting_btn_send);
        sendTestButton = (TextView) findViewById(R.id.chatting_btn_send_test);
        containerFrame = (FrameLayout) findViewById(R.id.chatting_container);
        messageBottomView = (MessageBottomView) findViewById(R.id.chatting_bottom_wg);
        oldBottomLayout = (LinearLayout) findViewById(R.id.chatting_old_bottom_bg);
        switchPanel = (KPSwitchPanelLinearLayout) findViewById(R.id.panel_root);
        emojiContainer = (FrameLayout) findViewById(R.id.chatting_emoji_container);
        extraContainer = (LinearLayout) findViewById(R.id.chatting_extra_container);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_chatting;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The conversation, keyed by the logged-in account and the partner's account, is marked
        // read only after the default back handling has run.
        MessageManager.getInstance().markConversationRead(appContext.getLoginAccount(),
                chatUser.getAccount());
    }

    @Override
    public void initListeners() {
        hideOldBottomLayout();
        actionBar.setActionBarClickListener(new OnViewStateListener() {
            @Override
            public void onLeftImgClick(View v) {
            }

            @Override
            public void onCenterImgClick(View v) {
            }

            @Override
            public void onRightBtnClick(View v) {
                // Only merchant partners react. If the screen was opened with finishOnBack, it
                // returns to the previous screen instead of stacking another merchant home page.
                if (null != chatUser && chatUser.getUserType() == UserType.MERCHANT.getValue())
                    if (finishOnBack) {
                        onBackPressed();
                    } else {
                        ActivityNavigator.openMerchantHome(ChattingActivity.this, 1, chatUser.getAccount(), true);
                    }
            }

            @Override
            public void onTitleClick(View v) {
            }


            @Override
            public void onSubTitleClick(View v) {
                // Makes the chat partner the only checked member in the app-wide selection list,
                // dropping earlier picks. It then opens the party payment screen with a PartyData
                // whose publish type is the SECRETS permission value as a string.
                PartyUser pu = new PartyUser();
                pu.setChecked(true);
                pu.setUser(chatUser);
                appContext.getSelectedMembers().clear();
                appContext.getSelectedMembers().add(pu);
                PartyData pd = new PartyData();
                pd.setPartyPublishType(PermissionParty.SECRETS.getValue() + "");
               ActivityNavigator.openPartyPayWay(ChattingActivity.this, pd);

            }

            @Override
            public void onReturnClick(View v) {
                onBackPressed();
            }

        });

        // These need the views from initViews. initKeyboardPanel also replaces the click handling
        // on the bottom widget's edit text.
        initInputListeners();
        initEditKeyListener();
        initLayoutListener();
        initKeyboardPanel();

        // The activity is the click listener. onClick acts only on the send and test buttons.
        sendButton.setOnClickListener(this);
        sendTestButton.setOnClickListener(this);
        photoButton.setOnClickListener(this);

    }

    @Override
    public void loadData() {
        chatUser = (User) getIntent().getSerializableExtra("key_chatting_user");
        if (chatUser != null) {
            actionBar.setTitle(chatUser.getNickName());
            // getUserType is compared through intValue(). Merchants get a disabled empty subtitle
            // and a shop icon on the right. Ordinary users get an enabled party subtitle, except
            // when the partner is the logged-in user. Any other type leaves the bar as it is.
            if (chatUser.getUserType().intValue() == UserType.MERCHANT.getValue()) {
                actionBar.getSubTitleTextView().setText("");
                actionBar.getSubTitleTextView().setEnabled(false);
                actionBar.setImgRight(R.drawable.message_icon_shop_normal);
            } else if (chatUser.getUserType().intValue() == UserType.USER.getValue()) {
                if (AppContext.getInstance().isSelf(chatUser.getAccount())) {
                    actionBar.getSubTitleTextView().setText("");
                    actionBar.getSubTitleTextView().setEnabled(false);
                } else {
                    actionBar.getSubTitleTextView().setVisibility(View.VISIBLE);
                    actionBar.getSubTitleTextView().setText(getString(R.string.btn_text_party));
                    actionBar.getSubTitleTextView().setTextColor(getResources().getColor(R.color.blue_theme));
                    actionBar.getSubTitleTextView().setEnabled(true);
                }
            }
        }
        // finishOnBack keeps its default of false unless the extra is present.
        if (getIntent().hasExtra("key_bundle_key")) {
            finishOnBack = getIntent().getBooleanExtra("key_bundle_key", false);
        }
        // From this point onMessageReceived and onMessageSending call displayMessage, which uses
        // the chat fragment created on the next line.
        MessageManager.getInstance().setListener(this);
        initChatFragment();
        initEmojiFragment();
        registerMessageReceiver();
    }

    private void hideOldBottomLayout() {
        oldBottomLayout.setVisibility(View.GONE);
        // Swaps the legacy input row for MessageBottomView, which carries all the input handling
        // wired in initKeyboardPanel.
        messageBottomView.setVisibility(View.VISIBLE);
    }

    private void initKeyboardPanel() {
        //监听键盘展开
        cn.dreamtobe.kpswitch.util.KeyboardUtil.attach(this, switchPanel,
                new cn.dreamtobe.kpswitch.util.KeyboardUtil.OnKeyboardShowingListener() {
                    @Override
                    public void onKeyboardShowing(boolean isVisible) {
                        // Tying the panel to the keyboard lets the panel take the keyboard's
                        // height. When the keyboard appears, the face button is reset to the state
                        // used whenever the emoji panel is closed.
                        LogUtils.logError(String.format("Keyboard is %s", isVisible ? "showing" : "hiding"));
                        if (isVisible) {
                            messageBottomView.setFaceImg(true);
                        }
                    }
                });
        messageBottomView.getEditText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the input stops any voice clip that is playing.
                resetChatState();
            }
        });
        messageBottomView.setOnMessageBottomViewClickListener(new OnViewEventListener() {

            @Override
            public void onInputModeClick(View v, boolean isCheck) {
                // The keyboard panel toggles only if the record permission is already granted.
                // Separately, onRequestPermissionsResult calls toggleKeyboardPanel when request
                // 102 is granted.
                if (RecordManager.getInstance().isRecordPermissionGranted(ChattingActivity.this)) {
                        toggleKeyboardPanel();
                }
                resetChatState();
            }

            @Override
            public void onFaceClick(View v, boolean isCheck) {
                showEmojiPanel();
                resetChatState();
            }

            @Override
            public void onVoiceRecorded(String audioPath, int audioTime) {
                // Voice messages go out with the localized voice label as text, type 2, an empty
                // ExtraInfo, the file path and the recorded length. Text messages use type 0.
                appContext.getMessageManager().sendVoiceMessage(
                        chatUser,
                        getString(R.string.chatting_voice),
                        2, new ExtraInfo(),
                        audioPath, audioTime);
                resetChatState();
            }

            @Override
            public void onSendClick(View v, String text) {
                sendTextMessage();
                resetChatState();
            }

            @Override
            public void onExtraClick(View v) {
                resetChatState();
                // The panel and keyboard are closed before the photo chooser opens over the chat
                // container.
                cn.dreamtobe.kpswitch.util.KPSwitchConflictUtil.hidePanelAndKeyboard(switchPanel);
                messageBottomView.setFaceImg(true);
                showPhotoChooser(containerFrame);
            }

            @Override
            public void onVoiceButtonTouch(View v, MotionEvent event) {
                // Playback is stopped only on the initial press. Move, up and cancel events are
                // passed straight to the widget.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    resetChatState();
                    messageBottomView.setEventActionDown(event);
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    messageBottomView.setEventActionMove(event);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    messageBottomView.setEventActionUp(event);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    messageBottomView.setEventActionCancel(event);
                }
            }

            @Override
            public void onVoiceCancelled(String filePath) {
                // The path is relative to the voice directory (see deleteVoiceFile); an empty path
                // skips the delete.
                if (!TextUtils.isEmpty(filePath)) {
                    deleteVoiceFile(filePath);
                }
            }
        });
    }

    public void deleteVoiceFile(String path) {
        // Plain string concatenation, so the voice directory or the path must supply the
        // separator. A missing file is a no-op, and any exception is only logged.
        String filePath = AppContext.getInstance().getVoiceDir() + path;
        try {
            File toDelFile = new File(filePath);
            if (toDelFile.exists()) {
                toDelFile.delete();
            }
        } catch (Exception e) {
            LogUtils.logError("***delete file error");
        }
    }

    private void toggleKeyboardPanel() {
        // While the widget's getVideoText view is visible, the panel and keyboard are closed and
        // the send button is hidden. Otherwise the keyboard opens on the edit text, and the send
        // button shows only if the trimmed text is non-empty.
        if (messageBottomView.getVideoText().getVisibility() == View.VISIBLE) {
            cn.dreamtobe.kpswitch.util.KPSwitchConflictUtil.hidePanelAndKeyboard(switchPanel);
            messageBottomView.setShowSendBtn(false);
            messageBottomView.setFaceImg(true);

        } else {
            cn.dreamtobe.kpswitch.util.KPSwitchConflictUtil.showKeyboard(switchPanel,
                    messageBottomView.getEditText());
            if (!TextUtils.isEmpty(messageBottomView.getEditText().getText().toString().trim()))
                messageBottomView.setShowSendBtn(true);
        }
    }

    public void hidePanel() {
        // The face icon is reset only when the panel was actually open; the hide call runs either
        // way.
        if (switchPanel.getVisibility() == View.VISIBLE)
            messageBottomView.setFaceImg(true);
        cn.dreamtobe.kpswitch.util.KPSwitchConflictUtil.hidePanelAndKeyboard(switchPanel);
    }
    /**
     * init layout listener to check keyboard's state.
     */
    private void initLayoutListener() {
        // For example, a 1920 px screen gives a threshold of 640.
        keyboardHeightThreshold = appContext.getScreenHeight() / 3.0F;
        containerFrame
                .addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top,
                                               int right, int bottom, int oldLeft, int oldTop,
                                               int oldRight, int oldBottom) {
                        // A bottom of 0 on either side skips the check, which covers the first
                        // layout. Example: bottom moving 1800→1000 shrinks by 800 > 640, so the
                        // keyboard counts as showing and the list scrolls to the end. Moving
                        // 1000→1800 marks it hidden. A 300 px change is ignored.
                        if (oldBottom != 0
                                && bottom != 0
                                && (oldBottom - bottom > keyboardHeightThreshold)) {
                            chattingFragment.get().scrollToEnd();
                            keyboardShowing = true;
                        } else if ((oldBottom != 0 && bottom != 0)
                                && (bottom - oldBottom > keyboardHeightThreshold)) {
                            keyboardShowing = false; // keyboard is hiding.
                        }
                    }
                });
    }


    /**
     * 处理键盘事件
     */
    private void initEditKeyListener() {
        messageBottomView.getEditText().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // Only the key-down of Enter sends. Returning true consumes it, so no newline is
                // inserted, while the matching key-up and all other keys pass through.
                if (KeyEvent.KEYCODE_ENTER == i
                        && keyEvent.getAction() == KeyEvent.ACTION_DOWN) { // 检测到回车键被按下
                    sendTextMessage();     //处理发送消息
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * 输入框的监听器
     */
    private void initInputListeners() {
        inputText.addTextChangedListener(new TextWatcher() { //监听输入框文字变化，当不为空的时候启用发送按钮
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start,
                                      int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String content = editable.toString();
                // Whitespace counts as content here, so a message of only spaces still enables the
                // button.
                sendButton.setEnabled(!TextUtils.isEmpty(content));
            }
        });

        inputText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                if (KeyEvent.KEYCODE_ENTER == i
                        && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    sendTextMessage();
                    return true;
                } else {
                    return false;
                }
            }
        });

        inputText.setOnFocusChangeListener(new View.OnFocusChangeListener() { //监听输入框获得焦点
            @Override
            public void onFocusChange(View view, boolean b) {
                // Gaining focus scrolls the list to the end unless the activity is finishing.
                // Losing focus hides the keyboard only if isInputEmpty, which also requires
                // keyboardShowing.
                if (b) {
                    if (!isFinishing()) {
                        chattingFragment.get().scrollToEnd(); // 将聊天列表定位到底部。
                    }
                } else {
                    if (isInputEmpty()) {
                        DeviceUtils.hideSoftKeyboard(getCurrentFocus());
                    }
                }
            }
        });
    }

    /**
     * click emoji button
     */
    private void showEmojiPanel() {
        // Three cases. If the panel is hidden, it opens on the emoji view and the edit text loses
        // focus. If the panel is open, emojiPanelVisible is set and the emoji view is showing, it
        // switches back to the keyboard. In every other open-panel case the extra view is swapped
        // for the emoji view.
        emojiRequested = true;
        if (switchPanel.getVisibility() == View.VISIBLE) { //键盘面板正在显示
            if (emojiPanelVisible) {
                if (emojiContainer.getVisibility() == View.VISIBLE) { // if current is showing emoji panel.
                    cn.dreamtobe.kpswitch.util.KPSwitchConflictUtil.showKeyboard(switchPanel, messageBottomView.getEditText());
                    messageBottomView.setFaceImg(true);
                    emojiPanelVisible = false;
                } else {
                    extraContainer.setVisibility(View.GONE);
                    emojiContainer.setVisibility(View.VISIBLE);
                    messageBottomView.setFaceImg(false);
                }

            } else {  //显示表情面板
                extraContainer.setVisibility(View.GONE);
                emojiContainer.setVisibility(View.VISIBLE);
                messageBottomView.setFaceImg(false);
            }

        } else {  //键盘面板不显示，则显示表情面板
            emojiPanelVisible = true;
            cn.dreamtobe.kpswitch.util.KPSwitchConflictUtil.showPanel(switchPanel);
            extraContainer.setVisibility(View.GONE);
            emojiContainer.setVisibility(View.VISIBLE);
            messageBottomView.getEditText().clearFocus();
            messageBottomView.setFaceImg(false);
        }
    }

    private void sendTextMessage() {
        AppContext app = appContext;
        // Text is not trimmed, so whitespace-only input is sent. Empty input sends nothing, but
        // the field is cleared in both cases.
        String text = messageBottomView.getEditText().getText().toString();
        if (!TextUtils.isEmpty(text))
            appContext.getMessageManager().sendMessage(chatUser, text, 0, null);

        messageBottomView.getEditText().setText("");  //消息发送后清空输入框
    }

    /**
     * 注册消息广播接收器
     **/
    private void registerMessageReceiver() {
        newMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent i) {
                String action = i.getAction();
                // Registered as an ordered broadcast with priority 2000. While resumed,
                // abortBroadcast stops receivers of lower priority from getting the new-message
                // broadcast; after onPause it passes through.
                if (action.equalsIgnoreCase("BC_NEW_MESSAGE_RECEIVED")
                        && resumed) {
                    abortBroadcast();
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("BC_NEW_MESSAGE_RECEIVED");
        filter.setPriority(2000);
        registerReceiver(newMessageReceiver, filter);
    }

    private void initChatFragment() {
        // The fragment is created only once. Its arguments carry the chat partner under the same
        // key used for the intent extra.
        Bundle b = new Bundle();
        b.putSerializable("key_chatting_user", chatUser);

        if (chattingFragment == null) {
            chattingFragment = new WeakReference<ChattingFragment>(new ChattingFragment());
        }
        chattingFragment.get().setArguments(b);

        if (!isFinishing()) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.chatting_container,
                    chattingFragment.get(), "chatting_fragment");
            // The transaction is skipped when finishing; commitAllowingStateLoss lets the commit
            // proceed even after state has been saved.
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Each message-101 tick sends one text and queues the next tick 400 ms later while the counter
     * is positive. Starting from 18, it sends "Test message 0" through "Test message 17", then a
     * last tick finds 0 and stops.
     */
    private Handler testHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (testMessageCount > 0) {
                appContext.getMessageManager().sendMessage(
                        chatUser, "Test message "
                                + (18 - testMessageCount), 0,
                        null);
                sendEmptyMessageDelayed(101, 400);
                testMessageCount--;
            }
        }
    };

    private int testMessageCount = 0;

    @Override
    public void onClick(View v) {
        if (v == sendButton) {
            sendTextMessage();
        } else if (v == sendTestButton) {
            startTestMessages();
        }
    }

    private void startTestMessages() {
        // Calling this during a run resets the counter and queues another tick chain, so two
        // chains then share one counter.
        testMessageCount = 18;
        testHandler.sendEmptyMessage(101);
    }

    @Override
    public void onMessageReceived(RMessage message) {
        // Incoming and outgoing messages take the same path into the list fragment.
        displayMessage(message);
    }

    @Override
    public void onMessageSending(RMessage message) {
        displayMessage(message);
    }

    public void displayMessage(RMessage msg) {
        chattingFragment.get().onNewMessage(msg);
    }

    public boolean isInputEmpty() {
        // True only when the legacy input is empty and the keyboard is considered showing.
        return TextUtils.isEmpty(inputText.getText().toString())
                && keyboardShowing;
    }

    @Override
    protected boolean needsCrop() {
        return false;
    }

    @Override
    protected void onImagesSelected(Uri[] uris, int requestCode) {
        // Only the first URI is used. Request 419 sends the image at once, while 418 opens the
        // image browser with the same request code, whose result comes back in onActivityResult. A
        // path that cannot be resolved is dropped silently, and a null or empty array shows a
        // toast.
        if (uris != null && uris.length != 0) {
            String path = ImageUtils.getFilePathFromUri(this, uris[0]);
            if (!TextUtils.isEmpty(path)) {
                if (requestCode == 419) {
                    chattingFragment.get().sendImage(path, false, null);
                } else if (requestCode == 418) {
                    ActivityNavigator.openImageBrowser(this, 1, new String[]{path}, requestCode);

                }
            }
        } else {
            AppContext.showToast(getString(R.string.chooser_img_error));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // With RESULT_OK both codes send the image named by the "photos_path" extra. Case
                // 418 reads extras without a null check, while 419 allows a missing intent or
                // bundle.
                case 418: {
                    Bundle b = data.getExtras();
                    String path = b.getString("photos_path");
                    if (!TextUtils.isEmpty(path)) {
                        chattingFragment.get().sendImage(path, false, null);
                    }
                    break;
                }
                case 419: {
                    Bundle b = data != null ? data.getExtras() : null;
                    String path = b != null ? b.getString("photos_path") : null;
                    if (!TextUtils.isEmpty(path)) {

                        chattingFragment.get().sendImage(path, false, null);
                    }
                    break;
                }
            }
        } else if (resultCode == RESULT_CANCELED) {
            switch (requestCode) {
                case 418: {
                    // Cancelling returns the user to the source: 418 reopens the picker, and 419
                    // makes a fresh camera output URI and relaunches the camera.
                    ImageUtils.getInstance().pickImage(this, false);
                    break;
                }
                case 419: {
                    cameraUri = ImageUtils.getInstance()
                            .createCameraOutputUri();
                    ImageUtils.getInstance().takePhoto(this,
                            cameraUri);
                    break;
                }
            }
        }
    }

    public void resetChatState() {
        // Stops the fragment's voice playback first, then the shared VoicePlayer.
        chattingFragment.get().stopVoice();
        VoicePlayer.stop();
        VoicePlayer.release();
    }

    private void initEmojiFragment() {
        // 表情管理器
        if (emojiFragment == null) {
            // The fragment is built only once. The transaction places it in the emoji container.
            emojiFragment = EmojiFragment.newInstance();
        }
        // 设置listener
        emojiFragment.setOnEmojiClickListener(new EmojiFragment.OnEmojiClickListener() {
            @Override
            public void onEmojiDelete() {
                // 删除一个表情
                if (!TextUtils.isEmpty(messageBottomView.getEditText().getText())) {
                    KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN,
                            KeyEvent.KEYCODE_DEL);
                    messageBottomView.getEditText().dispatchKeyEvent(event); // 执行删除
                }
            }

            @Override
            public void onEmojiClick(Emoji e) {
                // Character.toChars turns a code point above U+FFFF into a surrogate pair, so the
                // whole emoji is appended as one string.
                messageBottomView.getEditText().append(new String(Character.toChars(e.getCodePoint())));  //添加到输入框
            }
        });
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.chatting_emoji_container, emojiFragment, "chatting_fragment");
        transaction.commitAllowingStateLoss();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key-up of Back is intercepted while the panel is open. Activity calls
        // onBackPressed on that key-up, so consuming it here closes the panel instead of leaving
        // the screen; every other event goes to super.
        if (event.getAction() == KeyEvent.ACTION_UP
                    && event.getKeyCode() == KeyEvent.KEYCODE_BACK
                    && switchPanel.getVisibility() == View.VISIBLE) {
                cn.dreamtobe.kpswitch.util.KPSwitchConflictUtil.hidePanelAndKeyboard(switchPanel);
                messageBottomView.setFaceImg(true);
        } else {
            return super.dispatchKeyEvent(event);
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Lets the receiver absorb new-message broadcasts while the screen is in front.
        resumed = true;
    }

    @Override
    protected void onPause() {
        // Stops and releases voice playback and clears resumed, so new-message broadcasts reach
        // other receivers while the screen is in the background.
        super.onPause();
        VoicePlayer.stop();
        VoicePlayer.pause();
        VoicePlayer.stop();
        VoicePlayer.release();
        resumed = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // 请求被中断时结果为空，当作取消处理
        if (requestCode == 102 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED
                    ) {
                LogUtils.logError("用户成功授权");
                toggleKeyboardPanel();
            } else {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
                    LogUtils.logError("用户点击了拒绝，弹出解析");

                    DialogHelper.showPermissionRetryDialog(this, getString(R.string.chatting_record_audio_permission_ask_for), new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.VIBRATE, Manifest.permission.WAKE_LOCK}, 102);
                } else {
                    // Permission is denied no need to show the rationale
                    LogUtils.logError("不再骚扰用户");
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver and clears the manager's listener, so neither calls into this
        // activity after it is destroyed.
        if (newMessageReceiver != null)
            unregisterReceiver(newMessageReceiver);
        MessageManager.getInstance().setListener((RongMessageCallback) null);
    }
}
