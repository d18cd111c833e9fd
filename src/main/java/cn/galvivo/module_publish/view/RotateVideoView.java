/*
 * Plays one video through either Android's MediaPlayer (when isMp4 is set) or IjkMediaPlayer, and
 * shows it on the TextureView inflated from its layout; every playback method branches on isMp4
 * and touches only the matching player. Both player fields start null, so setIsMp4 or setVideoPath
 * must run before any other player call. The video goes to a Surface wrapped around the
 * TextureView's SurfaceTexture, retried on a Handler until the texture exists. start and pause set
 * status and hide or show the optional crop and cover views. Tapping the video pauses it, tapping
 * the cover starts it, and drags on the crop view are passed on as crop offsets.
 */
package cn.galvivo.module_publish.view;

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

import app.res.ids.LayoutIds;
import app.res.ids.ViewIds;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class RotateVideoView extends RelativeLayout {
    public TextureView textureView;
    /**
     * Only the player matching isMp4 is created and used; the other stays null.
     */
    public IjkMediaPlayer ijkPlayer;
    public MediaPlayer mediaPlayer;

    public CropVideoView cropView;
    /**
     * Kept with rotated and passed to cropView.setCropState, but only when a crop view is already
     * attached at that moment.
     */
    public int rotation;

    public ImageView coverView;

    /**
     * When false, the crop view's touch listener returns false and leaves the events to other
     * handlers.
     */
    public boolean rotated;

    public boolean isMp4;
    /**
     * Set to playing by start, pause by pause and stop by stopPlayback; ensureSurface reads it to
     * decide whether a new surface is needed.
     */
    public STATUS status = STATUS.idle;

    public enum STATUS {
        idle, playing, pause, stop
    }

    public interface PlayListener {
    }

    public RotateVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RotateVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Replaced on each updateSurface; resetSurface and stopPlayback release it.
     */
    public Surface surface;
    /**
     * When the SurfaceTexture exists, wraps it in a new Surface and attaches that to the active
     * player. Otherwise it re-posts itself every 50 ms on the handler from init until the texture
     * appears, so the surface may be attached after this call returns.
     */
    public final void updateSurface() {

        if (textureView.getSurfaceTexture() != null) {
            surface = new Surface(textureView.getSurfaceTexture());
            if (isMp4) {
                mediaPlayer.setSurface(surface);
            } else {
                ijkPlayer.setSurface(surface);
            }
        } else {
            // the surface texture is not ready yet, try again shortly
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateSurface();
                }
            }, 50);
        }
    }

    /**
     * A new surface is only made when idle or stopped, because stopPlayback releases the surface;
     * after a pause the attached surface is kept.
     */
    public final void ensureSurface() {
        if (status == STATUS.idle || status == STATUS.stop) {
            updateSurface();
        }
    }

    public final void releaseSurface() {
        if(surface != null) {
            surface.release();
        }
    }

    public Context context;
    public  Handler handler;

    /**
     * new Handler() binds to the Looper of the constructing thread, so the surface retries in
     * updateSurface run on that thread.
     */
    public final void init(Context context) {
        this.context = context;
        handler = new Handler();
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(LayoutIds.view_rotate_video, this, true);
        textureView = (TextureView) findViewById(ViewIds.texture_view);
        // Tapping only pauses; playback is resumed through the cover view's click listener.
        textureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (status == STATUS.playing) {
                    pause();
                }
            }
        });
    }

    public int getCurrentPosition() {
        if (isMp4) {
            return mediaPlayer.getCurrentPosition();
        }
        // IjkMediaPlayer reports milliseconds as a long, cut to int here; getDuration does the
        // same.
        return (int) ijkPlayer.getCurrentPosition();
    }

    public int getDuration() {
        if (isMp4) {
            return mediaPlayer.getDuration();
        }
        return (int) ijkPlayer.getDuration();
    }

    /**
     * Reuses an existing player by resetting it to its idle state, or builds a new one that keeps
     * the screen on while playing. After release nulls the field, the next call builds a fresh
     * player.
     */
    public final void createPlayer() {
        if (isMp4) {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setScreenOnWhilePlaying(true);
            } else {
                mediaPlayer.reset();
            }
        } else {
            if (ijkPlayer == null) {
                ijkPlayer = new IjkMediaPlayer();
                ijkPlayer.setScreenOnWhilePlaying(true);
            } else {
                ijkPlayer.reset();
            }
        }
    }

    public boolean isPlaying(){
        if (isMp4) {
            return  mediaPlayer.isPlaying();
        }
        return  ijkPlayer.isPlaying();
    }

    /**
     * Shows the crop and cover views again so the crop can be adjusted and the cover tapped to
     * restart.
     */
    public void pause()
    {
        status = STATUS.pause;
        if(isMp4){
            mediaPlayer.pause();
        }else {
            ijkPlayer.pause();
        }
        if(cropView != null) {
            cropView.setVisibility(VISIBLE);
        }
        if(coverView != null) {
            coverView.setVisibility(VISIBLE);
        }
    }

    /**
     * Stop and release are in separate try blocks, so release still runs when stop throws
     * IllegalStateException, for example on a player that was never prepared. The released player
     * reference is cleared afterwards, so createPlayer makes a new one.
     */
    public void release(){
        try {
            if(isMp4) {
                mediaPlayer.stop();
            } else {
                ijkPlayer.stop();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        try {
            if(isMp4) {
                mediaPlayer.release();
                mediaPlayer = null;
            } else {
                ijkPlayer.release();
                ijkPlayer = null;
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases the current surface before building and attaching a new one.
     */
    public void resetSurface() {
        releaseSurface();
        updateSurface();
    }

    public void seekTo(int msec)
    {
        if (isMp4) {
            mediaPlayer.seekTo(msec);
        } else {
            ijkPlayer.seekTo(msec);
        }
    }

    /**
     * The cover's tap starts playback; start hides the cover and pause shows it again.
     */
    public void setCoverView(ImageView view, String videoPath) {
        this.coverView = view;
        this.coverView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                start();
            }
        });
    }

    /**
     * Drags act on one axis, chosen on every event by cropView.isMoveDirectionY. The offset is the
     * distance from the down point, so a press at y=100 dragged to y=140 passes setOffsetY(40); UP
     * and CANCEL send the final offset the same way.
     */
    public final void setupTouchListener() {
        cropView.setOnTouchListener(new OnTouchListener() {
            public int downY;
            public int downX;
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (rotated) {
                    if (cropView.isMoveDirectionY()) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_OUTSIDE:
                                break;
                            case MotionEvent.ACTION_DOWN:
                                downY = (int) event.getY();
                                break;
                            case MotionEvent.ACTION_MOVE:
                                int offsetY = (int) (event.getY() - downY);
                                cropView.setOffsetY(offsetY);
                                break;
                            case MotionEvent.ACTION_CANCEL:
                            case MotionEvent.ACTION_UP:
                                offsetY = (int) (event.getY() - downY);
                                cropView.setOffsetY(offsetY);
                                break;
                        }
                    } else {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_OUTSIDE:
                                break;
                            case MotionEvent.ACTION_DOWN:
                                downX = (int) event.getX();
                                break;
                            case MotionEvent.ACTION_MOVE:
                                int offsetX = (int) (event.getX() - downX);
                                cropView.setOffsetX(offsetX);
                                break;
                            case MotionEvent.ACTION_CANCEL:
                            case MotionEvent.ACTION_UP:
                                offsetX = (int) (event.getX() - downX);
                                cropView.setOffsetX(offsetX);
                                break;
                        }
                    }
                    // Consumes the whole gesture only while rotated, so it keeps receiving MOVE
                    // and UP after DOWN.
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * createPlayer first resets or creates the player so setDataSource runs on an idle player;
     * preparation is asynchronous and ends in the prepared listener. IO and state errors are
     * printed and swallowed, leaving the player unprepared.
     */
    public void setVideoPath(String path) {
        createPlayer();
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
                ijkPlayer.setDataSource(path);
                ijkPlayer.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    public void setVolume(float f) {
        if (isMp4) {
            mediaPlayer.setVolume(f, f);
        } else {
            ijkPlayer.setVolume(f, f);
        }
    }

    /**
     * Creates the chosen player at once so listeners can be attached before setVideoPath.
     */
    public void setIsMp4(boolean isMp4) {
        this.isMp4 = isMp4;
        createPlayer();
    }

    public void setRotation(boolean rotated, int rotation) {
        this.rotated = rotated;
        this.rotation = rotation;
        if(cropView != null) {
            cropView.setCropState(rotated, rotation);
        }
    }

    public void setCropVideoView(CropVideoView view) {
        this.cropView = view;
        setupTouchListener();
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener onCompletionListener) {
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener onErrorListener) {

    }

    public void setOnPlayListener(PlayListener playListener) {
    }

    /**
     * This overload and the next apply only to their own player type; a listener for the other
     * type is ignored.
     */
    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener onPreparedListener) {
        if (!isMp4) {
            ijkPlayer.setOnPreparedListener(onPreparedListener);
        }
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener onPreparedListener) {
        if (isMp4) {
            mediaPlayer.setOnPreparedListener(onPreparedListener);
        }
    }

    /**
     * Marks the state stop so the next start calls ensureSurface and attaches a new surface to
     * replace the one released here. If stop throws, the surface release is skipped.
     */
    public void stopPlayback() {
        status = STATUS.stop;
        try {
            if(isMp4) {
                mediaPlayer.stop();
            } else {
                ijkPlayer.stop();
            }
            if(surface != null) {
                surface.release();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * The surface is requested before starting; if the texture is not ready, start runs now and
     * the surface attaches on a later retry. Only the MediaPlayer start is guarded against
     * IllegalStateException.
     */
    public void start()
    {
        ensureSurface();
        status = STATUS.playing;
        if (isMp4){
            try {
                mediaPlayer.start();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }else {
            ijkPlayer.start();
        }
        if(cropView != null) {
            cropView.setVisibility(GONE);
        }
        if(coverView != null) {
            coverView.setVisibility(GONE);
        }
    }
}
