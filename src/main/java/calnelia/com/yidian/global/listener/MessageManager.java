/*
 * Stores, queries and sends one-to-one chat messages, linking the RongIM client library to a local
 * greenDAO message table. Incoming library messages are decrypted, parsed with Gson into
 * RMessageInfo, turned into RMessage rows, saved, and then announced through broadcasts and the
 * registered RongMessageCallback. Outgoing messages go the other way. createMessage builds and
 * saves a row in the Sending state, sendRongMessage encrypts the serialized body into the library
 * message's extra field, and updateStatus records Sent or Failed and broadcasts the change. The
 * lazily created singleton owns the DAO, the notification manager and the listener, and building
 * it initialises the client library, so getInstance must run after AppContext exists.
 */
package calnelia.com.yidian.global.listener;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.gson.Gson;

import calnelia.com.yidian.R;
import calnelia.com.yidian.bean.ExtraInfo;
import calnelia.com.yidian.bean.RBodyInfo;
import calnelia.com.yidian.bean.RMessage;
import calnelia.com.yidian.bean.RMessageInfo;
import calnelia.com.yidian.bean.RSession;
import calnelia.com.yidian.bean.RUserInfo;
import calnelia.com.yidian.bean.User;
import calnelia.com.yidian.global.NotifyReceiver;
import calnelia.com.yidian.global.SettingsStore;
import calnelia.com.yidian.global.dao.RMessageDao;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.activity.ChattingActivity;
import calnelia.com.yidian.util.LogUtils;

