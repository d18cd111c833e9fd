/*
 * Shows video in a TextureView from one of two engines: the platform MediaPlayer when isMp4 is
 * set, otherwise an IjkMediaPlayer. setIsMp4 has to run first, because it creates the chosen
 * player and the playback methods dereference it directly. setVideoPath prepares asynchronously,
 * and play attaches a Surface from the texture and starts. status records the last command so play
 * can tell when a fresh surface or a new prepare is needed. An optional cover image acts as the
 * play button and, together with an optional CropVideoView, is hidden while playing and shown on
 * pause.
 */
package com.example.module_publish.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

import v5.LayoutIds;
import v5.ViewIds;

public class RotateVideoView extends RelativeLayout {

    /**
     * Selects the engine; the other engine's player is left as it is when this changes.
     */
    public boolean isMp4;

    public MediaPlayer mediaPlayer;
    public IjkMediaPlayer ijkMediaPlayer;
    public Surface surface;
    public TextureView textureView;
    /**
     * Created in initView on the constructing thread's looper and used for surface retries.
     */
    public Handler handler;
    /**
     * Last command issued, not the engine's own state; idle and stop make play attach a new
     * Surface.
     */
    public STATUS status = STATUS.idle;
    public ImageView coverImage;
    /**
     * When false, the crop touch listener returns false and leaves events unconsumed.
     */
    public boolean cropEnabled;
    public CropVideoView cropVideoView;

    public interface OnPlayListener {
        void onPlayClicked();
    }

    public enum STATUS {
        idle, playing, pause, stop
    }

    public OnPlayListener playListener;

