/*
 * Lets the user choose a time segment of a local video, preview and rotate it, then transcode the
 * segment to a new MP4. A background task reads duration, rotation and size into clipState, sizes
 * the preview and prepares the player; a 20 ms message loop keeps the editor cursor on playback
 * and loops it inside the segment. Submit checks the length, then crops with VideoTranscoder on a
 * worker thread above 60 seconds or VideoProcessor otherwise. On success clipState is rebuilt from
 * the new file and a SelectPhotoAndVideoEvent goes out on EventBus before the activity finishes.
 */
package cn.galvivo.module_publish.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.galvivo.basics.mvc.SimpleBaseActivity;
import cn.galvivo.module_publish.model.bean.MediaSingleInstance;
import cn.galvivo.module_publish.model.bean.SelectPhotoAndVideoEvent;
import cn.galvivo.module_publish.model.bean.TransVideoInfo;
import cn.galvivo.module_publish.model.bean.UpdatePhotoAndVideoEvent;
import cn.galvivo.utils.ImageUtil;
import cn.galvivo.module_publish.view.CropVideoView;
import cn.galvivo.module_publish.view.RotateVideoView;
import cn.galvivo.module_publish.view.SVVideoEditView;
import cn.galvivo.renderer.VideoReader;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ScreenUtils;
import cn.galvivo.utils.ActivityManagerUtils;

import app.media.model.VideoFrame2;
import app.dialog.BaseDialog;
import app.dialog.CommonDialog;
import app.dialog.DialogHelper;
import app.res.ids.LayoutIds;
import app.res.ids.ViewIds;
import org.greenrobot.eventbus.EventBus;
import app.util.DensityUtils;
import app.util.HashUtil;
import app.util.Logger;
import app.util.StoragePaths;
import app.util.StringUtils;
import util.ToastUtils2;

import transcode.VideoTranscoder;

import video.transcode.TranscodeListener;
import video.transcode.VideoProcessor;

import java.io.File;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;

import app.AppContext;

//发布页 手机视频裁剪
public class VideoCropActivity extends SimpleBaseActivity implements View.OnClickListener {
    private String logTag = "VideoCropActivity";
    /**
     * Source path from the intent, package-private for CropTask; after a successful crop it points
     * at the new file and the old value moves to originalPath.
     */
    String videoPath;
    /**
     * Filled from the intent extras, then overwritten by the editor's segment callback, which
     * passes milliseconds.
     */
    private float startTime;
    private float endTime;
    /**
     * User rotation in degrees; each rotate tap adds 90 without wrapping, so readers take it
     * modulo 180 or 360.
     */
    private int rotateDegree;
    /**
     * Rotation recorded in the source, as read by VideoReader in the load task.
     */
    private int videoDegree;
    /**
     * Source frame size; computeLayout swaps them in place for a quarter-turn source, so
     * afterwards they follow the shown orientation.
     */
    private int videoWidth;
    private int videoHeight;
    private ImageView backButton;
    private ImageView deleteButton;
    private View rotateButton;
    private RelativeLayout container;
    private RotateVideoView rotateVideoView;
    private SVVideoEditView editView;
    /**
     * Stays -1 until the player is prepared or the cursor loop sees playback; onResume re-primes
     * playback only after that.
     */
    private int seekPosition = -1;
    private CropVideoView cropView;
    private int displayWidth;
    private int displayHeight;
    /**
     * Cleared by applyViewSize; getClipTop reports a crop offset only while it is set.
     */
    private boolean layoutPending;
    private int videoTop;
    /**
     * Set for .mp4 sources; selects the MediaPlayer prepared listener and is passed to
     * rotateVideoView.
     */
    private boolean mp4Mode;

    private ImageView thumbView;

    private float maxRatio = 1.5f;
    private TextView cutTipText;
    private float minRatio = 0.5f;

    private float minSeconds = 1.0f;
    /**
     * Seconds per editor cell; readIntentExtras resets it to a tenth of the max duration.
     */
    private float stepSeconds = 3.0f; //每格时长
    private LinearLayout tipLayout;
    // 系数
    private float scaleFactor = 1.0f;

