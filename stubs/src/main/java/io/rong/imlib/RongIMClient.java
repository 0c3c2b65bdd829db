// Stand-in for the RongCloud chat SDK, whose cloud can't be had here: an in-process chat service that keeps messages in memory and delivers them to the connected user; a sign-in from another client takes the session over.
package io.rong.imlib;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

public class RongIMClient {

    public enum ErrorCode {
        NOT_CONNECTED,
        INVALID_PARAMETER,
        REJECTED_BY_BLACKLIST
    }

    public abstract static class ConnectCallback {
        public abstract void onSuccess(String userId);

        public abstract void onTokenIncorrect();

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class SendMessageCallback {
        public abstract void onSuccess(Integer messageId);

        public abstract void onError(Integer messageId, ErrorCode errorCode);
    }

    public abstract static class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    public interface OnReceiveMessageListener {
        /** left: how many more stored messages follow this one. */
        boolean onReceived(Message message, int left);
    }

    public interface OnReceivePushMessageListener {
        boolean onReceivePushMessage(io.rong.push.notification.PushNotificationMessage message);
    }

    public interface ConnectionStatusListener {
        enum ConnectionStatus {
            CONNECTED,
            DISCONNECTED,
            // The user signed in from another client (see issueToken).
            KICKED_OFFLINE_BY_OTHER_CLIENT
        }

        void onChanged(ConnectionStatus status);
    }

    private static final String TOKEN_PREFIX = "rc1.";
    private static final RongIMClient INSTANCE = new RongIMClient();

    private static OnReceiveMessageListener receiveListener;
    private static Handler mainHandler;

    // The chat service's store: every message sent in this process, and each user's blacklist.
    private static final List<Stored> store = new ArrayList<>();
    private static final Map<String, Set<String>> blacklists = new HashMap<>();
    private static int lastMessageId;

    private String connectedUserId;
    // The client (terminal) the connected token was issued to.
    private String connectedTerminal;
    private ConnectionStatusListener statusListener;

    private RongIMClient() {
    }

    /**
     * The chat token for a user signing in from a client (its terminal id): what the chat cloud hands
     * the app's server for that user at login. A client of that user
     * connected from another terminal is taken over: it is told KICKED_OFFLINE_BY_OTHER_CLIENT and
     * its session ends.
     */
    public static String issueToken(String userId, String terminal) {
        synchronized (RongIMClient.class) {
            if (userId.equals(INSTANCE.connectedUserId) && !terminal.equals(INSTANCE.connectedTerminal)) {
                INSTANCE.connectedUserId = null;
                INSTANCE.reportStatus(ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT);
            }
        }
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        return TOKEN_PREFIX + encoder.encodeToString(userId.getBytes(StandardCharsets.UTF_8)) + "."
                + encoder.encodeToString(terminal.getBytes(StandardCharsets.UTF_8));
    }

    public static void init(Context context) {
    }

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveListener = listener;
    }

    /** No push message ever arrives here. */
    public static void setOnReceivePushMessageListener(OnReceivePushMessageListener listener) {
    }

