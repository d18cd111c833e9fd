/*
 * Hosts the photo picker. It reads crop and upload settings from a JSON launch extra and passes
 * them to the embedded PhotoSelectFragment. It then asks for storage permission and, once that is
 * granted, fills the shared media list in MediaSingleInstance. A popup below the title bar lists
 * albums, and a TextHolder event updates the title and closes that popup. The page closes itself
 * whenever a SelectPhotosCompleteEvent arrives, such as the one PhotoCropActivity posts after a
 * crop.
 */
package cn.galvivo.module_publish.activity;

import android.Manifest;
import android.os.Build;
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

import cn.galvivo.basics.bean.SelectPhotosCompleteEvent;
import cn.galvivo.basics.mvc.SimpleBaseActivity;
import cn.galvivo.module_publish.fragment.PhotoSelectFragment;
import cn.galvivo.module_publish.model.bean.MediaSingleInstance;
import cn.galvivo.permission.PermissionHelper;
import cn.galvivo.permission.bean.PermissionBean;
import com.blankj.utilcode.util.BarUtils;

import com.alibaba.android.arouter.facade.annotation.Route;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import app.res.ids.AttrIds;
import app.res.ids.LayoutIds;
import res.PhotoDrawableIds;
import app.res.ids.StyleIds;
import app.res.ids.ViewIds;

import app.dialog.BaseDialog;
import app.dialog.DialogHelper;

import media.MediaLoader;

import app.text.TextHolder;

import app.util.DensityUtils;
import app.util.MessageDialog;
import app.util.StringUtils;
import util.ToastUtils2;
import app.util.Logger;
import app.util.KeyValueStore;

/**
 * Reached through ARouter at this path, so launch parameters arrive as a JSON string in the data
 * extra.
 */
@Route(path = "/publish/publish_select_photo")
public class PhotoSelectActivity extends SimpleBaseActivity implements View.OnClickListener {
    public static String logTag = "AlbumSelectActivity";
    public boolean mUpload = true;
    public String mStorage = "";
    public double ratio;
    /**
     * Default output short side when the launch JSON gives none.
     */
    public int shortWidth = 360;
    public String mPlace = "";
    public BaseDialog loadingDialog;
    public MediaLoader mediaLoader;
    public Handler uiHandler = new Handler(Looper.myLooper());
    public RelativeLayout popupAnchor;
    public ImageView arrowView;
    public PopupWindow popupWindow;
    public TextView titleView;
    /**
     * Set once the media list is available, whether freshly loaded or already present.
     */
    public boolean mLoadFinish;

