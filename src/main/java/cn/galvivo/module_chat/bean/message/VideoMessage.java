/*
 * Wraps a video chat message: it builds an outgoing one from picked media and shows any video
 * message as a snapshot card that plays the clip on tap. showMessage branches on send status and
 * fills the bubble through showSnapshotSend, which also stores the play, progress icon and
 * progress text views in fields. A tap asks the SDK for the video URL and calls storeImVideo,
 * which either plays a complete cached file through the detail activity or starts cacheVideo.
 * While that download runs, isDownloading blocks taps and the stored views show progress until
 * dealDownLoadFinish restores them.
 */
package cn.galvivo.module_chat.bean.message;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvivo.module_chat.activity.IMVideoDetailActivity;
import cn.galvivo.module_chat.adapter.MyChatAdapter;
import cn.galvivo.module_chat.bean.MediaInfo;
import cn.galvivo.utils.FileUtil;

import com.tencent.imsdk.v2.V2TIMDownloadCallback;
import com.tencent.imsdk.v2.V2TIMElem;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.imsdk.v2.V2TIMVideoElem;

import app.ui.AnimRes;
import app.ui.dialog.DrawableRes2;
import app.ui.dialog.IdRes;
import app.ui.dialog.LayoutRes;

import java.io.File;

import androidx.recyclerview.widget.RecyclerView;

import net.soulwolf.widget.ratiolayout.widget.RatioCardView;

import app.util.DensityUtils;
import app.util.ImageLoader;
import util.ToastUtils2;

import app.AppContext;

public class VideoMessage extends Message {
    private static final String TAG = "VideoMessage";
    private String videoUrl = null;
    private String imagPath = null;
    /**
     * Views from the latest showSnapshotSend call; the download callbacks and dealDownLoadFinish
     * update these, and they stay null until that method has run.
     */
    private RelativeLayout rlPlay;
    private ImageView ivProgress;
    private TextView tvProgress;
    /**
     * True from cacheVideo until its download ends; while it is set, taps are ignored and a
     * rebinding row shows the loading state.
     */
    private boolean isDownloading;
    private MediaScannerConnection mMediaScannerConnection;
    /**
     * Video element of a sent message, stored by showMessage for the bubble's tap handler.
     */
    private V2TIMVideoElem timVideoTemp;
    /**
     * Starts as the snapshot path set in showMessage and is replaced by the video URL once one is
     * fetched; passed to the detail activity as the download path.
     */
    private String videoPathTemp;

    public VideoMessage(V2TIMMessage message) {
        super();
        this.message = message;
    }

    /**
     * A null mediaInfo leaves message null. The type comes from the path's extension,
     * case-insensitively: "clip.MOV" gives MOV, and any extension other than .avi or .mov stays
     * MP4. The duration is cast to int, dropping any fraction.
     */
    public VideoMessage(MediaInfo mediaInfo) {
        super();
        if (mediaInfo == null) return;
        String type = "MP4";
        if (mediaInfo.videoPath.toLowerCase().endsWith(".mp4")) {
            type = "MP4";
        } else if (mediaInfo.videoPath.toLowerCase().endsWith(".avi")) {
            type = "AVI";
        } else if (mediaInfo.videoPath.toLowerCase().endsWith(".mov")) {
            type = "MOV";
        }
        message = V2TIMManager.getMessageManager().createVideoMessage(mediaInfo.videoPath,
                type, (int) mediaInfo.duration, mediaInfo.imagePath);
    }

    /**
     * Downloads the video into the cache file named by its UUID, showing a spinning progress icon
     * and hiding the play button while it runs.
     */
    private void cacheVideo(Context context, V2TIMVideoElem elem, String videoUuid) {
        isDownloading = true;
        if (ivProgress != null) {
            this.ivProgress.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(context, AnimRes.LOADING);
            this.ivProgress.startAnimation(animation);
        }
        if (rlPlay != null) {
            rlPlay.setVisibility(View.GONE);
        }
        elem.downloadVideo(FileUtil.getCacheFilePath(videoUuid), new V2TIMDownloadCallback() {
            @Override
            public void onProgress(V2TIMElem.V2ProgressInfo progressInfo) {
                if (tvProgress != null) {
                    tvProgress.setVisibility(View.VISIBLE);
                    // Percent of bytes received, truncated: 3,000,000 of 12,000,000 gives 25.
                    int progress = (int) (progressInfo.getCurrentSize() * 100.0 / progressInfo.getTotalSize());
                    progress = Math.round(progress);
                    tvProgress.setText(String.valueOf(progress) + "%");
                }
            }

            @Override
            public void onError(int code, String desc) {
                // A failed download restores the normal card and shows a toast.
                dealDownLoadFinish();
                ToastUtils2.showShort("该视频已过期");
            }

            @Override
            public void onSuccess() {
                // Success only restores the card; the clip is not opened here, and the next tap
                // finds the complete cache file and plays it.
                dealDownLoadFinish();
            }
        });
    }

