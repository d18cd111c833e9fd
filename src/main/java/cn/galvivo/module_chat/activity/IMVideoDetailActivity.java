/*
 * Shows a local video full screen on a black background, looping, with its cached snapshot drawn
 * over the player until the video is prepared. The layout is built in code: the player is centred,
 * the cover fills the frame above it, and a tap anywhere closes the screen. Playback pauses on
 * pause and stops on destroy.
 */
package cn.galvivo.module_chat.activity;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import java.io.File;

import cn.galvivo.utils.FileUtil;

/**
 * Plays a chat video from its local file, full screen; the cached snapshot covers the player until
 * playback starts. A tap closes the screen.
 */
public class IMVideoDetailActivity extends Activity {

    private VideoView videoView;
    private ImageView coverView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String videoPath = getIntent().getStringExtra("video_path");
        String snapshotName = getIntent().getStringExtra("image_path");

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        videoView = new VideoView(this);
        root.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        coverView = new ImageView(this);
        coverView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Without a snapshot name, or when no cache file of that name exists, the cover stays
        // empty and the video still plays.
        if (snapshotName != null && FileUtil.isCacheFileExist(snapshotName)) {
            coverView.setImageBitmap(BitmapFactory.decodeFile(FileUtil.getCacheFilePath(snapshotName)));
        }
        root.addView(coverView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        root.setOnClickListener(v -> finish());
        setContentView(root);

        // This check comes after the views are built, so videoView is never null in onPause and
        // onDestroy even when the screen closes at once.
        if (videoPath == null || !new File(videoPath).exists()) {
            finish();
            return;
        }
        videoView.setOnPreparedListener(mp -> {
            coverView.setVisibility(View.GONE);
            mp.setLooping(true);
            videoView.start();
        });
        videoView.setVideoPath(videoPath);
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        videoView.stopPlayback();
    }
}