import de.greenrobot.dao.query.WhereCondition;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MessageManager {

    // 每页记录的条数
    public static final int PAGE_SIZE = AppContext.isDebug ? 10 : 20;

    /**
     * Fixed first part of the password built by encryptPayload and decryptPayload; both sides must
     * use the same value or received bodies will not decrypt.
     */
    private static final String keyPrefix = "YOUR_KEY_PREFIX";

    /**
     * The single shared instance, created on the first getInstance call.
     */
    private static MessageManager instance;

    /**
     * DAO for the local message table; every query, insert, update and delete in this class goes
     * through it.
     */
    private RMessageDao messageDao;

    /**
     * Cached system notification service, used by showNotification to post notifications.
     */
    private NotificationManager notificationManager;

    /**
     * Application object cached by init, used for broadcasts, settings, resources and directories.
     */
    private AppContext appContext;

    /**
     * The one chat screen callback; setListener replaces it, and null means no screen is told
     * about sends or arrivals.
     */
    private RongMessageCallback listener;

    /**
     * Private, so getInstance is the only way to get an instance; init needs
     * AppContext.getInstance to already return a live object.
     */
    private MessageManager() {
        init();
    }

    /**
     * Reads a string from SettingsStore with an empty string as the fallback, so a setting that
     * was never written reads as empty rather than as "false".
     */
    public String getSetting(String key) {
        return SettingsStore.getInstance(appContext).getString(key, "");
    }

    /**
     * Matches the current process id against the running process list and returns that process's
     * name, or null when no entry matches; callers only use it in equals tests, where null simply
     * fails.
     */
    public static String getProcessName(Context cxt) {
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) cxt
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
                .getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    /**
     * Synchronized so two threads calling at the same time cannot each build an instance; later
     * calls return the same object.
     */
    public static final synchronized MessageManager getInstance() {
        if (instance == null) {
            instance = new MessageManager();
        }
        return instance;
    }

    /**
     * The password is the prefix, then the recipient name, then the sender name, so the same pair
     * in the opposite order gives a different password; toRongMessage passes the recipient id
     * first and its own account second.
     */
    public static String encryptPayload(String toNickName, String fromNickName,
                                        String plainText) {
        String password = keyPrefix + toNickName + fromNickName;
        return com.b.a.TripleDesCipher.encryptRaw(password, plainText);
    }

    /**
     * Mirror of encryptPayload. toMessageInfo passes the logged-in account first and the
     * conversation target id second, which on the receiving side rebuilds the same
     * recipient-then-sender password the sender used.
     */
    public static String decryptPayload(String toNickName, String fromNickName,
                                        String secretText) {
        String password = keyPrefix + toNickName + fromNickName;
        return com.b.a.TripleDesCipher.decrypt(password, secretText);
    }

    /**
     * Caches the application object, the DAO and the notification service that the instance
     * methods rely on.
     */
    private void init() {
        appContext = AppContext.getInstance();
        messageDao = appContext.getDaoSession().getRMessageDao();
        notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // 初始化融云IM系统
        if (appContext.getApplicationInfo().packageName.equals(getProcessName(AppContext.getInstance()))
                || "io.rong.push".equals(getProcessName(AppContext.getInstance()))) {
            // The client library is initialised only in the app's main process or in the process
            // named io.rong.push; in any other process both equals tests fail and the call is
            // skipped.
            RongIMClient.init(AppContext.getInstance());
        }
    }

    /**
     * Plain insert. The row keeps the id toRMessage assigned, which is the sent time for incoming
     * messages and the creation time for outgoing ones, so that time also serves as the primary
     * key.
     */
    public void saveMessage(RMessage message) {
        // 保存消息到SQLite数据库
        messageDao.insert(message);
    }

    /**
     * The first plain broadcast refreshes the unread badge. The second is sent ordered, so
     * receivers get it one at a time by priority and any of them can stop it from reaching the
     * rest. The message travels as a serializable extra under key_bundle_data, which
     * openChattingFromIntent reads back.
     */
    public void notifyNewMessage(RMessage message) {
        // 更新首页的消息数
        appContext.sendBroadcast(new Intent("BC_UPDATE_MESSAGE_COUNT"));
        Intent intent = new Intent("BC_NEW_MESSAGE_RECEIVED");
        intent.putExtra("key_bundle_data", message);
        appContext.sendOrderedBroadcast(intent, null);

        // 更新回话列表和聊天界面的状态
        if (listener != null && message != null) {
            // Runs on whatever thread called notifyNewMessage; from handleIncomingMessage that is
            // the AsyncTask background thread, not the UI thread.
            listener.onMessageReceived(message);
        }
    }

    /**
     * Loads one page of a conversation. The query sorts newest first and skips existingCount rows,
     * then the loop reverses the page so it runs oldest to newest. With a page size of 20 and 20
     * messages already shown, rows 21 to 40 by recency come back, with the 40th at index 0.
     */
    public ArrayList<RMessage> queryMessages(String belongId, String chatToId, int page,
                                              int unsentCount, int existingCount) {
        List<RMessage> messageEntities = messageDao.queryBuilder()
                .where(RMessageDao.Properties.BelongId.eq(belongId),
                        RMessageDao.Properties.ChatToId.eq(chatToId))
                .limit(PAGE_SIZE).offset(existingCount)
                .orderDesc(RMessageDao.Properties.Date).list();

        ArrayList<RMessage> messageViews = new ArrayList<RMessage>();
        int len = messageEntities.size();
        if (messageEntities != null && !messageEntities.isEmpty()) {
            // Walks from the last index down to zero, copying each row so the oldest entry of the
            // page lands first.
            while (len > 0) {
                messageViews.add(messageEntities.get(len - 1));
                len--;
            }
        }

        return messageViews;
    }

    /**
     * Counts the account's unread rows whose St is 0, the type openChattingFromIntent reports as a
     * new text message.
     */
    public int countUnreadTextMessages(String belongId) {
        return (int) messageDao.queryBuilder().where(RMessageDao.Properties.BelongId.eq(belongId),
                        RMessageDao.Properties.St.eq(0),
                        RMessageDao.Properties.IsRead.eq(ReadStatus.Unread.getValue()))
                .count();
    }

    /**
     * Same count for rows whose St is 1, the type that sendMessage holds back from direct sending.
     */
    public int countUnreadImageMessages(String belongId) {
        return (int) messageDao.queryBuilder().where(RMessageDao.Properties.BelongId.eq(belongId),
                        RMessageDao.Properties.St.eq(1),
                        RMessageDao.Properties.IsRead.eq(ReadStatus.Unread.getValue()))
                .count();
    }

    /**
     * Counts unread rows whose St is anything other than 0, so rows with St 1 and St 2 are counted
     * along with the higher values.
     */
    public int countUnreadSystemMessages(String belongId) {
        return (int) messageDao.queryBuilder().where(RMessageDao.Properties.BelongId.eq(belongId),
                        RMessageDao.Properties.St.notEq(0),
                        RMessageDao.Properties.IsRead.eq(ReadStatus.Unread.getValue()))
                .count();
    }

    /**
     * Counts every unread row of the account, whatever the partner or St.
     */
    public int countUnreadMessages(String belongId) {
        return (int) messageDao.queryBuilder()
                .where(RMessageDao.Properties.BelongId.eq(belongId),
                        RMessageDao.Properties.IsRead.eq(ReadStatus.Unread.getValue()))
                .count();
    }

    /**
     * Unread count for a single partner, used by countUnreadForSession.
     */
    public int countUnreadFromUser(String belongId, String chatToId) {
        return (int) messageDao.queryBuilder().where(RMessageDao.Properties.BelongId.eq(belongId),
                        RMessageDao.Properties.ChatToId.eq(chatToId),
                        RMessageDao.Properties.IsRead.eq(ReadStatus.Unread.getValue()))
                .count();
    }

    /**
     * Loads the whole conversation and flags each row as read except rows with St 2, which keep
     * their stored flag; updateInTx then writes every loaded row back in one transaction, whether
     * it changed or not.
     */
    public void markConversationRead(String belongId, String chatToId) {
        List<RMessage> messages = messageDao.queryBuilder().where(RMessageDao.Properties.BelongId.eq(belongId),
                RMessageDao.Properties.ChatToId.eq(chatToId)).list();
        for (RMessage message : messages) {
            if (message.getSt() != 2) {
                message.setIsRead(ReadStatus.Read.getValue());
            }
        }
        messageDao.updateInTx(messages);
    }

    /**
     * Updates by primary key, so the message must already have a row in the table.
     */
    public void markMessageRead(RMessage message) {
        message.setIsRead(ReadStatus.Read.getValue());
        messageDao.update(message);
    }

    // 删除会话
    public void deleteConversation(String belongId, String chatToId) {
        // Runs the read-marking pass first, then reloads and deletes the same rows in one
        // transaction; voice files are removed only after the rows are gone.
        markConversationRead(belongId, chatToId);
        List<RMessage> messages = messageDao.queryBuilder()
                .where(RMessageDao.Properties.BelongId.eq(belongId),
                        RMessageDao.Properties.ChatToId.eq(chatToId)).list();
        messageDao.deleteInTx(messages);
        deleteVoiceFiles(messages);
    }

    // 删除单个消息
    public void deleteMessage(RMessage message) {
        // A message with no id has no row to delete, so it is ignored.
        if (message == null || message.getId() == null)
            return;
        messageDao.deleteInTx(message);
        // Only St 2 rows carry a voice file, so only they trigger file removal.
        if (message.getSt() == 2) {
            deleteVoiceFile(message);
        }
    }

    // 删除会话中的语音
    public void deleteVoiceFiles(List<RMessage> messages) {
        // For each St 2 row, the extra info JSON is parsed to find the voice file name, which is
        // appended directly to the voice directory path. An error while deleting the file is
        // logged and the loop moves on to the next row.
        for (RMessage message : messages) {
            if (message.getSt() == 2) {
                String extraInfo = message.getExtraInfo();
                ExtraInfo info = new Gson().fromJson(extraInfo, ExtraInfo.class);

                String path = appContext.getVoiceDir()
                        + info.getVoiceUri();
                try {
                    File file = new File(path);
                    if (file.exists()) {
                        file.delete();
                    }
                } catch (Exception e) {
                    LogUtils.logError("***delete file error");
                }
            }
        }
    }

    // 删除单个语音消息
    public void deleteVoiceFile(RMessage message) {
        // Same lookup as deleteVoiceFiles for a single row: the voice directory joined with the
        // file name stored in the extra info JSON.
        String extraInfo = message.getExtraInfo();
        ExtraInfo info = new Gson().fromJson(extraInfo, ExtraInfo.class);
        String path = appContext.getVoiceDir()
                + info.getVoiceUri();
        try {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            LogUtils.logError("***delete file error");
        }
    }

    /**
     * Builds the path from the id passed in by the send callback; for example, id 57 gives the
     * voice directory followed by 57.amr. The parts are joined as plain strings, so the directory
     * string must end with its own separator.
     */
    public void deleteAmrFile(int id) {
        String path = appContext.getVoiceDir()
                + id + ".amr";
        try {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            LogUtils.logError("***delete file error");
        }
    }

    /**
     * Appends GROUP BY to the raw WHERE text, so the database returns one row per chat partner,
     * and each row is stored as the session's last message. Pages hold 20 sessions, so pageIndex 1
     * starts at offset 0 and pageIndex 3 at offset 40; pageIndex is expected to start at 1.
     */
    public ArrayList<RSession> querySessions(String belongId, int pageIndex) {
        // 按聊天对象分组查询
        List<RMessage> messageEntities = messageDao
                .queryBuilder()
                .where(new WhereCondition.StringCondition(RMessageDao.Properties.BelongId.columnName
                        + " = ? GROUP BY "
                        + RMessageDao.Properties.ChatToId.columnName, belongId))
                .orderDesc(RMessageDao.Properties.Date)
                .limit(20)
                .offset((pageIndex - 1) * 20).list();

        ArrayList<RSession> sessionViews = new ArrayList<RSession>();
        for (RMessage messageEntity : messageEntities) {
            RSession sessionView = new RSession();
            sessionView.setLastMessage(messageEntity);
            sessionViews.add(sessionView);
        }

        return sessionViews;
    }

    /**
     * A null session counts as zero; otherwise the owner and partner ids are taken from its stored
     * message.
     */
    public int countUnreadForSession(RSession sessionView) {
        return sessionView == null ? 0 : countUnreadFromUser(
                sessionView.getLastMessage().getBelongId(),
                sessionView.getLastMessage().getChatToId());
    }

    /**
     * Turns a received library message into RMessageInfo by decrypting its extra field and parsing
     * the result as JSON. Non-empty text content replaces the parsed msg. Voice content replaces
     * it with the localised voice label and adds the file name and duration as extra info. Returns
     * null when nobody is logged in or when parsing yields null. It also returns null when the
     * content is null or is neither text nor voice.
     */
    public static RMessageInfo toMessageInfo(Message rongMessage) {
        AppContext appContext = AppContext.getInstance();
        if (TextUtils.isEmpty(appContext.getLoginAccount()))
            return null;

        RMessageInfo messageInfo = null;
        if (rongMessage.getContent() == null) {
            LogUtils.logError("message content is null.");
        } else if (rongMessage.getContent() instanceof TextMessage) {
            TextMessage textMessage = (TextMessage) rongMessage.getContent();
            if (textMessage == null) {
                LogUtils.logError("text message null.");
            } else {
                String secretTxt = textMessage.getExtra();
                // 解密消息体，获取消息内容
                String plainTxt = decryptPayload(appContext.getLoginAccount(), rongMessage.getTargetId(), secretTxt);

                LogUtils.logDebugTag(
                        "HTTP",
                        "====================RONG PLAIN TEXT===================="
                                + "\n" + plainTxt);
                messageInfo = new Gson().fromJson(plainTxt, RMessageInfo.class);
                if (messageInfo == null) {
                    LogUtils.logError("parse text message info failed.");
                    return null;
                }
                // The library's message id overwrites any entity id that came inside the decrypted
                // body.
                messageInfo.setEntityId(rongMessage.getMessageId());
                if (!TextUtils.isEmpty(textMessage.getContent())) {
                    LogUtils.logError("received msg: "
                            + textMessage.getContent());
                    messageInfo.setMsg(textMessage.getContent());
                }
            }
        } else if (rongMessage.getContent() instanceof VoiceMessage) {
            VoiceMessage voiceMessage = (VoiceMessage) rongMessage
                    .getContent();
            if (voiceMessage == null) {
                LogUtils.logError("voiceMessage  null.");
            } else {
                String secretText = voiceMessage.getExtra();
                // 解密消息体，获取消息内容
                String plainText = decryptPayload(appContext.getLoginAccount(),
                        rongMessage.getTargetId(), secretText);

                LogUtils.logDebugTag("HTTP",
                        "====================RONG PLAIN TEXT====================" + "\n" + plainText);
                messageInfo = new Gson().fromJson(plainText,
                        RMessageInfo.class);
                if (messageInfo == null) {
                    LogUtils.logError("parse voice message info failed.");
                    return null;
                }
                messageInfo.setEntityId(rongMessage.getMessageId());
                if (!TextUtils.isEmpty(voiceMessage.getUri().toString())) {
                    LogUtils.logError("received msg: "
                            + AppContext.getInstance().getResources().getString(R.string.chatting_voice));
                    messageInfo.setMsg(AppContext.getInstance().getResources().getString(R.string.chatting_voice));
                    ExtraInfo extraInfo = new ExtraInfo();
                    // Only the file name is kept, because the delete methods rebuild the full path
                    // from the app's voice directory.
                    extraInfo.setVoiceUri(new File(voiceMessage.getUri().toString()).getName());
                    extraInfo.setVoiceTime(voiceMessage.getDuration());
                    // The decrypted JSON must contain a body object, since the extra info is
                    // stored on it.
                    messageInfo.getBody().setExtraInfo(extraInfo);
                }

            }
        }

        return messageInfo;
    }

    /**
     * Maps parsed message info to a table row owned by the logged-in account, with the partner id
     * taken from the body's user property. isInOut true marks the row as incoming and unread, and
     * false marks it as sent and already read. msgId becomes both the id and the date. Returns
     * null when the info, its body or its user property is missing, or when nobody is logged in.
     */
    public static RMessage toRMessage(RMessageInfo messageInfo, boolean isInOut,
                                       long msgId, SendStatus status) {
        if (messageInfo == null) {
            LogUtils.logError("parse to r-message info failed.");
            return null;
        }

        AppContext appContext = AppContext.getInstance();
        if (TextUtils.isEmpty(appContext.getLoginAccount())) {
            LogUtils.logError("haven't login, couldn't store message.");
            return null;
        }

        RMessage message = null;

        if (messageInfo == null) {
            LogUtils.logError("mesasge has error");
            return null;
        }

        if (messageInfo.getBody() == null) {
            LogUtils.logError("message body don't have body info");
            return null;
        }

        if (messageInfo.getBody().getUserProperty() == null) {
            LogUtils.logError("message body don't have use property");
            return null;
        }

        String belongId = appContext.getLoginAccount();
        message = new RMessage();
        message.setId(msgId);
        message.setChatToId(messageInfo.getBody().getUserProperty().getUserId());
        message.setBelongId(belongId);
        message.setMt(messageInfo.getMt());
        message.setSt(messageInfo.getSt());
        // The direction column uses the Income or Sent code, while the separate status column
        // takes the status argument, so a new outgoing row has direction Sent but status Sending.
        message.setInOut(isInOut ? SendStatus.Income.getCode()
                : SendStatus.Sent.getCode());
        message.setIsRead(isInOut ? ReadStatus.Unread.getValue() : ReadStatus.Read
                .getValue());
        message.setDate(msgId);
        message.setStatus(status.getCode());

        RUserInfo ui = messageInfo.getBody().getUserProperty();
        message.setNickName(ui.getNickName());
        message.setHeadImg(ui.getHeadImg());
        message.setGender(ui.getGender());
        message.setUserType(ui.getUserType());
        message.setMsg(messageInfo.getMsg());
        message.setGroupInfo("");
        message.setAge(ui.getAge());
        ExtraInfo extraInfo = messageInfo.getBody().getExtraInfo();
        // Extra info is stored as JSON, and for St 1 its first path becomes the local file path.
        if (extraInfo != null) {
            message.setExtraInfo(new Gson().toJson(messageInfo.getBody()
                    .getExtraInfo()));
            message.setLocalFilePath(getLocalFilePath(messageInfo.getSt(), extraInfo));
        }

        return message;
    }

    /**
     * Runs parsing, filtering, saving and notification on an AsyncTask background thread, so
     * notifyNewMessage's callback and broadcasts fire off the main thread. The library's sent time
     * becomes the row id and date. A false result means the message was dropped and nothing was
     * stored.
     */
    public static void handleIncomingMessage(final Message rongMessage) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                // 从消息中获取并解析消息体
                RMessageInfo msgInfo = toMessageInfo(rongMessage);
                if (msgInfo != null) {
                    // 判断消息类型是否合法，不合法则不处理
                    if (!MessageManager.isSupportedStatus(msgInfo.getSt())) {
                        return false;
                    }
                    msgInfo.setEntityId(rongMessage.getMessageId());
                    // 解析成本地消息格式
                    RMessage message = MessageManager.toRMessage(msgInfo, true,
                            rongMessage.getSentTime(), SendStatus.Income);
                    if (message == null) {
                        return false;
                    }

                    // 保存消息
                    MessageManager.getInstance().saveMessage(message);
                    // 通知有新消息
                    MessageManager.getInstance().notifyNewMessage(message);
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
            }
        }.execute();

    }

    /**
     * Accepts St values 0 to 2, 201 to 202, 204 to 207 and 301 to 308; for example, 203 and 300
     * are rejected while 205 and 303 pass.
     */
    public static boolean isSupportedStatus(int st) {
        return (st == 0)
                || (st == 1)
                || (st == 2)
                || (st >= 201 && st <= 202)
                || (st >= 204 && st <= 207)
                || (st >= 301 && st <= 302)
                || (st >= 303 && st <= 308);
    }

    /**
     * Needs a logged-in user and a non-empty stored token, and only connects from the main
     * process. The receive and push listeners are set before connecting, and the connection status
     * listener is added only once connect reports success.
     */
    public static void connectRongIM() {
        AppContext appContext = AppContext.getInstance();
        if (!appContext.isLogin() || appContext.getLoginUser() == null)
            return;

        final String token = appContext.getRyToken();
        if (TextUtils.isEmpty(token)) {
            LogUtils.logError("rongyun token is null.");
            return;
        }

        if (appContext.getApplicationInfo().packageName
                .equals(getProcessName(appContext.getApplicationContext()))) {

            // 设置消息接收监听器
            RongIMClient.setOnReceiveMessageListener(new RongMessageReceiveListener());

            // 设置推送消息监听器
            RongIMClient.setOnReceivePushMessageListener(new RongPushMessageListener());

            // 连接融云IM服务器
            RongIMClient.connect(token, new RongIMClient.ConnectCallback() {

                @Override
                public void onSuccess(String userId) {
                    // Log the successful login state
                    LogUtils.logError("rongyun login succeed, user id: " + userId);

                    // Listen for connection status changes
                    RongIMClient.getInstance().setConnectionStatusListener(
                            new RongConnectionStatusListener());
                }

                @Override
                public void onTokenIncorrect() {
                    // Log the reason for the token error
                    LogUtils.logError("rongyun token incorrect");
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    // Log the cause of the login error
                    LogUtils.logError("rongyun login error, error code: "
                            + errorCode);
                }
            });
        }
    }

    /**
     * Only St 1 with a non-empty path list yields a path, which is the list's first entry; every
     * other case gives an empty string. With St 1 and paths a.jpg and b.jpg, the result is a.jpg.
     */
    private static String getLocalFilePath(int st, ExtraInfo extraInfo) {
        String localFilePath = "";
        if (extraInfo != null && st == 1 && extraInfo.getPathList() != null) {
            if (!extraInfo.getPathList().isEmpty()) {
                localFilePath = extraInfo.getPathList().get(0);
            }
        }
        return localFilePath;
    }

    /**
     * 创建并保存消息数据
     */
    public RMessage createMessage(User toUser, String messageTxt,
                                   int messageType, ExtraInfo extraInfo) {
        // Returns null without saving anything when nobody is logged in or there is no recipient.
        if (!AppContext.getInstance().isLogin() || toUser == null)
            return null;

        // 组包
        RMessageInfo messageInfo = buildMessageInfo(toUser, messageTxt,
                messageType, extraInfo);
        String localFilePath = getLocalFilePath(messageType, extraInfo);
        // An outgoing row uses the current time as id and date and starts as Sending. The full
        // serialized info is then kept on the row, because sendRongMessage rebuilds the outgoing
        // body from it, including on resends.
        RMessage message = toRMessage(messageInfo, false,
                new Date().getTime(), SendStatus.Sending);

        // 设置消息体
        message.setMsgInfo(new Gson().toJson(messageInfo));
        message.setLocalFilePath(localFilePath);
        // 保存消息数据到本地数据库
        getInstance().saveMessage(message);

        return message;
    }

    /**
     * Builds the outgoing body with the recipient as its user property; toRongMessage later swaps
     * that for the sender just before sending. Mt is always 0 and St is the caller's message type.
     */
    private RMessageInfo buildMessageInfo(User toUser, String messageTxt,
                                           int messageType, ExtraInfo extraInfo) {
        // 设置消息体
        RBodyInfo body = new RBodyInfo();
        if (extraInfo != null) {
            body.setExtraInfo(extraInfo);
        }

        // 组织消息内容
        RMessageInfo messageInfo = new RMessageInfo();
        messageInfo.setBody(body);
        messageInfo.getBody().setUserProperty(RUserInfo.parseFromUser(toUser));
        messageInfo.setMt(0);
        messageInfo.setSt(messageType);
        messageInfo.setMsg(messageTxt);
        messageInfo.setEntityId(new Date().getTime());

        return messageInfo;
    }

    /**
     * Returns null when logged out. Otherwise it replaces the recipient user property in the given
     * messageInfo with the sender's own, so the receiver sees the sender's profile. The recipient
     * id is still used for the target and the password. An empty voiceUri yields a text message; a
     * non-empty one yields a voice message, or null if the voice copy fails.
     */
    private Message toRongMessage(RMessageInfo messageInfo, String voiceUri, int time) {
        // 未登录时，禁止发送消息
        if (!AppContext.getInstance().isLogin())
            return null;
        User self = AppContext.getInstance().getLoginUser();
        // 创建用户数据
        UserInfo userInfo = new UserInfo(self.getAccount(),
                self.getNickName(), Uri.parse(self.getHeadImg()));

        // 备份原始的目标用户属性对象
        RUserInfo srcUserProperty = messageInfo.getBody().getUserProperty();

        // 将消息体中的用户属性替换为自己的用户属性
        messageInfo.getBody().setUserProperty(RUserInfo.parseFromUser(self));

        // 序列化消息体
        String plainTxt = new Gson().toJson(messageInfo);

        // 加密融云消息，防止嗅探
        String secretTxt = encryptPayload(srcUserProperty.getUserId(),
                self.getAccount(), plainTxt);

        // 消息创建完毕，准备发送
        Message rongMessage = new Message();
        rongMessage.setConversationType(Conversation.ConversationType.PRIVATE);
        rongMessage.setTargetId(srcUserProperty.getUserId());// 目标
        // TextUtils.isEmpty also treats null as empty, which is why sendMessage can pass null to
        // get a text message.
        if (TextUtils.isEmpty(voiceUri)) {
            // 创建融云消息
            TextMessage rongTextMsg = TextMessage.obtain(messageInfo.getMsg());
            rongTextMsg.setExtra(secretTxt);
            rongTextMsg.setUserInfo(userInfo);

            rongMessage.setContent(rongTextMsg);
        } else {
            // 创建融云消息
            VoiceMessage rongVoiceMsg = buildVoiceMessage(voiceUri, time);
            if (rongVoiceMsg == null) {
                return null;
            }
            rongVoiceMsg.setExtra(secretTxt);
            rongVoiceMsg.setUserInfo(userInfo);

            rongMessage.setContent(rongVoiceMsg);
        }

        return rongMessage;
    }

    /**
     * Creates the voice directory if needed, copies the named source file into a fixed cache file
     * there, replacing any earlier copy, and wraps that copy's file Uri with the duration. Any
     * failure, including a missing source file, is logged and returns null, which makes the send
     * fail.
     */
    private VoiceMessage buildVoiceMessage(String voiceUri, int time) {
        File path = new File(AppContext.getInstance().getVoiceDir());
        if (!path.exists()) {
            path.mkdirs();
        }
        String voiceFilePath = AppContext.getInstance().getVoiceDir();
        VoiceMessage voiceMessage;
        try {
            // 源语音文件
            File sourceFile = new File(voiceFilePath, voiceUri);
            // 发送用的缓存文件
            File destFile = new File(voiceFilePath, "huancun.amr");
            if (destFile.exists()) {
                destFile.delete();
            }
            destFile.createNewFile();
            InputStream is;
            try {
                is = new FileInputStream(sourceFile);
                OutputStream os = new FileOutputStream(destFile);
                byte[] buffer = new byte[1024];
                int length = 0;
                while ((length = is.read(buffer)) != -1) {
                    os.write(buffer, 0, length);
                }
                is.close();
                os.flush();
                os.close();
            } catch (IOException e) {
                e.printStackTrace();
                // Rethrowing passes the error to the outer catch, which turns it into a null
                // result.
                throw e;
            }
            voiceMessage = VoiceMessage.obtain(Uri.fromFile(destFile), time);
        } catch (Exception e) {
            voiceMessage = null;
            LogUtils.logError("********sendVoiceMessage:" + e.toString());
        }

        return voiceMessage;
    }

    /**
     * Creates and saves the row, tells the chat screen, then sends right away every type except St
     * 1; St 1 rows stay in the Sending state here.
     */
    public RMessage sendMessage(User toUser, String messageTxt,
                                  int messageType, ExtraInfo extraInfo) {
        RMessage message = createMessage(toUser, messageTxt,
                messageType, extraInfo);
        if (message == null)
            return null;

        // 更新聊天界面的数据和状态
        if (listener != null) {
            listener.onMessageSending(message);
        }

        // 图片消息不在此处发送
        if (message.getSt() != 1) {
            // 发送消息
            sendRongMessage(message, false, null, 0);
        }

        return message;
    }

    /**
     * Writes the voice name and duration into extraInfo before the row is built, so extraInfo must
     * not be null; only St 2 rows are actually sent with the file.
     */
    public RMessage sendVoiceMessage(User toUser, String messageTxt,
                                      int messageType, ExtraInfo extraInfo, String voiceUri, int time) {
        extraInfo.setVoiceUri(voiceUri);
        extraInfo.setVoiceTime(time);
        RMessage message = createMessage(toUser, messageTxt,
                messageType, extraInfo);
        if (message == null)
            return null;

        // 更新聊天界面的数据和状态
        if (listener != null) {
            listener.onMessageSending(message);
        }

        // 只有语音消息才带语音文件发送
        if (message.getSt() == 2) {
            sendRongMessage(message, false, voiceUri, time);
        }

        return message;
    }

    /**
     * Rows without a stored body are skipped. A first send writes the current row back to the
     * database; a resend goes through updateStatus, which marks it Sending and broadcasts the
     * change. The outgoing body is rebuilt from the stored JSON, and the final status is set by
     * the library callbacks.
     */
    public void sendRongMessage(final RMessage message, final boolean isResending, final String voiceUir, final int time) {
        // 消息为空或消息体为空时直接返回
        if (message == null || TextUtils.isEmpty(message.getMsgInfo())) {
            LogUtils.logError("message is null");
            return;
        }

        if (isResending) {
            // 更新消息的状态
            updateStatus(message, SendStatus.Sending);
        } else {
            // 更新数据库中的消息数据
            messageDao.update(message);
        }

        // 从消息中获取原始的消息体
        RMessageInfo messageInfo = new Gson().fromJson(message.getMsgInfo(), RMessageInfo.class);

        // The row's extra info column, not the copy inside the stored body, decides what extra
        // info is sent.
        messageInfo.getBody().setExtraInfo(new Gson().fromJson(message.getExtraInfo(), ExtraInfo.class));

        final Message rongMessage = toRongMessage(messageInfo, voiceUir, time);
        // A null result, from being logged out or from a failed voice copy, marks the row Failed
        // at once and no send is attempted.
        if (rongMessage == null) {
            updateStatus(message, SendStatus.Failed);
            return;
        }
        // Push title shown to the receiver: the sender's nickname, a colon and a space, then the
        // message text.
        final String title = AppContext.getInstance().getLoginUser().getNickName()
                + ": " + message.getMsg();

        // 使用融云发送消息
        RongIMClient.getInstance().sendMessage(rongMessage, title, "",
                new RongIMClient.SendMessageCallback() {

                    @Override
                    public void onSuccess(Integer id) {
                        onSentSuccess(id);
                    }

                    // Marks the row Sent and, for St 2, deletes the .amr file named by the id the
                    // library passed to onSuccess.
                    private void onSentSuccess(Integer id) {
                        // 更新消息状态
                        updateStatus(message, SendStatus.Sent);
                        // 语音消息发送成功后删除对应的amr文件
                        if (message.getSt() == 2) {
                            deleteAmrFile(id);
                        }

                        LogUtils.logError("sending msg succeed: "
                                + message.getMsg());
                    }

                    @Override
                    public void onError(Integer i, RongIMClient.ErrorCode e) {
                        // 更新消息状态
                        updateStatus(message, SendStatus.Failed);

                        LogUtils.logError("sending msg failed: "
                                + message.getMsg());
                    }

                });
    }

    /**
     * Sets the status code, writes the row, and broadcasts the whole message under
     * key_chatting_msg so open screens can refresh; it runs on whatever thread the caller or
     * library callback uses.
     */
    public void updateStatus(RMessage message, SendStatus status) {
        // 更新消息状态
        message.setStatus(status.getCode());
        // 更新数据库中的消息数据
        messageDao.update(message);
        // 发送状态更新广播
        Intent intent = new Intent("BC_MESSAGE_SEND_STATUS");
        Bundle bundle = new Bundle();
        bundle.putSerializable("key_chatting_msg", message);
        intent.putExtras(bundle);

        appContext.sendBroadcast(intent);
    }

    /**
     * Logs out and then disconnects, only when the library returns a client instance.
     */
    public static void disconnectRongIM() {
        if (RongIMClient.getInstance() != null) {
            RongIMClient.getInstance().logout();
            RongIMClient.getInstance().disconnect();
        }
    }

    /**
     * Holds one listener at a time; passing null stops screen updates from this class.
     */
    public void setListener(RongMessageCallback listener) {
        this.listener = listener;
    }

    /**
     * Ignores intents without a message extra and does nothing unless someone is logged in. It
     * builds a chat intent for the message's partner, with NEW_TASK because it is started from the
     * application context, and SINGLE_TOP. A background task then counts unread messages of the
     * same kind and posts the notification under id 101, so each one replaces the previous one.
     */
    public void openChattingFromIntent(final Intent intent) {
        if (intent != null && intent.getSerializableExtra("key_bundle_data") != null) {
            final RMessage message = (RMessage) intent
                    .getSerializableExtra("key_bundle_data");


            if (appContext.isLogin()) {
                final Intent chatIntent = new Intent(appContext, ChattingActivity.class);
                chatIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                chatIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                Bundle data = new Bundle();
                data.putSerializable("key_chatting_user", toUser(message));
                chatIntent.putExtras(data);

                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        String title = message.getMsg();
                        String imgUrl = message.getHeadImg();
                        String content;
                        int unreadCount = 0;

                        // St 0 and St 1 each choose their own text and count; every other St uses
                        // the system message text and count.
                        if (message.getSt() == 0) {

                            content = appContext.getString(R.string.chatting_new_msg);
                            if (appContext.isLogin()) {
                                unreadCount = countUnreadTextMessages(appContext.getLoginAccount());
                            } else {
                                LogUtils.logError("not login, getUnReadTxtMessageCount return zero");
                            }
                        } else if (message.getSt() == 1) {
                            content = appContext.getString(R.string.chatting_new_img);
                            if (appContext.isLogin()) {
                                unreadCount = countUnreadImageMessages(appContext.getLoginAccount());
                            } else {
                                LogUtils.logError("not login, getUnReadImgMessageCount return zero");
                            }
                        } else {
                            content = appContext.getString(R.string.chatting_new_sys_msg);
                            if (appContext.isLogin()) {
                                unreadCount = countUnreadSystemMessages(appContext.getLoginAccount());
                            } else {
                                LogUtils.logError("not login,getUnReadSysMessageCount return zero");
                            }
                        }
                        showNotification(chatIntent, title, content, unreadCount, imgUrl, 101);
                        return null;
                    }
                }.execute();
            }
        }
    }

    /**
     * Does nothing when key_enable_notification reads exactly "false". Tapping the notification
     * sends a broadcast to NotifyReceiver carrying the chat intent and notifyId, instead of
     * opening the activity directly. Request code 0 with FLAG_UPDATE_CURRENT means these pending
     * intents are shared, and the newest extras replace older ones.
     */
    public void showNotification(final Intent intent, final String title,
                                  final String content, final int unreadCount, String imgUrl, int notifyId) {
        if (getSetting("key_enable_notification") != null && getSetting("key_enable_notification").equals("false")) {
            return;
        }

        Intent receiverIntent = new Intent(appContext, NotifyReceiver.class);
        receiverIntent.putExtra("NOFIFY_INTENT", intent);
        receiverIntent.putExtra("NOTIFY_ID", notifyId);
        PendingIntent resultPending = PendingIntent.getBroadcast(appContext, 0,
                receiverIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                appContext);
        mBuilder.setContentIntent(resultPending)
                .setLargeIcon(BitmapFactory.decodeResource(
                        appContext.getResources(),
                        R.mipmap.ic_launcher))
                .setSmallIcon(R.drawable.mepage_icon_party_normal).setTicker(content)
                .setWhen(System.currentTimeMillis()).setAutoCancel(true).setContentTitle(title).setContentText(content);

        // When AppContext.checkInterval returns true for this key with 5000, defaults start from
        // DEFAULT_ALL, or the fixed value -2 when alarms are off. XOR then toggles the vibrate bit
        // when vibration is off, which clears it while the value still contains it. Otherwise the
        // fixed value -4 is used.
        if (AppContext.checkInterval("TIME_NOTIFICATION_PERIOD", 5000)) {
            int defaults = Notification.DEFAULT_ALL;
            if (getSetting("key_enable_alarm") != null && getSetting("key_enable_alarm").equals("false")) {
                defaults = -2;
            }

            if (getSetting("key_enable_vibrate") != null && getSetting("key_enable_vibrate").equals("false")) {
                defaults ^= Notification.DEFAULT_VIBRATE;
            }

            mBuilder.setDefaults(defaults);
        } else {
            mBuilder.setDefaults(-4);
        }
        mBuilder.setLargeIcon(BitmapFactory.decodeResource(
                appContext.getResources(),
                R.mipmap.ic_launcher));
        // The number badge is set only for a non-zero unread count.
        if (unreadCount != 0)
            mBuilder.setNumber(unreadCount);

        // Posting later with the same notifyId replaces the notification already shown under that
        // id.
        Notification note = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            note = mBuilder.build();
        } else {
            note = mBuilder.build();
        }

        // 发送通知
        notificationManager.notify(notifyId, note);

    }

    /**
     * Builds a minimal User for the message's partner from the profile columns copied onto the
     * row; the account is the partner's id, not the row owner's.
     */
    public static User toUser(RMessage message) {
        User simpleUser = new User();
        simpleUser.setAccount(message.getChatToId());
        simpleUser.setGender(message.getGender());
        simpleUser.setNickName(message.getNickName());
        simpleUser.setHeadImg(message.getHeadImg());
        simpleUser.setUserType(message.getUserType());
        simpleUser.setAge(message.getAge());

        return simpleUser;
    }

    /**
     * Adds the given token to the library's blacklist only when it is non-empty and a user is
     * logged in; both outcomes are only logged.
     */
    public static void blockUser(String token) {
        if (TextUtils.isEmpty(token))
            return;

        AppContext appContext = AppContext.getInstance();
        if (!appContext.isLogin()
                || appContext.getLoginUser() == null)
            return;

        RongIMClient rongIMClient = RongIMClient.getInstance();
        rongIMClient.addToBlacklist(token, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                LogUtils.logError("onSuccess");
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                LogUtils.logError("onError");
            }
        });
    }

    /**
     * Same guards as blockUser, but removes the token from the blacklist; both outcomes are only
     * logged.
     */
    public static void unblockUser(String token) {
        if (TextUtils.isEmpty(token))
            return;

        AppContext appContext = AppContext.getInstance();
        if (!appContext.isLogin()
                || appContext.getLoginUser() == null)
            return;

        RongIMClient rongIMClient = RongIMClient.getInstance();
        rongIMClient.removeFromBlacklist(token, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                LogUtils.logError("onSuccess");
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                LogUtils.logError("onError");
            }
        });
    }

}