    /**
     * Each view is null-checked because the fields are set only once showSnapshotSend has run.
     */
    private void dealDownLoadFinish() {
        isDownloading = false;
        if (tvProgress != null) {
            tvProgress.setVisibility(View.GONE);
        }
        if (rlPlay != null) {
            rlPlay.setVisibility(View.VISIBLE);
        }
        if (ivProgress != null) {
            ivProgress.setVisibility(View.GONE);
            ivProgress.clearAnimation();
        }
    }

    /**
     * Sizes the snapshot to half the screen width with a 16:9 height (1080 px wide gives 540 by
     * 303) and adds the inflated bubble to the video bubble view. A null path adds nothing.
     */
    private void showSnapshot(final MyChatAdapter.ViewHolder viewHolder, String snapshotPath) {
        if (snapshotPath == null) return;
        View view = LayoutInflater.from(AppContext.INSTANCE.getAppContext()).inflate(LayoutRes.VIDEO_BUBBLE, null);
        final ImageView snapshot = view.findViewById(IdRes.SNAPSHOT);

        ViewGroup.LayoutParams lp = snapshot.getLayoutParams();
        lp.width = DensityUtils.getScreenWidth(AppContext.INSTANCE.getAppContext()) / 2;
        lp.height = DensityUtils.getScreenWidth(AppContext.INSTANCE.getAppContext()) / 2 * 9 / 16;
        snapshot.setLayoutParams(lp);
        ImageLoader.loadCropped(AppContext.INSTANCE.getAppContext(), snapshotPath, 0, snapshot);
        getImVideoBubbleView(viewHolder).addView(view);
    }

