/*
 * Lets the user pick one video from the device and returns it to the caller. initContent wires the
 * submit and back buttons, sets up a three-column grid backed by VideoInPhoneAdapter, and starts
 * loadVideos. loadVideos scans on a worker thread and hands a filtered list to the adapter on the
 * main thread. The adapter reports selection changes through a MediaListener that records the
 * chosen item in selectedVideo, which submit then sends back under "videoInfo".
 */
package cn.galvivo.module_chat.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.basics.mvc.SimpleBaseActivity;
import cn.galvivo.module_chat.adapter.VideoInPhoneAdapter;
import cn.galvivo.module_chat.bean.MediaInfo;
import cn.galvivo.module_chat.bean.PhoneVideoInfoRunable;
import cn.galvivo.module_chat.util.VideoScanner;
import com.blankj.utilcode.util.SizeUtils;

import com.alibaba.android.arouter.facade.annotation.Route;

import app.chat.callback.MediaListener;
import app.ui.dialog.IdRes;
import app.ui.dialog.LayoutRes;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;

import app.AppContext;

import app.util.StringUtils;
import util.ToastUtils2;

/**
 * 选择视频的页面
 */

@Route(path = "/chat/video")
public class VideoSelectActivity extends SimpleBaseActivity {
    private LinkedBlockingQueue<PhoneVideoInfoRunable> thumbnailQueue;
    private ExecutorService executor;
    private RecyclerView recyclerView;
    /**
     * The first list entry flagged isselect at the last listener callback, or null if there is
     * none.
     */
    MediaInfo selectedVideo;
    private VideoScanner videoScanner;
    VideoInPhoneAdapter adapter;

    @Override
    public int getLayoutId() {
        return LayoutRes.activity_video_select;
    }

    @Override
    public void initContent(@Nullable Bundle savedInstanceState) {
        TextView submitText = findViewById(IdRes.tv_submit);
        ImageView backView = findViewById(IdRes.iv_video_back);
        submitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submitting with nothing chosen shows a prompt and keeps the page open.
                if (selectedVideo == null) {
                    ToastUtils2.showShort("请选择视频");
                } else {
                    // Reuses the launching intent as the result, so its original extras travel
                    // back alongside videoInfo.
                    Intent intent = getIntent();
                    intent.putExtra("videoInfo", selectedVideo);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        MediaListener mediaListener = new MediaListener() {
            @Override
            public void onMediaSelected(List<? extends MediaInfo> list) {
                // Cleared first so that an empty list, or one with no selected item, leaves
                // nothing chosen.
                selectedVideo = null;
                if (!StringUtils.isNotEmpty(list)) return;

                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).isselect) {
                        selectedVideo = list.get(i);
                        break;
                    }
                }
            }
        };

        recyclerView = findViewById(IdRes.mediasList);
        adapter = new VideoInPhoneAdapter(this, thumbnailQueue, executor, mediaListener);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Two dp on the left, right and top only; items get no bottom offset.
                outRect.left = SizeUtils.dp2px(2.0F);
                outRect.right = SizeUtils.dp2px(2.0F);
                outRect.top = SizeUtils.dp2px(2.0F);
            }
        });
        loadVideos();
    }

    private void loadVideos() {
        videoScanner = new VideoScanner(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The scan runs off the main thread; the adapter is touched only inside the posted
                // runnable.
                List<MediaInfo> videos = videoScanner.getSortedVideos();
                // 同步到主线程
                AppContext.INSTANCE.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // If the scan finds nothing, setMediaList is not called and the grid keeps
                        // whatever it showed.
                        if (StringUtils.isNotEmpty(videos)) {
                            List<MediaInfo> result = new ArrayList<>();
                            for (MediaInfo info : videos) {
                                // Keeps only entries of type "video" ending in .mp4, .avi or .mov,
                                // in any case, whose size integer-divided by 1024 is at most
                                // 28672: a size of 29,361,151 gives 28672 and passes, while
                                // 29,361,152 gives 28673 and is dropped.
                                if (info.type.equals("video") && (info.videoPath.toLowerCase().endsWith(".mp4") || info.videoPath.toLowerCase().endsWith(".avi") || info.videoPath.toLowerCase().endsWith(".mov")) && (info.size / 1024 <= 28672)) {
                                    result.add(info);
                                }
                            }
                            adapter.setMediaList(result);
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        // Stops the executor handed to the adapter, if one was set, so it accepts no new tasks
        // after the page closes.
        if (executor != null) {
            executor.shutdown();
        }
        super.onDestroy();
    }
}
