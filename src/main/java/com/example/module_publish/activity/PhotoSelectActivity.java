/*
 * Hosts the album screen of the publish flow. It reads a ratio and an upload flag from a JSON
 * string extra and hands the ratio to the embedded PhotoSelectFragment. It then asks for storage
 * access and, once granted, fills MediaSingleInstance's media list on a worker thread behind a
 * loading dialog. Tapping the title row drops down a directory popup, and a BucketChangeEvent
 * (which DirectoryListAdapter posts on a row tap) renames the title and closes the popup. A
 * CloseEvent finishes the screen. The view fields are set in initViews, so they are only usable
 * after onInit has run it.
 */
package com.example.module_publish.activity;

import android.Manifest;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.galvivo.basics.mvc.SimpleBaseActivity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.example.module_publish.fragment.PhotoSelectFragment;
import com.example.module_publish.model.bean.MediaSingleInstance;

import java.util.List;

import m2.LoadingDialog;
import m2.ProgressDialogs;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import t2.CheckUtils;
import t2.DialogUtils;
import t2.LogUtils2;

import v5.AnimIds;
import v5.DrawableIds;
import v5.LayoutIds;
import v5.ViewIds;

import x1.CloseEvent;
import x5.BucketChangeEvent;

import z5.MediaLoader;

/**
 * 发布-相册页
 */
@Route(path = "/publish/publish_select_photo")
public class PhotoSelectActivity extends SimpleBaseActivity implements View.OnClickListener {

    public static String TAG = "AlbumSelectActivity";
    public TextView titleView;
    public RelativeLayout anchorLayout;
    public ImageView arrowView;
    public PopupWindow popupWindow;
    /**
     * Set to true once media is available: already cached, loaded by the worker thread, or skipped
     * because a name was given; nothing in this class reads it.
     */
    public boolean mLoadFinish;
    /**
     * Starts as true, but parseIntent overwrites it with optBoolean, which yields false when the
     * JSON has no "upload" key; it stays true only when there is no data extra.
     */
    public boolean mUpload = true;
    /**
     * Scale passed to PhotoSelectFragment: 1.0 when the JSON omits "ratio", but 0.0 when there is
     * no data extra at all, since parseIntent returns before touching it.
     */
    public double ratio;
    /**
     * Bound to the looper of the creating thread, the main thread here, so runnables posted from
     * the loader thread run on the UI thread.
     */
    public Handler mainHandler = new Handler(Looper.myLooper());
    public MediaLoader mediaLoader;
    public LoadingDialog loadingDialog;

    @Override
    public int getLayoutId() {
        return LayoutIds.activity_photo_select;
    }

    @Override
    public void onInit(@Nullable Bundle savedInstanceState) {
        com.blankj.utilcode.util.e.c(this, false);
        // Order matters: the intent is parsed before initViews reads ratio, and the permission
        // request comes last because its granted callback starts loadMedia.
        MediaSingleInstance.INSTANCE.clearCache();
        parseIntent();
        initViews();
        requestPermission();
    }

    @Override
    public void finish() {
        super.finish();
        // Applied after super.finish so the close animation replaces the default exit transition;
        // this also covers the back button and CloseEvent paths.
        overridePendingTransition(AnimIds.close_enter, AnimIds.close_exit);
    }