    private void showSnapshotSend(final MyChatAdapter.ViewHolder viewHolder, Bitmap bitmap, final Context context) {
        // A bitmap that could not be decoded leaves the bubble empty.
        if (bitmap == null) return;
        RelativeLayout bubbleView = getBubbleView(viewHolder);
        View view = LayoutInflater.from(AppContext.INSTANCE.getAppContext()).inflate(LayoutRes.VIDEO_BUBBLE, null);
        ImageView snapshot = view.findViewById(IdRes.SNAPSHOT);
        RatioCardView snapshotLayout = (RatioCardView) view.findViewById(IdRes.RATIO_CARD);
        // These views replace the fields, so progress updates go to the card shown last.
        rlPlay = view.findViewById(IdRes.PLAY_LAYOUT);
        rlPlay.setVisibility(View.VISIBLE);
        ivProgress = view.findViewById(IdRes.PROGRESS_ICON);
        ivProgress.setVisibility(View.GONE);
        tvProgress = view.findViewById(IdRes.PROGRESS_TEXT);
        tvProgress.setVisibility(View.GONE);
        // A download still running when the row is rebound keeps the new card in its loading
        // state.
        if (isDownloading) {
            rlPlay.setVisibility(View.GONE);
            Animation animation = AnimationUtils.loadAnimation(context, AnimRes.LOADING);
            ivProgress.startAnimation(animation);
            ivProgress.setVisibility(View.VISIBLE);
            tvProgress.setVisibility(View.VISIBLE);
        }

        ViewGroup.LayoutParams lp = snapshotLayout.getLayoutParams();
        lp.width = DensityUtils.getScreenWidth(AppContext.INSTANCE.getAppContext()) / 2;
        lp.height = DensityUtils.getScreenWidth(AppContext.INSTANCE.getAppContext()) / 2 * 9 / 16;
        snapshotLayout.setLayoutParams(lp);
        snapshot.setImageBitmap(bitmap);
        snapshot.setBackground(AppContext.INSTANCE.getAppContext().getResources().getDrawable(DrawableRes2.PLACEHOLDER));

        // Background and padding are cleared so the card alone forms the bubble.
        bubbleView.setBackground(null);
        bubbleView.setPadding(0, 0, 0, 0);
        LinearLayout.LayoutParams bubbleLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        bubbleView.setLayoutParams(bubbleLayoutParams);
        bubbleView.addView(view);

        bubbleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps during a download are ignored; once it finishes, a fresh tap is needed to
                // play.
                if (isDownloading) return;
                if (timVideoTemp != null) {
                    timVideoTemp.getVideoUrl(new V2TIMValueCallback<String>() {
                        @Override
                        public void onSuccess(String s) {
                            videoPathTemp = s;
                            storeImVideo(timVideoTemp, viewHolder, context, videoPathTemp);
                        }

                        @Override
                        public void onError(int i, String s) {
                            // Without a URL the video is still opened or downloaded, and the
                            // download path passed on is whatever videoPathTemp held before: the
                            // snapshot path or an earlier URL.
                            storeImVideo(timVideoTemp, viewHolder, context, videoPathTemp);
                        }
                    });
                }
            }
        });
    }

    /**
     * Does nothing without a context. Otherwise it opens the detail activity with the cached file
     * path, the snapshot UUID and size, the download path and the video UUID as extras.
     */
    private void showVideo(V2TIMVideoElem elem, String localPath, Context context, String downloadPath) {
        if (context == null) return;
        Intent intent = new Intent(context, IMVideoDetailActivity.class);
        intent.putExtra("video_path", localPath);
        intent.putExtra("image_path", elem.getSnapshotUUID());
        intent.putExtra("video_with", elem.getSnapshotWidth());
        intent.putExtra("video_height", elem.getSnapshotHeight());
        intent.putExtra("video_download_path", downloadPath);
        intent.putExtra("video_uuid", elem.getVideoUUID());
        context.startActivity(intent);
    }

    /**
     * Chooses among three cases by the cache file named by the video UUID: no file starts a
     * download, a file shorter than the video's size is deleted and downloaded again, and a
     * complete file is played. For example, a 4 MB file for a 10 MB video is fetched again.
     */
    private void storeImVideo(V2TIMVideoElem elem, MyChatAdapter.ViewHolder viewHolder, Context context, String downloadPath) {
        String videoUuid = elem.getVideoUUID();
        if (!FileUtil.isCacheFileExist(videoUuid)) {
            cacheVideo(context, elem, videoUuid);
        } else {
            File cacheFile = new File(FileUtil.getCacheFilePath(videoUuid));
            // an incomplete cached file is discarded and downloaded again
            if (cacheFile.length() < elem.getVideoSize()) {
                // If the delete fails, neither a download nor playback starts.
                if (cacheFile.delete()) {
                    cacheVideo(context, elem, videoUuid);
                }
                return;
            }
            showVideo(elem, FileUtil.getCacheFilePath(videoUuid), context, downloadPath);
        }
    }

    @Override
    public SpannableStringBuilder getSummary() {
        return new SpannableStringBuilder("[小视频]");
    }

    @Override
    public void save() {
    }

    @Override
    public void showMessage(final MyChatAdapter.ViewHolder viewHolder, Context context) {
        // Sent messages show the cached or downloaded snapshot, sending and failed ones read the
        // element's local snapshot file, and any other status shows only the status view.
        clearView(viewHolder);

        final V2TIMVideoElem elem = message.getVideoElem();
        switch (message.getStatus()) {
            case V2TIMMessage.V2TIM_MSG_STATUS_SEND_SUCC:
                // Saved for the tap handler, which needs the element to fetch the URL and read its
                // size.
                timVideoTemp = elem;
                videoPathTemp = elem.getSnapshotPath();
                // The snapshot is cached under its UUID, so a file found there is decoded and
                // shown directly.
                if (FileUtil.isCacheFileExist(elem.getSnapshotUUID())) {
                    Bitmap bitmap = BitmapFactory.decodeFile(FileUtil.getCacheFilePath(elem.getSnapshotUUID()),
                            new BitmapFactory.Options());
                    showSnapshotSend(viewHolder, bitmap, context);
                    showStatus(viewHolder);
                } else {
                    // Otherwise only the status shows until the snapshot download ends; progress
                    // and errors are ignored, so a failed download leaves the row without a
                    // snapshot.
                    elem.downloadSnapshot(FileUtil.getCacheFilePath(elem.getSnapshotUUID()), new V2TIMDownloadCallback() {
                        @Override
                        public void onProgress(V2TIMElem.V2ProgressInfo progressInfo) {

                        }

                        @Override
                        public void onError(int code, String desc) {

                        }

                        @Override
                        public void onSuccess() {
                            // Runs after the download finishes, so the view holder may by then be
                            // showing another message: its row is bound again and shows its own
                            // message, this one from the cache.
                            RecyclerView.Adapter<?> adapter = viewHolder.getBindingAdapter();
                            int position = viewHolder.getBindingAdapterPosition();
                            // A holder no longer bound to a row has no adapter or position, and
                            // then nothing is refreshed.
                            if (adapter != null && position != RecyclerView.NO_POSITION) {
                                adapter.notifyItemChanged(position);
                            }
                        }
                    });
                    showStatus(viewHolder);
                }
                break;
            case V2TIMMessage.V2TIM_MSG_STATUS_SENDING:
            case V2TIMMessage.V2TIM_MSG_STATUS_SEND_FAIL:
                // Sending and failed messages read the snapshot from the element's own snapshot
                // path instead of the cache; a file that cannot be decoded leaves only the status.
                Bitmap bitmap = BitmapFactory.decodeFile(elem.getSnapshotPath(),
                        new BitmapFactory.Options());
                showSnapshotSend(viewHolder, bitmap, context);
                showStatus(viewHolder);
                break;
            default:
                showStatus(viewHolder);
        }
    }
}
