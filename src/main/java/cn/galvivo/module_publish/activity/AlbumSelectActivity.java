/*
 * Asks for storage permission, then loads the device's media into the shared MediaSingleInstance
 * singleton and shows three tabbed AlbumSelectFragment pages for all, photo and video items.
 * Selection limits arrive as a JSON "data" intent extra and are written into the same singleton
 * that the fragments and this screen read. Setup must run in order: clear the cache, read the
 * config, bind views, then request permission, whose grant callback needs the bound pager and tab
 * views. Tapping next compresses the selected items on a worker thread, posts them as a
 * SelectPhotosCompleteEvent over EventBus, then finishes on the main thread.
 */
package cn.galvivo.module_publish.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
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

import cn.galvivo.basics.bean.SelectPhotosCompleteEvent;
import cn.galvivo.basics.mvc.SimpleBaseActivity;
import cn.galvivo.module_publish.adapter.TabFragmentPageAdapter;
import cn.galvivo.module_publish.fragment.AlbumSelectFragment;
import cn.galvivo.module_publish.model.bean.AlbumBean;
import cn.galvivo.module_publish.model.bean.MediaSingleInstance;
import cn.galvivo.permission.PermissionHelper;
import cn.galvivo.permission.bean.PermissionBean;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ToastUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.android.material.tabs.TabLayout;

import app.AppContext;
import app.dialog.BaseDialog;
import app.dialog.DialogHelper;
import app.text.TextHolder;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import media.MediaLoader;
import app.media.model.FragmentTarget;
import res.Anims;
import res.Colors;
import res.Drawables;
import res.Ids;
import res.Layouts;
import res.Strings;
import app.util.DensityUtils;
import app.util.KeyValueStore;
import app.util.Logger;
import app.util.MessageDialog;
import app.util.StringUtils;
import util.ToastUtils2;
import app.util.ViewHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Route(path = "/publish/publish_select_assets")
public class AlbumSelectActivity extends SimpleBaseActivity implements View.OnClickListener {

    /**
     * Activities are constructed on the main thread, so this handler posts to the main looper;
     * worker threads use it to dismiss the loading dialog and to finish.
     */
    public Handler mainHandler = new Handler(Looper.myLooper());
    public TextView nextButton;
    public RelativeLayout bottomLayout;
    public TextView titleText;
    public ImageView arrowImage;
    public PopupWindow popupWindow;
    public ViewPager viewPager;
    public TabLayout tabLayout;

    /**
     * Holds the type key of each tab in tab order, so index i names the page shown by tab i.
     */
    public List<String> tabKeys;

    public MediaLoader mediaLoader;

    public BaseDialog loadingDialog;

    /**
     * Only submitSelection writes this, and it only sets it to true, so later taps on next are
     * ignored even while the first submission is still running.
     */
    public boolean submitting;