    /** Connects the token's user; the messages stored for that user while away are then delivered. */
    public static RongIMClient connect(String token, final ConnectCallback callback) {
        final String userId = userIdOf(token);
        if (userId == null) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onTokenIncorrect();
                }
            });
            return INSTANCE;
        }
        synchronized (RongIMClient.class) {
            INSTANCE.connectedUserId = userId;
            INSTANCE.connectedTerminal = part(token, 1);
        }
        post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(userId);
            }
        });
        // Posted after onSuccess, so a listener set there hears of the connection.
        INSTANCE.reportStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
        deliverPending(userId);
        return INSTANCE;
    }

    public void setConnectionStatusListener(ConnectionStatusListener listener) {
        statusListener = listener;
    }

    /** Stores the message from the connected user to its target and delivers it if the target is connected. */
    public void sendMessage(final Message message, String pushContent, String pushData,
                            final SendMessageCallback callback) {
        final ErrorCode error;
        final int id;
        synchronized (RongIMClient.class) {
            id = ++lastMessageId;
            if (connectedUserId == null) {
                error = ErrorCode.NOT_CONNECTED;
            } else if (message == null || message.getTargetId() == null || message.getContent() == null) {
                error = ErrorCode.INVALID_PARAMETER;
            } else if (isBlocked(message.getTargetId(), connectedUserId)) {
                error = ErrorCode.REJECTED_BY_BLACKLIST;
            } else {
                error = null;
                message.setMessageId(id);
                message.setSenderUserId(connectedUserId);
                message.setSentTime(System.currentTimeMillis());
                store.add(new Stored(message));
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (error == null) {
                    callback.onSuccess(id);
                } else {
                    callback.onError(id, error);
                }
            }
        });
        if (error == null) {
            deliverPending(message.getTargetId());
        }
    }

    public void addToBlacklist(String userId, OperationCallback callback) {
        changeBlacklist(userId, true, callback);
    }

    public void removeFromBlacklist(String userId, OperationCallback callback) {
        changeBlacklist(userId, false, callback);
    }

    public void logout() {
        disconnect();
    }

    /** Ends the session; messages for this user are kept until the user connects again. */
    public void disconnect() {
        synchronized (RongIMClient.class) {
            if (connectedUserId == null) {
                return;
            }
            connectedUserId = null;
        }
        reportStatus(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
    }

    private void changeBlacklist(String userId, boolean add, final OperationCallback callback) {
        final ErrorCode error;
        synchronized (RongIMClient.class) {
            if (connectedUserId == null) {
                error = ErrorCode.NOT_CONNECTED;
            } else if (userId == null || userId.isEmpty()) {
                error = ErrorCode.INVALID_PARAMETER;
            } else {
                error = null;
                Set<String> blocked = blacklists.get(connectedUserId);
                if (blocked == null) {
                    blocked = new HashSet<>();
                    blacklists.put(connectedUserId, blocked);
                }
                if (add) {
                    blocked.add(userId);
                } else {
                    blocked.remove(userId);
                }
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (error == null) {
                    callback.onSuccess();
                } else {
                    callback.onError(error);
                }
            }
        });
    }

    private void reportStatus(final ConnectionStatusListener.ConnectionStatus status) {
        post(new Runnable() {
            @Override
            public void run() {
                if (statusListener != null) {
                    statusListener.onChanged(status);
                }
            }
        });
    }

    private static boolean isBlocked(String owner, String userId) {
        Set<String> blocked = blacklists.get(owner);
        return blocked != null && blocked.contains(userId);
    }

    /** Hands the user's undelivered messages, oldest first, to the receive listener if that user is connected. */
    private static void deliverPending(String userId) {
        final List<Message> out = new ArrayList<>();
        synchronized (RongIMClient.class) {
            if (!userId.equals(INSTANCE.connectedUserId)) {
                return;
            }
            for (Iterator<Stored> it = store.iterator(); it.hasNext(); ) {
                Stored stored = it.next();
                if (!stored.delivered && userId.equals(stored.message.getTargetId())) {
                    stored.delivered = true;
                    out.add(receivedCopy(stored));
                }
            }
        }
        for (int i = 0; i < out.size(); i++) {
            final Message received = out.get(i);
            final int left = out.size() - 1 - i;
            post(new Runnable() {
                @Override
                public void run() {
                    if (receiveListener != null) {
                        receiveListener.onReceived(received, left);
                    }
                }
            });
        }
    }

    /** The message as its receiver sees it: its own id, and the sender as the conversation's target. */
    private static Message receivedCopy(Stored stored) {
        Message sent = stored.message;
        Message received = new Message();
        received.setConversationType(sent.getConversationType());
        received.setTargetId(sent.getSenderUserId());
        received.setSenderUserId(sent.getSenderUserId());
        received.setMessageId(++lastMessageId);
        received.setSentTime(sent.getSentTime());
        MessageContent content = sent.getContent();
        if (content instanceof TextMessage) {
            TextMessage text = (TextMessage) content;
            TextMessage copy = TextMessage.obtain(text.getContent());
            copy.setExtra(text.getExtra());
            copy.setUserInfo(text.getUserInfo());
            content = copy;
        } else if (content instanceof VoiceMessage && stored.voiceData != null) {
            VoiceMessage voice = (VoiceMessage) content;
            // The receiver gets its own copy of the sound, in its own folder beside the sender's
            // (".../<account>/voice/", where the app looks for it by the file's name).
            File dir = new File(new File(voice.getUri().getPath()).getParentFile().getParentFile().getParentFile(),
                    sent.getTargetId() + "/voice");
            dir.mkdirs();
            File file = new File(dir, received.getMessageId() + ".amr");
            try (OutputStream os = new FileOutputStream(file)) {
                os.write(stored.voiceData);
            } catch (IOException e) {
                e.printStackTrace();
            }
            VoiceMessage copy = VoiceMessage.obtain(Uri.fromFile(file), voice.getDuration());
            copy.setExtra(voice.getExtra());
            copy.setUserInfo(voice.getUserInfo());
            content = copy;
        }
        received.setContent(content);
        return received;
    }

    private static String userIdOf(String token) {
        if (token == null || !token.startsWith(TOKEN_PREFIX)) {
            return null;
        }
        String userId = part(token, 0);
        return userId == null || userId.isEmpty() ? null : userId;
    }

    /** A token's part: 0 the user id, 1 the terminal. */
    private static String part(String token, int index) {
        String[] parts = token.substring(TOKEN_PREFIX.length()).split("\\.", -1);
        try {
            return parts.length == 2 ? new String(Base64.getUrlDecoder().decode(parts[index]), StandardCharsets.UTF_8) : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static synchronized void post(Runnable task) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(task);
    }

    private static class Stored {
        final Message message;
        // The sound is read when sent, since the sender reuses its file for the next voice message.
        final byte[] voiceData;
        boolean delivered;

        Stored(Message message) {
            this.message = message;
            byte[] data = null;
            if (message.getContent() instanceof VoiceMessage) {
                Uri uri = ((VoiceMessage) message.getContent()).getUri();
                try {
                    data = Files.readAllBytes(new File(uri.getPath()).toPath());
                } catch (IOException | RuntimeException e) {
                    e.printStackTrace();
                }
            }
            this.voiceData = data;
        }
    }
}
