/*
 * Plays audio files through one shared MediaPlayer held by a static instance. play notifies the
 * current stop listener before it switches sources. setStopListener also attaches that listener to
 * playback completion, so the listener hears both an interruption and a natural end.
 */
package app.util;

import android.media.MediaPlayer;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Simple media player wrapper for playing audio from a FileInputStream.
 */
public class SoundPlayer {

    public static SoundPlayer instance = new SoundPlayer();
    public MediaPlayer player = new MediaPlayer();

    public static SoundPlayer getInstance() {
        return instance;
    }

    public interface StopListener {
        void onStop();
    }

    public StopListener stopListener;

    public void play(FileInputStream input) {
        try {
            if (stopListener != null) {
                stopListener.onStop();
            }

            // reset returns the player to its idle state, which setDataSource requires when
            // something was already loaded or playing; only IOException is caught here.
            player.reset();
            player.setDataSource(input.getFD());
            player.prepare();
            player.start();
        } catch (IOException e) {
            Log.e("MediaUtil", "play error:" + e);
        }
    }

    public void setStopListener(final StopListener listener) {
        if (player != null) {
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    if (listener != null) {
                        listener.onStop();
                    }
                }
            });
        }

        this.stopListener = listener;
    }
}
