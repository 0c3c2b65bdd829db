/*
 * A single shared instance records the microphone to a new AMR file for each recording and reports
 * to the listener set with setListener. startRecord builds the recorder and posts two main-thread
 * runnables, a one-second tick and a level poll, and each reposts itself while the recorder is
 * set. stopRecord removes both, stops and releases the recorder and reports the length. The
 * recorder field is also the recording flag: a start is ignored while it is set and a stop while
 * it is null. The listener is called without a null check, so it must be set before startRecord.
 */
package calnelia.com.yidian.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import calnelia.com.yidian.listener.OnTabChangeListener;
import calnelia.com.yidian.ui.AppContext;

import java.io.File;

/**
 * Records a voice message (AMR) into the voice folder. The listener gets
 * onRecordStarted(0), onRecordTick(seconds) each second, onRecordLevel(level) with the input
 * level (100 = loud), onRecordStopped(seconds) and onRecordFailed(code).
 */
public class RecordManager {

    private static RecordManager instance;

    /**
     * A handler on the main looper runs the ticks and their listener calls on the main thread,
     * whatever thread started the recording.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaRecorder recorder;
    private OnTabChangeListener listener;
    /**
     * The absolute path of the latest recording; stopRecord keeps it, and only a failed start
     * clears it.
     */
    private String recordFilePath;
    private long startTime;

    private final Runnable secondTick = new Runnable() {
        @Override
        public void run() {
            // The null check ends the chain for a tick that was already queued or running when
            // stopRecord cleared the recorder.
            if (recorder != null) {
                listener.onRecordTick(getSeconds());
                handler.postDelayed(this, 1000);
            }
        }
    };

    private final Runnable levelTick = new Runnable() {
        @Override
        public void run() {
            if (recorder != null) {
                // getMaxAmplitude returns the peak since its previous call, so each poll covers
                // the last 100 ms; a peak of 5000 gives 50.
                listener.onRecordLevel(recorder.getMaxAmplitude() / 100);
                handler.postDelayed(this, 100);
            }
        }
    };

    public static synchronized RecordManager getInstance() {
        if (instance == null) {
            instance = new RecordManager();
        }
        return instance;
    }

    public void setListener(OnTabChangeListener listener) {
        this.listener = listener;
    }

    /** The file's name: its users join it with the voice folder. */
    public String getRecordFilePath() {
        // Only the name is returned: a path of /dir/123.amr gives "123.amr".
        return recordFilePath == null ? null : new File(recordFilePath).getName();
    }

    /**
     * Asks for the microphone (request code 102) when it isn't granted yet.
     */
    public boolean isRecordPermissionGranted(Activity activity) {
        // Returns true at once when granted; otherwise it asks and returns false, and the user's
        // answer arrives later in the activity's onRequestPermissionsResult under 102.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, 102);
        return false;
    }

    public void startRecord(int channels) {
        // A second start while recording is ignored, and the current file keeps recording.
        if (recorder != null) {
            return;
        }
        File dir = new File(AppContext.getInstance().getVoiceDir());
        dir.mkdirs();
        // The current time in milliseconds names the file, so each recording gets a new one.
        recordFilePath = new File(dir, System.currentTimeMillis() + ".amr").getAbsolutePath();
        recorder = new MediaRecorder();
        try {
            // The Android recorder needs this order: source, then format, then encoder and output,
            // then prepare before start.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setAudioChannels(channels);
            recorder.setOutputFile(recordFilePath);
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            LogUtils.logError("record failed: " + e.getMessage());
            // A failed setup frees the recorder and clears the fields, so a later startRecord can
            // try again; the listener gets -1.
            recorder.release();
            recorder = null;
            recordFilePath = null;
            listener.onRecordFailed(-1);
            return;
        }
        // Time starts only after a successful start; the first tick comes one second later and
        // reports 1, while the level poll runs at once.
        startTime = System.currentTimeMillis();
        listener.onRecordStarted(0);
        handler.postDelayed(secondTick, 1000);
        handler.post(levelTick);
    }

    public void stopRecord() {
        if (recorder == null) {
            return;
        }
        // The length is read before stopping, so the time stop() takes is not counted.
        int seconds = getSeconds();
        handler.removeCallbacks(secondTick);
        handler.removeCallbacks(levelTick);
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop() throws when nothing was recorded; the file is then unusable
            seconds = 0;
        }
        // The recorder is released even after a failed stop, so the next startRecord builds a
        // fresh one.
        recorder.release();
        recorder = null;
        listener.onRecordStopped(seconds);
    }

    private int getSeconds() {
        // Integer division truncates: 2999 ms gives 2.
        return (int) ((System.currentTimeMillis() - startTime) / 1000);
    }
}
