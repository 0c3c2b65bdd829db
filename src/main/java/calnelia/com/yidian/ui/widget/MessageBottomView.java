/*
 * Chat input bar that switches between a text field and a hold-to-talk voice button, and drives a
 * recording dialog for voice messages. The voice button's raw touches go to the
 * OnViewEventListener, and the press phases come in through the public setEventActionDown, Move,
 * Up and Cancel methods. A press starts a chain of ticks every 200 ms, and the second tick starts
 * RecordManager, shows the dialog and vibrates unless the finger has already lifted. RecordManager
 * answers through the callbacks set in bindListeners: ticks drive the countdown and the 60-second
 * cap, levels drive the volume image, and the stop callback hands the file to the listener or
 * reports a cancel. The flags timedOut, cancelled, cancelPending, maxLengthReached and shortPress
 * are shared by the touch methods, the delayed runnables and those callbacks, so
 * setEventActionDown must reset them before each new recording.
 */
package calnelia.com.yidian.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Space;
import android.widget.TextView;

import calnelia.com.yidian.R;
import calnelia.com.yidian.listener.OnTabChangeListener;
import calnelia.com.yidian.listener.OnViewEventListener;
import calnelia.com.yidian.util.RecordManager;
import calnelia.com.yidian.util.LogUtils;
import calnelia.com.yidian.ui.AppContext;

public class MessageBottomView extends LinearLayout {

    private Context context;

    private ImageView leftImg;
    private LinearLayout leftImgBg;
    private TextView videoButton;
    private LinearLayout videoButtonBg;
    private ImageView faceImg;
    private FrameLayout faceImgBg;
    private ImageView extraImg;
    private EditText editText;
    private TextView sendText;
    private LinearLayout editBg;
    private Space rightSpace;
    // 录音对话框的组件
    private AlertDialog recordDialog;
    private View recordDialogView;
    private ImageView recordLeftImg;
    private WgRecordImageView recordVoiceView;
    private TextView recordBottomText;
    private TextView recordTimeText;
    private ProgressBar loadingProgress;

    private View botView;

    private OnViewEventListener listener;

    /**
     * Wall-clock milliseconds; setEventActionUp compares their difference with 600 to decide
     * whether a hold was long enough.
     */
    private long pressTime;
    private long releaseTime;
    /**
     * Set 600 ms after a release that came within 600 ms of the press; while it is set,
     * onRecordStopped neither delivers the file nor shows the too-short tip.
     */
    private boolean timedOut = false;
    /**
     * Cleared by moves beyond 300 px, so a tick past shortSeconds does not paint the countdown
     * over the red cancel look.
     */
    private boolean cancelPending = false;
    /**
     * Set when a tick reaches maxSeconds; the delayed stop in setEventActionUp then skips its own
     * stop and dismiss and clears the flag instead.
     */
    private boolean maxLengthReached = false;
    /**
     * Once set, onRecordStopped does nothing for that recording, whatever its length.
     */
    private boolean cancelled = false;

    /**
     * Read from RecordManager on every stop and cleared when recording fails.
     */
    private String recordFilePath;
    private int recordSeconds;
    private int currentSeconds = 0;
    /**
     * Recording is capped at maxSeconds; past shortSeconds the dialog counts down the rest, so a
     * tick of 53 shows 7.
     */
    private int maxSeconds = 60;
    private int shortSeconds = 50;
    /**
     * Static, so all instances of this view share one tick counter; setEventActionDown resets it
     * to 0 and TickRunnable raises it to at most 3.
     */
    private static int sMessageCount = 0;
    private float touchDownY;
    private float touchUpY;
    /**
     * Set when the finger lifts before the second tick, so the handler never starts recording for
     * that press.
     */
    private boolean shortPress;
    /**
     * Holds the mode the next click on the left button applies: true shows the voice button, false
     * the text field.
     */
    private boolean editStyle = true;
    /**
     * True while botView is opened by the face button.
     */
    private boolean faceMode = false;

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * created the view; only message 101 from TickRunnable is handled.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 101:
                    int count = msg.arg1;
                    // Only count 2 passes both checks, about 200 ms after the press: count 1
                    // arrives at once and count 3 is ignored, so recording starts at most once per
                    // press and never after an early release.
                    if (count > 1 && shortPress == false) {
                        if (count < 3) {
                            RecordManager.getInstance().startRecord(1);
                            recordDialog.setCanceledOnTouchOutside(true);
                            recordDialog.show();
                            vibrate2();
                        }
                    }

