/*
 * Plays one voice file at a time through a MediaPlayer held in a static field, which the instance
 * method play and the static stop, pause and release all share. play releases any earlier player
 * before creating a new one, so starting a message cuts off the one playing. Both normal
 * completion and a failure to start call onPlayEnded.
 */
package calnelia.com.yidian.util;

import android.media.AudioManager;
import android.media.MediaPlayer;

import calnelia.com.yidian.listener.OnSimpleActionListener;

/**
 * Plays one voice message at a time, on the speaker or on the earpiece.
 */
public class VoicePlayer {

    private static VoicePlayer instance;
    /**
     * The field is static so the static stop, pause and release reach the player that play
     * created.
     */
    private static MediaPlayer player;

    private OnSimpleActionListener onCompleteListener;

    public static synchronized VoicePlayer getInstance() {
        if (instance == null) {
            instance = new VoicePlayer();
        }
        return instance;
    }

    public void setOnCompleteListener(OnSimpleActionListener listener) {
        this.onCompleteListener = listener;
    }

    /**
     * Plays the file; speaker false plays it on the earpiece (the phone held to the ear).
     */
    public void play(String path, boolean speaker) {
        release();
        player = new MediaPlayer();
        try {
            // The stream type has to be set before prepare; STREAM_VOICE_CALL sends the sound to
            // the earpiece.
            player.setAudioStreamType(speaker ? AudioManager.STREAM_MUSIC : AudioManager.STREAM_VOICE_CALL);
            player.setDataSource(path);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (onCompleteListener != null) {
                        onCompleteListener.onPlayEnded();
                    }
                }
            });
            player.prepare();
            player.start();
        } catch (Exception e) {
            LogUtils.logError("play voice failed: " + path);
            // On failure the player is freed and the listener gets the same end signal it gets
            // after normal completion.
            release();
            if (onCompleteListener != null) {
                onCompleteListener.onPlayEnded();
            }
        }
    }

    public static void stop() {
        if (player != null && player.isPlaying()) {
            player.stop();
        }
    }

    public static void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    public static void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