    /**
     * Set once media is ready: after the background load, or at once when the cache is already
     * filled or a type is given.
     */
    public boolean mLoadFinish;

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so this exit animation replaces the default window transition.
        overridePendingTransition(Anims.enter, Anims.exit);
    }

    @Override
    public int getLayoutId() {
        return Layouts.activityAlbumSelect;
    }

    @Override
    public void initContent(@Nullable Bundle savedInstanceState) {
        BarUtils.setStatusBarLightMode(this, false);
        // Runs before readIntentConfig, because that method writes the new limits into this same
        // singleton.
        MediaSingleInstance.INSTANCE.clearCache();
        readIntentConfig();
        bindViews();
        // Must follow bindViews, since the grant callback calls setupTabs, which uses viewPager
        // and tabLayout.
        requestStoragePermission();
    }

    @Override
    public void onClick(View view) {
        // Blocks repeat taps on the same view for one second, which guards against opening the
        // popup twice or finishing twice.
        ViewHelper.disableClickFor(view, 1000L);
        int id = view.getId();
        if (id == Ids.close) {//close
            finish();
        }
        else if(id == Ids.next) {//next
            submitSelection();
        }
        else if(id == Ids.titleLayout) { //title
            showPopupMenu();
        }
    }

    @Override
    public boolean useEventBus() {
        return true;
    }

    /**
     * Delivered on the main thread, so the title can be set directly. Dismissing the popup here
     * also fires its dismiss listener, which shows next again and collapses the arrow.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TextHolder event) {
        titleText.setText(event.text);

        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * Builds {"option":"publish_select_assets","data":{"photos":[...]}} with one ten-key object
     * per selected item, in selection order. For example, two selected items give a photos array
     * of two objects. With nothing selected the array is empty.
     */
    public final void submitSelection() {
        if(submitting) {
            return;
        }
        submitting = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject postBack = new JSONObject();
                JSONObject data = new JSONObject();
                JSONArray photos = new JSONArray();
                try {
                    for(int i=0;i<MediaSingleInstance.INSTANCE.selectMediaList.size();i++) {
                        // Each item is converted and compressed here, on the worker thread, so the
                        // UI thread is not blocked while the items are processed.
                        AlbumBean photo = MediaSingleInstance.INSTANCE.selectMediaList.get(i).transToPhoto().compress();
                        JSONObject photoObj = new JSONObject();
                        photoObj.put("absolute_path", photo.absolute_path);
                        photoObj.put("type", photo.type);
                        photoObj.put("path", photo.path);
                        photoObj.put("etag", photo.etag);
                        photoObj.put("width_pixel", photo.width_pixel);
                        photoObj.put("height_pixel", photo.height_pixel);
                        photoObj.put("photo_absolute_path", photo.photo_absolute_path);
                        photoObj.put("photo_path", photo.photo_path);
                        photoObj.put("photo_etag", photo.photo_etag);
                        photoObj.put("duration", photo.duration);
                        photos.put(photoObj);
                    }
                    data.put("photos", photos);
                    postBack.put("data", data);
                    postBack.put("option", "publish_select_assets");
                } catch (JSONException e) {
                    ToastUtils.showShort("选择异常，请稍后重试");
                    e.printStackTrace();
                }
                Logger.logDebug("mytest 11 "+postBack);

                // Posted before finish is queued, so subscribers get the payload while this screen
                // is still closing.
                EventBus.getDefault().post(new SelectPhotosCompleteEvent(postBack));
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
        }).start();
    }

    /**
     * Only a null or empty type triggers a load, and only when the cached list is empty. Otherwise
     * the cached list is reused and the flag is set at once. For example, reopening after a load
     * finds the list filled and skips the dialog.
     */
    public final void loadMedia(String type) {
        if (StringUtils.isEmpty(type)) {
            if (StringUtils.isEmptyCollection(MediaSingleInstance.INSTANCE.mediaListByDateDesc)) {
                // The dialog is created and shown on the calling main thread. The worker only
                // fills the list and posts the dismissal back through mainHandler.
                loadingDialog = DialogHelper.createDialog(this, "正在加载...");
                DensityUtils.showDialog(loadingDialog);
                mediaLoader = new MediaLoader(this);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        MediaSingleInstance.INSTANCE.mediaListByDateDesc = mediaLoader.getAllMedia();
                        mLoadFinish = true;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                DensityUtils.dismissDialog(loadingDialog);
                            }
                        });
                    }
                }).start();
            }
            else {
                mLoadFinish = true;
            }
        }
        else {
            mLoadFinish = true;
        }
    }

    /**
     * A non-empty selection gives the enabled background, white text and a clickable button. A
     * null or empty list gives grey text (A6A6A6) and a button that cannot be clicked.
     */
    public void refreshNextButtonState() {
        if (StringUtils.isNotEmptyCollection(MediaSingleInstance.INSTANCE.selectMediaList)) {
            nextButton.setBackgroundResource(Drawables.nextEnabled);
            nextButton.setTextColor(0xffffffff);
            nextButton.setClickable(true);
        }
        else {
            nextButton.setBackgroundResource(Drawables.nextDisabled);
            nextButton.setTextColor(0xffA6A6A6);
            nextButton.setClickable(false);
        }
    }

    /**
     * A missing or empty extra leaves the singleton's values as they are. Malformed JSON throws in
     * the constructor, so nothing is written.
     */
    public final void readIntentConfig() {
        String jsonStr = getIntent().getStringExtra("data");
        if (StringUtils.isEmpty(jsonStr)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(jsonStr);
            // optInt yields 0 for an absent key and optString yields "", so any missing limit
            // becomes zero or an empty type.
            MediaSingleInstance.INSTANCE.maxSelectCount = json.optInt("max_count");
            MediaSingleInstance.INSTANCE.minSelectCount = json.optInt("min_count");
            MediaSingleInstance.INSTANCE.maxVideoDuration = json.optInt("max_duration");
            MediaSingleInstance.INSTANCE.minVideoDuration = json.optInt("min_duration");
            MediaSingleInstance.INSTANCE.selectType = json.optString("type");
            MediaSingleInstance.INSTANCE.currentType = json.optString("type");

            // For video, the maximum count is raised to at least 1. For example, an absent
            // max_count (0) becomes 1, while 3 stays 3.
            if(TextUtils.equals(MediaSingleInstance.INSTANCE.selectType, "video")){
                MediaSingleInstance.INSTANCE.maxSelectCount = Math.max(MediaSingleInstance.INSTANCE.maxSelectCount, 1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void selectVideo() {
        submitSelection();
    }

    /**
     * Builds one fragment per type, with labels that match the keys added to tabKeys in the same
     * order.
     */
    public final void setupTabs() {
        ArrayList<FragmentTarget> list = new ArrayList<>();

        tabKeys = new ArrayList<>();

        list.add(new FragmentTarget(AlbumSelectFragment.newInstance("all", null), "全部"));
        tabKeys.add("all");

        list.add(new FragmentTarget(AlbumSelectFragment.newInstance("photo", null), "图片"));
        tabKeys.add("photo");

        list.add(new FragmentTarget(AlbumSelectFragment.newInstance("video", null), "视频"));
        tabKeys.add("video");

        TabFragmentPageAdapter pageAdapter = new TabFragmentPageAdapter(getSupportFragmentManager(), list, 0);
        viewPager.setAdapter(pageAdapter);
        // A limit of 2 keeps both neighbours of any page alive, so all three fragments stay loaded
        // while switching tabs.
        viewPager.setOffscreenPageLimit(2);
        tabLayout.setupWithViewPager(viewPager);

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab == null) continue;
            // The layout is inflated without a parent. The text view's own params are then widened
            // to one third of the screen, so the three tabs span the full width.
            View customView = LayoutInflater.from(this).inflate(Layouts.tabItem, null);
            TextView textView = customView.findViewById(Ids.tabText);
            ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
            layoutParams.width = getResources().getDisplayMetrics().widthPixels / 3;
            // The pager starts on page 0, so only the first tab is coloured as selected at first.
            // The listener below keeps the colours in step after that.
            textView.setTextColor(getResources().getColor(i == 0 ? Colors.tabSelected : Colors.tabNormal));
            textView.setText(list.get(i).tag);
            tab.setCustomView(customView);
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View customView = tab.getCustomView();
                if (customView == null) {
                    return;
                }
                TextView textView = customView.findViewById(Ids.tabText);
                textView.setTextColor(getResources().getColor(Colors.tabSelected));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View customView = tab.getCustomView();
                if (customView == null) {
                    return;
                }
                TextView textView = customView.findViewById(Ids.tabText);
                textView.setTextColor(getResources().getColor(Colors.tabNormal));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Reads elder_mode with a default of 0. A value of 0 gives the normal close icon and a 72x28dp
     * next button; any other value gives the elder icon and an 88x40dp button.
     */
    public final void bindViews() {
        nextButton = findViewById(Ids.next);
        findViewById(Ids.close).setOnClickListener(this);
        ImageView imageViewClose = findViewById(Ids.close);
        ViewGroup.LayoutParams params = nextButton.getLayoutParams();
        if (KeyValueStore.INSTANCE.getIntOrDefault("elder_mode", 0) == 0) {
            imageViewClose.setBackgroundResource(Drawables.closeNormal);
            params.width = DensityUtils.dp2px(72.0F);
            params.height = DensityUtils.dp2px(28.0F);
        }
        else {
            imageViewClose.setBackgroundResource(Drawables.closeElder);
            params.width = DensityUtils.dp2px(88.0F);
            params.height = DensityUtils.dp2px(40.0F);
        }
        nextButton.setLayoutParams(params);
        nextButton.setOnClickListener(this);
        // setOnClickListener makes a view clickable, so this call must come after it for next to
        // start disabled until a selection exists.
        nextButton.setClickable(false);
        ((LinearLayout) findViewById(Ids.titleLayout)).setOnClickListener(this);
        // The top bar view is stored as bottomLayout and serves as the anchor the popup drops down
        // from.
        bottomLayout = findViewById(Ids.topBar);
        titleText = findViewById(Ids.title);
        arrowImage = findViewById(Ids.arrow);
        viewPager = findViewById(Ids.viewPager);
        tabLayout = (TabLayout) findViewById(Ids.tabLayout);
    }

    public final void requestStoragePermission() {
        ArrayList<PermissionBean> permissionList = new ArrayList<>();
        permissionList.add(new PermissionBean("STORAGE", AppContext.INSTANCE.getAppContext().getString(Strings.storagePermissionTitle), AppContext.INSTANCE.getAppContext().getString(Strings.storagePermissionDesc)));
        // On grant, media loading starts and the tabs are built at once. The fragments are created
        // while the load may still be running.
        PermissionHelper.INSTANCE.request(getContext(), permissionList, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(@NonNull List<String> granted) {
                loadMedia(null);
                setupTabs();
            }

            @Override
            public void onDenied(@NonNull List<String> denied, @NonNull List<String> hardDenied) {
                // The permission checked depends on the platform: READ_MEDIA_IMAGES from API 33
                // on, READ_EXTERNAL_STORAGE before that. A plain denial opens a dialog that points
                // to settings, a hard denial shows a delayed toast, and neither case shows
                // anything if the permission is in neither list.
                String storagePermission = Build.VERSION.SDK_INT >= 33 ? "android.permission.READ_MEDIA_IMAGES" : "android.permission.READ_EXTERNAL_STORAGE";
                if(denied.contains(storagePermission)) {
                    MessageDialog.showMessageDialog(AlbumSelectActivity.this, "请在设置中开启存储权限");
                }
                else if(hardDenied.contains(storagePermission)) {
                    ToastUtils2.showDelayed("请授予存储权限");
                }
            }
        });
    }

    public final void showPopupMenu() {
        View view = LayoutInflater.from(this).inflate(Layouts.popupMenu, null);

        // The window is created only on the first call and reused after that, so it keeps the
        // content view inflated that first time.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }
        //设置弹出窗体背景
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                nextButton.setVisibility(View.VISIBLE);
                arrowImage.setBackgroundResource(Drawables.arrowCollapsed);
            }
        });
        // Showing the popup expands the arrow and hides next. The dismiss listener set above
        // reverses both.
        popupWindow.showAsDropDown(bottomLayout);
        arrowImage.setBackgroundResource(Drawables.arrowExpanded);
        nextButton.setVisibility(View.GONE);
    }
}