    @Override
    public void finish() {
        super.finish();
        // Applies the custom exit transition on every finish, including finishes triggered by
        // events.
        overridePendingTransition(AttrIds.firstId, AttrIds.lastId);
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.activityPhotoSelect;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds.back) {
            finish();
        } else if (id == ViewIds.titleLayout) {
            showPopup();
        }
    }

    public final void showPopup() {
        // Content is inflated on each call but used only for the first window. Later calls reuse
        // the window that was built with it.
        View popupContent = LayoutInflater.from(this).inflate(LayoutIds.popupAlbumList, null);
        if (popupWindow == null) {
            popupWindow = new PopupWindow(popupContent, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(null);
        }
        // Resets the arrow to point down whenever the popup closes, including after an outside
        // tap.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                arrowView.setBackgroundResource(PhotoDrawableIds.arrowDown);
            }
        });
        popupWindow.showAsDropDown(popupAnchor);
        arrowView.setBackgroundResource(PhotoDrawableIds.arrowUp);
    }

    @Override
    public boolean useEventBus() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SelectPhotosCompleteEvent event) {
        // Any completed photo selection closes the picker.
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TextHolder event) {
        // Shows the event's text as the title and hides the album popup.
        titleView.setText(event.text);
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void initContent(@Nullable Bundle savedInstanceState) {
        BarUtils.setStatusBarLightMode(this, false);
        // Called before loadMedia checks the shared list.
        MediaSingleInstance.INSTANCE.clearCache();
        // Launch data must be read before initViews passes it on to the fragment.
        readLaunchData();
        initViews();
        requestStoragePermission();
    }

    public final void readLaunchData() {
        String data = getIntent().getStringExtra("data");
        Logger.logWithTag(logTag, "data : " + data);
        // With no data, the fields keep their initial values: ratio 0.0, upload on, storage and
        // place empty, shortWidth 360.
        if (StringUtils.isEmpty(data)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(data);
            ratio = jsonObject.optDouble("ratio", 1.0);
            // optBoolean defaults to false, so a JSON without an upload key turns uploading off.
            mUpload = jsonObject.optBoolean("upload");
            mStorage = jsonObject.optString("storage");
            mPlace = jsonObject.optString("place");
            shortWidth = jsonObject.optInt("short_width", 360);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void initViews() {
        findViewById(ViewIds.back).setOnClickListener(this);
        ImageView iv = findViewById(ViewIds.back);
        if (KeyValueStore.INSTANCE.getIntOrDefault("elder_mode", 0) == 0) {
            iv.setBackgroundResource(PhotoDrawableIds.backNormal);
        } else {
            iv.setBackgroundResource(PhotoDrawableIds.backElder);
        }
        // The fragment comes from the layout, and it receives the crop ratio, storage, place and
        // short side.
        PhotoSelectFragment photoSelectFragment = (PhotoSelectFragment) getSupportFragmentManager().findFragmentById(ViewIds.photoSelectFragment);
        photoSelectFragment.setCropRatio(ratio);
        photoSelectFragment.setCropDir(mStorage);
        photoSelectFragment.setCropFileName(mPlace);
        photoSelectFragment.setCropMode(shortWidth);

        LinearLayout ll = findViewById(ViewIds.titleLayout);
        ll.setOnClickListener(this);
        popupAnchor = findViewById(ViewIds.titleBar);
        titleView = findViewById(ViewIds.titleText);
        arrowView = findViewById(ViewIds.arrow);
    }

    public final void loadMedia(String path) {
        // True when no path is given. Only then is the shared list checked and, if it is empty,
        // loaded. A non-empty path just marks loading as done.
        boolean cachePresent = StringUtils.isEmpty(path);
        if (cachePresent) {
            boolean reload = StringUtils.isEmptyCollection(MediaSingleInstance.INSTANCE.mediaListByDateDesc);
            if (reload) {
                loadingDialog = DialogHelper.createDialog(this, "正在加载...");
                DensityUtils.showDialog(loadingDialog);
                mediaLoader = new MediaLoader(PhotoSelectActivity.this);
                // Photos are queried and sorted on a worker thread; only the dialog dismissal is
                // posted back.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        MediaSingleInstance.INSTANCE.mediaListByDateDesc = mediaLoader.getSortedPhotos();
                        mLoadFinish = true;
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                DensityUtils.dismissDialog(loadingDialog);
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

    public final void requestStoragePermission() {
        ArrayList<PermissionBean> permissions = new ArrayList<>();
        // Requests one STORAGE entry, whose two text strings come from resources.
        permissions.add(new PermissionBean("STORAGE", getContext().getString(StyleIds.lastId),
                getContext().getString(StyleIds.firstId)));
        PermissionHelper.INSTANCE.request(getContext(), permissions, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(@NonNull List<String> grantedList) {
                // Media loads only after the permission is granted.
                loadMedia(null);
            }

            @Override
            public void onDenied(@NonNull List<String> deniedForeverList, @NonNull List<String> deniedList) {
                // From Android 13 (TIRAMISU) images need READ_MEDIA_IMAGES; earlier versions use
                // READ_EXTERNAL_STORAGE.
                String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ?
                        Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
                // A permanent denial sends the user to settings, and a plain denial shows a toast.
                // No media is loaded in either case.
                if (deniedForeverList.contains(permission)) {
                    MessageDialog.showMessageDialog(PhotoSelectActivity.this, "请在设置中开启存储权限");
                } else if (deniedList.contains(permission)) {
                    ToastUtils2.showDelayed("请授予存储权限");
                }
            }
        });
    }
}
