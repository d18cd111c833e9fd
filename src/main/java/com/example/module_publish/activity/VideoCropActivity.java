/*
 * Drives a screen for trimming and rotating one video. Setup reads the intent, checks the file
 * suffix, binds the views, and loads metadata on a background task before sizing the player and
 * restoring any earlier selection. A 20 ms handler loop moves the play cursor and rewinds at the
 * right edge. On confirm, a selection shorter than the full length is first cut on a worker thread
 * by VideoCropper, and the result, or the original, is transcoded with CropCallback. Its success
 * path ends in startCropImg, which posts a select or update event on EventBus and finishes.
 */
package com.example.module_publish.activity;

import a6.VideoCropper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import b6.VideoTranscoder;

import c6.VideoCache;
import c6.VideoFrameGrabber;

import cn.galvivo.basics.mvc.SimpleBaseActivity;
import cn.galvivo.util.ActivityManagerUtils;

import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.q_2;
import com.example.module_publish.model.bean.MediaSingleInstance;
import com.example.module_publish.model.bean.SelectPhotoAndVideoEvent;
import com.example.module_publish.model.bean.UpdatePhotoAndVideoEvent;
import com.example.module_publish.utils.ImageUtil;
import com.example.module_publish.view.CropVideoView;
import com.example.module_publish.view.RotateVideoView;
import com.example.module_publish.view.VideoCropThumbBarWidget;

import java.io.File;
import java.io.IOException;
import java.util.List;

import m2.MessageDialog;
import m2.ProgressDialog;
import m2.ProgressDialogs;

import t2.CheckUtils;
import t2.DialogUtils;
import t2.FileNameUtils;
import t2.LogUtils2;
import t2.StoragePaths;

import tv.danmaku.ijk.media.player.IMediaPlayer;

import v5.LayoutIds;
import v5.ViewIds;

import w5.VideoInfo;

import org.greenrobot.eventbus.EventBus;

/**
 * Fields are public so that CropCallback and the posted tasks in this package can read and write
 * them directly.
 */
public class VideoCropActivity extends SimpleBaseActivity implements View.OnClickListener {
    public ImageView backBtn;
    public ImageView hiddenBtn;
    public android.view.View rotateBtn;

    public VideoCropThumbBarWidget thumbBarView;

    /**
     * Starts as the intent path and is replaced by the transcoded output in
     * CropCallback.onSuccess.
     */
    public String videoFilePath;
    /**
     * Built on the background thread in loadVideoInfo and null before then, so the event builders
     * check it for null.
     */
    public VideoInfo videoInfo;

    /**
     * Created in cropVideo and dismissed either by ErrorToastTask or in postSelectEvent's
     * onPostExecute.
     */
    public ProgressDialog dialog;

    /**
     * Copied from videoInfo.size and then swapped by resizeVideoView when the container rotation
     * is 90 or 270; getClipTop only uses the larger of the two.
     */
    public int videoWidth;
    public int videoHeight;

    /**
     * Both come from the intent and default to 0; when both are 0 the screen treats the selection
     * as fresh rather than as an edit of an earlier one.
     */
    public float startTime;
    public float endTime;
    public boolean isEdit;
    public int videoDegree;
    /**
     * degree is the rotation passed in from an earlier edit; rotateDegree is the current user
     * rotation, which grows by 90 on every tap without wrapping.
     */
    public int degree;
    public int rotateDegree;
    public String groupId;
    /**
     * Clip top from an earlier edit, -1 when absent; hasChanges compares it with getClipTop.
     */
    public int videoTop;
    /**
     * While false, getClipTop returns -1; applyViewSize clears it on every layout pass.
     */
    public boolean needResetWH;
    public boolean fromPage;
    public boolean fromRoute;
    public boolean isMp4;
    public RelativeLayout contentView;
    public CropVideoView cropVideoView;
    public RotateVideoView videoView;
    public ImageView coverImage;

