/*
 * Extends the JzvdStd video player with a detail-page layout, a large touch area for the seek bar,
 * swipe gestures for seeking, volume and brightness, and a share panel shown when playback
 * completes. The constructor runs init, which looks up the child views and wires the seek bar; the
 * views it finds are shared by the touch, state and configuration callbacks that follow. Touch on
 * the surface passes through handleTouchAction first and then the gesture logic in onTouch, and
 * both read the same inherited gesture flags. Playback-state callbacks call the base player first
 * and then forward to optional listeners set through the setOn methods.
 */
package cn.galvivo.ui.playerview;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.galvivo.utilcode.util.ActivityTracker;
import cn.jzvd.JZUtils;
import cn.jzvd.JzvdStd;
import cn.jzvd.R;

import app.ui.ColorRes;
import app.ui.dialog.DrawableRes2;
import app.ui.dialog.IdRes;
import app.ui.dialog.LayoutRes;

import app.util.DensityUtils;
import app.util.Logger;

public class VideoDetailPlayer extends JzvdStd implements PlayFinishShareView.ShareViewCallback {

    /**
     * Log tag used by most calls to Logger in this class; a few calls use their own literal tags.
     */
    public String tag = "VideoDetailPlayer";
    /**
     * Last mute request, stored even when no AudioManager exists yet, so getMute reports what was
     * asked for.
     */
    public boolean mute = false;
    public ConfigurationListener configurationListener;
    public PlayStateListener playStateListener;
    public ShowProgressListener showProgressListener;
    public AutoCompleteListener autoCompleteListener;
    /**
     * Main-looper handler, so work posted from reset always runs on the UI thread.
     */
    public Handler handler;
    public PlayFinishShareView shareView;
    public SeekBar seekBar;
    /**
     * When true, onStateAutoComplete shows the share panel instead of the replay controls;
     * setShowShareView also wires the panel's callback.
     */
    public boolean showShareEnabled = false;
    public String slideId;
    /**
     * Gates gesture seeking in onTouch, and while false requestParentDisallowIntercept always lets
     * the parent intercept.
     */
    public boolean touchMoveEnabled = true;
    public FrameLayout videoContainer;
    public LinearLayout infoContainer;
    public Context context;

    /**
     * Runs init after super, so the views inflated from getLayoutId are already present when init
     * looks them up.
     */
    public VideoDetailPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    @Override
    public int getLayoutId() {
        return LayoutRes.video_detail_player;
    }

