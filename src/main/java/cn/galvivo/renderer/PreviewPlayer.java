/*
 * Plays a template preview inside a GL view, pacing frames with Choreographer callbacks on the
 * main thread and handing each render or skip job to a separate draw thread. The code needs this
 * call order: setRenderContext creates the previewer, setupDrawThread builds the thread from that
 * context, then setup, prepare(...) to seek, and start. After that, pause, resume and stop toggle
 * the shared volatile stop flag. doFrame compares wall-clock time since an anchor with the frame
 * rate to decide whether to wait, draw or skip ahead. Failures on the draw thread set the render
 * context's error flag and post stop to the main thread, and stop then rebuilds the previewer.
 */
package cn.galvivo.renderer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Choreographer;

import cn.galvivo.renderer.android.AndroidRendererWorkThread;
import cn.galvivo.renderer.renderer.core.RenderContext;
import cn.galvivo.renderer.renderer.core.RendererWorkThread;
import cn.galvivo.renderer.renderer.core.TemplatePreviewer;
import cn.galvivo.renderer.renderer.core.TemplatePreviewerDelegate;

/**
 * The class is its own Choreographer frame callback and the previewer's delegate, so each posted
 * callback re-enters doFrame below.
 */
public class PreviewPlayer
        extends GLView
        implements Choreographer.FrameCallback, TemplatePreviewerDelegate {
    /**
     * onPrepareReady arrives on the main looper, willDrawFrame, didDrawFrame and reportException
     * come from runnables handed to the draw thread, and the surface callbacks come from the
     * texture callbacks or from setListener.
     */
    public interface Listener {
        void onSurfaceTextureAvailable();

        void onSurfaceTextureDestroyed();

        void onPrepareReady();

        void willDrawFrame(int frameIndex);

        void didDrawFrame(int frameIndex);

        void reportException(Exception e);
    }

    private RenderContext mRenderContext;

    private TemplatePreviewer mPreviewer;

    private AndroidRendererWorkThread mDrawThread;

    private Handler mMainThreadHandler = new Handler(Looper.getMainLooper());

    /**
     * Volatile because draw-thread runnables set it through stopChoreographer while doFrame reads
     * it on the main thread.
     */
    private volatile boolean mChoreographerStopped;

    /**
     * Lets setListener replay onSurfaceTextureAvailable to a listener attached after the surface
     * already exists.
     */
    private volatile boolean mViewIsReady = false;

    /**
     * Frames per second used for all pacing math; setRenderContext overwrites it with the
     * context's rate.
     */
    private double mFrameRate = 20.0;

    /**
     * Frame chosen by the last prepare; start restarts counting from it.
     */
    private int mSeekFrameIndex = 0;

    /**
     * Wall-clock anchor in milliseconds for pacing; start sets it to -1 so the first doFrame
     * re-anchors.
     */
    private long mStartTimestamp = 0;

    /**
     * Time of the last doFrame that got past the pacing checks, used to throttle bursts.
     */
    private long mLastTimestamp = 0;

    /**
     * Index of the next frame to draw or skip; only doFrame advances it.
     */
    private int mFrameIndex = 0;

    /**
     * Consecutive skips so far; the skip branch needs it below 2, so a draw is forced after two
     * skips.
     */
    private int mSkipFrameCount = 0;

    /**
     * Frame index that matched mStartTimestamp, so elapsed time maps to frames relative to it.
     */
    private long mStartFrameIndex = 0;

    private Listener mListener;

    public PreviewPlayer(Context context) {
        super(context);
    }

    public PreviewPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreviewPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        super.onSurfaceTextureAvailable(surfaceTexture, width, height);

        mViewIsReady = true;

        if (mListener != null) {
            mListener.onSurfaceTextureAvailable();
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        mViewIsReady = false;

        if (mListener != null) {
            mListener.onSurfaceTextureDestroyed();
        }

        return super.onSurfaceTextureDestroyed(surfaceTexture);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        super.onSurfaceTextureSizeChanged(surfaceTexture, width, height);
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        super.onSurfaceTextureUpdated(surface);
    }

    /**
     * Choreographer
     */
    private void postFrameCallback() {
        // stopChoreographer only sets the flag, so the callback chain ends here when the next
        // callback declines to repost.
        if (!mChoreographerStopped) {
            Choreographer choreographer = Choreographer.getInstance();
            choreographer.postFrameCallback(this);
        }
    }

    private void startChoreographer() {
        mChoreographerStopped = false;
        Choreographer.getInstance().postFrameCallback(this);
    }

    private void stopChoreographer() {
        mChoreographerStopped = true;
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        // First callback after start: anchor time and index, then fall through and queue the seek
        // frame at once.
        if (mStartTimestamp == -1) {
            mLastTimestamp = mStartTimestamp = System.currentTimeMillis();
            mStartFrameIndex = mSeekFrameIndex;
            mFrameIndex = mSeekFrameIndex;
        } else {
            // Time at which the current frame is due, e.g. 10 frames past the anchor at 20 fps
            // gives 500 ms. Both early-out checks below are bypassed right after a skip so
            // catch-up isn't delayed. The second check allows at least half a frame interval
            // between accepted callbacks, 500 / 20 = 25 ms at 20 fps.
            double duration = 1000.0 * (mFrameIndex - mStartFrameIndex) / mFrameRate;
            long currentTimestamp = System.currentTimeMillis();

            if (mSkipFrameCount == 0 && currentTimestamp - mStartTimestamp < duration) {
                // need wait
                postFrameCallback();
                return;
            } else if (mSkipFrameCount == 0 && currentTimestamp - mLastTimestamp < (500.0 / mFrameRate)) {
                // too many frames
                postFrameCallback();
                return;
            } else {
                mLastTimestamp = currentTimestamp;
            }
        }

        if (!mChoreographerStopped) {
            // Queues work only when the draw thread is idle, so at most one frame job is pending.
            // While it is busy the index stays put and the callback is just reposted.
            if (mDrawThread.getWorkCount() == 0) {
                long currentTimestamp = System.currentTimeMillis();
                // Frame that wall time says should be showing, e.g. anchor frame 0, 600 ms elapsed
                // at 20 fps gives 12. With mFrameIndex at 9, 12 > 11, so that frame is skipped.
                long expectFrameIndex = (long) (mStartFrameIndex + (currentTimestamp - mStartTimestamp) / 1000.0 * mFrameRate);
                if (mSkipFrameCount < 2 && expectFrameIndex > mFrameIndex + 2) {
                    skipFrame();
                    mSkipFrameCount ++;
                } else {
                    drawFrame();
                    mSkipFrameCount = 0;
                }

                // Advances whether the frame was drawn or skipped, and before the queued job has
                // run.
                mFrameIndex ++;
            }

            postFrameCallback();
        }
    }

    private void drawFrame() {
        // Captured now because doFrame increments mFrameIndex right after posting, before the
        // runnable runs.
        final int frameIndex = mFrameIndex;

        final RendererWorkThread thread = mDrawThread;
        if (thread != null && mPreviewer != null) {
            thread.post(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.willDrawFrame(frameIndex);
                    }

                    // A failure recorded elsewhere, e.g. by startAudio in start, halts playback
                    // here before any render. The stop flag ends the callback chain, and stop
                    // itself is posted to the main thread handler.
                    if (mRenderContext != null && mRenderContext.hasError()) {
                        stopChoreographer();

                        mMainThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                stop();
                            }
                        });

                        return;
                    }

                    // A false result ends playback like an error, but the error flag stays clear,
                    // so stop takes its clear-and-stop path instead of reset.
                    if (mPreviewer.renderNextVideoFrame(getDrawable())) {
                        if (mListener != null) {
                            mListener.didDrawFrame(frameIndex);
                        }
                    } else {
                        stopChoreographer();

                        mMainThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                stop();
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Mirrors drawFrame but advances with skipNextVideoFrame; listeners still get will/did
     * callbacks carrying the skipped index.
     */
    private void skipFrame() {
        final int frameIndex = mFrameIndex;

        final RendererWorkThread thread = mDrawThread;
        if (thread != null && mPreviewer != null) {
            thread.post(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.willDrawFrame(frameIndex);
                    }

                    if (mRenderContext != null && mRenderContext.hasError()) {
                        stopChoreographer();

                        mMainThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                stop();
                            }
                        });

                        return;
                    }

                    if (mPreviewer.skipNextVideoFrame(getDrawable())) {
                        if (mListener != null) {
                            mListener.didDrawFrame(frameIndex);
                        }
                    } else {
                        stopChoreographer();

                        mMainThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                stop();
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Renders one frame through thread.run outside the paced loop: the result is ignored, no
     * listener fires and mFrameIndex stays unchanged.
     */
    public void drawNextFrame() {
        RendererWorkThread thread = mDrawThread;
        if (thread != null) {
            thread.run(new Runnable() {
                @Override
                public void run() {
                    TemplatePreviewer previewer = mPreviewer;
                    if (previewer != null) {
                        previewer.renderNextVideoFrame(getDrawable());
                    }
                }
            });
        }
    }

    /**
     * APIs
     */
    public void setListener(Listener listener) {
        // Replays surface availability if the texture was already up before the listener was set.
        mListener = listener;

        if (mListener != null && mViewIsReady) {
            mListener.onSurfaceTextureAvailable();
        }
    }

    public Listener getListener() {
        return mListener;
    }

    public RenderContext getRenderContext() {
        return mRenderContext;
    }

    public int getFrameCount() {
        // Reports 0 until a render context has created the previewer; the segment getters below do
        // the same.
        return mPreviewer != null ? mPreviewer.getFrameCount() : 0;
    }

    public int getFrameIndex() {
        return mFrameIndex;
    }

    public int getStartFrameIndex(int segmentIndex) {
        return mPreviewer != null ? mPreviewer.getStartFrameIndex(segmentIndex) : 0;
    }

    public int getSegmentFrameCount(int segmentIndex, int backgroundIndex) {
        return mPreviewer != null ? mPreviewer.getSegmentFrameCount(segmentIndex, backgroundIndex) : 0;
    }

    public double getFrameRate() {
        return mFrameRate;
    }

    public void setMute(boolean mute) {
        if (mPreviewer != null) {
            mPreviewer.setMute(mute);
        }
    }

    public void setOriginalSound(boolean enabled) {
        if (mPreviewer != null) {
            mPreviewer.setOriginalSound(enabled);
        }
    }

    public void setVideoVolume(double volume) {
        if (mPreviewer != null) {
            mPreviewer.setVideoVolume(volume);
        }
    }

    public void setRecordVolume(double volume) {
        if (mPreviewer != null) {
            mPreviewer.setRecordVolume(volume);
        }
    }

    public void setSegmentVolume(int segmentIndex, double volume) {
        if (mPreviewer != null) {
            mPreviewer.setSegmentVolume(segmentIndex, volume);
        }
    }

    public void setBackgroundVolume(int segmentIndex, double volume) {
        if (mPreviewer != null) {
            mPreviewer.setBackgroundVolume(segmentIndex, volume);
        }
    }

    /**
     * Indexes update at once on the calling thread, while the previewer seeks later on the draw
     * thread. The onReady delegate callback below relays readiness as onPrepareReady.
     */
    public void prepare(final int frameIndex) {
        mSeekFrameIndex = frameIndex;
        mFrameIndex = frameIndex;

        mStartFrameIndex = frameIndex;

        RendererWorkThread thread = mDrawThread;
        if (thread != null) {
            thread.post(new Runnable() {
                @Override
                public void run() {
                    if (mPreviewer != null) {
                        mPreviewer.start(frameIndex);
                    }
                }
            });
        }
    }

    /**
     * Same as prepare(int) but passes a segment range to the previewer along with the start frame.
     */
    public void prepare(final int startSegmentIndex, final int endSegmentIndex, final int frameIndex) {
        mSeekFrameIndex = frameIndex;
        mFrameIndex = frameIndex;

        mStartFrameIndex = frameIndex;

        RendererWorkThread thread = mDrawThread;
        if (thread != null) {
            thread.post(new Runnable() {
                @Override
                public void run() {
                    if (mPreviewer != null) {
                        mPreviewer.start(startSegmentIndex, endSegmentIndex, frameIndex);
                    }
                }
            });
        }
    }

    /**
     * Does nothing unless both the draw thread and the previewer exist.
     */
    public void start() {
        if (mDrawThread != null && mPreviewer != null) {
            mStartTimestamp = -1;
            mStartFrameIndex = mSeekFrameIndex;
            mFrameIndex = mSeekFrameIndex;

            mChoreographerStopped = false;

            RendererWorkThread thread = mDrawThread;
            if (thread != null) {
                thread.run(new Runnable() {
                    @Override
                    public void run() {
                        // An audio start failure is only flagged on the context; the first queued
                        // drawFrame or skipFrame sees hasError and stops playback.
                        try {
                            if (mPreviewer != null) {
                                mPreviewer.startAudio();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();

                            if (mRenderContext != null) {
                                mRenderContext.setHasError(true);
                            }
                        }
                    }
                });
            }

            // start display link
            Choreographer choreographer = Choreographer.getInstance();
            // Posted directly because the stop flag was already cleared above.
            choreographer.postFrameCallback(this);
        }
    }

    public void resume() {
        // Re-anchors at the current time and index so paused time isn't counted as lag. Otherwise
        // resuming after a 2 s pause at 20 fps would see 40 frames overdue and start skipping.
        mStartTimestamp = System.currentTimeMillis();
        mStartFrameIndex = mFrameIndex;

        startChoreographer();

        if (mPreviewer != null) {
            mPreviewer.resumeAudio();
        }
    }

    public void pause() {
        // Callbacks end at the next doFrame and mFrameIndex is kept, so resume continues from the
        // same frame.
        stopChoreographer();

        if (mPreviewer != null) {
            mPreviewer.pauseAudio();
        }
    }

    public void stop() {
        stopChoreographer();

        // With an error the whole previewer is destroyed and rebuilt. Otherwise pending
        // draw-thread jobs are cleared so no queued frame renders after the previewer stops.
        if (mRenderContext != null && mRenderContext.hasError()) {
            reset();
        } else {
            RendererWorkThread thread = mDrawThread;
            if (thread != null) {
                thread.clear();

                thread.run(new Runnable() {
                    @Override
                    public void run() {
                        if (mPreviewer != null) {
                            mPreviewer.stop();
                        }
                    }
                });
            }
        }
    }

    public void reset() {
        // step 1, destroy
        destroy();

        // step 2, setup
        setup();
    }

    public void setFrameRate(double frameRate) {
        mFrameRate = frameRate;
    }

    public void setRenderContext(RenderContext context) {
        // Passing the current context again does nothing; a null context clears mRenderContext but
        // leaves mPreviewer as it was.
        if (context != mRenderContext) {
            // set context
            mRenderContext = context;

            if (mRenderContext != null) {
                setFrameRate(mRenderContext.getFrameRate());

                // create previewer
                mPreviewer = new TemplatePreviewer().init(mRenderContext);
                mPreviewer.setDelegate(this);
            }
        }
    }

    public void setup() {
        final RendererWorkThread thread = mDrawThread;
        if (thread != null) {
            thread.run(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mRenderContext != null) {
                            // Cleared first so a reset recovers; drawFrame and stop would
                            // otherwise keep treating the context as failed.
                            mRenderContext.setHasError(false);
                        }

                        // Recreates the previewer that destroy released, which is what reset
                        // depends on.
                        if (mPreviewer == null) {
                            mPreviewer = new TemplatePreviewer().init(mRenderContext);
                            mPreviewer.setDelegate(PreviewPlayer.this);
                        }

                        // setup
                        mPreviewer.setup();
                    } catch (Exception e) {
                        e.printStackTrace();

                        if (mRenderContext != null) {
                            mRenderContext.setHasError(true);
                        }

                        if (mListener != null) {
                            mListener.reportException(e);
                        }
                    }
                }
            });
        }
    }

    public void destroy() {
        stopChoreographer();

        final RendererWorkThread thread = mDrawThread;
        if (thread != null) {
            thread.run(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Stops playback before tearing down, then releases the previewer through
                        // destroy and __destroy__ and drops the reference.
                        if (mPreviewer != null) {
                            mPreviewer.stop();
                            mPreviewer.destroy();
                            mPreviewer.__destroy__();

                            mPreviewer = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                        if (mRenderContext != null) {
                            mRenderContext.setHasError(true);
                        }
                    }
                }
            });
        }
    }

    /**
     * Releases audio only; the previewer and its video state remain usable.
     */
    public void destroyAudio() {
        final RendererWorkThread thread = mDrawThread;
        if (thread != null) {
            thread.run(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mPreviewer != null) {
                            mPreviewer.stopAudio();
                            mPreviewer.destroyAudio();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                        if (mRenderContext != null) {
                            mRenderContext.setHasError(true);
                        }
                    }
                }
            });
        }
    }

    public void setupDrawThread() {
        // Creates the thread just once, bound to the current render context and drawable, so
        // setRenderContext must come first.
        if (mDrawThread == null) {
            mDrawThread = new AndroidRendererWorkThread().init(mRenderContext, "Draw Thread");
            mDrawThread.setSurface(getDrawable());
            mDrawThread.start();
        }
    }

    public void destroyDrawThread() {
        // Exits and frees the thread only while its native handle is nonzero, then drops the
        // reference so setupDrawThread can build a new one.
        if (mDrawThread != null && mDrawThread.getNativeHandler() != 0) {
            mDrawThread.exit();
            mDrawThread.__destroy__();
            mDrawThread = null;
        }

        // Frees the context's thread resources too, guarded by its own native handle.
        if (mRenderContext != null && mRenderContext.getNativeHandler() != 0) {
            mRenderContext.releaseThread();
        }
    }

    /**
     * Delegate
     */
    @Override
    public void onReady(TemplatePreviewer previewer) {
        // The previewer may call this off the main thread, so onPrepareReady is posted to the main
        // looper.
        if (mListener != null) {
            mMainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onPrepareReady();
                }
            });
        }
    }

}