    public int scaledWidth;//按照屏幕比例缩放后的宽度，实际是图像显示框的宽度，不能乱设置
    public int scaledHeight;
    /**
     * Playback position in milliseconds; -1 means the player was never prepared, so onResume skips
     * restoring playback.
     */
    public int playCursor = -1;
    public VideoTranscoder compressHandler;
    public List<Object> selectMaterial;
    /**
     * Kept so that exitActivity can cancel the metadata load.
     */
    public AsyncTask<String, Integer, Boolean> loadTask;
    public int maxCropVideoLength = 1200000;

    public int minVideoDuration;//秒
    public int maxVideoDuration;//秒

    /**
     * Copies the limits from the shared singleton at construction; onConfirm compares against
     * these copies.
     */
    public VideoCropActivity() {
        minVideoDuration = MediaSingleInstance.INSTANCE.minVideoDuration;
        maxVideoDuration = MediaSingleInstance.INSTANCE.maxVideoDuration;
    }

    /**
     * Extra keys must match readIntent. With newTask the launch goes through
     * ActivityManagerUtils.openInNewTask, otherwise through a plain startActivity.
     */
    public static void showActivity(Context context, String filepath, float startTime, float endTime, int degree, int rotateDegree, int videoTop, boolean isEdit, boolean newTask) {
        Intent intent = new Intent(context, VideoCropActivity.class);

        intent.putExtra("videofilepath", filepath);
        intent.putExtra("isedit", isEdit);

        intent.putExtra("starttime", startTime);
        intent.putExtra("endtime", endTime);
        intent.putExtra("degree", degree);
        intent.putExtra("videodegree", rotateDegree);
        intent.putExtra("videotop", videoTop);

        if(newTask) {
            ActivityManagerUtils.openInNewTask(context, intent);
        } else {
            context.startActivity(intent);
        }
    }

