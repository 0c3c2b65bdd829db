/*
 * Shows one conversation with the user passed in the fragment arguments, paging its messages out
 * of the MessageManager singleton in background tasks and letting the user copy, save, delete,
 * resend and play them. The first load appends the newest page and scrolls to the end. Later loads
 * prepend older pages when the list rests at its top, or load only the unread messages when the
 * unread label is tapped. Messages pushed in through onNewMessage go through a main-thread
 * handler, which appends them. Long-press callbacks store the selected message in fields that the
 * shared popup's buttons read afterwards. Voice playback keeps a single playing row, and the
 * proximity sensor together with a wake lock moves playback to the earpiece while the phone is
 * held close.
 */
package calnelia.com.yidian.ui.fragment;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import calnelia.com.yidian.R;
import calnelia.com.yidian.adapter.ChattingAdapter;
import calnelia.com.yidian.base.BaseFragment;
import calnelia.com.yidian.base.BaseRequest;
import calnelia.com.yidian.base.UploadCallback;
import calnelia.com.yidian.bean.ExtraInfo;
import calnelia.com.yidian.bean.RMessage;
import calnelia.com.yidian.bean.User;
import calnelia.com.yidian.bean.en.UserType;
import calnelia.com.yidian.global.GlobalConfig;
import calnelia.com.yidian.global.listener.MessageManager;
import calnelia.com.yidian.global.listener.ReadStatus;
import calnelia.com.yidian.global.listener.SendStatus;
import calnelia.com.yidian.listener.OnRMessageListener;
import calnelia.com.yidian.listener.OnSimpleActionListener;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.activity.ChattingActivity;
import calnelia.com.yidian.ui.widget.ChattingItem;
import calnelia.com.yidian.util.ActivityNavigator;
import calnelia.com.yidian.util.DeviceUtils;
import calnelia.com.yidian.util.DialogHelper;
import calnelia.com.yidian.util.ImageUtils;
import calnelia.com.yidian.util.LogUtils;
import calnelia.com.yidian.util.VoicePlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the sensor listener for proximity-driven voice routing, the pull-to-refresh listener,
 * and the scroll listener that starts loading older pages when the list reaches its top.
 */
public class ChattingFragment extends BaseFragment implements SensorEventListener, SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {
    SwipeRefreshLayout refreshLayout;
    FrameLayout loadingLayout;
    ProgressBar loadingBar;
    TextView loadAllText;

    /**
     * Set only when the arguments carry a user; every loader, receiver and listener below depends
     * on it being non-null.
     */
    private User chatUser;
    public ChattingAdapter chattingAdapter;
    ListView chattingList;

    /**
     * Assigned in registerUploadReceiver, which must run before loadMessages because the
     * background query reads it.
     */
    public MessageManager chatManager;
    private BroadcastReceiver uploadReceiver;
    private OnRMessageListener itemListener;

    /**
     * Written by the background task in loadMessages and by the delayed runnable in
     * refreshUnreadCount; in a latest load it sets the page size.
     */
    private int unreadCount;
    TextView unreadCountText;

    /**
     * Starts at 1 for the first load; each non-start load increments it before querying, and an
     * empty result steps it back.
     */
    private int pageNumber = 1;
    /**
     * Incremented by onNewMessage and reset to zero in each loadMessages query.
     */
    private int newMessageCount;
    /**
     * Top padding in pixels that is applied while an older page loads, so the loading layout has
     * room above the first row.
     */
    private int headerPadding;

    /**
     * Guards loadMessages so that only one query runs at a time; it is cleared at the end of
     * onPostExecute.
     */
    private boolean loading;
    /**
     * Once true, reaching the top shows the "all loaded" tip instead of querying again.
     */
    private boolean noMoreMessages;
    /**
     * Taken once, from the last message of the first non-empty start load, and handed to the
     * adapter.
     */
    private String earliestHeadImg;
    /**
     * Non-null only while a voice file is playing; onSensorChanged restarts or stops playback only
     * when it is set.
     */
    private String playingVoicePath;
    /**
     * The ChattingItem whose voice icon is animating; playVoice compares it with the tapped row to
     * toggle or switch playback.
     */
    private View playingVoiceView;

    private PopupWindow popupWindow;
    private View popupView;
    private TextView deleteText,copyText;
    private View popupMidLine;
    private LinearLayout popupBody;

    /**
     * Selection state written by the long-click callbacks and read later by the popup's copy and
     * delete buttons.
     */
    private RMessage selectedMessage;
    private int selectedPosition;
    private ChattingItem selectedItem;
    private String copiedText;
    /**
     * True for image and voice selections, where the copy button saves an image instead of copying
     * text.
     */
    private boolean selectedDeletable = false;
    private ProgressDialog progressDialog;

    @Override
    public void initView(View view) {
        super.initView(view);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.chatting_swipe_layout);
        loadingLayout = (FrameLayout) view.findViewById(R.id.chatting_progress_layout);
        loadingBar = (ProgressBar) view.findViewById(R.id.chatting_progress);
        loadAllText = (TextView) view.findViewById(R.id.chatting_load_all);
        unreadCountText = (TextView) view.findViewById(R.id.chatting_unread_count);
        chattingList = (ListView) view.findViewById(R.id.chatting_list_view);

        noMoreMessages = false;

