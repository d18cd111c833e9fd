/*
 * Lets the user pick photos and videos from the device and returns the picks as JSON through an
 * EventBus PublishResultEvent. In initialize, the shared MediaSingleInstance cache is reset, the
 * selection limits from the "data" extra are copied into it and the views are bound. Storage
 * permission is requested last, and only the granted callback starts the media load and builds the
 * three tab pages (all, photo, video) of AlbumSelectFragment. The selection that confirm
 * serializes is read from MediaSingleInstance.selectMediaList, not from any field of this
 * activity. Tapping the title opens a popup below the anchor layout, and a BucketChangeEvent sets
 * the title text and closes that popup.
 */
package com.example.module_publish.activity;

import android.Manifest;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import cn.galvivo.basics.mvc.SimpleBaseActivity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.example.module_publish.adapter.TabFragmentPageAdapter;
import com.example.module_publish.fragment.AlbumSelectFragment;
import com.example.module_publish.model.bean.AlbumBean;
import com.example.module_publish.model.bean.MediaSingleInstance;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import bridge.PublishResultEvent;

import dialog.LoadingDialog;
import dialog.ProgressDialogs;

import event.BucketChangeEvent;

import media.MediaLoader;

import resources.AnimIds;
import resources.ColorIds;
import resources.DrawableIds;
import resources.LayoutIds;
import resources.ViewIds;

import tab.TabInfo;

import utils.CheckUtils;
import utils.ClickUtils;
import utils.DialogUtils;
import utils.LogUtils2;

/**
 * ARouter registers the activity under this path; the same string reappears as the "option" value
 * of the result JSON.
 */
@Route(path = "/publish/publish_select_assets")
public class AlbumSelectActivity extends SimpleBaseActivity implements View.OnClickListener {


    /**
     * Stays null until the first title tap creates it in showPopup, and is reused after that;
     * onMessageEvent checks it for null.
     */
    public PopupWindow popupWindow;
    public ViewPager viewPager;
    /**
     * Type keys in the same order as the tab pages, so index 0 is "all", 1 is "photo" and 2 is
     * "video".
     */
    public List<String> tabKeys;
    public TabLayout tabLayout;
    public RelativeLayout anchorLayout;
    public TextView titleText;
    public ImageView arrowView;
    public LoadingDialog loadingDialog;
    public TextView confirmText;

    /**
     * Bound to the looper of the thread that constructs the activity, and used to move work from
     * the loader thread back to the UI.
     */
    public Handler mainHandler = new Handler(Looper.myLooper());
    public MediaLoader mediaLoader;

    /**
     * Set to true by loadAlbum once a media list is available; in the loading case it is written
     * from the background thread.
     */
    public boolean mLoadFinish;

    @Override
    public int getLayoutId() {
        return LayoutIds.ALBUM_SELECT;
    }

    @Override
    public void initialize(@Nullable Bundle savedInstanceState) {
        com.blankj.utilcode.util.e.c(this, false);
        // Runs before readIntentParams, which writes this session's limits and type into the same
        // singleton.
        MediaSingleInstance.INSTANCE.clearCache();
        readIntentParams();
        bindViews();
        // Comes after bindViews because the granted callback calls setupTabs, which uses viewPager
        // and tabLayout.
        requestStoragePermission();
    }

    @Override
    public boolean useEventBus() {
        return true;
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so every exit path, whether back, confirm or selectVideo,
        // plays the same transition.
        this.overridePendingTransition(AnimIds.ENTER_ANIM, AnimIds.EXIT_ANIM);
    }