    /**
     * Acts on the device-wide music stream through AudioManager, not only on this player; with no
     * AudioManager yet, just the flag is stored.
     */
    public void setMute(boolean mute) {
        this.mute = mute;
        if (mAudioManager == null) {
            return;
        }
        if (mute) {
            // ADJUST_MUTE and ADJUST_UNMUTE exist only from API 23, so older devices fall back to
            // the deprecated setStreamMute.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, 0);
            } else {
                mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, 0);
            } else {
                mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            }
        }
    }

    public boolean getMute() {
        return mute;
    }

    /**
     * Must run after the layout is inflated; every later touch, progress and state callback relies
     * on the views looked up here.
     */
    public final void init() {
        Logger.logWithTag(tag, "init");
        // 64 dp is also the lower limit in changeStartButtonSize, so this call always passes that
        // check.
        changeStartButtonSize(DensityUtils.dp2px(64.0F));
        handler = new Handler(Looper.getMainLooper());
        if (shareView == null) {
            shareView = findViewById(IdRes.play_finish_share_view);
        }
        videoContainer = findViewById(IdRes.surface_container);
        infoContainer = findViewById(IdRes.info_layout);
        seekBar = (SeekBar) findViewById(IdRes.seek_bar);
        // This local shadows the inherited bottomContainer field; it is the enlarged touch area
        // that forwards gestures to the seek bar.
        FrameLayout bottomContainer = findViewById(IdRes.seek_touch_area);
        bottomContainer.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Rect seekRect = new Rect();
                seekBar.getHitRect(seekRect);
                // The band runs from 500 px above the bar's bottom to 500 px below its top; for a
                // bar with top 100 and bottom 140, y from -360 to 600 is accepted, and other
                // touches return false so they pass on.
                if (event.getY() >= (seekRect.bottom - 500) && event.getY() <= (seekRect.top + 500)) {// 只在seekbar的前后500像素内才会有效果
                    // X becomes relative to the bar and is clamped to its width; with left 40 and
                    // width 1000, a touch at 20 maps to 0 and one at 1100 maps to 1000.
                    float x = event.getX() - seekRect.left;
                    if (x < 0) {
                        x = 0;
                    } else if (x > seekRect.width()) {
                        x = seekRect.width();
                    }
                    // Rebuilds the event with the clamped x and the bar's vertical centre, keeping
                    // the original times and action, so the SeekBar always sees a hit on its
                    // track.
                    MotionEvent ev = MotionEvent.obtain(event.getDownTime(), event.getEventTime(),
                            event.getAction(),
                            x, (float) (seekRect.top + seekRect.height() / 2),
                            event.getMetaState());
                    return seekBar.onTouchEvent(ev);
                } else {
                    return false;
                }
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress set by code, such as onProgress mirroring playback, must not start a
                // seek.
                if (!fromUser) {
                    return;
                }
                // Stops the progress timer so periodic updates don't move the bar under the
                // finger.
                cancelProgressTimer();
                long duration = getDuration();
                Logger.logWithTag(tag, "totalTimeDuration = " + duration);
                // Progress is a 0 to 100 scale; with duration 200000, progress 25 gives 50000, and
                // the long cast keeps progress times duration from overflowing int.
                mSeekTimePosition = (int) ((long) progress * duration / 100);
                if (mSeekTimePosition > duration) {
                    mSeekTimePosition = duration;
                }
                String currentTimeText = JZUtils.stringForTime(mSeekTimePosition);
                String totalTimeText = JZUtils.stringForTime(duration);
                showSeekProgress(mSeekTimePosition, duration);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Commits the seek only when the finger lifts; onProgressChanged only previews the
            // position in the dialog.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Logger.logWithTag(tag, "onStopTrackingTouch , mSeekTimePosition = " + mSeekTimePosition + ", sListener = " + showProgressListener);
                mediaInterface.seekTo(mSeekTimePosition);
                dismissProgressDialog();
                if (showProgressListener != null)
                    showProgressListener.onSeekingChanged(false);
                startProgressTimer();
                // Resumes playback if it was paused, so dragging the bar always leaves the video
                // playing.
                if(!mediaInterface.isPlaying()) {
                    mediaInterface.start();
                }
            }
        });
    }

    @Override
    public void gotoScreenFullscreen() {
        Logger.logWithTag("PlayerView", "gotoScreenFullscreen");
        // Without a data source there is nothing to show full screen, so the layout is left as it
        // is.
        if (jzDataSource == null) {
            // 不执行
            return;
        }
        // Undoes the portrait sizing from onConfigurationChanged: full height, no top margin and
        // the info panel hidden.
        videoContainer.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) videoContainer.getLayoutParams();
        layoutParams.topMargin = 0;
        videoContainer.setLayoutParams(layoutParams);
        infoContainer.setVisibility(View.GONE);
        // IllegalStateException from the base fullscreen switch is swallowed, leaving the layout
        // changes above in place.
        try {
            super.gotoScreenFullscreen();
        } catch (IllegalStateException e) {
        }
    }

    @Override
    public void reset() {
        // Hiding the share panel is always posted, so it is safe from any thread; a call from
        // another thread posts it a second time when reset runs again on the UI thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                shareView.setVisibility(View.GONE);
            }
        });
        // The base reset runs only on the main thread; from other threads it is re-dispatched
        // through the Activity, and if the context is not an Activity the base reset is skipped.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            try {
                // Any exception from the base reset is swallowed.
                super.reset();
            } catch (Exception e) {
            }
        } else {
            if (context instanceof Activity) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        VideoDetailPlayer.this.reset();
                    }
                });
            }
        }
    }

    @Override
    public void onReplay() {
        shareView.setVisibility(View.GONE);
        startVideo();
    }

    @Override
    public void onShareItemClick(String shareType) {

    }

    /**
     * Only enabling wires the callback and background; disabling just clears the flag, so later
     * completions show the replay controls.
     */
    public void setShowShareView(boolean showShareView) {
        this.showShareEnabled = showShareView;
        if (showShareEnabled) {
            shareView.setPlayFinishShareViewCallBack(this);
            shareView.findViewById(IdRes.share_content).setBackgroundResource(ColorRes.share_background);
        }
    }

    public void setSlideId(String slideId) {
        this.slideId = slideId;
    }

    @Override
    public void onClick(View v) {
        // Clicks are dropped once the hosting activity is no longer alive, so the base handler
        // never touches a dead activity.
        if (v.getContext() == null || !ActivityTracker.isActivityAlive(v.getContext())) {
            return;
        }
        super.onClick(v);
        // This is the inherited bottomContainer field; with gestures disabled it is hidden after
        // the base click handling may have shown it.
        if (!touchMoveEnabled) {
            bottomContainer.setVisibility(View.INVISIBLE);
        }
    }

    public void setTouchMoveEnable(boolean enable) {
        touchMoveEnabled = enable;
    }

    /**
     * Always returns false, so the touch is never consumed here and other handlers still get it.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Runs first, so on ACTION_UP it reads the flags set during this gesture before the logic
        // below.
        handleTouchAction(v, event);
        float x = event.getX();
        float y = event.getY();

        int id = v.getId();
        if (id == IdRes.surface_container) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    Log.i(tag, "onTouch surfaceContainer actionDown [" + x + "] ");
                    // Claims the gesture at once so a scrolling parent doesn't take it before the
                    // swipe direction is known.
                    requestParentDisallowIntercept(true);
                    mTouchingProgressBar = true;

                    // Down point, flags and starting position are reset for each new gesture;
                    // every later move is measured from them.
                    mDownX = x;
                    mDownY = y;
                    mChangeVolume = false;
                    mChangePosition = false;
                    mChangeBrightness = false;
                    mGestureDownPosition = getCurrentPositionWhenPlaying();
                    break;
                case MotionEvent.ACTION_MOVE:
                    Log.i(tag, "onTouch surfaceContainer actionMove [" + x + "] ");
                    float deltaX = x - mDownX;
                    float deltaY = y - mDownY;
                    float absDeltaX = Math.abs(deltaX);
                    float absDeltaY = Math.abs(deltaY);
                    // In screen mode 1 a 80 px dead zone applies and the first axis past it
                    // decides the gesture: horizontal seeks, vertical changes brightness on the
                    // left half and volume on the right half.
                    if (screen == 1) {

                        if (!mChangePosition && !mChangeVolume && !mChangeBrightness) {
                            if (absDeltaX > 80.0F || absDeltaY > 80.0F) {
                                cancelProgressTimer();
                                if (absDeltaX >= 80.0F) {
                                    // No seeking is started while state is 7.
                                    if (state != 7) {
                                        mChangePosition = true;
                                    }
                                } else {
                                    //如果y轴滑动距离超过设置的处理范围，那么进行滑动事件处理
                                    if (mDownX < mScreenWidth * 0.5f) {//左侧改变亮度
                                        mChangeBrightness = true;
                                        float percent = JZUtils.getWindow(getContext()).getAttributes().screenBrightness;
                                        // A negative window brightness means the window follows
                                        // the system setting, so the system value on its 0 to 255
                                        // scale is read instead.
                                        if (percent < 0) {
                                            try {
                                                mGestureDownBrightness = Settings.System.getInt(getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
                                                Logger.logWithTag(tag, "current system brightness: " + mGestureDownBrightness);
                                            } catch (Settings.SettingNotFoundException e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            // Window brightness is 0 to 1; it is scaled to 0 to
                                            // 255 to match the system value, so 0.5 becomes 127.5.
                                            mGestureDownBrightness = percent * 255f;
                                            Logger.logWithTag(tag, "current activity brightness: " + mGestureDownBrightness);
                                        }
                                    } else {//右侧改变声音
                                        mChangeVolume = true;
                                        mGestureDownVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                                    }
                                }
                            }
                        }
                    } else {//半屏模式下

                        // Outside screen mode 1 a 10 px horizontal move claims the gesture for
                        // seeking, except in states 7, 1 and 5; smaller moves release it to the
                        // parent and cancel seeking.
                        if(absDeltaX > 10.0F){
                            requestParentDisallowIntercept(true);

                            if (absDeltaX >= 10.0F && state != 7 && state != 1 && state != 5) {
                                Logger.logWithTag(tag, "mChangePosition");
                                mChangePosition = true;
                            }
                        }else {
                            mChangePosition = false;
                            requestParentDisallowIntercept(false);
                        }
                    }

                    if (mChangePosition && touchMoveEnabled) {
                        long totalTimeDuration = getDuration();
                        // Seeks by the dragged fraction of screen width; with width 1080, duration
                        // 60000 and deltaX 270, the position moves 15000 from where the finger
                        // went down.
                        mSeekTimePosition = (int) (mGestureDownPosition + deltaX * totalTimeDuration / mScreenWidth);
                        if (mSeekTimePosition > totalTimeDuration)
                            mSeekTimePosition = totalTimeDuration;
                        String seekTime = JZUtils.stringForTime(mSeekTimePosition);
                        String totalTime = JZUtils.stringForTime(totalTimeDuration);

                        showSeekProgress(mSeekTimePosition, totalTimeDuration);
                    }else{
                        dismissProgressDialog();
                    }
                    // Up is negative y, so deltaY is flipped; a full sweep is a third of the
                    // screen height, so with max 15 and height 1920 a 640 px upward drag adds 15
                    // steps.
                    if (mChangeVolume) {
                        deltaY = -deltaY;
                        int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                        int deltaV = (int) (max * deltaY * 3 / mScreenHeight);
                        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mGestureDownVolume + deltaV, 0);
                        int volumePercent = (int) (mGestureDownVolume * 100 / max + deltaY * 3 * 100 / mScreenHeight);
                        showVolumeDialog(-deltaY, volumePercent);
                    }

                    if (mChangeBrightness) {
                        deltaY = -deltaY;
                        // The same third-of-height scale applied to 0 to 255; a 640 px upward drag
                        // on a 1920 px screen adds 255.
                        int deltaV = (int) (255 * deltaY * 3 / mScreenHeight);
                        WindowManager.LayoutParams params = JZUtils.getWindow(getContext()).getAttributes();
                        // The value is clamped to 0.01 to 1, since 0 or below would darken the
                        // window; starting at 128 with deltaV -200 gives -72/255, so brightness
                        // becomes 0.01.
                        if (((mGestureDownBrightness + deltaV) / 255) >= 1) {//这和声音有区别，必须自己过滤一下负值
                            params.screenBrightness = 1;
                        } else if (((mGestureDownBrightness + deltaV) / 255) <= 0) {
                            params.screenBrightness = 0.01f;
                        } else {
                            params.screenBrightness = (mGestureDownBrightness + deltaV) / 255;
                        }
                        JZUtils.getWindow(getContext()).setAttributes(params);
                        int brightnessPercent = (int) (mGestureDownBrightness * 100 / 255 + deltaY * 3 * 100 / mScreenHeight);
                        showBrightnessDialog(brightnessPercent);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    Logger.logWithTag(tag, "onTouch surfaceContainer actionUp [" + this.hashCode() + "] ");
                    // Closes all gesture dialogs and tells the listener seeking ended, whatever
                    // gesture ran.
                    mTouchingProgressBar = false;
                    dismissProgressDialog();
                    if (showProgressListener != null)
                        showProgressListener.onSeekingChanged(false);

                    dismissVolumeDialog();
                    dismissBrightnessDialog();
                    if (mChangePosition) {
                        mediaInterface.seekTo(mSeekTimePosition);
                        long duration = getDuration();
                        // A zero duration is treated as 1 to avoid dividing by zero; with position
                        // 30000 and duration 60000 the bar is set to 50.
                        int progress = (int) (mSeekTimePosition * 100 / (duration == 0 ? 1 : duration));
                        progressBar.setProgress(progress);
                    }
                    // Restarts the timer stopped when the gesture began.
                    startProgressTimer();
                    break;
            }
        }
        return false;

    }

    /**
     * Shared by the seek bar and the swipe gesture; the dialog is built once and reused, and the
     * listener hears true when it is created and again whenever it is shown from hidden.
     */
    public void showSeekProgress(long current, long duration){
        String seekTime = JZUtils.stringForTime(current);
        String totalTime = JZUtils.stringForTime(duration);
        if (mProgressDialog == null) {
            if (showProgressListener != null) {
                showProgressListener.onSeekingChanged(true);
            }
            View localView = LayoutInflater.from(getContext()).inflate(LayoutRes.jz_progress_dialog, null);
            mDialogSeekTime = ((TextView) localView.findViewById(IdRes.dialog_seek_time));
            mDialogTotalTime = ((TextView) localView.findViewById(IdRes.dialog_total_time));
            dialogProgressBar = ((ProgressBar) localView.findViewById(IdRes.dialog_progress));
            mProgressDialog = createProgressDialog(localView);
        }

        if (!mProgressDialog.isShowing()) {
            if (showProgressListener != null) {
                showProgressListener.onSeekingChanged(true);
            }
            mProgressDialog.show();
        }
        mDialogSeekTime.setText(seekTime);
        mDialogTotalTime.setText(" / " + totalTime);
        if (dialogProgressBar != null) {
            // Percent of duration, and 0 when duration is not positive, so no division by zero
            // occurs.
            dialogProgressBar.setProgress(duration <= 0 ? 0 : (int) (current * 100 / duration));
        }
    }

    /**
     * Null until showSeekProgress first builds the dialog, hence its null check there.
     */
    public ProgressBar dialogProgressBar = null;


    @Override
    public void updateStartImage() {
        // Icon and replay text follow state: 3 shows pause, 7 hides the button, 6 shows replay
        // with its text, and any other state shows play.
        if (state == 3) {
            startButton.setVisibility(VISIBLE);
            startButton.setImageResource(DrawableRes2.ic_video_pause);
            replayTextView.setVisibility(GONE);
        } else if (state == 7) {
            startButton.setVisibility(INVISIBLE);
            replayTextView.setVisibility(GONE);
        } else if (state == 6) {
            startButton.setVisibility(VISIBLE);
            startButton.setImageResource(DrawableRes2.ic_video_replay);
            replayTextView.setVisibility(VISIBLE);
        } else {
            startButton.setImageResource(DrawableRes2.ic_video_play);
            replayTextView.setVisibility(GONE);
        }
    }

    @Override
    public void onStatePlaying() {
        super.onStatePlaying();
        Logger.logWithTag(tag, "onStatePlaying");
        if (playStateListener != null) {
            playStateListener.onPlaying();
        }
    }

    @Override
    public void onStatePause() {
        super.onStatePause();
        Logger.logWithTag(tag, "onStatePause");
        if (playStateListener != null) {
            playStateListener.onPause();
        }
    }

    @Override
    public void onProgress(int progress, long position, long duration) {
        super.onProgress(progress, position, duration);
        if (playStateListener != null) {
            playStateListener.onProgress2(progress, position, duration);
        }

        // Mirrors playback progress to the custom bar; setProgress from code reaches
        // onProgressChanged with fromUser false, which returns early.
        if (seekBar != null) {
            seekBar.setProgress(progress);
        }
    }

    @Override
    public void onStateAutoComplete() {
        Logger.logWithTag(tag, "onStateAutoComplete()");
        // Listener is told first, then either the share panel or the replay controls are shown,
        // and the base completion handling runs last.
        if (autoCompleteListener != null) {
            autoCompleteListener.onAutoComplete();
        }
        Logger.logWithTag(tag, "onStateAutoComplete: " + showShareEnabled);
        if (showShareEnabled) {
            shareView.setVisibility(View.VISIBLE);
            replayTextView.setVisibility(View.GONE);
            startButton.setVisibility(View.GONE);
        } else {
            shareView.setVisibility(View.GONE);
            replayTextView.setVisibility(View.VISIBLE);
            startButton.setVisibility(View.VISIBLE);
        }
        super.onStateAutoComplete();
    }

    @Override
    public void onPrepared() {
        super.onPrepared();
        Logger.logWithTag("ColorvPlayer", "onStatePrepared");
        if (playStateListener != null) {
            playStateListener.onPrepared();
        }
    }


    @Override
    public void onStateError() {
        super.onStateError();
        if (playStateListener != null) {
            playStateListener.onError();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.logWithTag("PlayerView", "onConfigurationChanged:" + newConfig.orientation);
        // Only portrait is handled; landscape layout comes from gotoScreenFullscreen.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (configurationListener != null) {
                configurationListener.onPortrait();
            }

            // Restores the inline layout: 290 dp high, with a top margin that centres a 510 dp
            // block; on a 2000 px screen at 3x density, (2000 - 1530) / 2 gives 235 px.
            videoContainer.getLayoutParams().height = DensityUtils.dp2px(290.0F);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) videoContainer.getLayoutParams();
            layoutParams.topMargin = (DensityUtils.getScreenHeight(context) - DensityUtils.dp2px(510.0F)) / 2;
            videoContainer.setLayoutParams(layoutParams);
            infoContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void addTextureView() {
        Logger.logWithTag("PlayerView", "addTextureView");
        // Measures and lays out the new texture view at once at the container's current size, so
        // it has a size before the next layout pass.
        super.addTextureView();
        int w = textureViewContainer.getWidth();
        int h = textureViewContainer.getHeight();
        textureView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        textureView.layout(0, 0, w, h);
    }

    /**
     * 主要用于视频未加载/缓冲时的按钮在不同分辨率下大小变化
     *
     * @param size 分辨率换算值
     */
    @Override
    public void changeStartButtonSize(int size) {
        // Sizes below 64 dp are ignored, so the buttons never shrink below that.
        if(size < DensityUtils.dp2px(64.0F)){
            return;
        }
        // Start button and loading spinner are kept the same square size by editing their layout
        // params in place.
        ViewGroup.LayoutParams lp = (ViewGroup.LayoutParams) startButton.getLayoutParams();
        lp.height = size;
        lp.width = size;
        lp = (ViewGroup.LayoutParams) loadingProgressBar.getLayoutParams();
        lp.height = size;
        lp.width = size;
    }


    /**
     * Manages the auto-hide timer of the controls: a touch down on the seek control stops it, and
     * lifting from either view restarts it.
     */
    public final void handleTouchAction(View v, MotionEvent event) {
        int id = v.getId();
        if (id == IdRes.seek_control) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    startDismissControlViewTimer();
                    break;
                case MotionEvent.ACTION_DOWN:
                    cancelDismissControlViewTimer();
                    break;
            }
        } else if (id == IdRes.surface_container) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    startDismissControlViewTimer();
                    // Leaves the thin bottom bar at the seek target, with a zero duration treated
                    // as 1.
                    if (mChangePosition) {
                        long duration = getDuration();
                        int progress = (int) (mSeekTimePosition * 100 / (duration == 0 ? 1 : duration));
                        bottomProgressBar.setProgress(progress);
                    }
                    // A plain tap, with no seek and no volume change, toggles the controls.
                    if (!mChangePosition && !mChangeVolume) {
                        onClickUiToggle();
                    }
                    break;
            }
        }
    }


    /**
     * Shows the dialog straight away, then pins it to the bottom of the screen 76 dp up, full
     * width, transparent and without dimming.
     */
    public Dialog createProgressDialog(View localView) {
        Dialog dialog = new Dialog(getContext(),
                R.style.jz_style_dialog_progress);
        dialog.setContentView(localView);
        try {
            dialog.show();
            dialog.setContentView(localView);
            Window window = dialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.dimAmount = 0;
            lp.width = ActionBar.LayoutParams.MATCH_PARENT;
            lp.height = ActionBar.LayoutParams.WRAP_CONTENT;
            lp.format = 1;
            // FLAG_NOT_FOCUSABLE keeps key input with the activity while the dialog floats over
            // the player.
            lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
            lp.y = DensityUtils.dp2px(76.0F);
            window.setAttributes(lp);

        } catch (Exception e) {
            Logger.logException(e);
        }

        return dialog;

    }

    public void setOnConfigurationChanged(ConfigurationListener listener) {
        this.configurationListener = listener;
    }

    public void setOnPlayStateListener(PlayStateListener listener) {
        this.playStateListener = listener;
    }

    public void setOnShowProgressListener(ShowProgressListener listener) {
        this.showProgressListener = listener;
    }

    public void setOnAutoCompleteListener(AutoCompleteListener listener) {
        this.autoCompleteListener = listener;
    }

    /**
     * With gestures disabled the parent may always intercept, so the request is ignored.
     */
    public final void requestParentDisallowIntercept(boolean disallowIntercept) {
        ViewParent parent = getParent();
        if (parent != null) {
            if (touchMoveEnabled) {
                parent.requestDisallowInterceptTouchEvent(disallowIntercept);
            } else {
                parent.requestDisallowInterceptTouchEvent(false);
            }
        }
    }

    /**
     * Receives playback state changes; each method is called after the base player has handled the
     * matching event.
     */
    public interface PlayStateListener {
        void onPause();

        void onPlaying();

        void onError();

        /**
         * Called on each progress tick with the same values the base player received.
         */
        void onProgress2(int progress, long position, long duration);

        void onPrepared();
    }

    /**
     * Told true when the seek preview dialog appears and false when a seek ends.
     */
    public interface ShowProgressListener {
        void onSeekingChanged(boolean showing);
    }

    /**
     * Called only when the orientation changes to portrait, before the inline layout is restored.
     */
    public interface ConfigurationListener {
        void onPortrait();
    }

    /**
     * Called on completion, before the share panel or replay controls are shown.
     */
    public interface AutoCompleteListener {
        void onAutoComplete();
    }
}