    /**
     * Package-private so CropCallback and its runnables can write progress; its dismiss listener
     * cancels any running transcode.
     */
    BaseDialog progressDialog;

    /**
     * Package-private for CropTask; startCrop raises it to 3,000,000 for sources whose shorter
     * side is at least 1080 px.
     */
    int bitrate = 2000000; //输出码率
    private AsyncTask<String,Integer,Boolean> loadTask; //获取视频信息任务
    /**
     * Built by the load task, rebuilt from the cropped file on success and read by publishResult.
     */
    private VideoFrame2 clipState;
    /**
     * Seconds, compared with the segment length in onSubmitClick with 0.1 s of slack.
     */
    private int minDuration = MediaSingleInstance.INSTANCE.minVideoDuration;
    private int maxDuration = MediaSingleInstance.INSTANCE.maxVideoDuration;
    /**
     * Created by CropTask on its worker thread and set to null by CropCallback when the run ends;
     * the dialog's dismiss listener cancels it while present.
     */
    VideoTranscoder cropper;
    private TextView maxSupportText;
    private boolean fromPage;
    private boolean fromRoute;
    private String groupId;
    private List<Object> selectedMaterials;
    private long freeSpace;
    /**
     * Transcoder for segments of 60 seconds or less; cancelled on dialog dismiss and in onDestroy.
     */
    private VideoProcessor transcoder;
    /**
     * Path before cropping, reported as mRealVideoFilepath in the result event.
     */
    private String originalPath;

    @Override
    public int getLayoutId() {
        return LayoutIds.activityVideoCrop;
    }

    @Override
    public boolean useEventBus() {
        return false;
    }

    @Override
    public void initContent(@Nullable Bundle savedInstanceState) {
        // Order matters: the path check needs the extras, and the format check must set mp4Mode
        // before initViews passes it to rotateVideoView.
        setupWindow();
        readIntentExtras();
        if (StringUtils.isEmpty(videoPath)) {
            return;
        }
        checkVideoFormat();
        initViews();
        initData();
    }

    /**
     * Message 113 drives the cursor loop: each updateCursor queues the next run 20 ms later until
     * onStop removes the pending message.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 113) {
                updateCursor();
            }
        }
    };

    /**
     * Packs the path, segment times, rotations and crop top into the intent; openInNewTask hands
     * it to ActivityManagerUtils instead of a plain startActivity.
     */
    public static void showActivity(Context context, String videofilepath, float startTime, float endTime, int videoRotateDegree, int videoDegree, int videoTop, boolean fromPage, boolean openInNewTask) {
        Intent intent = new Intent(context, VideoCropActivity.class);
        intent.putExtra("videofilepath", videofilepath);
        intent.putExtra("starttime", startTime);
        intent.putExtra("endtime", endTime);
        intent.putExtra("rotate_degree", videoRotateDegree);
        intent.putExtra("videodegree", videoDegree);
        intent.putExtra("videotop", videoTop);

        if (openInNewTask) {
            ActivityManagerUtils.openInNewTask(context, intent);
        } else {
            context.startActivity(intent);
        }
    }

