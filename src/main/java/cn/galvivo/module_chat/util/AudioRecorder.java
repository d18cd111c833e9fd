/*
 * Wraps one MediaRecorder and two elapsed-realtime marks. startRecording picks the file name,
 * builds the recorder and sets startTime. stopRecording sets stopTime and frees the recorder, and
 * the elapsed-time getters read both marks. filePath still names the last recording after it
 * stops.
 */
package cn.galvivo.module_chat.util;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.SystemClock;

import java.io.File;

/**
 * Records one voice message at a time into an AAC file of the app's cache; the chat input starts
 * it while the talk button is held and stops it on release.
 */
public class AudioRecorder {

    private MediaRecorder recorder;
    private String filePath;
    private long startTime;
    private long stopTime;

    /** Starts a new recording; a recording still running is stopped first. */
    public void startRecording(Context context) {
        if (recorder != null) {
            stopRecording();
        }
        // The name uses the current wall-clock milliseconds, so each recording gets its own file
        // in the cache directory.
        filePath = new File(context.getCacheDir(), "voice_" + System.currentTimeMillis() + ".aac").getPath();
        startTime = SystemClock.elapsedRealtime();
        stopTime = 0;
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(filePath);
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            recorder.release();
            recorder = null;
            // On failure stopTime equals startTime, so the elapsed time reads 0 instead of
            // growing.
            stopTime = startTime;
        }
    }

    public void stopRecording() {
        if (recorder == null) {
            return;
        }
        stopTime = SystemClock.elapsedRealtime();
        try {
            // stop() throws when no valid audio was captured yet; the recorder is still released
            // and stopTime is kept.
            recorder.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        recorder.release();
        recorder = null;
    }

    /** Milliseconds recorded so far, or of the last recording once stopped. */
    public long getElapsedTime() {
        if (startTime == 0) {
            return 0;
        }
        // Example: a recording started at 10000 ms and stopped at 12500 ms gives 2500, and
        // getDurationSeconds floors that to 2.
        return (stopTime == 0 ? SystemClock.elapsedRealtime() : stopTime) - startTime;
    }

    public long getDurationSeconds() {
        return getElapsedTime() / 1000;
    }

    public String getFilePath() {
        return filePath;
    }
}