    /**
     * Inflates the layout into this view and makes a tap on the video pause it while playing; taps
     * in other states do nothing.
     */
    public final void initView(Context context) {
        handler = new Handler();
        LayoutInflater.from(context).inflate(LayoutIds.rotate_video_view, this, true);
        textureView = findViewById(ViewIds.textureView);
        textureView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (status == STATUS.playing) {
                    pausePlayback();
                }
            }
        });
    }

    public RotateVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RotateVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * The same level goes to both channels.
     */
    public void setVolume(float volume) {
        if (isMp4) {
            mediaPlayer.setVolume(volume, volume);
        } else {
            ijkMediaPlayer.setVolume(volume, volume);
        }
    }

    /**
     * Status is read before playIfReady because a MediaPlayer that was stopped must be prepared
     * again before start; that prepare runs synchronously. If it throws IOException the method
     * returns with status unchanged. Otherwise status becomes playing and the cover and crop
     * overlay are hidden.
     */
    public void play() {
        boolean stopped = status == STATUS.stop;
        playIfReady();
        if (stopped && isMp4) {
            try {
                mediaPlayer.prepare();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        }
        status = STATUS.playing;
        if (isMp4) {
            mediaPlayer.start();
        } else {
            ijkMediaPlayer.start();
        }
        if (cropVideoView != null) {
            cropVideoView.setVisibility(GONE);
        }
        if (coverImage != null) {
            coverImage.setVisibility(GONE);
        }
    }

    public boolean isPlaying() {
        if (isMp4) {
            return mediaPlayer.isPlaying();
        } else {
            return ijkMediaPlayer.isPlaying();
        }
    }

    /**
     * Releases the current Surface, then builds a new one from the texture, retrying until the
     * texture exists.
     */
    public void resetSurface() {
        releaseSurface();
        attachSurface();
    }

    /**
     * Static entry used by the delayed retry in attachSurface.
     */
    public static void refreshSurface(RotateVideoView rotateVideoView) {
        rotateVideoView.attachSurface();
    }

    /**
     * The TextureView has no SurfaceTexture until it becomes available, so this re-posts itself
     * every 50 ms until one exists, then hands a new Surface to the active engine.
     */
    public final void attachSurface() {
        if (textureView.getSurfaceTexture() != null) {
            surface = new Surface(textureView.getSurfaceTexture());
            if (isMp4) {
                mediaPlayer.setSurface(surface);
            } else {
                ijkMediaPlayer.setSurface(surface);
            }
        } else {
            // the texture is not available yet, try again shortly
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshSurface(RotateVideoView.this);
                }
            }, 50);
        }
    }

    /**
     * A paused player keeps its Surface, so only the idle and stopped states attach one.
     */
    public final void playIfReady() {
        if (status == STATUS.idle || status == STATUS.stop) {
            attachSurface();
        }
    }

    public final void releaseSurface() {
        if (surface != null) {
            surface.release();
        }
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener onCompletionListener) {
    }

    /**
     * Each overload applies only to its own engine and the other is ignored, so register the
     * matching one after setIsMp4.
     */
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener onPreparedListener) {
        if (isMp4) {
            mediaPlayer.setOnPreparedListener(onPreparedListener);
        }
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener onErrorListener) {

    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener onPreparedListener) {
        if (!isMp4) {
            ijkMediaPlayer.setOnPreparedListener(onPreparedListener);
        }
    }

    /**
     * Shows the cover and crop overlay again, so the play button and cropping are available while
     * paused.
     */
    public void pausePlayback() {
        status = STATUS.pause;
        if (isMp4) {
            mediaPlayer.pause();
        } else {
            ijkMediaPlayer.pause();
        }
        if (cropVideoView != null) {
            cropVideoView.setVisibility(View.VISIBLE);
        }
        if (coverImage != null) {
            coverImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The image becomes the play button: a click starts playback, then notifies playListener.
     */
    public void setPlayButton(ImageView imageView, String url) {
        coverImage = imageView;
        coverImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                play();
                if (playListener != null) {
                    playListener.onPlayClicked();
                }
            }
        });
    }

    /**
     * Each gesture moves one axis, chosen by the crop view at each event. It passes the total
     * displacement since ACTION_DOWN, not a per-move change; a drag from y 100 to 160 ends with
     * offset 60.
     */
    public final void setCropTouchListener() {
        cropVideoView.setOnTouchListener(new View.OnTouchListener() {

            int startX;
            int startY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (cropEnabled) {
                    if (cropVideoView.isMoveDirectionY()) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                startY = (int) event.getY();
                                break;
                            case MotionEvent.ACTION_MOVE:
                                int moveY = (int) (event.getY() - startY);
                                cropVideoView.setOffsetY(moveY);
                                break;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                moveY = (int) (event.getY() - startY);
                                cropVideoView.setOffsetY(moveY);
                                break;
                        }
                    } else {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                startX = (int) event.getX();
                                break;
                            case MotionEvent.ACTION_MOVE:
                                int moveX = (int) (event.getX() - startX);
                                cropVideoView.setOffsetX(moveX);
                                break;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                moveX = (int) (event.getX() - startX);
                                cropVideoView.setOffsetX(moveX);
                                break;
                        }
                    }
                } else {
                    return false;
                }
                return true;
            }
        });
    }

    /**
     * Position in milliseconds for both engines.
     */
    public void seekTo(int i) {
        if (isMp4) {
            mediaPlayer.seekTo(i);
        } else {
            ijkMediaPlayer.seekTo(i);
        }
    }

    /**
     * Stop and release are guarded separately, so an IllegalStateException from stop does not skip
     * release.
     */
    public void releasePlayer() {
        try {
            if (isMp4) {
                mediaPlayer.stop();
            } else {
                ijkMediaPlayer.stop();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        try {
            if (isMp4) {
                mediaPlayer.release();
            } else {
                ijkMediaPlayer.release();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Status is set first so the next play attaches a new Surface and, for MediaPlayer, prepares
     * again; the old Surface is released here.
     */
    public void stopPlayback() {
        status = STATUS.stop;
        try {
            if (isMp4) {
                mediaPlayer.stop();
            } else {
                ijkMediaPlayer.stop();
            }
            if (surface != null) {
                surface.release();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * type is passed to the crop view unchanged; with no crop view only the flag changes.
     */
    public void setCropEnabled(boolean enabled, int type) {
        cropEnabled = enabled;
        if (cropVideoView != null) {
            cropVideoView.setPickBoxEnabled(enabled, type);
        }
    }

    /**
     * The view must be non-null, since the touch listener is installed on it at once.
     */
    public void setCropVideoView(CropVideoView cropVideoView) {
        this.cropVideoView = cropVideoView;
        setCropTouchListener();
    }

    /**
     * Creates the active engine's player on first use; otherwise resets it to idle so a new data
     * source can be set.
     */
    public final void resetPlayer() {
        if (isMp4) {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setScreenOnWhilePlaying(true);
            } else {
                mediaPlayer.reset();
            }
        } else {
            if (ijkMediaPlayer == null) {
                ijkMediaPlayer = new IjkMediaPlayer();
                ijkMediaPlayer.setScreenOnWhilePlaying(true);
            } else {
                ijkMediaPlayer.reset();
            }
        }
    }

    public void setIsMp4(boolean isMp4) {
        this.isMp4 = isMp4;
        resetPlayer();
    }

    /**
     * Readiness arrives later through the prepared listener; IO and state errors are printed and
     * swallowed, leaving the player unprepared.
     */
    public void setVideoPath(String path) {
        resetPlayer();
        if (isMp4) {
            try {
                mediaPlayer.setDataSource(path);
                mediaPlayer.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        } else {
            try {
                ijkMediaPlayer.setDataSource(path);
                ijkMediaPlayer.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The Ijk engine reports a long, narrowed here to int milliseconds.
     */
    public int getCurrentPosition() {
        if (isMp4) {
            return mediaPlayer.getCurrentPosition();
        } else {
            return (int) ijkMediaPlayer.getCurrentPosition();
        }
    }

    public int getDuration() {
        if (isMp4) {
            return mediaPlayer.getDuration();
        } else {
            return (int) ijkMediaPlayer.getDuration();
        }
    }

    public void setOnPlayListener(OnPlayListener playListener) {
        this.playListener = playListener;
    }
}