    // 状态栏透明，内容延伸到状态栏下
    private void setupWindow() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        );
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // transparent 信息栏
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        com.blankj.utilcode.util.BarUtils.setStatusBarLightMode(this, false);
    }

    /**
     * The cover view, crop overlay and mp4Mode are handed to rotateVideoView before any video path
     * is set on it.
     */
    private void initViews() {
        backButton = findViewById(ViewIds.back);
        deleteButton = findViewById(ViewIds.delete);
        findViewById(ViewIds.submit).setOnClickListener(this);
        rotateButton = findViewById(ViewIds.rotate);
        container = findViewById(ViewIds.videoContainer);
        cropView = (CropVideoView) findViewById(ViewIds.cropView);
        rotateVideoView = (RotateVideoView) findViewById(ViewIds.rotateVideoView);
        thumbView = findViewById(ViewIds.cover);
        rotateVideoView.setCoverView(thumbView, groupId);
        rotateVideoView.setCropVideoView(cropView);
        rotateVideoView.setIsMp4(mp4Mode);

        backButton.setOnClickListener(this);
        deleteButton.setVisibility(View.GONE);
        rotateButton.setOnClickListener(this);
        cutTipText = findViewById(ViewIds.cutTip);
        editView = (SVVideoEditView) findViewById(ViewIds.videoEditView);
        editView.setCutChangeListener(new SVVideoEditView.CutChangeListener() {
            @Override
            public void onSegmentChanged(final float startTime, final float endTime, int duration) {
                Logger.logWithTag(logTag, "onCutChangeKeyUp startTime = " + startTime + " endTime = " + endTime);
                VideoCropActivity.this.startTime = startTime;
                VideoCropActivity.this.endTime = endTime;

                // Times arrive in milliseconds: start 2000 and end 17000 with scaleFactor 1 give
                // the label 15.0 seconds.
                final String text = String.format("%.1f", (VideoCropActivity.this.endTime - VideoCropActivity.this.startTime) / 1000.0f / scaleFactor);
                AppContext.INSTANCE.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        cutTipText.setText("你已经裁剪" + text + "秒");
                    }
                });

                // Each segment change restarts preview from the new start; onScrollStarted pauses
                // it while a handle is dragged.
                rotateVideoView.start();
                rotateVideoView.seekTo((int) VideoCropActivity.this.startTime);
            }

            @Override
            public void onScrollStarted() {
                if (rotateVideoView.isPlaying()) {
                    rotateVideoView.pause();
                }
            }
        });

        tipLayout = findViewById(ViewIds.tipLayout);
        tipLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                tipLayout.setVisibility(View.GONE);
            }
        }, 3000);

        maxSupportText = findViewById(ViewIds.maxSupportTip);
        // formatDuration takes seconds, so a 90 second limit reads 1分30秒.
        maxSupportText.setText("最长支持" + formatDuration(MediaSingleInstance.INSTANCE.maxVideoDuration));
    }

    /**
     * Accepts .mp4, .flv and .f4v in any letter case, and only .mp4 turns on mp4Mode; any other
     * extension finishes the activity.
     */
    private void checkVideoFormat() {
        if (videoPath.toLowerCase().endsWith(".mp4") || videoPath.toLowerCase().endsWith(".flv") || videoPath.toLowerCase().endsWith(".f4v")) {

            if (videoPath.toLowerCase().endsWith(".mp4")) {
                mp4Mode = true;
            }
        } else {
            finish();
        }
    }

    private void readIntentExtras() {
        videoPath = getIntent().getStringExtra("videofilepath");
        startTime = getIntent().getFloatExtra("starttime", 0);
        endTime = getIntent().getFloatExtra("endtime", 0);
        rotateDegree = getIntent().getIntExtra("rotate_degree", 0);
        // -1 is the no-offset value, the same one getClipTop returns and confirmDelete sends.
        videoTop = getIntent().getIntExtra("videotop", -1);
        groupId = getIntent().getStringExtra("groupId");
        fromPage = getIntent().getBooleanExtra("from", false);
        fromRoute = getIntent().getBooleanExtra("from_route", false);
        selectedMaterials = (List<Object>) getIntent().getSerializableExtra("select_material");
        freeSpace = getIntent().getLongExtra("free_space", 0);
        if (StringUtils.isEmpty(videoPath)) {
            finish();
            return;
        }

        // Only these entry points register with ActivityManagerUtils; onDestroy unregisters under
        // the same condition.
        if (fromRoute || fromPage) {
            ActivityManagerUtils.INS.addActivity(this);
        }
        // Ten cells span the max duration, e.g. 60 seconds gives 6 seconds per cell.
        stepSeconds = MediaSingleInstance.INSTANCE.maxVideoDuration * 1.0f / 10;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starts the cursor loop each time the screen becomes visible.
        updateCursor();
    }

    private void updateCursor() {
        if (rotateVideoView != null && rotateVideoView.isPlaying()) {
            int pos = rotateVideoView.getCurrentPosition();
            seekPosition = pos;
            editView.setCursorLocation(pos);
            // Within 100 ms of the segment end playback pauses and jumps back to the segment
            // start, so preview loops inside the segment; a segment ending at 15000 triggers this
            // from position 14900 on.
            if (seekPosition >= editView.getSegmentTo() - 100) {
                rotateVideoView.pause();
                rotateVideoView.seekTo(editView.getSegmentFrom());
            }
        }
        // Queued on every call, playing or not, so the loop keeps polling every 20 ms while the
        // screen is started.
        handler.sendEmptyMessageDelayed(113, 20);
    }

    private void computeLayout() {
        // A 90 or 270 degree source is shown with its sides swapped, so the swap comes before the
        // ratio.
        if (videoDegree % 180 != 0) {
            int temp = videoWidth;
            videoWidth = videoHeight;
            videoHeight = temp;
        }

        ViewGroup.LayoutParams lp = rotateVideoView.getLayoutParams();
        // A ratio above 1 fills the container width, otherwise the height: 1920x1080 at 90 degrees
        // becomes 1080x1920, ratio 0.5625, and a 1600 px tall container gives 900x1600; a square
        // source takes the height branch.
        double videoRatio = videoWidth * 1.0 / videoHeight;
        if (videoRatio > 1.0) {
            lp.width = container.getWidth();
            lp.height = (int) (lp.width * 1.0 / videoRatio);
        } else {
            lp.height = container.getHeight();
            lp.width = (int) (videoRatio * lp.height);
        }
        displayWidth = lp.width;
        displayHeight = lp.height;
        rotateVideoView.setLayoutParams(lp);
        applyViewSize(lp.width, lp.height);
    }

    // 需要确保 rotateDegree 已设置
    private void applyViewSize(int w, int h) {
        if (rotateDegree % 180 != 0) {
            int temp = w;
            w = h;
            h = temp;
        }
        ViewGroup.LayoutParams lp = cropView.getLayoutParams();
        lp.width = w;
        lp.height = h;
        cropView.setLayoutParams(lp);
        rotateVideoView.setRotation(false, rotateDegree);

        layoutPending = false;
    }

    private void initData() {
        loadTask = new AsyncTask<String, Integer, Boolean>() {
            @Override
            protected Boolean doInBackground(String... strings) {
                // Runs on the thread pool; reads duration in seconds, rotation and frame size into
                // clipState alongside the configured limits.
                clipState = new VideoFrame2();
                clipState.label = videoPath;
                clipState.scale = MediaSingleInstance.INSTANCE.maxVideoDuration;
                clipState.y = MediaSingleInstance.INSTANCE.minVideoDuration;

                VideoReader reader = new VideoReader(clipState.label);
                clipState.reader = reader;
                clipState.x = (float) reader.getDuration();
                clipState.index = reader.getVideoDegree();
                clipState.bounds = new RectF(0, 0, reader.getVideoWidth(), reader.getVideoHeight());

                // 视频太短不能上传
                if (clipState.x < MediaSingleInstance.INSTANCE.minVideoDuration) {
                    // A source shorter than the minimum makes onPostExecute finish the screen.
                    return false;
                }

                // The cap shrinks to the duration for shorter videos: a 40 s clip under a 60 s cap
                // sets clipState.scale to 40.
                if (clipState.x <= clipState.scale) {
                    clipState.scale = clipState.x;
                }

                return true;
            }

            @Override
            protected void onPostExecute(Boolean initSuccess) {
                // Both early exits close the reader so it is not left open after the screen goes
                // away.
                if (!initSuccess) {
                    finish();
                    if(clipState.reader != null){
                        clipState.reader.close();
                        clipState.reader = null;
                    }
                    return;
                }

                if (isFinishing() || isDestroyed()) {
                    if(clipState.reader != null){
                        clipState.reader.close();
                        clipState.reader = null;
                    }
                    return;
                }

                // Rounds up: 25 s at 6 s per cell gives 4, and since 24 < 25 a fifth cell is
                // added.
                int count = (int) (clipState.x / stepSeconds);//小格子
                if (stepSeconds * count < clipState.x) {
                    ++count;
                }

                editView.setCount(count); // 设置格子数
                editView.setVideo((long) (clipState.x * 1000), clipState.index, clipState.reader); //初始化手机视频 时长 需要转化成毫秒显示

                videoDegree = clipState.index;
                videoWidth = (int) clipState.bounds.width();
                videoHeight = (int) clipState.bounds.height();

                // Needs videoDegree and the size set just above, and must run before rotateView,
                // which reuses displayWidth and displayHeight.
                computeLayout();

                // With nonzero segment extras, the passed rotation is reapplied to the fresh
                // layout.
                if (startTime != 0 || endTime != 0) {
                    rotateView(rotateDegree);
                }

                // Both listeners prime playback the same way; mp4Mode picks the framework
                // MediaPlayer type, otherwise IMediaPlayer.
                if (mp4Mode) {
                    rotateVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            // startTime is multiplied by 1000 here because restartPlayback seeks
                            // in milliseconds.
                            seekPosition = (int) (startTime * 1000);
                            restartPlayback();
                        }
                    });
                } else {
                    rotateVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(IMediaPlayer mp) {
                            seekPosition = (int) (startTime * 1000);
                            restartPlayback();
                        }
                    });
                }

                // Checked again so a closing screen does not open the video.
                if (isFinishing() || isDestroyed()) {
                    return;
                }

                rotateVideoView.setVideoPath(videoPath);
            }
        };

        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    //重启播放
    private void restartPlayback() {
        rotateVideoView.start();
        if (seekPosition > 0) {
            rotateVideoView.seekTo(seekPosition);
        } else {
            rotateVideoView.seekTo(0);
        }
        rotateVideoView.pause();
    }

    private void rotateView(int degree) {
        // Keeps the preview ratio from computeLayout while refitting for the given rotation.
        double videoRatio = displayWidth * 1.0 / displayHeight;

        ViewGroup.LayoutParams lp = rotateVideoView.getLayoutParams();
        // Example: a 1000x562 preview turned 90 in a 1000x1400 container gets width 1400 and
        // height 786, which the height clamp leaves alone; equal sides match neither branch and
        // keep the current size.
        if (displayWidth > displayHeight) {
            // For a quarter turn the picture's long side runs along the container's other axis, so
            // that axis sets it before the clamp.
            if (degree % 180 == 0) {
                lp.width = container.getWidth();
                lp.height = (int) (lp.width / videoRatio);
            } else {
                lp.width = container.getHeight();
                lp.height = (int) (lp.width / videoRatio);
            }

            if (lp.height > container.getHeight()) {
                lp.height = container.getHeight();
                lp.width = (int) (lp.height * videoRatio);
            }
        } else if (displayHeight > displayWidth) {
            if (degree % 180 == 0) {
                lp.height = container.getHeight();
                lp.width = (int) (lp.height * videoRatio);
            } else {
                lp.height = container.getWidth();
                lp.width = (int) (lp.height * videoRatio);
            }

            if (lp.width > container.getWidth()) {
                lp.width = container.getWidth();
                lp.height = (int) (lp.width / videoRatio);
            }
        }

        rotateVideoView.setLayoutParams(lp);
        applyViewSize(lp.width, lp.height);

        // Applied after applyViewSize, which also calls the two-argument setRotation with
        // rotateDegree.
        rotateVideoView.setRotation(degree);
    }

    /**
     * Seconds to text: 45 gives 45秒, 120 gives 2分钟, 90 gives 1分30秒.
     */
    private String formatDuration(int duration) {
        int minutes = duration / 60;
        if (minutes == 0) {
            return duration + "秒";
        } else if (duration % 60 == 0) {
            return minutes + "分钟";
        }

        return minutes + "分" + (duration % 60) + "秒";
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Only once seekPosition has left -1: the surface is reset and playback re-primed 200 ms
        // later.
        if (rotateVideoView != null && seekPosition != -1) {
            rotateVideoView.resetSurface();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    restartPlayback();
                }
            }, 200);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (rotateVideoView != null && rotateVideoView.isPlaying()) {
            rotateVideoView.pause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (rotateVideoView != null && rotateVideoView.isPlaying()) {
            rotateVideoView.pause();
        }

        // Stops the cursor loop; onStart restarts it.
        handler.removeMessages(113);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
                EventBus.getDefault().unregister(this);

        // Releases the player, cancels and frees any VideoProcessor run, and unregisters from
        // ActivityManagerUtils when it registered.
        if (rotateVideoView != null) {
            rotateVideoView.stopPlayback();
            rotateVideoView.release();
        }

        if (transcoder != null) {
            transcoder.cancel();
            transcoder.releaseResources();
        }

        if (fromRoute || fromPage) {
            ActivityManagerUtils.INS.onActivityDestory(this);
        }
    }

    @Override
    public void onBackPressed() {
        cancelAndExit();
    }

    private void cancelAndExit() {
        // A cancelled AsyncTask skips onPostExecute, so the loaded info does not reach the views
        // after finish.
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds.back) {
            cancelAndExit();
        } else if(id == ViewIds.delete){
            confirmDelete();
        } else if (id == ViewIds.submit) {
            onSubmitClick();
        } else if (id == ViewIds.rotate) {
            // Adds 90 without wrapping; the layout uses it modulo 180 and publishResult modulo
            // 360.
            rotateDegree = rotateDegree + 90;
            rotateView(rotateDegree);
        }
    }

    /**
     * On confirm posts an update event flagged as a deletion, with every crop field reset and
     * videoTop -1, then finishes.
     */
    private void confirmDelete() {
        CommonDialog.showConfirm(this, "是否删除视频？", new CommonDialog.ButtonListener() {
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

    /**
     * Length in seconds with 0.1 s slack at both ends: with a 3 s minimum, 2.95 passes and 2.85 is
     * rejected.
     */
    private void onSubmitClick() {
        double real = getSegmentEnd() - getSegmentStart();
        if (real <= minDuration - 0.1) {
            // 短于最短时长
            ToastUtils2.showShort("视频太短,无法上传");
        } else if (real >= maxDuration + 0.1) {
            ToastUtils2.showShort("单个素材不能大于" + MediaSingleInstance.INSTANCE.maxVideoDuration + "秒");
        } else {
            startCrop();
        }
    }

    /**
     * The editor works in milliseconds; these return seconds, so 15000 gives 15.0.
     */
    float getSegmentStart() {
        return editView.getSegmentFrom() * 1.0f / 1000;
    }

    float getSegmentEnd() {
        return editView.getSegmentTo() * 1.0f / 1000;
    }

    private void startCrop() {
        if (rotateVideoView != null && rotateVideoView.isPlaying()) {
            rotateVideoView.pause();
        }

        // Dismissing the dialog cancels whichever transcoder is running, VideoProcessor or the
        // worker-thread cropper.
        progressDialog = DialogHelper.createCancelableDialog(this, "正在处理视频");
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (transcoder != null) {
                    transcoder.cancel();
                    transcoder = null;
                }
                if(cropper != null){
                    cropper.cancel();
                }
            }
        });
        DensityUtils.showDialog(progressDialog);

        Logger.logWithTag(logTag, "cropVideo " + editView.getSegmentTo() + " " + editView.getSegmentFrom() + "  " + clipState.x);

        // 默认输出路径
        createOutputDirs();
        // Only raises the bitrate; below 1080 the field keeps its current value, 2,000,000 unless
        // raised earlier.
        if (Math.min(videoWidth, videoHeight) >= 1080) {
            bitrate = 3000000;
        }
        // Each crop writes a new randomly named MP4 into the directory created just above.
        String outputPath = StoragePaths.transVideoDir + HashUtil.randomMd5() + ".mp4";
        Logger.logDebug("mytest cropVideo : " + videoPath + " \n" + outputPath + " \n " + bitrate);

        // Over 60 seconds the crop runs through CropTask and VideoTranscoder on a new thread;
        // shorter segments use VideoProcessor.
        if (getSegmentEnd() - getSegmentStart() > 60) {
            //大于一分钟进入子线程
            cropWithThread(outputPath);
        } else {
            startTranscode(outputPath);
        }
    }

    private void cropWithThread(final String outputPath) {
        // CropTask builds the activity's cropper on that thread and reports through CropCallback.
        Thread thread = new Thread(new CropTask(VideoCropActivity.this, outputPath));
        thread.start();
    }

    /**
     * The retry dialog also calls this, so a retry always goes through VideoProcessor with the
     * same output path, whichever route failed.
     */
    private void startTranscode(String outputPath) {
        TransVideoInfo taskInfo = new TransVideoInfo();
        taskInfo.inputPath = videoPath;
        taskInfo.start = getSegmentStart();
        taskInfo.end = getSegmentEnd();
        taskInfo.outputBitrate = bitrate;
        taskInfo.outputPath = outputPath;
        transcoder = new VideoProcessor(taskInfo);
        transcoder.setListener(new TranscodeListener() {
            @Override
            public void onSuccess(final String cutFilePath) {
                // clipState is rebuilt from the cropped file before the UI is told, so
                // publishResult reports its duration, rotation and size.
                if (StringUtils.isNotEmpty(cutFilePath)) {
                    originalPath = videoPath;
                    videoPath = cutFilePath;
                    clipState.label = videoPath;
                    clipState.path = HashUtil.fileMd5(videoPath);
                    VideoReader reader = new VideoReader(cutFilePath);
                    clipState.reader = reader;
                    clipState.x = (float) reader.getDuration();
                    clipState.index = reader.getVideoDegree();
                    clipState.bounds = new RectF(0, 0, reader.getVideoWidth(), reader.getVideoHeight());

                    if(clipState.x <= clipState.scale){
                        clipState.scale = clipState.x;
                    }
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onCropSuccess(cutFilePath);
                    }
                });
            }

            @Override
            public void onError(final String err) {
                // Any error closes the dialog, shows the message and finishes the screen.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DensityUtils.dismissDialog(progressDialog);
                        ToastUtils2.showShort(err);
                        finish();
                    }
                });
            }

            @Override
            public void onProgress(final long duration, final long current) {
                // Progress is shown only while the dialog is up; current 30 of duration 120 shows
                // 25%.
                if (progressDialog != null && progressDialog.isShowing()) {
                    AppContext.INSTANCE.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.setMessage("正在处理视频 " + (current * 100 / duration) + "%");
                        }
                    });
                }
            }
        });
        transcoder.startTranscode();
    }

    private void onCropSuccess(String cutFilePath) {
        publishResult(cutFilePath);
    }

    private void confirmRetryCut(final String outputPath) {
        // Retry reruns the transcode; cancel closes the progress dialog and finishes.
        CommonDialog.showMessage(this, "视频裁剪异常，是否重试？", "取消", "重试", new CommonDialog.ButtonListener() {
            @Override
            public void onConfirm() {
                startTranscode(outputPath);
            }

            @Override
            public void onCancel() {
                DensityUtils.dismissDialog(progressDialog);
                finish();
            }
        });
    }

    /**
     * Makes sure both working directories exist before a crop starts writing.
     */
    private void createOutputDirs() {
        File file = new File(StoragePaths.tmpVideoDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        File transFile = new File(StoragePaths.transVideoDir);
        if (!transFile.exists()) {
            transFile.mkdirs();
        }
    }

    /**
     * Builds the result on the IO pool, since createThumbnail decodes and writes an image, then on
     * the main thread closes the dialog, posts the event and finishes.
     */
    private void publishResult(final String cutFilePath) {
        new AsyncTask<Void, Void, SelectPhotoAndVideoEvent>() {

            @Override
            protected SelectPhotoAndVideoEvent doInBackground(Void... params) {
                // rotateDegree % 360 folds repeated taps, so 450 is sent as 90.
                SelectPhotoAndVideoEvent event = new SelectPhotoAndVideoEvent("", "video", true,
                        getSegmentStart(), getSegmentEnd(), rotateDegree % 360);
                if (clipState != null) {
                    event.videoDegree = clipState.index;
                    event.videoWidth = (int) (clipState.bounds.width());
                    event.videoHeight = (int) (clipState.bounds.height());
                    // The thumbnail uses the cropped file and the segment start in seconds.
                    event.videoThumbPath = createThumbnail(cutFilePath, getSegmentStart(), event.videoDegree, event.videoRotateDegree);

                    event.videoDuration = clipState.x;
                    event.videoFilepath = cutFilePath;
                    // Falls back to the cropped path when no original was recorded.
                    event.mRealVideoFilepath = StringUtils.isNotEmpty(originalPath) ? originalPath : cutFilePath;
                }

                event.videoTop = getClipTop();

                return event;
            }

            @Override
            protected void onPostExecute(SelectPhotoAndVideoEvent event) {
                super.onPostExecute(event);
                DensityUtils.dismissDialog(progressDialog);
                EventBus.getDefault().post(event);
                finish();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
        }.executeOnExecutor(ThreadUtils.getIoPool());
    }

    /**
     * Called from RetryPromptRunnable on the UI thread.
     */
    void showRetryDialog(String path) {
        confirmRetryCut(path);
    }

    /**
     * CropCallback's success path: mirrors VideoProcessor's onSuccess, rebuilding clipState from
     * the new file before publishing it from the UI thread.
     */
    void setVideoSource(final String cutFilePath) {
        if(StringUtils.isNotEmpty(cutFilePath)) {
            originalPath = videoPath;
            videoPath = cutFilePath;
            clipState.label = cutFilePath;
            clipState.path = HashUtil.fileMd5(cutFilePath);
            VideoReader reader = new VideoReader(cutFilePath);
            clipState.reader = reader;
            clipState.x = (float) reader.getDuration();
            clipState.index = reader.getVideoDegree();
            clipState.bounds = new RectF(0, 0, reader.getVideoWidth(), reader.getVideoHeight());

            if (clipState.x <= clipState.scale) {
                clipState.scale = clipState.x;
            }
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onCropSuccess(cutFilePath);
            }
        });
    }

    private int getClipTop() {
        // While layoutPending is set, the crop view's clip top is scaled by the longer video side;
        // otherwise -1 means no offset.
        if (layoutPending) {
            int videoSize = Math.max(videoWidth, videoHeight);
            return (int) (rotateVideoView.cropView.getClipTop() * videoSize);
        }

        return -1;
    }

    private String createThumbnail(String videoPath, float startTime, int videoDegree, int rotateDegree) {
        VideoReader reader = new VideoReader(videoPath);
        // Returns null when the file cannot be prepared, before the editor's own thumbnail is
        // checked.
        if (!reader.prepareSuccess) {
            return null;
        }
        // A thumbnail already held by the editor is reused without decoding a frame.
        String thumbnailPath = editView.getThumbPath();
        if (thumbnailPath != null) {
            return thumbnailPath;
        }

        // Takes the frame near two seconds after startTime.
        reader.seekToCloset(startTime + 2);
        Bitmap frame = reader.nextFrame();
        if (frame != null) {
            File parentFile = new File(StoragePaths.shortFilmDir);
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }

            thumbnailPath = StoragePaths.shortFilmDir + System.currentTimeMillis() + ".jpg";

            Matrix matrix = new Matrix();
            // The shorter frame side is scaled to one third of ScreenUtils.getScreenWidth(), then the frame is turned
            // by the source rotation plus the user rotation.
            int thumbWidth = ScreenUtils.getScreenWidth() / 3;
            // For a 1920x1080 frame on a 1080 px wide screen the scale is 360/1080, giving a
            // 640x360 thumbnail.
            if (frame.getWidth() > frame.getHeight()) {
                float scale = thumbWidth * 1.0f / frame.getHeight();
                matrix.postScale(scale, scale);
            } else {
                float scale = thumbWidth * 1.0f / frame.getWidth();
                matrix.postScale(scale, scale);
            }

            // Source rotation plus user rotation: 90 and 90 turn the thumbnail 180 degrees.
            int degree = videoDegree + rotateDegree;
            if (degree != 0) {
                matrix.postRotate(degree);

            }
            Bitmap tmp = Bitmap.createBitmap(frame, 0, 0, frame.getWidth(), frame.getHeight(), matrix, true);
            ImageUtil.INS.saveBitmapToFile(tmp, thumbnailPath, 80);
        }
        reader.close();

        return thumbnailPath;
    }
}