                    break;
            }
        }
    };

    //震动一次
    private void vibrate2() {
        Vibrator vibrator = (Vibrator) AppContext.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(100);
    }

    public MessageBottomView(Context context) {
        this(context, null);
    }

    public MessageBottomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MessageBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        // Layout, child lookups, dialog and listeners are all set up here, so the setters can be
        // called right after construction.
        initView();
    }

    public void initView() {
        // Inflates into this view itself, so the layout's children become children of this
        // LinearLayout.
        LayoutInflater.from(context).inflate(R.layout.wg_message_bottom_view, this);

        leftImg = (ImageView) findViewById(R.id.message_bottom_left_img);
        videoButton = (TextView) findViewById(R.id.wg_message_bottom_video_button);
        videoButtonBg = (LinearLayout) findViewById(R.id.wg_message_bottom_video_button_bg);
        rightSpace = (Space) findViewById(R.id.wg_message_bottom_right_space);
        faceImgBg = (FrameLayout) findViewById(R.id.wg_message_bottom_face_img_bg);
        faceImg = (ImageView) findViewById(R.id.wg_message_bottom_face_img);
        extraImg = (ImageView) findViewById(R.id.wg_message_bottom_extra_img);
        sendText = (TextView) findViewById(R.id.wg_message_bottom_send_text);
        editBg = (LinearLayout) findViewById(R.id.wg_message_bottom_edit_bg);
        editText = (EditText) findViewById(R.id.wg_message_bottom_edit_text);
        leftImgBg = (LinearLayout) findViewById(R.id.message_bottom_left_img_bg);
        botView = findViewById(R.id.wg_message_bottom_bot_view);

        // getRecordDialog builds the dialog only while recordDialog is null and also fills the
        // record* child fields that the recording callbacks update.
        recordDialog = getRecordDialog();
        bindListeners();
    }

    public void bindListeners() {

        RecordManager.getInstance().setListener(new OnTabChangeListener() {
            @Override
            public void onRecordFailed(int what) {
                // The failure code is shown as is; the button and dialog go back to idle and the
                // path is dropped so nothing from this attempt is reused.
                AppContext.showToast("失败，" + String.valueOf(what));
                RecordManager.getInstance().stopRecord();
                setVideoTextBg(false);
                recordDialog.dismiss();
                recordFilePath = null;

            }

            @Override
            public void onRecordTick(int seconds) {

                currentSeconds = seconds;
                // Past 50 seconds, and only while the finger stays near the press point, the voice
                // image gives way to the remaining time; a tick of 52 shows 8.
                if (currentSeconds > shortSeconds && cancelPending) {
                    recordTimeText.setText("" + (maxSeconds - currentSeconds));
                    recordVoiceView.setVisibility(GONE);
                    recordLeftImg.setVisibility(GONE);
                    recordTimeText.setVisibility(View.VISIBLE);
                    recordBottomText.setBackgroundColor(Color.TRANSPARENT);
                    recordBottomText.setText(getResources().getString(R.string.record_cancel_little_time));
                }

                //最大录制时长秒数
                if (seconds == maxSeconds) {
                    // Marks the cap so a pending delayed stop from a quick release does not stop
                    // and dismiss a second time.
                    maxLengthReached = true;
                    RecordManager.getInstance().stopRecord();
                    recordDialog.dismiss();
                    setVideoTextBg(false);

                }
            }

            // Maps the input level to 1..9 via inputLevel / 100. For example, 50 gives 0.5 and
            // level 4. Above 100 gives 9, and below 12 gives 1.
            @Override
            public void onRecordLevel(int inputLevel) {
                float recorderValue = inputLevel / 100.0f;
                int level;
                if (recorderValue > 1.0f)
                    level = 9;
                else if (recorderValue < 0.12)
                    level = 1;
                else
                    level = (int) (recorderValue * 9.0f);
                if (recordVoiceView != null)
                    recordVoiceView.setLevel(level);
            }

            @Override
            public void onRecordStarted(int code) {
                // Replaces the waiting spinner shown on press with the volume image and the
                // pull-to-cancel tip once recording has really begun.
                if (recordVoiceView != null) {
                    loadingProgress.setVisibility(GONE);
                    recordVoiceView.setVisibility(View.VISIBLE);
                    recordLeftImg.setVisibility(View.VISIBLE);
                    recordBottomText.setBackgroundColor(Color.TRANSPARENT);
                    recordBottomText.setText(getResources().getString(R.string.record_cancel_pull_tip));
                }
            }

            // Receives the recorded length in seconds when recording stops. A non-zero length
            // within 300 px goes to onVoiceRecorded with path and seconds, unless timedOut is
            // set. Beyond 300 px it goes to onVoiceCancelled. A travel of exactly 300 px reaches
            // neither.
            @Override
            public void onRecordStopped(int seconds) {

                recordSeconds = seconds;
                // The path is fetched on every stop, so it is up to date even when nothing is
                // delivered.
                recordFilePath = RecordManager.getInstance().getRecordFilePath();
                if (seconds > 0 && cancelled == false) {

                    if (Math.abs(touchUpY - touchDownY) < 300) {
                        if (!TextUtils.isEmpty(recordFilePath) && listener != null && timedOut == false) {
                            listener.onVoiceRecorded(recordFilePath, recordSeconds);
                            recordDialog.dismiss();
                        }
                    }
                    if (Math.abs(touchUpY - touchDownY) > 300) {
                        recordDialog.dismiss();
                        if (listener != null) {
                            listener.onVoiceCancelled(recordFilePath);
                        }
                    }


                } else if (timedOut == false && cancelled == false) {
                    if (!recordDialog.isShowing()) {
                        recordDialog.show();
                    }
                    if (Math.abs(touchUpY - touchDownY) < 300) {
                        setRecordTimeShortTip();
                    }
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            recordDialog.dismiss();
                        }
                    }, 600);
                }
            }
        });

        videoButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the event unconsumed, so the button's own touch handling
                // still runs after the listener sees it.
                if (listener != null)
                    listener.onVoiceButtonTouch(v, event);
                return false;
            }
        });


        leftImgBg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current editStyle is applied before it is flipped, so the listener receives
                // the value for the following click: the first click shows the voice button and
                // reports false.
                setIsEditStyle(editStyle);
                editStyle = !editStyle;
                if (listener != null)
                    listener.onInputModeClick(leftImgBg, editStyle);
            }
        });
        faceImgBg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener gets !faceMode after the flip, which is the state before the click:
                // opening botView reports false.
                setIsFaceMode(!faceMode);
                faceMode = !faceMode;
                if (listener != null)
                    listener.onFaceClick(faceImgBg, !faceMode);
            }
        });
        sendText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is passed as typed; the field is not cleared here.
                if (listener != null)
                    listener.onSendClick(sendText, editText.getText().toString());
            }
        });
        extraImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onExtraClick(extraImg);
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // On the first character send replaces extra, and when the field empties extra
                // comes back; the visibility checks skip the swap when it is already in place.
                if (editable.toString().length() > 0) {
                    if (sendText.getVisibility() == GONE) {
                        sendText.setVisibility(VISIBLE);
                        extraImg.setVisibility(GONE);
                    }
                } else {
                    if (sendText.getVisibility() == VISIBLE) {
                        sendText.setVisibility(GONE);
                        extraImg.setVisibility(VISIBLE);
                    }

                }
            }
        });
    }

    public void setShowSendBtn(boolean show) {
        // After this call exactly one of send and extra is visible.
        sendText.setVisibility(show ? VISIBLE : GONE);
        extraImg.setVisibility(!show ? VISIBLE : GONE);
    }

    /**
     * true gives the pressed background and release prompt; release, cancel, failure and the
     * length cap all call it with false.
     */
    public void setVideoTextBg(boolean pressState) {
        if (pressState) {
            videoButton.setBackgroundResource(R.drawable.rect_radius_chatting_sound_press);
            videoButton.setText(R.string.message_bottom_release_video_tip);
        } else {
            videoButton.setBackgroundResource(R.drawable.rect_radius_chatting_sound_normal);
            videoButton.setText(R.string.message_bottom_video_tip);
        }
    }

    /**
     * bottom true is the drag-to-cancel look with a red bar and cancel icon. With false, past
     * shortSeconds only the little-time text is set, so the countdown from onRecordTick stays;
     * recordTimeText is left as it was.
     */
    public void setRecordDialogType(boolean bottom) {
        if (bottom) {
            recordTimeText.setVisibility(GONE);
            recordLeftImg.setVisibility(View.VISIBLE);
            recordLeftImg.setImageResource(R.drawable.icon_record_cancel);
            recordVoiceView.setVisibility(GONE);
            recordBottomText.setBackgroundColor(getResources().getColor(R.color.new_theme_red));
            recordBottomText.setText(getResources().getString(R.string.record_cancel_tip));
        } else {
            if (currentSeconds > shortSeconds) {
                recordLeftImg.setVisibility(GONE);
                recordVoiceView.setVisibility(GONE);
                recordBottomText.setBackgroundColor(Color.TRANSPARENT);
                recordBottomText.setText(getResources().getString(R.string.record_cancel_little_time));

            } else {
                recordLeftImg.setVisibility(View.VISIBLE);
                recordLeftImg.setImageResource(R.drawable.icon_recording_voice);
                recordVoiceView.setVisibility(View.VISIBLE);
                recordBottomText.setBackgroundColor(Color.TRANSPARENT);
                recordBottomText.setText(getResources().getString(R.string.record_cancel_pull_tip));
            }
        }
    }

    /**
     * Shown when a press ends too early; both callers show it only if the finger stayed within 300
     * px of the press point.
     */
    public void setRecordTimeShortTip() {
        recordLeftImg.setVisibility(View.VISIBLE);
        recordVoiceView.setVisibility(View.VISIBLE);
        recordLeftImg.setImageResource(R.drawable.icon_recording_voice);
        recordBottomText.setBackgroundColor(Color.TRANSPARENT);
        recordBottomText.setText(getResources().getString(R.string.record_time_short_tip));


    }

    /**
     * botView is hidden in either mode. true shows the hold-to-talk button and keyboard icon;
     * false shows the text field, face button and voice icon, and focuses the field.
     */
    public void setIsEditStyle(boolean isEditStyle) {
        botView.setVisibility(GONE);
        if (isEditStyle) {
            videoButtonBg.setVisibility(View.VISIBLE);
            rightSpace.setVisibility(GONE);
            faceImgBg.setVisibility(GONE);
            editBg.setVisibility(GONE);
            leftImg.setImageResource(R.drawable.icon_keyboard_chat_normal);
        } else {
            videoButtonBg.setVisibility(GONE);
            rightSpace.setVisibility(View.VISIBLE);
            faceImgBg.setVisibility(View.VISIBLE);
            editBg.setVisibility(View.VISIBLE);
            leftImg.setImageResource(R.drawable.icon_speech_chat_normal);
            editText.requestFocus();
        }
    }

    /**
     * true opens botView and gives the face button the keyboard icon; false closes it and restores
     * the expression icon.
     */
    public void setIsFaceMode(boolean isFaceMode) {
        if (isFaceMode) {
            faceImg.setImageResource(R.drawable.icon_keyboard_chat_normal);
            botView.setVisibility(VISIBLE);
        } else {
            botView.setVisibility(GONE);
            faceImg.setImageResource(R.drawable.icon_expression_chat_normal);
        }
    }

    /**
     * Changes only the icon; faceMode and botView keep their state.
     */
    public void setFaceImg(boolean isFaceImg) {
        faceImg.setImageResource(isFaceImg ? R.drawable.icon_expression_chat_normal : R.drawable.icon_keyboard_chat_normal);
    }

    /**
     * The first call inflates the dialog layout, fills the record* fields and returns a new dialog
     * without storing it, and initView stores it; later calls return the stored dialog.
     */
    public AlertDialog getRecordDialog() {
        if (recordDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.dialog_theme);
            recordDialogView = LayoutInflater.from(context).inflate(R.layout.dialog_message_video_tip, null);
            recordVoiceView = (WgRecordImageView) recordDialogView.findViewById(R.id.record_dialog_view);
            recordLeftImg = (ImageView) recordDialogView.findViewById(R.id.record_dialog_left_img);
            recordBottomText = (TextView) recordDialogView.findViewById(R.id.record_dialog_bottom_text);
            recordTimeText = (TextView) recordDialogView.findViewById(R.id.record_dialog_time);
            loadingProgress = (ProgressBar) recordDialogView.findViewById(R.id.animProgress_loading);
            LinearLayout linearLayout = (LinearLayout) recordDialogView.findViewById(R.id.record_dialog_body);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) recordVoiceView.getLayoutParams();
            // The volume image gets half the natural width of the left icon, so a 100 px icon
            // gives 50 px.
            layoutParams.width = getDialogLeftImgWidth() / 2;
            recordVoiceView.setLayoutParams(layoutParams);
            // Alpha 165 of 255 leaves the body background about 65% opaque.
            linearLayout.getBackground().setAlpha(165);
            builder.setView(recordDialogView);
            return builder.create();}
        else {
            return recordDialog;}
        }

    /**
     * Measuring with UNSPECIFIED specs yields the icon's natural size before any layout pass; the
     * result is 0 when the dialog views do not exist yet.
     */
    public int getDialogLeftImgWidth() {

        int dialogLeftImgWidth = 0;
        if (recordLeftImg != null) {
            int width = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            int height = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            recordLeftImg.measure(width, height);
            dialogLeftImgWidth = recordLeftImg.getMeasuredWidth();

        }
        return dialogLeftImgWidth;
    }


    public EditText getEditText() {
        return editText;
    }

    public LinearLayout getVideoText() {
        return videoButtonBg;
    }

    /**
     * Every forwarded event checks for null, so the listener may be left unset.
     */
    public void setOnMessageBottomViewClickListener(OnViewEventListener listener) {
        this.listener = listener;
    }

    /**
     * Resets the per-press flags, including timedOut and maxLengthReached, and starts the ticks.
     */
    public void setEventActionDown(MotionEvent event) {
        // The dialog starts in its waiting state with the spinner; onRecordStarted swaps in the
        // recording look.
        recordTimeText.setVisibility(GONE);
        recordVoiceView.setVisibility(GONE);
        recordLeftImg.setVisibility(GONE);
        loadingProgress.setVisibility(View.VISIBLE);
        recordBottomText.setBackgroundColor(Color.TRANSPARENT);
        recordBottomText.setText(getResources().getString(R.string.record_watting));
        pressTime = System.currentTimeMillis();
        cancelPending = false;
        cancelled = false;
        timedOut = false;
        maxLengthReached = false;
        sMessageCount = 0;
        shortPress = false;
        // The first tick runs at once and later ones follow every 200 ms until the count reaches
        // 3.
        TickRunnable tickRunnable = new TickRunnable(handler);
        handler.post(tickRunnable);
        setVideoTextBg(true);
        // Kept for the 300 px drag checks in move, release and the stop callback.
        touchDownY = event.getY();
    }

    /**
     * cancelPending is true while the finger stays within 300 px of the press point. Only then
     * does onRecordTick switch to the countdown.
     */
    public void setEventActionMove(MotionEvent event) {

        // Only vertical travel counts, in pixels from the press point and in either direction.
        if (Math.abs(event.getY() - touchDownY) > 300) {
            setRecordDialogType(true);
            cancelPending = false;
        } else {
            setRecordDialogType(false);
            cancelPending = true;
        }
    }

    /**
     * sMessageCount > 1 means tick 2 has fired, so recording has begun. A hold longer than 600 ms
     * stops at once. A shorter one shows the too-short tip and stops 600 ms later with timedOut
     * set, which blocks delivery in onRecordStopped.
     */
    public void setEventActionUp(MotionEvent event) {
        touchUpY = event.getY();
        releaseTime = System.currentTimeMillis();
        if (sMessageCount > 1) {
            // A 700 ms hold stops at once; a 400 ms hold keeps recording for the extra 600 ms
            // below before stopping.
            if (releaseTime - pressTime > 600) {
                timedOut = false;
                RecordManager.getInstance().stopRecord();

            } else {

                if (Math.abs(touchUpY - touchDownY) < 300)
                    setRecordTimeShortTip();
                // If a tick reached maxSeconds in the meantime, recording was already stopped, so
                // only the flag is cleared.
                new Handler().postDelayed(new Runnable(){
                    public void run() {
                        timedOut = true;
                        if (maxLengthReached == false) {
                            RecordManager.getInstance().stopRecord();
                            recordDialog.dismiss();}
                        else
                            maxLengthReached = false;
                    }
                }, 600);
            }
        } else {
            // Fewer than two ticks have run, so recording never started; the flag makes the
            // handler skip the later count-2 message.
            shortPress = true;
        }

        setVideoTextBg(false);
    }

    /**
     * Applied 300 ms later. cancelled then stops onRecordStopped from delivering the file.
     */
    public void setEventActionCancel(MotionEvent event) {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                cancelled = true;
                RecordManager.getInstance().stopRecord();
                recordDialog.dismiss();
                LogUtils.logError("(((((cancel");
            }
        }, 300);

        // The button goes back to its idle look at once, before the delayed stop runs.
        setVideoTextBg(false);
    }


    /**
     * Each run posts a new instance 200 ms later while the count is below 3, so a press yields
     * counts 1, 2 and 3 over about 400 ms.
     */
    private class TickRunnable implements Runnable {
        private Handler handler;

        public TickRunnable(Handler handler) {
            this.handler = handler;

        }
        public void run() {
            if (sMessageCount < 3) {
                sMessageCount++;
                Message msg = new Message();
                msg.what = 101;
                msg.arg1 = sMessageCount;

                handler.sendMessage(msg);
                handler.postDelayed(new TickRunnable(handler), 200);
            }
        }
    }
}