        // Pull-to-refresh starts disabled; in the shown code older pages are loaded by
        // onScrollStateChanged when the list rests at its top.
        refreshLayout.setEnabled(false);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.swiperefresh_color1, R.color.swiperefresh_color2, R.color.swiperefresh_color3, R.color.swiperefresh_color4);

        // The 64dp dimension converted to pixels and used as the temporary header padding.
        headerPadding = getResources().getDimensionPixelSize(R.dimen.space_64);

        if (getArguments() != null && getArguments().getSerializable("key_chatting_user") != null) {
            chatUser = (User) getArguments().getSerializable("key_chatting_user");

            // The order matters: the receiver sets chatManager before loadMessages queries with
            // it, and the item listener must exist before initAdapter hands it to the adapter.
            registerUploadReceiver();
            initItemListener();
            initAdapter();
            loadMessages(true, false);
            initPopupWindow();
            initSensor();
            initWakeLock();

            // The unread label routes to onClick, which loads just the unread messages.
            unreadCountText.setOnClickListener(this);
        } else {
            LogUtils.logError("chatting fragment user is null.");
        }
    }

    /**
     * Gets the MessageManager singleton and registers one receiver on the host activity for upload
     * progress and send status broadcasts; onDestroy unregisters it.
     */
    private void registerUploadReceiver() {
        chatManager = MessageManager.getInstance();
        uploadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The action is compared without regard to case; any other action is ignored.
                if (intent.getAction().equalsIgnoreCase("BC_UPLOADING_PICTURE")) {
                    String key = intent.getStringExtra("key_uploading_key");
                    // A missing progress extra reads as 0.
                    double process = intent.getDoubleExtra("key_uploading_process", 0);
                    onUploadProgress(key, process);
                } else if (intent.getAction().equalsIgnoreCase("BC_MESSAGE_SEND_STATUS")) {
                    RMessage msg = (RMessage) intent.getSerializableExtra("key_chatting_msg");
                    onMessageSendStatus(msg);
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("BC_UPLOADING_PICTURE");
        intentFilter.addAction("BC_MESSAGE_SEND_STATUS");
        getActivity().registerReceiver(uploadReceiver, intentFilter);
    }

    /**
     * Redraws the list so rows show the latest upload state.
     */
    private void onUploadProgress(String key, double percent) {
        chattingAdapter.notifyDataSetChanged();
    }

    /**
     * A broadcast without a message object leaves the list untouched.
     */
    private void onMessageSendStatus(RMessage msg) {
        if (msg != null) {
            chattingAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Creates the adapter with the item listener and attaches it, with this fragment as the scroll
     * listener.
     */
    private void initAdapter() {
        chattingAdapter = new ChattingAdapter(getActivity());
        chattingAdapter.setChattingItemClickListener(itemListener);
        chattingList.setAdapter(chattingAdapter);
        chattingList.setOnScrollListener(this);
        chattingList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // On the first touch, when the input box is empty, the host activity hides its
                // panel and any playing voice stops; the host must be a ChattingActivity for the
                // cast to succeed.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {

                    if (((ChattingActivity) getActivity()).isInputEmpty()) {
                        ((ChattingActivity) getActivity()).hidePanel();

                        // Clearing the path first keeps a later proximity event from restarting
                        // the stopped voice.
                        playingVoicePath = null;
                        VoicePlayer.getInstance().stop();
                    }
                }

                // Returning false leaves the touch to the list, so scrolling and item clicks still
                // work.
                return false;
            }
        });
    }

    /**
     * Builds the callbacks the adapter fires for row gestures; the long-click ones record the
     * selection, restyle the shared popup and anchor it to the touched part of the row.
     */
    private void initItemListener() {
        itemListener = new OnRMessageListener() {
            @Override
            public void onIncomeExtraLongClick(int position, View view, RMessage message) {

                selectedMessage = message;
                selectedPosition = position;
                selectedItem = (ChattingItem) view;

                copyText.setText(R.string.copy);
                selectedDeletable = false;
                // The text is captured at press time, so the copy button uses exactly what the row
                // showed.
                copiedText = selectedItem.getvContentIncome().getText().toString();
                popupBody.setBackgroundResource(R.drawable.color_white_corner);
                deleteText.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_theme));
                copyText.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_theme));
                showPopupWindow(selectedItem.getvContentIncome(), true);
            }

            @Override
            public void onIncomeLongClick(int position, View view, RMessage message) {

                selectedMessage = message;
                selectedPosition = position;
                selectedItem = (ChattingItem) view;
                // The popup is shared, so a previous voice or sent-image press may have hidden
                // copy and the divider; they are shown again before styling.
                copyText.setVisibility(View.VISIBLE);
                popupMidLine.setVisibility(View.VISIBLE);

                // st 1 rows are the image messages that onImageClick collects: the copy slot
                // becomes "save image" and both actions are deletable-style.
                if (message.getSt() == 1) {

                    selectedDeletable = true;
                    deleteText.setText(R.string.delete);
                    copyText.setText(R.string.save_img);
                    popupBody.setBackgroundResource(R.drawable.color_blue_corner);
                    deleteText.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                    copyText.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                    showPopupWindow(selectedItem.getvPhotoIncome(), true);
                } else if(message.getSt() == 2){
                    selectedDeletable = true;
                    deleteText.setText(R.string.delete);
                    copyText.setVisibility(View.GONE);
                    popupMidLine.setVisibility(View.GONE);
                    showPopupWindow(selectedItem.getvPhotoSent(), false);
                }else {
                    selectedDeletable = false;
                    copiedText = selectedItem.getvContentIncome().getText().toString();
                    copyText.setText(R.string.copy);
                    if (message.getSt() == 0) {
                        popupBody.setBackgroundResource(R.drawable.color_blue_corner);
                        deleteText.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                        copyText.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                    } else {
                        popupBody.setBackgroundResource(R.drawable.color_white_corner);
                        deleteText.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_theme));
                        copyText.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_theme));
                    }

                    showPopupWindow(selectedItem.getvIncomeLayout(), true);
                }
            }

            @Override
            public void onSentLongClick(int position, View view, RMessage message) {

                selectedMessage = message;
                selectedPosition = position;
                selectedItem = (ChattingItem) view;
                popupBody.setBackgroundResource(R.drawable.color_blue_corner);
                deleteText.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                copyText.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                if (message.getSt() == 1) {

                    selectedDeletable = true;
                    deleteText.setText(R.string.delete);
                    copyText.setVisibility(View.GONE);
                    popupMidLine.setVisibility(View.GONE);
                    showPopupWindow(selectedItem.getvPhotoSent(), false);
                } else if (message.getSt() == 2) {

                    selectedDeletable = true;
                    deleteText.setText(R.string.delete);
                    copyText.setVisibility(View.GONE);
                    popupMidLine.setVisibility(View.GONE);
                    showPopupWindow(selectedItem.getvPhotoSent(), false);
                } else {
                    copyText.setText(R.string.copy);
                    copyText.setVisibility(View.VISIBLE);
                    popupMidLine.setVisibility(View.VISIBLE);
                    selectedDeletable = false;
                    copiedText = selectedItem.getvContentSent().getText().toString();
                    showPopupWindow(selectedItem.getSentLayout(), false);
                }
            }

            @Override
            public void onImageClick(int position, View view, RMessage message) {
                ArrayList<String> urlList = new ArrayList<String>();
                String imgUrl = "";
                String imgPath;
                boolean isImgKey = false;
                boolean after = false;
                int index = 0;
                for (int i = 0; i < chattingAdapter.getMessages().size(); i++) {
                    RMessage msg = chattingAdapter.getMessages().get(i);
                    if (msg.getSt() == 1) {
                        if (!after) {
                            index++;
                        }

                        if (msg == message) {
                            after = true;
                        }

                        String key = "";
                        // A stored local file path longer than two characters wins; otherwise the
                        // first key and the first path are read from the message's ExtraInfo JSON.
                        if (msg.getLocalFilePath() != null && msg.getLocalFilePath().length() > 2) {
                            imgPath = msg.getLocalFilePath();
                        } else {
                            imgPath = "";
                            ExtraInfo extraInfo = new Gson().fromJson(msg.getExtraInfo(), ExtraInfo.class);
                            if (extraInfo != null) {
                                // The image list is assumed to hold at least one key.
                                key = extraInfo.getImgList().get(0);
                                if (extraInfo.getPathList() != null && !extraInfo.getPathList().isEmpty()) {
                                    imgPath = extraInfo.getPathList().get(0);
                                }
                            }
                        }

                        // An image with neither a path nor a key ends the whole method, so the
                        // browser is not opened even if other images were already collected.
                        if (TextUtils.isEmpty(imgPath)){
                            if (TextUtils.isEmpty(key)) {
                                return;
                            } else {
                                isImgKey = true;
                            }
                        } else {
                            isImgKey = false;
                        }
                        // A bare key becomes a URL under the fixed image host, while a path is
                        // used as it is.
                        if (isImgKey) {
                           imgUrl = "http://images.example/" + key;
                        }else {
                            imgUrl = imgPath;
                        }
                        urlList.add(imgUrl);
                    }
                }

                String[] urls = urlList.toArray(new String[urlList.size()]);
                // The browser opens only when at least one image source was found.
                if(urls.length>0){
                    ActivityNavigator.openImageBrowser(getActivity(), index, urls);
                }
            }

            @Override
            public void onHeaderClick(int position, View view, String objectId, int objectType) {
                if (!TextUtils.isEmpty(objectId)) {
                    if (objectType == UserType.USER.getValue()) {
                        ActivityNavigator.openPersonalCard(getActivity(), objectId, true);
                    } else if (objectType == UserType.MERCHANT.getValue()) {
                        ActivityNavigator.openMerchantHome(getActivity(), 1, objectId, true);
                    }
                }
            }

            @Override
            public void onRUserTap(int position, View view, User user) {
                // Opens the user card only for a non-null user.
                if(user!=null){
                    ActivityNavigator.openUserCard(getActivity(),user,true,false);
                }

            }

            @Override
            public void onResendClick(int position, final View view, final RMessage message) {
                DialogHelper.createConfirmDialog(getActivity(), getString(R.string.chatting_resend), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (!TextUtils.isEmpty(message.getLocalFilePath()) && message.getIsPhotoSent() == null ||
                                (message.getIsPhotoSent() != null && !message.getIsPhotoSent())) {

                            // Network type code 0 is treated as offline; in that case a toast is
                            // shown and nothing is sent.
                            if (DeviceUtils.getNetworkTypeCode() != 0) {
                                message.setStatus(SendStatus.Sending.getCode());
                                // The status is set to Sending and the tapped resend view is
                                // hidden before the upload starts.
                                view.setVisibility(View.GONE);
                                sendImage(message.getLocalFilePath(), true, message);
                            } else {
                                AppContext.showToast(R.string.error_network_get_data);
                            }
                        } else if(message.getSt() == 2){
                            ExtraInfo info = new Gson().fromJson(message.getExtraInfo(), ExtraInfo.class);
                            String uri = info.getVoiceUri();
                            int time = info.getVoiceTime();
                            // The second argument is true here, where the first send of an
                            // uploaded photo in markPhotoSent passes false.
                            MessageManager.getInstance().sendRongMessage(message, true, uri, time);
                        }else {
                            MessageManager.getInstance().sendRongMessage(message, true, null, 0);
                        }
                    }
                }).show();
            }

            @Override
            public void onIncomeVoiceClick(int position, View view, RMessage message) {
                onVoiceClick(message, view);
            }

            @Override
            public void onSentVoiceClick(int posistion, View view, RMessage message) {
                onVoiceClick(message, view);
            }
        };
    }

    // click voice type message view.
    private void onVoiceClick(RMessage message, View view) {
        if (message != null) {
            refreshUnreadCount();
            playVoice(message, view);
        }
    }

    // play voice of the voice type message.
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void playVoice(final RMessage message, final View view) {

        ChattingItem item = (ChattingItem) view;
        // Tapping hides the row's unplayed dot straight away.
        item.getDot().setVisibility(View.GONE);

        // get the voice image view by pressed message view.
        ImageView voiceImg;
        // The direction of the row decides which of the two voice icons animates.
        if (item.getMessage().getInOut() == SendStatus.Income.getCode()) {
            voiceImg = item.getContentIncomeVoiceImg();
        } else {
            voiceImg = item.getContentSentVoiceImg();
        }

        // get the animation of the voice image view
        final AnimationDrawable animation = (AnimationDrawable) voiceImg.getBackground();

        // make sure only one message view can be played at the same time
        // so we have to check if there are other views playing voice
        if (playingVoiceView != null) {
            if (view == playingVoiceView) {
                Drawable drawable;
                if (item.getMessage().getInOut() == SendStatus.Income.getCode()) {
                    drawable = getResources().getDrawable(R.drawable.anim_chatting_play_income);
                } else {
                    drawable = getResources().getDrawable(R.drawable.anim_chatting_play_sent);
                }
                animation.stop();
                VoicePlayer.getInstance().pause();
                VoicePlayer.getInstance().stop();
                // A freshly loaded drawable replaces the stopped animation, so the icon shows its
                // resting frame again.
                voiceImg.setBackground(drawable);
                playingVoiceView = null;
                return;
            } else {
                // stop the other playing items
                stopVoice();
                // The previous row is reset by stopVoice before this row is recorded as playing.
                playingVoiceView = view;
            }
        } else {
            playingVoiceView = view;
        }

        // check the playing state of the pressed message
        if (animation.isRunning()) {

            // stop playing
            animation.stop();
            VoicePlayer.getInstance().pause();
            VoicePlayer.getInstance().stop();

            // change the voice image background to normal status
            Drawable drawable;
            if (item.getMessage().getInOut() == SendStatus.Income.getCode()) {
                drawable = getResources().getDrawable(R.drawable.anim_chatting_play_income);
            } else {
                drawable = getResources().getDrawable(R.drawable.anim_chatting_play_sent);
            }
            voiceImg.setBackground(drawable);
        } else {

            final ImageView voiceImgFinal = voiceImg;
            // set a listener to recovery the image status when play complete
            VoicePlayer.getInstance().setOnCompleteListener(new OnSimpleActionListener() {
                @Override
                public void onPlayEnded() {
                    animation.stop();

                    VoicePlayer.getInstance().stop();
                    Drawable drawable;
                    if (item.getMessage().getInOut() == SendStatus.Income.getCode()) {
                        drawable = getResources().getDrawable(R.drawable.anim_chatting_play_income);
                    } else {
                        drawable = getResources().getDrawable(R.drawable.anim_chatting_play_sent);
                    }

                    voiceImgFinal.setBackground(drawable);
                    // Clearing the path stops the proximity handler from replaying a finished
                    // clip.
                    playingVoicePath = null;

                    chattingAdapter.notifyDataSetChanged();
                    // Marking the lock as not reference-counted makes this single release free it
                    // however many times it was acquired; acquireWakeLock recreates it later.
                    if (wakeLock != null && wakeLock.isHeld()) {
                        wakeLock.setReferenceCounted(false);
                        wakeLock.release();
                        wakeLock = null;
                    }
                }
            });

            // start playing the sound
            startVoicePlay(message, animation);
        }
    }

    /**
     * Plays only st 2 messages, from the voice folder joined with the URI in the message's
     * ExtraInfo; the message is marked read before the file is checked.
     */
    private void startVoicePlay(RMessage message, AnimationDrawable animation) {
        if (message.getSt() == 2) {

            String extraInfo = message.getExtraInfo();
            ExtraInfo info = new Gson().fromJson(extraInfo, ExtraInfo.class);
            String voiceUri = info.getVoiceUri();
            String saveFolder = AppContext.getInstance().getVoiceDir();
            String voicePath = saveFolder + voiceUri;

            chatManager.markMessageRead(message);
            File file = new File(saveFolder, voiceUri);
            // The animation and playingVoicePath start only when the file exists; otherwise the
            // user gets a toast.
            if (file.exists()) {
                animation.start();
                playingVoicePath = voicePath;
                // This passes true; the near-proximity branch of onSensorChanged replays the same
                // path with false, which the sensor comment ties to the earphone.
                VoicePlayer.getInstance().play(voicePath, true);
            } else {
                AppContext.showToast(getString(R.string.chatting_voice_file_error));
            }
        }
    }

    /**
     * check if there are some view playing voice
     * if yes, we stop the playing voice
     * and  recovery the image status to normal
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void stopVoice() {
        // Resets the icon only when its animation is running, but it always clears the path and
        // stops the player.
        if (playingVoiceView != null) {
            ChattingItem item = (ChattingItem) playingVoiceView;
            ImageView imageView;
            if (item.getMessage().getInOut() == SendStatus.Income.getCode()) {
                imageView = item.getContentIncomeVoiceImg();
            } else {
                imageView = item.getContentSentVoiceImg();
            }

            AnimationDrawable animation = (AnimationDrawable) imageView.getBackground();
            if (animation.isRunning()) {
                animation.stop();
                VoicePlayer.getInstance().pause();
                VoicePlayer.getInstance().stop();

                Drawable drawable;
                if (item.getMessage().getInOut() == SendStatus.Income.getCode()) {
                    drawable = getResources().getDrawable(R.drawable.anim_chatting_play_income);
                } else {
                    drawable = getResources().getDrawable(R.drawable.anim_chatting_play_sent);
                }
                imageView.setBackground(drawable);
            }

            playingVoicePath = null;
            VoicePlayer.getInstance().stop();
        }
    }

    // init the sensor to detect whether the proximity sensor is covered
    // if the proximity sensor is covered with object, the volume is only available from earphone
    // otherwise from speaker
    private SensorManager sensorManager;
    /**
     * Filled by initSensor with the default proximity sensor of the device.
     */
    Sensor proximitySensor = null;

    /**
     * Only looks the sensor up; listening is tied to onResume and onPause, so it happens only
     * while the fragment is resumed.
     */
    private void initSensor() {
        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
    }

    @Override
    public void onResume() {
        super.onResume();
        // sensorManager stays null when the fragment was opened without a user, so no listener is
        // registered then.
        if (sensorManager != null) {
            sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    /**
     * The proximity wake lock is created here but acquired only when the near-proximity branch
     * starts earpiece playback.
     */
    private PowerManager powerManager = null;
    private PowerManager.WakeLock wakeLock = null;

    /**
     * Creates a wake lock that turns the screen off while the proximity sensor is covered, tagged
     * with this class's name.
     */
    private void initWakeLock() {
        powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK,
                ChattingFragment.class.getName());
    }

    /**
     * Uploads a picture and sends it as a message. It needs network and a non-empty file key from
     * ImageUtils, builds an ExtraInfo with that one key and path, and either reuses the message
     * being resent or creates a new st 1 message.
     */
    public void sendImage(String imagePath, boolean resend, RMessage resendMessage) {
        if (!DeviceUtils.isNetworkAvailable(getActivity())) {
            AppContext.showToast(R.string.error_network_get_data);
        } else {
            String name = ImageUtils.createImageFileKey(getActivity(), imagePath);
            if (TextUtils.isEmpty(name)) {
                AppContext.showToast(R.string.upload_failed);
            } else {
                ExtraInfo info = new ExtraInfo();
                ArrayList<String> paths = new ArrayList<>();
                ArrayList<String> names = new ArrayList<>();
                paths.add(imagePath);
                names.add(name);
                info.setImgList(names);
                info.setPathList(paths);
                final RMessage sentMessage;
                if (resend && resendMessage != null) {
                    sentMessage = resendMessage;
                } else {
                    // A new send creates the message through MessageManager right away, so the row
                    // exists before the upload finishes.
                    sentMessage = appContext.getMessageManager().sendMessage(chatUser, getString(R.string.chatting_photo), 1, info);
                }

                // On success the uploaded key replaces the message's ExtraInfo and the message is
                // sent; on failure the key's progress is reported as -1.0 and the message is
                // marked Failed.
                UploadCallback callback = new UploadCallback() {
                    @Override
                    public void onSuccess(String url) {
                        markPhotoSent(sentMessage, url);
                    }

                    @Override
                    public void onFailure() {
                        appContext.broadcastUploadProgress(name, -1.0);
                        appContext.getMessageManager().updateStatus(sentMessage, SendStatus.Failed);
                    }
                };
                // The key and file path must be set on the callback before uploadPhoto receives
                // it.
                callback.setKey(name);
                callback.setFilePath(imagePath);
                appContext.uploadPhoto(callback);
            }
        }
    }

    /**
     * Replaces the message's ExtraInfo with only the uploaded key and drops the local path list.
     * It then sets the photo-sent flag that onResendClick checks and sends the message. Afterwards
     * onImageClick builds this image's source from the key, unless the message still has a local
     * file path.
     */
    public void markPhotoSent(RMessage message, String fqnImageKey) {
        if (message != null && !TextUtils.isEmpty(fqnImageKey)) {

            ArrayList<String> keys = new ArrayList<>();
            keys.add(fqnImageKey);

            ExtraInfo info = new ExtraInfo();
            info.setImgList(keys);

            message.setIsPhotoSent(true);
            message.setExtraInfo(new Gson().toJson(info));

            appContext.getMessageManager().sendRongMessage(message, false, null, 0);
        }
    }

    /**
     * Inflates the one popup that every long-press reuses and wires its copy and delete buttons.
     */
    private void initPopupWindow() {

        popupView = LayoutInflater.from(getActivity()).inflate(R.layout.wg_message_popup_window, null);
        copyText = (TextView) popupView.findViewById(R.id.wg_message_copy);
        popupMidLine = popupView.findViewById(R.id.wg_message_mid_line);
        deleteText = (TextView) popupView.findViewById(R.id.wg_message_delete);
        popupBody = (LinearLayout) popupView.findViewById(R.id.wg_message_body);

        // The popup is focusable and wraps its content; with outside touches enabled and a
        // background drawable set, a tap outside dismisses it.
        popupWindow = new PopupWindow(popupView, RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        copyText.setOnClickListener(this);
        deleteText.setOnClickListener(this);

        copyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For images the copy button saves the picture; voice never reaches this branch
                // because its popup hides the copy button.
                if(selectedDeletable){
                    ExtraInfo extraInfo = new Gson().fromJson(selectedMessage.getExtraInfo(), ExtraInfo.class);

                    if (extraInfo != null) {
                        // Reads the first uploaded key and, if present, the first local path.
                        String key = extraInfo.getImgList().get(0);
                        String localPath = "";
                        if (extraInfo.getPathList() != null && !extraInfo.getPathList().isEmpty()) {
                            localPath = extraInfo.getPathList().get(0);
                        }

                        boolean isImgKey = false;
                        // A local path takes priority over the key; with neither, the method
                        // returns without dismissing the popup.
                        if (TextUtils.isEmpty(localPath)) {
                            if (TextUtils.isEmpty(key)) {
                                return;
                            } else {
                                isImgKey = true;
                            }
                        } else {
                            isImgKey = false;
                        }

                        if (isImgKey || !TextUtils.isEmpty(localPath)) {
                            // The remote URL is built from the key, and only the download branch
                            // uses it.
                            final String url = "http://images.example/" + key;
                            if(isImgKey){
                                // Each saved file is named by the current milliseconds in the
                                // photo folder, so repeated saves do not overwrite each other.
                                final  String savePath = GlobalConfig.photoDir+ "" + System.currentTimeMillis() + ".jpg";
                                // Downloads the image off the main thread and reports the result
                                // as the string "true" or "false", which onDownloadResult reads
                                // back on the main thread.
                                new AsyncTask<Void, Void,String>() {
                                    @Override
                                    protected String doInBackground(Void... params) {

                                        String result;
                                        HttpURLConnection connection = null;
                                        InputStream inputStream = null;
                                        FileOutputStream outputStream = null;
                                        try {
                                            URL httpUrl = new URL(url);
                                            connection = (HttpURLConnection) httpUrl.openConnection();
                                            // A six-second connect timeout; any status other than
                                            // HTTP 200 throws into the catch, so the result is
                                            // "false".
                                            connection.setConnectTimeout(6 * 1000);
                                            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                                //get input_stream of connection
                                                inputStream = connection.getInputStream();
                                                //generate a file object in sdcard for store image

                                                File dir = new File(GlobalConfig.photoDir);
                                                // The photo folder is created if it does not exist
                                                // yet.
                                                if (!dir.exists()) {
                                                    dir.mkdirs();
                                                }
                                                File imageFile = new File(savePath);
                                                outputStream = new FileOutputStream(imageFile);
                                                // Copies in 1 KB chunks until read returns -1 at end
                                                // of stream.
                                                byte[] buff = new byte[1024];
                                                int count = 0;
                                                while ((count = inputStream.read(buff)) != -1) {
                                                    outputStream.write(buff, 0, count);
                                                }
                                                outputStream.close();
                                                inputStream.close();
                                                return "true";
                                            } else {
                                                throw new RuntimeException("请求url失败");

                                            }
                                        }catch (Exception e){
                                            e.printStackTrace();
                                            result = "false";
                                        } finally {
                                            // The finally block closes the streams and disconnects
                                            // whether the copy succeeded or failed.
                                            try {
                                                if (outputStream != null) {
                                                    outputStream.close();
                                                }
                                            } catch (Exception ignored) {
                                            }
                                            try {
                                                if (inputStream != null) {
                                                    inputStream.close();
                                                }
                                            } catch (Exception ignored) {
                                            }
                                            if (connection != null) {
                                                connection.disconnect();
                                            }
                                        }
                                        // This is reached only after an exception, with result set
                                        // to "false".
                                        return result;
                                    }

                                    @Override
                                    protected void onPostExecute(String s) {
                                        onDownloadResult(s);
                                    }

                                    protected void onDownloadResult(String result){
                                        // After a successful save the path is shown and the media
                                        // scanner is told about the file, so it appears in the
                                        // gallery.
                                        if(result.equals("true")){
                                            AppContext.showToast(getActivity().getString(R.string.save_img_tip_success)+savePath);
                                            MediaScannerConnection.scanFile(getActivity(), new String[]{savePath}, null, null);
                                        }else{
                                            AppContext.showToast(R.string.save_img_tip_failed);
                                        }
                                    }

                                }.execute();

                            }else{
                                // A local image is decoded and written again as a JPEG at quality
                                // 90; if decoding returns null, nothing is saved and no toast is
                                // shown.
                                Bitmap bitmap = ImageUtils.decodeBitmap(localPath);
                                if(bitmap!=null){
                                    File dir = new File(GlobalConfig.photoDir);
                                    if (!dir.exists()) {
                                        dir.mkdirs();
                                    }
                                    // Only the name of this file is used, so a timestamp of 12345
                                    // gives "12345DownLoad.jpg" in the photo folder.
                                    File mFile = new File(GlobalConfig.photoDir+"DownLoad"+".jpg");
                                    String  fileName = System.currentTimeMillis()+mFile.getName();

                                    String imgPath = GlobalConfig.photoDir+fileName;
                                    File imgFile = new File(imgPath);
                                    boolean result = false;
                                    try{
                                        imgFile.createNewFile();
                                        FileOutputStream out = new FileOutputStream(imgFile);
                                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                                        out.flush();
                                        out.close();
                                        result = true;
                                    }catch (Exception e){
                                        result = false;
                                    }

                                    // The toast reports whether the create, compress and close
                                    // steps all finished.
                                    AppContext.showToast(result?R.string.save_img_tip_success:R.string.save_img_tip_failed);
                                }

                            }
                        }
                    }

                }else{
                    // Text rows copy the text captured at long-press time as a plain clip with an
                    // empty label.
                    ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("", copiedText);
                    clipboard.setPrimaryClip(clip);
                    AppContext.showToast(R.string.copy_success);
                }

                // The popup closes after either a save or a copy.
                popupWindow.dismiss();
            }
        });

        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the message from storage, then removes it from the adapter at the
                // position recorded by the long-press.
                MessageManager.getInstance().deleteMessage(selectedMessage);
                chattingAdapter.removeMessage(selectedPosition);
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Places the popup centred over the anchor view. Its natural size is measured first, and the
     * right edge is kept at least 8dp from the screen edge. With a 1080px screen, density 3, an
     * anchor at x=800 that is 400px wide and a popup 300px wide, xPos is 850 and the right gap is
     * -70; that is below 24, so xPos becomes 756.
     */
    public void showPopupWindow(View contentView, boolean income) {
        if (popupView != null) {
            popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int w = popupView.getMeasuredWidth();
            int h = popupView.getMeasuredHeight();
            int[] location = new int[2];
            contentView.getLocationOnScreen(location);

            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int screenWidth = displayMetrics.widthPixels;
            int screenHeight = displayMetrics.heightPixels;

            int xPos = location[0] + contentView.getWidth() / 2 - w / 2;
            int minXPos = dpToPx(getActivity(), 8);

            int right = screenWidth - xPos - w;
            if (right <= minXPos) {
                xPos = screenWidth - minXPos - w;
            }

            int yPos;
            // Anchors more than 48dp below the top of the screen get the popup above their top;
            // anchors nearer the top use their bottom edge minus 8dp.
            if (location[1] > dpToPx(getActivity(), 48)) {
                yPos = location[1];
            } else {
                yPos = location[1] + contentView.getHeight() - dpToPx(getActivity(), 8);
            }

            // Incoming rows lift the popup another 4dp. For example, with the anchor at y=500, a
            // 120px popup and density 3, the popup is placed at y=368 instead of y=380.
            if (!income) {
                popupWindow.showAtLocation(contentView, Gravity.NO_GRAVITY, xPos, yPos - h);
            } else {
                popupWindow.showAtLocation(contentView, Gravity.NO_GRAVITY, xPos, yPos - h - dpToPx(getActivity(), 4));
            }
        }
    }

    /**
     * Briefly shows a tip: "no messages" for an empty conversation or "all loaded" otherwise.
     */
    private void showLoadAllTip(boolean noMsg) {
        loadAllText.setText(noMsg ? R.string.chatting_load_none_msg : R.string.chatting_load_all_msg);

        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.5f);
        animation.setDuration(1000l);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                loadAllText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                loadAllText.clearAnimation();
                loadAllText.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        loadAllText.setVisibility(View.VISIBLE);
        // The tip is hidden again after 3 s for "no messages" and after 1 s for "all loaded"; the
        // null check covers the view being gone by then.
        loadAllText.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (loadAllText != null) {
                    loadAllText.clearAnimation();
                    loadAllText.setVisibility(View.GONE);
                }
            }
        }, noMsg ? 3000l : 1000l);
    }

    /**
     * Marks loaded messages read in the background and then refreshes the unread label. A latest
     * load marks the whole conversation read even when the list is empty; otherwise only a
     * non-empty list is processed, one message at a time.
     */
    private void markMessagesRead(final List<RMessage> messages, final boolean latest) {
        if (messages != null && !messages.isEmpty() || latest) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    if (latest) {
                        chatManager.markConversationRead(appContext.getLoginAccount(), chatUser.getAccount());
                    } else {
                        for (RMessage message : messages) {
                            markRead(message);
                        }
                    }

                    return null;
                }


                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    refreshUnreadCount();
                }
            }.execute();
        }
    }

    /**
     * Only unread messages that are not voice are marked here; a voice message is marked read when
     * it is played in startVoicePlay.
     */
    private void markRead(RMessage message) {
        if (message.getIsRead() == ReadStatus.Unread.getValue() && message.getSt() != 2) {
            chatManager.markMessageRead(message);
        }
    }

    /**
     * Recounts this conversation's unread messages after 500 ms and shows the count label, or
     * hides it when the count is zero.
     */
    private void refreshUnreadCount() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                unreadCount = chatManager.countUnreadFromUser(appContext.getLoginAccount(), chatUser.getAccount());
                if (unreadCount > 0) {
                    unreadCountText.setText(getString(R.string.chatting_unread_count, unreadCount));
                    unreadCountText.setVisibility(View.VISIBLE);
                } else {
                    if (unreadCountText != null) {
                        unreadCountText.setVisibility(View.GONE);
                    }
                }
            }
        }, 500l);
    }

    /**
     * Set while a latest (unread) load is in progress; onScroll clears it, together with the
     * header padding, the first time the list sits at its top.
     */
    private boolean loadingTop = false;

    /**
     * Runs one page query. With start set, the page is appended and the list scrolls to the end.
     * Otherwise it is an older page (or, when latest is set, the unread messages), which is
     * prepended. The list stays anchored at the previous first row, or jumps to the top for
     * latest.
     */
    private void loadMessages(final boolean start, final boolean latest) {
        loadingTop = latest;
        if (latest) {
            chattingAdapter.setShowNewMessageIndicator(latest);
        }

        // A call made while another load is running is dropped, although loadingTop and the
        // indicator above were already updated.
        if (!loading) {
            if (!start) {
                pageNumber++;
            }
            loading = true;
            loadingLayout.setVisibility(View.VISIBLE);
            // Only an older-page load adds the header padding that makes room for the loading
            // layout.
            if (!start && !latest) {
                chattingList.setPadding(0, headerPadding, 0, 0);
            }

            new AsyncTask<Void, Void, ArrayList<RMessage>>() {
                @Override
                protected ArrayList<RMessage> doInBackground(Void... params) {

                    if (latest) {
                        unreadCount = chatManager.countUnreadFromUser(appContext.getLoginAccount(), chatUser.getAccount());
                    }

                    // A latest load with 7 unread messages asks for exactly 7; every other load
                    // asks for MessageManager.PAGE_SIZE.
                    int pageSize = (latest && unreadCount > 0) ? unreadCount : MessageManager.PAGE_SIZE;
                    // The offset skips rows already shown, which already include messages that
                    // arrived since the last query, and the arrival counter is reset. With 20 rows
                    // in the adapter, 3 of them new arrivals, the offset is 20.
                    int offset = chattingAdapter.getCount();
                    newMessageCount = 0;
                    return chatManager.queryMessages(appContext.getLoginAccount(), chatUser.getAccount(), pageNumber, pageSize, offset);
                }

                protected void onPostExecute(final ArrayList<RMessage> result) {
                    super.onPostExecute(result);

                    if (result != null && !result.isEmpty()) {
                        if (latest) {
                            // In a latest load the first returned message is flagged as a page
                            // header.
                            result.get(0).setPageHeader(true);
                        }

                        if (start) {
                            // The adapter head image comes from the last message of the first
                            // non-empty start page and is never replaced later.
                            if (TextUtils.isEmpty(earliestHeadImg)) {
                                earliestHeadImg = result.get(result.size() - 1).getHeadImg();
                                chattingAdapter.setHeadImg(earliestHeadImg);
                            }

                            chattingAdapter.addMessages(result);
                            scrollToEndDelayed();
                            if (loadingLayout != null) {
                                loadingLayout.setVisibility(View.GONE);
                            }
                        } else {
                            chattingAdapter.prependMessages(result);
                            // Selecting the row at the result size keeps the former first row at
                            // the top: after 20 rows are prepended, old row 0 is now row 20 and
                            // stays in view.
                            chattingList.setSelectionFromTop(result.size(), 0);

                            // After 500 ms a latest load jumps to the first row; then the padding
                            // is removed and the loading layout hidden.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (latest) {
                                        chattingList.setSelection(0);
                                    }
                                    chattingList.setPadding(0, 0, 0, 0);
                                    loadingLayout.setVisibility(View.GONE);
                                }
                            }, 500l);

                            // A page shorter than PAGE_SIZE means the history is used up; latest
                            // loads are excluded because their size is the unread count.
                            if (result.size() < MessageManager.PAGE_SIZE && !latest) {
                                noMoreMessages = true;
                            }
                        }
                        markMessagesRead(result, latest);
                    } else {
                        // An empty result leaves the loading area visible with its progress bar
                        // hidden, marks the history as used up and steps the page number back.
                        if (loadingLayout != null) {
                            loadingLayout.setVisibility(View.VISIBLE);
                        }
                        loadingBar.setVisibility(View.GONE);
                        noMoreMessages = true;
                        pageNumber--;
                        // An empty first load shows the "no messages" tip; an empty older page
                        // shows "all loaded".
                        showLoadAllTip(start);
                        chattingList.setPadding(0, 0, 0, 0);
                    }

                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(false);
                    }

                    // Cleared last, on the main thread, so that the next scroll or refresh can
                    // start a load.
                    loading = false;
                }
            }.execute();
        }
    }

    /**
     * Can be called from any thread; the message is handed to messageHandler, so the adapter is
     * changed only by that handler.
     */
    public void onNewMessage(RMessage newMessage) {
        // Only messages whose chat target matches this conversation's account, ignoring case, are
        // shown. Each one is added to the adapter, so the adapter count alone gives the offset of
        // the next page query.
        if (newMessage != null && !TextUtils.isEmpty(newMessage.getChatToId()) &&
                newMessage.getChatToId().equalsIgnoreCase(chatUser.getAccount())) {
            newMessageCount++;
            Message message = new Message();
            message.what = 101;
            Bundle bundle = new Bundle();
            bundle.putSerializable("key_chatting_msg", newMessage);
            message.setData(bundle);
            messageHandler.sendMessage(message);
        }
    }

    /**
     * Created when the fragment is constructed; what code 101 carries a serialized message that is
     * appended to the list.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 101:
                    if (msg.getData() != null && msg.getData().getSerializable("key_chatting_msg") != null) {
                        addNewMessage((RMessage) msg.getData().getSerializable("key_chatting_msg"));
                    }

                    break;
            }
        }
    };

    /**
     * Scrolls by selecting the position equal to the adapter count; the call runs as a queued
     * message after the current work finishes.
     */
    private Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            chattingList.setSelection(chattingAdapter.getCount());
        }
    };

    /**
     * Queues the scroll through scrollHandler, whereas scrollToEnd below scrolls immediately.
     */
    public void scrollToEndDelayed() {
        if (chattingList != null && chattingAdapter != null) {
            scrollHandler.sendEmptyMessage(0);
        }
    }

    public void scrollToEnd() {
        chattingList.setSelection(chattingAdapter.getCount());
    }

    /**
     * Appends the message, scrolls to the end and marks it read in the background; voice messages
     * stay unread until played.
     */
    private void addNewMessage(final RMessage msg) {
        if (msg != null) {
            chattingAdapter.addMessage(msg);
            if (chattingList != null) {
                scrollToEndDelayed();
            }

            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    markRead(msg);
                    return null;
                }

                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                }
            }.execute();
        }
    }

    @Override
    public void onRefresh() {
        refreshLayout.setRefreshing(true);
        loadMessages(false, false);
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int state) {
        if (state == SCROLL_STATE_IDLE) {
            int firstVisiblePosition = absListView.getFirstVisiblePosition();
            if (absListView != null && firstVisiblePosition == 0 && getScrollOffset() < 5) {
                if (noMoreMessages) {
                    showLoadAllTip(false);
                } else {
                    loadMessages(false, false);
                }
            }
        } else if (state == SCROLL_STATE_FLING && loadAllText.getVisibility() == View.VISIBLE) {
            loadAllText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (visibleItemCount > 0 && absListView.getFirstVisiblePosition() == 0 && getScrollOffset() == 0) {
            if (!noMoreMessages && pageNumber != 1 && !loadingTop) {
                chattingList.setPadding(0, headerPadding, 0, 0);
            }

            if (loadingTop) {
                loadingTop = false;
                chattingList.setPadding(0, 0, 0, 0);
            }
        }
    }

    /**
     * Estimates the scroll distance as the first visible position times the first child's height
     * plus how far that child's top is above the list. A first row at position 2 that is 100px
     * tall with its top at -30 gives 230; position 0 with its top at -3 gives 3.
     */
    public int getScrollOffset() {
        if (chattingList == null || chattingList.getChildCount() == 0 || chattingList.getChildAt(0) == null) {
            return 0;
        }
        View firstChild = chattingList.getChildAt(0);
        int firstVisiblePointer = chattingList.getFirstVisiblePosition();
        return firstVisiblePointer * firstChild.getHeight() + -firstChild.getTop();
    }

    /**
     * Converts dp to pixels with rounding: 8dp at density 3 gives 24.5, which truncates to 24.
     */
    public static int dpToPx(Context mContext, float dp) {
        float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_chatting;
    }

    @Override
    public void onClick(View view) {
        if (view == unreadCountText) {
            loadMessages(false, true);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onSensorChanged(SensorEvent event) {

        float[] params = event.values;
        if (params != null && event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
            // near object, switch to the mode of earphone
            if (params[0] == 0.0) {
                // proximityNear keeps repeated near readings from restarting the clip again and
                // again.
                if (!TextUtils.isEmpty(playingVoicePath) && !proximityNear) {
                    proximityNear = true;
                    VoicePlayer.getInstance().stop();
                    VoicePlayer.getInstance().play(playingVoicePath, false);
                    acquireWakeLock();
                }
            } else {
                proximityNear = false;
                // Moving away stops playback for good instead of switching back to the speaker.
                if (!TextUtils.isEmpty(playingVoicePath)) {
                    VoicePlayer.getInstance().stop();
                    playingVoicePath = null;

                    // get the view that is playing sound, now we stop it
                    if (playingVoiceView != null) {
                        ChattingItem item = (ChattingItem) playingVoiceView;
                        ImageView imageView;
                        if (item.getMessage().getInOut() == SendStatus.Income.getCode()) {
                            imageView = item.getContentIncomeVoiceImg();
                        } else {
                            imageView = item.getContentSentVoiceImg();
                        }

                        AnimationDrawable animation = (AnimationDrawable) imageView.getBackground();
                        if (animation.isRunning()) {
                            animation.stop();
                            refreshUnreadCount();

                            VoicePlayer.getInstance().pause();
                            VoicePlayer.getInstance().stop();

                            Drawable drawable;
                            if (item.getMessage().getInOut() == SendStatus.Income.getCode()) {
                                drawable = getResources().getDrawable(R.drawable.anim_chatting_play_income);
                            } else {
                                drawable = getResources().getDrawable(R.drawable.anim_chatting_play_sent);
                            }
                            imageView.setBackground(drawable);
                        }
                    }
                    releaseWakeLock();
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }

    /**
     * Tracks whether the last proximity reading was near, so one covered period restarts playback
     * only once.
     */
    private boolean proximityNear = false;

    /**
     * Releases the lock without reference counting and drops it; acquireWakeLock creates a new one
     * if needed.
     */
    private void releaseWakeLock() {
        if (wakeLock != null) {
            wakeLock.setReferenceCounted(false);
            wakeLock.release();
            wakeLock = null;
        }
    }

    /**
     * Recreates the lock if an earlier release nulled it, then acquires it.
     */
    private void acquireWakeLock() {
        if (wakeLock == null) {
            wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, ChattingFragment.class.getName());
        }
        wakeLock.acquire();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (uploadReceiver != null) {
            getActivity().unregisterReceiver(uploadReceiver);
        }
        VoicePlayer.getInstance().stop();
        releaseWakeLock();
    }

    /**
     * Request callback that dismisses the progress dialog if one exists and shows a failure or
     * "followed" toast.
     */
    public BaseRequest sendCallback = new BaseRequest() {
        @Override
        public void onFailure(Object obj) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            AppContext.showToast(R.string.attentionAccount_fail);
        }

        @Override
        public void onSuccess(String msg) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            AppContext.showToast(R.string.chatting_add_followed);
        }
    };
}