    public final void exitActivity() {
        // A cancelled AsyncTask does not run onPostExecute, so no view setup happens after finish.
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
        }
        finish();
    }

    @Override
    public boolean useEventBus() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.activityVideoCrop;
    }

    @Override
    public void init(@Nullable Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // readIntent, then the format check, then view setup. The format check may call finish()
        // without returning, so initView and loadVideoInfo still run afterwards.
        readIntent();
        // readIntent has already called finish for a bad path; returning here keeps
        // validateVideoFormat from dereferencing it.
        if (CheckUtils.isInvalid(videoFilePath)) {
            return;
        }

        validateVideoFormat();
        initView();
        loadVideoInfo();
    }

    /**
     * The suffix test ignores case, so "clip.MP4" sets isMp4. A .flv or .f4v file is accepted with
     * isMp4 false, which later selects the IMediaPlayer prepared listener. This must run before
     * initView, which passes isMp4 to the player.
     */
    public final void validateVideoFormat() {
        //只支持 mp4、flv、f4v 格式的视频
        if (!videoFilePath.toLowerCase().endsWith(".mp4")
                && !videoFilePath.toLowerCase().endsWith(".flv")
                && !videoFilePath.toLowerCase().endsWith(".f4v")) {
            finish();
        } else if (videoFilePath.toLowerCase().endsWith(".mp4")) {
            isMp4 = true;
        }
    }

    public final void cropVideo() {
        if (videoView != null && videoView.isPlaying()) {
            videoView.pausePlayback();
        }

        dialog = ProgressDialogs.create(this, "正在处理视频");
        DialogUtils.show(dialog);

        // Exact float equality: only a selection equal to the full duration skips cutting, and
        // then the original file is transcoded directly.
        if (thumbBarView.getSelectTime() == videoInfo.durationSec) {
            startTranscode(videoFilePath);
        } else {
            // The cut runs off the UI thread; any IOException is routed through
            // CropCallback.onError, which dismisses the dialog on the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Each cut gets a new generated name under the video directory, so earlier
                    // outputs are not overwritten.
                    String cropVideoPath = StoragePaths.videoDir + FileNameUtils.generateName() + ".mp4";
                    LogUtils2.log("mytest cropVideo : " + videoFilePath + " \n" + cropVideoPath + " \n " + maxCropVideoLength);
                    VideoCropper crop = new VideoCropper(videoFilePath, cropVideoPath, thumbBarView.getLeftCursorTime(), thumbBarView.getRightCursorTime(), maxCropVideoLength);
                    crop.setProgressListener(new VideoCropper.CropProgressListener() {
                        @Override
                        public void onComplete(String path) {
                            // The cut file becomes the transcode input and therefore the
                            // sourcePath of the CropCallback.
                            startTranscode(path);
                        }

                        @Override
                        public void onProgress(long total, long current) {
                            //进度回调
                        }
                    });
                    try {
                        crop.crop();
                    } catch (IOException e) {
                        e.printStackTrace();
                        // onError only uses the message, so the path passed here has no effect on
                        // the result.
                        new CropCallback(VideoCropActivity.this, videoFilePath).onError("视频裁剪异常");
                    }

                }
            }).start();
        }
    }

    public final void startTranscode(String videoPath) {
        // Replaces the handler created in loadVideoInfo; onDestroy releases whichever instance is
        // current.
        compressHandler = new VideoTranscoder(videoPath);
        compressHandler.setCallback(new CropCallback(VideoCropActivity.this, videoPath));
        boolean prepared = compressHandler.prepare();
        LogUtils2.log("mytest cropVIde " + prepared);
        // The transcoder only starts when prepare reports success.
        if (prepared) {
            compressHandler.start();
        }
    }

    /**
     * When the intent carried an earlier edit (any of startTime, endTime or degree nonzero), the
     * current cursors, rotation and clip top are compared with those values. Otherwise they are
     * compared with the untouched defaults: no rotation, left cursor 0, right cursor at full
     * duration, and the clip top. For example, a fresh 30 s video with cursors 0 and 30,
     * rotateDegree 0, videoTop -1 and getClipTop -1 yields false.
     */
    public final boolean hasChanges() {
        //剪辑时间是否有变化
        if (startTime != 0 || endTime != 0 || degree != 0) {
            if (startTime != thumbBarView.getLeftCursorTime()) {
                return true;
            } else if (endTime != thumbBarView.getRightCursorTime()) {
                return true;
            } else if (degree != rotateDegree) {
                return true;
            } else if (videoTop != getClipTop()) {
                return true;
            }
        } else {
            if (rotateDegree != 0) {
                return true;
            } else if (thumbBarView.getLeftCursorTime() > 0) {
                return true;
            } else if (thumbBarView.getRightCursorTime() != videoInfo.durationSec) {
                return true;
            } else if (videoTop != getClipTop()) { //视频截取的时候改变了区域
                return true;
            }
        }
        return false;
    }


    public final void startCropImg(String croppedPath) {
        // Edit mode without changes also falls through to a select event.
        if (isEdit && hasChanges()) {
            postUpdateEvent(croppedPath, false);
        } else {
            postSelectEvent(croppedPath);
        }
    }

    /**
     * Reuses the thumb bar's image when the time equals the left cursor and getThumbAt returns
     * one. Otherwise it grabs a frame at the given time plus 2, scales it, rotates it by the
     * container plus user rotation, and saves a JPEG at quality 80 named by the current
     * milliseconds. Returns null when the grabber is invalid or no frame comes back.
     */
    public final String generateThumb(String videoPath, float screenOrCurrTime, int videoDegree, int rotateDegree) {
        String thumbPath = null;
        if (screenOrCurrTime == thumbBarView.getLeftCursorTime()) {
            thumbPath = thumbBarView.getThumbAt(rotateDegree);
        }

        if (thumbPath != null) {
            return thumbPath;
        }

        VideoFrameGrabber grabber = new VideoFrameGrabber(videoPath);
        if (!grabber.valid) {
            return null;
        }
        grabber.seekTo(screenOrCurrTime + 2);

        Bitmap bitmap = grabber.getFrame();
        if (bitmap != null) {
            File file = new File(StoragePaths.imageDir);
            if (!file.exists()) {
                file.mkdirs();
            }
            thumbPath = StoragePaths.imageDir + System.currentTimeMillis() + ".jpg";
            Matrix matrix = new Matrix();
            int size = q_2.b() / 3;
            // Scales the shorter side to size: with size 360, a 1920x1080 frame gets scale
            // 360/1080 ≈ 0.333 and becomes 640x360.
            float scale = bitmap.getWidth() > bitmap.getHeight() ? (size * 1f / bitmap.getHeight()) : (size * 1f / bitmap.getWidth());
            matrix.postScale(scale, scale);
            int degree = videoDegree + rotateDegree;
            if (degree != 0) {
                matrix.postRotate(degree);
            }
            // createBitmap with the matrix applies the scale and rotation in one pass, with
            // filtering enabled.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            ImageUtil.INS.saveBitmapToFile(bitmap, thumbPath, 80);
        }
        grabber.release();
        return thumbPath;
    }


    /**
     * Builds the event on a background executor because thumbnail generation decodes and writes a
     * frame. onPostExecute then runs on the UI thread to dismiss the dialog, post the event and
     * finish.
     */
    public final void postSelectEvent(final String path) {

        new AsyncTask<Void, Void, SelectPhotoAndVideoEvent>() {
            @Override
            public void onPreExecute() {
                super.onPreExecute();

            }

            @Override
            public SelectPhotoAndVideoEvent doInBackground(Void... params) {
                // rotateDegree % 360 folds repeated taps, so 450 becomes 90.
                SelectPhotoAndVideoEvent event = new SelectPhotoAndVideoEvent("", "video", thumbBarView.getLeftCursorTime(), thumbBarView.getRightCursorTime(), rotateDegree % 360);
                if (videoInfo != null) {
                    event.videoDegree = videoInfo.degree;
                    event.videoWidth = (int) videoInfo.size.width();
                    event.videoHeight = (int) videoInfo.size.height();

                    event.videoThumbPath = generateThumb(path, thumbBarView.getLeftCursorTime(), event.videoDegree, event.videoRotateDegree);
                    event.videoDuration = videoInfo.durationSec;
                    event.videoFilepath = path;
                    // Falls back to path when realVideoPath was never set by
                    // CropCallback.onSuccess.
                    event.mRealVideoFilepath = CheckUtils.isValid(realVideoPath) ? realVideoPath : path;

                    VideoCache.getInstance().add(path);
                }
                // Set even when videoInfo is null, so the event always carries a clip top, or -1.
                event.videoTop = getClipTop();

                return event;
            }

            @Override
            public void onPostExecute(SelectPhotoAndVideoEvent event) {
                super.onPostExecute(event);
                DialogUtils.dismiss(dialog);

                EventBus.getDefault().post(event);
                finish();
            }
        }.executeOnExecutor(ThreadUtils.e());
    }


    /**
     * Builds and posts the event synchronously on the calling thread. With mergeDegree, the
     * container rotation is folded into rotateDegree and videoDegree is zeroed; the call from
     * startCropImg passes false.
     */
    public final void postUpdateEvent(String path, boolean mergeDegree) {
        UpdatePhotoAndVideoEvent event = new UpdatePhotoAndVideoEvent("");
        event.isDelete = false;
        event.rotateDegree = rotateDegree;
        event.type = "video";
        event.videoCrop = false;
        event.videoTop = getClipTop();
        if (videoInfo != null) {
            event.videoDuration = videoInfo.durationSec;
            event.videoDegree = videoInfo.degree;
        }
        if (mergeDegree) {
            event.rotateDegree += videoInfo != null ? videoInfo.degree : 0;
            event.videoDegree = 0;
        }
        // The thumbnail angle is the total rotation mod 360: rotateDegree 270 plus videoDegree 90
        // gives 0.
        event.cropVideoThumb = thumbBarView.getThumbAt((event.rotateDegree + event.videoDegree) % 360);
        event.startTime = thumbBarView.getLeftCursorTime();
        event.endTime = thumbBarView.getRightCursorTime();
        EventBus.getDefault().post(event);

        finish();
    }

    public final void confirmDelete() {
        // Confirming posts a delete update with every field reset; videoTop -1 is the same no-clip
        // value that getClipTop returns. Cancelling does nothing.
        MessageDialog.show(VideoCropActivity.this, "是否删除视频？", new MessageDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                UpdatePhotoAndVideoEvent event = new UpdatePhotoAndVideoEvent("");
                event.isDelete = true;
                event.videoCrop = false;
                event.startTime = 0;
                event.endTime = 0;
                event.rotateDegree = 0;
                event.videoDegree = 0;
                event.videoTop = -1;
                event.type = "video";
                EventBus.getDefault().post(event);
                finish();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    public final void applyViewSize(int width, int height) {
        // At 90 or 270 the on-screen box of the rotated video has swapped sides, so the crop
        // overlay is given swapped sizes: 1080x608 becomes 608x1080.
        if (rotateDegree % 180 != 0) {
            // flip scaling
            int t = width;
            width = height;
            height = t;
        }
        ViewGroup.LayoutParams params = cropVideoView.getLayoutParams();
        params.width = width;
        params.height = height;
        cropVideoView.setLayoutParams(params);
        videoView.setCropEnabled(false, rotateDegree);
        needResetWH = false;
    }

    //不需要重置宽高时返回 -1
    public final int getClipTop() {
        // Otherwise the crop view's top fraction is scaled by the longer video side: 0.25 with
        // 1920x1080 gives 480.
        if (!needResetWH) {
            return -1;
        } else {
            int max = Math.max(videoWidth, videoHeight);
            return (int) (videoView.cropVideoView.getClipTop() * max);
        }
    }

    public final void loadVideoInfo() {
        // Metadata is read off the UI thread; onPostExecute applies it to the views or finishes
        // the screen.
        loadTask = new AsyncTask<String, Integer, Boolean>() {
            @Override
            public Boolean doInBackground(String... params) {
                // Created early; startTranscode replaces it when a crop is confirmed.
                compressHandler = new VideoTranscoder(videoFilePath);
                videoInfo = new VideoInfo();
                videoInfo.path = videoFilePath;

                // read parameter for control
                videoInfo.maxDuration = MediaSingleInstance.INSTANCE.maxVideoDuration;
                videoInfo.minDuration = MediaSingleInstance.INSTANCE.minVideoDuration;

                VideoFrameGrabber grabber = new VideoFrameGrabber(videoInfo.path);
                videoInfo.grabber = grabber;
                videoInfo.durationSec = (float) grabber.getDuration();
                // The grabber's rotation is a quarter-turn count, multiplied to degrees.
                videoInfo.degree = grabber.getRotation() * 90; // 1x90, 2x180
                videoInfo.size = new RectF(0, 0, grabber.getWidth(), grabber.getHeight());

                // A video shorter than the minimum returns false, and onPostExecute then finishes
                // and releases the grabber.
                if (videoInfo.durationSec < MediaSingleInstance.INSTANCE.minVideoDuration) {
                    return false;
                }
                // Clamps the limit to the real length: a 60-second limit on a 45-second video
                // becomes 45.
                if (videoInfo.durationSec <= videoInfo.maxDuration) {
                    videoInfo.maxDuration = videoInfo.durationSec;
                }

                return true;
            }

            @Override
            public void onPostExecute(Boolean result) {
                if (!result) {
                    finish();
                    if (videoInfo.grabber != null) {
                        videoInfo.grabber.release();
                        videoInfo.grabber = null;
                    }
                } else {
                    // The screen may have closed while loading; the grabber is released and view
                    // setup is skipped.
                    if (isFinishing() || isDestroyed()) {
                        if (videoInfo.grabber != null) {
                            videoInfo.grabber.release();
                            videoInfo.grabber = null;
                        }
                        return;
                    }
                    // videoDegree and the size must be stored before resizeVideoView, which reads
                    // them.
                    thumbBarView.setVideoParams(videoInfo);
                    videoDegree = videoInfo.degree;
                    videoWidth = (int) videoInfo.size.width();
                    videoHeight = (int) videoInfo.size.height();

                    // The earlier end is restored only when the earlier span exceeds the minimum:
                    // start 3, end 10, minimum 5 gives 7 > 0 remaining, so the right cursor goes
                    // to 10. A fresh open (0 and 0) gives a negative value and the full duration.
                    if (endTime - startTime - minVideoDuration > 0) {
                        thumbBarView.setRightCursorTime(endTime);
                    } else {
                        thumbBarView.setRightCursorTime(videoInfo.durationSec);
                    }

                    if (startTime > 0) {
                        thumbBarView.setLeftCursorTime(startTime);
                        thumbBarView.setBackEnable(false);
                    } else {
                        thumbBarView.setLeftCursorTime(0);
                        thumbBarView.setBackEnable(true);
                    }

                    // Sizing comes first so that rotateView has scaledWidth and scaledHeight. The
                    // earlier rotation is reapplied only when editing, and copying it into
                    // rotateDegree lets later taps continue from it.
                    resizeVideoView();
                    if (!(startTime == 0 && endTime == 0)) {
                        rotateDegree = degree;
                        rotateView(degree);
                    }

                    if (isMp4) {
                        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                // The cast applies before the multiplication, so a start of 2.7 s
                                // gives 2000 ms.
                                playCursor = (int) startTime * 1000;
                                resumePlayback();
                            }
                        });
                    } else {
                        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(IMediaPlayer iMediaPlayer) {
                                playCursor = (int) startTime * 1000;
                                resumePlayback();
                            }
                        });
                    }

                    //如果已经在页面销毁,就不再设置视频
                    if (!isFinishing() && !isDestroyed()) {
                        // Setting the path starts preparation, which fires the listener set above.
                        videoView.setVideoPath(videoFilePath); //初始化MediaPlayer
                    }
                }
            }
        };
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Keeps the displayed aspect ratio from scaledWidth/scaledHeight. At 90 or 270 the view's
     * width lies vertically after rotation, so it is sized against the other content side and then
     * capped. Example: content 1080x1500, scaled 1080x608, ratio ≈ 1.776, angle 90 gives width
     * 1500 and height 844, which fits and shows as 844 wide by 1500 tall. Equal sides enter
     * neither branch and keep the current layout.
     */
    public final void rotateView(int angle) {
        double ratio = scaledWidth * 1.0 / scaledHeight;
        ViewGroup.LayoutParams layoutParams = videoView.getLayoutParams();
        if (scaledWidth > scaledHeight) {
            if (angle % 180 == 0) {
                layoutParams.width = contentView.getWidth();
                layoutParams.height = (int) (layoutParams.width / ratio);
            } else {
                layoutParams.width = contentView.getHeight();
                layoutParams.height = (int) (layoutParams.width / ratio);
            }
            if (layoutParams.height > contentView.getHeight()) {
                layoutParams.height = contentView.getHeight();
                layoutParams.width = (int) (layoutParams.height * ratio);
            }
        } else if (scaledHeight > scaledWidth) {
            if (angle % 180 == 0) {
                layoutParams.height = contentView.getHeight();
                layoutParams.width = (int) (layoutParams.height * ratio);
            } else {
                layoutParams.height = contentView.getWidth();
                layoutParams.width = (int) (layoutParams.height * ratio);
            }
            if (layoutParams.width > contentView.getWidth()) {
                layoutParams.width = contentView.getWidth();
                layoutParams.height = (int) (layoutParams.width / ratio);
            }
        }

        videoView.setLayoutParams(layoutParams);
        // Must follow setLayoutParams so the crop overlay receives the same size; applyViewSize
        // swaps it for the rotation.
        applyViewSize(layoutParams.width, layoutParams.height);
        videoView.setRotation(angle);
    }

    public final void resizeVideoView() {
        // Swaps the stored size in place, so this must run only once per load; a second call would
        // swap it back.
        if (videoDegree % 180 != 0) {
            // flip scaling
            int t = videoWidth;
            videoWidth = videoHeight;
            videoHeight = t;
        }

        ViewGroup.LayoutParams layoutParams = videoView.getLayoutParams();
        double ratio = (double) videoWidth / (double) videoHeight;
        // Wider than tall fills the content width; a ratio of exactly 1 takes the height branch.
        // Example: 1080x1920 gives ratio 0.5625, and a 1500-high content area gives width 843.
        if (ratio > 1) {
            layoutParams.width = contentView.getWidth();
            layoutParams.height = (int) (layoutParams.width * 1.0 / ratio);
        } else {
            layoutParams.height = contentView.getHeight();
            layoutParams.width = (int) (layoutParams.height * ratio);
        }

        // 标记最终缩放后得图片宽高
        scaledWidth = layoutParams.width;
        scaledHeight = layoutParams.height;

        videoView.setLayoutParams(layoutParams);
        // 设置videoview真实尺寸到cropview，用以裁剪 缩放后的尺寸应该是videoView的尺寸
        applyViewSize(layoutParams.width, layoutParams.height);
    }

    public final void readIntent() {
        // Defaults when extras are absent: times 0, degree 0, videoTop -1.
        videoFilePath = getIntent().getStringExtra("videofilepath"); //原始的 或者是已经截取过的
        isEdit = getIntent().getBooleanExtra("isedit", false);

        // get default values
        startTime = getIntent().getFloatExtra("starttime", 0);
        endTime = getIntent().getFloatExtra("endtime", 0);
        degree = getIntent().getIntExtra("degree", 0);
        videoTop = getIntent().getIntExtra("videotop", -1);
        groupId = getIntent().getStringExtra("groupId");
        fromPage = getIntent().getBooleanExtra("from", false);
        fromRoute = getIntent().getBooleanExtra("from_route", false);
        selectMaterial = (List<Object>) getIntent().getSerializableExtra("select_material");
        getIntent().getLongExtra("free_space", 0);

        // Finishes at once on a bad path; init also checks it and returns.
        if (CheckUtils.isInvalid(videoFilePath)) {
            this.finish();
            return;
        }

        // Only these launches register with ActivityManagerUtils; onDestroy applies the same
        // condition when unregistering.
        if (fromRoute || fromPage) {
            ActivityManagerUtils.INS.addActivity(this);
        }
    }

    /**
     * Set only by CropCallback.onSuccess, to the transcode input path.
     */
    public String realVideoPath;

    /**
     * A no-argument Handler binds to the looper of the thread that creates the activity, so
     * updatePlayCursor runs on that thread.
     */
    public Handler uiHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            switch (what) {
                case NEED_CHECK_PLAY_PROGRESS:
                    updatePlayCursor();
                    break;
            }
        }
    };

    private final static int NEED_CHECK_PLAY_PROGRESS = 113;

    /**
     * Reschedules itself every 20 ms from onStart until onStop removes the message. Once playback
     * reaches 100 ms before the right cursor, it pauses and rewinds to the left cursor: a right
     * cursor at 12.5 s triggers at 12400 ms.
     */
    public final void updatePlayCursor() {
        if (videoView != null) {
            if (videoView.isPlaying()) {
                playCursor = videoView.getCurrentPosition();
                thumbBarView.setPlayCursor(playCursor);
                if (playCursor >= thumbBarView.getRightCursorTime() * 1000 - 100) {
                    videoView.pausePlayback();
                    thumbBarView.hidePlayCursor();
                    videoView.seekTo((int) (thumbBarView.getLeftCursorTime() * 1000));
                }
            } else {
                thumbBarView.hidePlayCursor();
            }
        } else {
            thumbBarView.hidePlayCursor();
        }
        uiHandler.sendEmptyMessageDelayed(NEED_CHECK_PLAY_PROGRESS, 20);
    }

    /**
     * Must run after validateVideoFormat because isMp4 is passed to the player here; the player is
     * also linked to the crop overlay so that rotations and clip reads reach it.
     */
    public final void initView() {
        backBtn = (ImageView) findViewById(ViewIds.backButton);
        hiddenBtn = (ImageView) findViewById(ViewIds.deleteButton);

        findViewById(ViewIds.confirmButton).setOnClickListener(this);

        rotateBtn = findViewById(ViewIds.rotateButton);
        contentView = (RelativeLayout) findViewById(ViewIds.contentLayout);
        cropVideoView = (CropVideoView) findViewById(ViewIds.cropVideoView);
        videoView = (RotateVideoView) findViewById(ViewIds.videoView);
        coverImage = (ImageView) findViewById(ViewIds.coverImage);
        videoView.setPlayButton(coverImage, groupId);
        videoView.setCropVideoView(cropVideoView);
        videoView.setIsMp4(isMp4);

        thumbBarView = (VideoCropThumbBarWidget) findViewById(ViewIds.thumbBar);


        backBtn.setOnClickListener(this);
        hiddenBtn.setVisibility(View.GONE);
        rotateBtn.setOnClickListener(this);

        thumbBarView.setListener(new VideoCropThumbBarWidget.CropListener() {
            @Override
            public void onDragStart(View selectCursor, float time, boolean isReadyToCrop) {
                //拖动起始时间点
                if (videoView.isPlaying()) {
                    videoView.pausePlayback();
                }
            }

            @Override
            public void onDragMove(View selectCursor, float time, boolean isReadyToCrop) {
                // Seeking on every move previews the frame under the dragged cursor.
                videoView.seekTo((int) (time * 1000));
            }

            @Override
            public void onDragEnd(View selectCursor, float time, boolean isReadyToCrop) {
                // A ready crop restarts from the left cursor; otherwise the cast truncates the
                // time to whole seconds, so 4.8 becomes 4000 ms.
                if (isReadyToCrop) {
                    videoView.seekTo((int) (thumbBarView.getLeftCursorTime() * 1000)); //裁剪时,从开头开始播放
                } else {
                    videoView.seekTo((int) time * 1000);
                }
                videoView.play();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds.backButton) {
            exitActivity();
        } else if (id == ViewIds.deleteButton) {
            confirmDelete();
        } else if (id == ViewIds.confirmButton) {
            onConfirm();
        } else if (id == ViewIds.rotateButton) {   //90度旋转
            // rotateDegree accumulates to 90, 180, 270, 360 and beyond; rotateView only uses it
            // mod 180, and the select event uses it mod 360.
            rotateView(rotateDegree += 90);
        }
    }

    public final void onConfirm() {
        // The selected span in seconds must lie within the limits: with a minimum of 3, cursors at
        // 2 and 4 give 2 and show the too-short toast.
        float rtime = thumbBarView.getRightCursorTime() - thumbBarView.getLeftCursorTime();
        if (rtime < minVideoDuration) {
            ToastUtils.r("视频太短,无法上传");
        } else if (rtime > maxVideoDuration) {
            ToastUtils.r("单个素材不能大于" + MediaSingleInstance.INSTANCE.maxVideoDuration + "秒");
        } else {
            //裁剪
            cropVideo();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the player before the transcoder, and unregisters from ActivityManagerUtils
        // under the same condition used in readIntent.
        EventBus.getDefault().unregister(this);
        if (thumbBarView != null) {
            thumbBarView.reloadThumbs();
        }
        if (videoView != null) {
            videoView.stopPlayback();               //停止播放
            videoView.releasePlayer();
        }

        if (compressHandler != null) {
            compressHandler.release();
        }

        if (fromRoute || fromPage) {
            ActivityManagerUtils.INS.onActivityDestory(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoView != null && videoView.isPlaying()) {
            videoView.pausePlayback();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // playCursor stays -1 until the player is prepared. After that, the surface is reset and
        // playback is restored 200 ms later.
        if (videoView != null && playCursor != -1) {
            videoView.resetSurface();
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    resumePlayback();
                }
            }, 200L);
        }

    }

    /**
     * Play, seek, then pause leaves the player paused at playCursor, or at 0 when none is stored.
     */
    public final void resumePlayback() {
        videoView.play();

        if (playCursor > 0) {
            videoView.seekTo(playCursor);
        } else {
            videoView.seekTo(0);
        }
        videoView.pausePlayback();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts the 20 ms cursor loop; onStop removes its pending message.
        updatePlayCursor();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clears the keep-screen-on flag that onResume adds.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (videoView != null && videoView.isPlaying()) {
            videoView.pausePlayback();
        }
        uiHandler.removeMessages(NEED_CHECK_PLAY_PROGRESS);
    }

    @Override
    public void onBackPressed() {
        // Back takes the same path as the back button, which cancels a running load.
        exitActivity();
    }

}