    /**
     * Builds {"option":"publish_select_assets","data":{"photos":[...]}} with one object per
     * selected item, in selection order. An empty selection still posts an event with an empty
     * photos array. On a JSONException the trace is printed and whatever was built so far is still
     * posted before the activity finishes.
     */
    public final void publishSelectedAssets() {
        JSONObject root = new JSONObject();
        JSONObject data = new JSONObject();
        JSONArray photos = new JSONArray();
        try {
            for (int i = 0; i < MediaSingleInstance.INSTANCE.selectMediaList.size(); i++) {
                // Each item is converted with transToPhoto().compress() on the calling thread,
                // which is the UI thread when reached from onClick, and only then are its fields
                // copied.
                AlbumBean albumBean = MediaSingleInstance.INSTANCE.selectMediaList.get(i).transToPhoto().compress();
                JSONObject photoObject = new JSONObject();
                photoObject.put("absolute_path", albumBean.absolute_path);
                photoObject.put("type", albumBean.type);
                photoObject.put("path", albumBean.path);
                photoObject.put("etag", albumBean.etag);
                photoObject.put("width_pixel", albumBean.width_pixel);
                photoObject.put("height_pixel", albumBean.height_pixel);
                photoObject.put("photo_absolute_path", albumBean.photo_absolute_path);
                photoObject.put("photo_path", albumBean.photo_path);
                photoObject.put("photo_etag", albumBean.photo_etag);
                photoObject.put("duration", albumBean.duration);
                photos.put(photoObject);
            }
            data.put("photos", photos);
            root.put("data", data);
            root.put("option", "publish_select_assets");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils2.log("mytest 11 " + root);
        EventBus.getDefault().post(new PublishResultEvent(root));

        finish();
    }

    /**
     * 加载相册
     */
    public final void loadAlbum(final String exceptId) {
        // A load starts only when exceptId is null or empty and the cached list is empty.
        // Otherwise the cached list is kept and the load is marked finished at once.
        // requestStoragePermission passes null, so a second visit with a filled cache skips the
        // dialog and the thread.
        if (CheckUtils.isEmpty(exceptId)) {
            if (CheckUtils.isEmptyList(MediaSingleInstance.INSTANCE.mediaListByDateDesc)) {
                loadingDialog = ProgressDialogs.create(this, "正在加载...");
                DialogUtils.show(loadingDialog);
                this.mediaLoader = new MediaLoader(this);
                // mediaLoader.loadAll runs on a plain thread and stores its result straight into
                // the singleton; only the dialog dismissal is posted to mainHandler, because views
                // must be touched on the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        MediaSingleInstance.INSTANCE.mediaListByDateDesc = mediaLoader.loadAll();
                        mLoadFinish = true;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtils.dismiss(loadingDialog);
                            }
                        });
                    }
                }).start();
            } else {
                mLoadFinish = true;
            }
        } else {
            mLoadFinish = true;
        }
    }

    public final void readIntentParams() {
        // The extra is a JSON string. When it is missing or empty the method returns and the
        // singleton keeps the values it has after clearCache.
        String data = getIntent().getStringExtra("data");
        if (CheckUtils.isEmpty(data)) {
            return;
        }
        JSONObject object = null;
        try {
            object = new JSONObject(data);
            // optInt gives 0 and optString gives an empty string for absent keys. For example,
            // {"max_count":9,"type":"photo"} sets maxSelectCount to 9, minSelectCount and both
            // durations to 0, and selectType and currentType to "photo".
            MediaSingleInstance.INSTANCE.maxSelectCount = object.optInt("max_count");
            MediaSingleInstance.INSTANCE.minSelectCount = object.optInt("min_count");
            MediaSingleInstance.INSTANCE.maxVideoDuration = object.optInt("max_duration");
            MediaSingleInstance.INSTANCE.minVideoDuration = object.optInt("min_duration");
            MediaSingleInstance.INSTANCE.selectType = object.optString("type");
            MediaSingleInstance.INSTANCE.currentType = object.optString("type");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        ClickUtils.preventFastClick(v, 1000L);
        // Dispatches on the three ids that bindViews registered with this listener.
        int i = v.getId();
        if (i == ViewIds.BACK_BUTTON) {
            finish();
        } else if (i == ViewIds.CONFIRM_TEXT) {
            publishSelectedAssets();
        } else if (i == ViewIds.TITLE_LAYOUT) {
            showPopup();
        }
    }

    /**
     * ThreadMode.MAIN delivers the event on the UI thread, so the title can be set directly.
     * Dismissing the popup fires its dismiss listener, which shows the confirm text again and
     * resets the arrow.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BucketChangeEvent event) {
        titleText.setText(event.name);
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * 初始化tab
     */
    public final void setupTabs() {
        // tabInfos and tabKeys are filled in the same order, so index i of each refers to the same
        // page.
        ArrayList<TabInfo> tabInfos = new ArrayList<>();
        tabKeys = new ArrayList<>();

        tabInfos.add(new TabInfo(AlbumSelectFragment.newInstance("all", null), "全部"));
        tabKeys.add("all");
        tabInfos.add(new TabInfo(AlbumSelectFragment.newInstance("photo", null), "图片"));
        tabKeys.add("photo");
        tabInfos.add(new TabInfo(AlbumSelectFragment.newInstance("video", null), "视频"));
        tabKeys.add("video");

        TabFragmentPageAdapter adapter = new TabFragmentPageAdapter(getSupportFragmentManager(), tabInfos, 0);
        viewPager.setAdapter(adapter);
        // With three pages, a limit of two keeps every page alive from any selected page, so
        // switching tabs does not recreate the fragments.
        viewPager.setOffscreenPageLimit(2);
        // setupWithViewPager creates one tab per adapter page, so the loop below finds three tabs
        // and gives each one a custom view.
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            final TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                View v = LayoutInflater.from(this).inflate(LayoutIds.TAB_ITEM, null);
                TextView textView = v.findViewById(ViewIds.TAB_TITLE);
                // Each title takes a third of the screen width; on a 1080 px wide screen that is
                // 360 px, so the three tabs fill one row.
                textView.getLayoutParams().width = getResources().getDisplayMetrics().widthPixels / 3;
                // Only tab 0 starts in the selected colour, which matches the pager's first page;
                // from then on the listener keeps the colours in step.
                textView.setTextColor(getResources().getColor(i == 0 ? ColorIds.TAB_SELECTED : ColorIds.TAB_UNSELECTED));
                textView.setText(tabInfos.get(i).title);
                tab.setCustomView(v);
            }
        }

        // Registered after the custom views are set. Each callback returns early for a tab that
        // has no custom view.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View customView = tab.getCustomView();
                if (customView == null) {
                    return;
                }
                TextView textView = customView.findViewById(ViewIds.TAB_TITLE);
                textView.setTextColor(getResources().getColor(ColorIds.TAB_SELECTED));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View customView = tab.getCustomView();
                if (customView == null) {
                    return;
                }
                TextView textView = customView.findViewById(ViewIds.TAB_TITLE);
                textView.setTextColor(getResources().getColor(ColorIds.TAB_UNSELECTED));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    public final void bindViews() {
        // Kept in a field because showPopup and its dismiss listener toggle the visibility of this
        // view.
        confirmText = findViewById(ViewIds.CONFIRM_TEXT);
        findViewById(ViewIds.BACK_BUTTON).setOnClickListener(this);
        confirmText.setOnClickListener(this);
        ((LinearLayout) findViewById(ViewIds.TITLE_LAYOUT)).setOnClickListener(this);

        anchorLayout = findViewById(ViewIds.ANCHOR_LAYOUT);
        titleText = findViewById(ViewIds.TITLE_TEXT);
        arrowView = findViewById(ViewIds.ARROW_VIEW);
        viewPager = findViewById(ViewIds.VIEW_PAGER);
        tabLayout = findViewById(ViewIds.TAB_LAYOUT);
    }

    //请求读取内存读取权限
    public final void requestStoragePermission() {
        // On grant, loadAlbum is called and then setupTabs, so the tabs are built while the loader
        // thread may still be running.
        PermissionUtils.permission("STORAGE").callback(new PermissionUtils.FullCallback() {
            @Override
            public void onGranted(@NonNull List<String> permissionsGranted) {
                loadAlbum(null);
                setupTabs();
            }

            @Override
            public void onDenied(@NonNull List<String> permissionsDeniedForever, @NonNull List<String> permissionsDenied) {
                // A permanent denial is checked first and shows the settings hint; otherwise a
                // plain denial asks for the permission. In both cases nothing is loaded and no
                // tabs are built.
                if (permissionsDeniedForever.contains(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    ToastUtils.r("请在设置中打开存储权限");
                } else if (permissionsDenied.contains(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    ToastUtils.r("请授予权限");
                }
            }
        }).request();
    }

    /**
     * The popup is created once, focusable, full width and wrapping its height; later calls reuse
     * it and only set its background and dismiss listener again. While it is open the confirm text
     * is hidden and the arrow shows expanded; dismissing reverses both.
     */
    public final void showPopup() {
        View contentView = LayoutInflater.from(this).inflate(LayoutIds.POPUP_ALBUM, null);
        if (popupWindow == null) {
            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                confirmText.setVisibility(View.VISIBLE);
                arrowView.setBackgroundResource(DrawableIds.ARROW_COLLAPSED);
            }
        });
        popupWindow.showAsDropDown(anchorLayout);
        arrowView.setBackgroundResource(DrawableIds.ARROW_EXPANDED);
        confirmText.setVisibility(View.GONE);
    }

    //视频
    public void selectVideo() {
        // Videos take the same JSON path as photos, so every selected item still passes through
        // transToPhoto().compress().
        publishSelectedAssets();
    }
}