    // Loads the media list on a background thread when it is not cached yet
    public final void loadMedia(String name) {
        // A non-empty name skips loading entirely and only marks loading as done.
        if (!CheckUtils.isEmpty(name)) {
            mLoadFinish = true;
            return;
        }
        // Only an empty cached list triggers a query; a list already held by MediaSingleInstance
        // is reused as is.
        if (CheckUtils.isEmptyList(MediaSingleInstance.INSTANCE.mediaListByDateDesc)) {
            loadingDialog = ProgressDialogs.create(this, "正在加载...");
            DialogUtils.showDialog(loadingDialog);
            mediaLoader = new MediaLoader(this);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The query runs off the main thread so it does not block the UI, and the
                    // result goes straight into the shared singleton list.
                    MediaSingleInstance.INSTANCE.mediaListByDateDesc = mediaLoader.queryMediaList();
                    mLoadFinish = true;
                    // Dialogs must be dismissed on the UI thread, hence the post through
                    // mainHandler.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtils.dismissDialog(loadingDialog);
                        }
                    });
                }
            }).start();
        } else {
            mLoadFinish = true;
        }
    }

    public final void parseIntent() {
        String data = getIntent().getStringExtra("data");
        LogUtils2.log(TAG, data);
        if (CheckUtils.isEmpty(data)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(data);
            // Example: {"ratio":0.75} gives ratio 0.75 and mUpload false, while {"upload":true}
            // gives ratio 1.0 and mUpload true. Malformed JSON only prints the stack trace and
            // leaves both fields as they were.
            ratio = object.optDouble("ratio", 1.0f);
            mUpload = object.optBoolean("upload");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void initViews() {
        findViewById(ViewIds.iv_back).setOnClickListener(this);
        // Looked up by id in the fragment manager; it receives the ratio parsed just before.
        PhotoSelectFragment selectFragment = (PhotoSelectFragment) getSupportFragmentManager().findFragmentById(ViewIds.fragment_photo_select);
        selectFragment.setScale(ratio);
        LinearLayout selectDir = findViewById(ViewIds.rl_select_dir);
        selectDir.setOnClickListener(this);
        anchorLayout = findViewById(ViewIds.rl_title);
        titleView = findViewById(ViewIds.tv_title);
        arrowView = findViewById(ViewIds.iv_arrow);
    }

    public final void requestPermission() {
        // Asks for the "STORAGE" group, and on grant loadMedia runs with a null name. On denial
        // nothing is loaded; the toast points to settings if READ_EXTERNAL_STORAGE was denied
        // forever, or asks again if it was denied only this time.
        PermissionUtils.permission("STORAGE")
                .callback(new PermissionUtils.FullCallback() {
                    @Override
                    public void onGranted(@NonNull List<String> permissionsGranted) {
                        loadMedia(null);
                    }

                    @Override
                    public void onDenied(@NonNull List<String> permissionsDeniedForever, @NonNull List<String> permissionsDenied) {
                        if (permissionsDeniedForever.contains(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            ToastUtils.r("请在设置中打开存储权限");
                        } else if (permissionsDenied.contains(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            ToastUtils.r("请授予权限");
                        }
                    }
                }).request();
    }

    public final void showDirectoryPopup() {
        View rootView = LayoutInflater.from(this).inflate(LayoutIds.popup_directory_list, null);
        // The window is built once and reused on later calls. Here -1 and -2 are MATCH_PARENT
        // width and WRAP_CONTENT height, and focusable true lets it take focus.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(rootView, -1, -2, true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(null);
        }
        // Set on each show, so however the popup closes, the arrow goes back to its collapsed
        // icon, pairing with the expanded icon set right after showing.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                arrowView.setBackgroundResource(DrawableIds.ic_arrow_collapsed);
            }
        });
        popupWindow.showAsDropDown(anchorLayout);
        arrowView.setBackgroundResource(DrawableIds.ic_arrow_expanded);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds.iv_back) {
            finish();
        } else if (id == ViewIds.rl_select_dir) {
            showDirectoryPopup();
        }
    }

    @Override
    public boolean useEventBus() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BucketChangeEvent bucketChangeEvent) {
        // ThreadMode.MAIN delivers this on the main thread, so views can be touched directly; the
        // null check covers an event arriving before the popup was ever opened.
        titleView.setText(bucketChangeEvent.bucketName);
        if (null != popupWindow) {
            popupWindow.dismiss();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CloseEvent closeEvent) {
        // Lets other screens close this one by posting a CloseEvent, and finish also plays the
        // close animation.
        finish();
    }
}
