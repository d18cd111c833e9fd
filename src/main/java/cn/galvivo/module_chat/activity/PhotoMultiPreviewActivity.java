/*
 * Full-screen pager for viewing a list of image paths or URLs, opened through the showActivity
 * overloads, which pack the options into intent extras. onCreate reads those extras and builds a
 * PreviewPagerAdapter over the shared paths list. It also prepares a bottom sheet whose single
 * action saves the current image to the gallery on an IO thread. The delete button removes the
 * current path from that same list, rebuilds the pages and posts a RemovePhotoEvent with the
 * removed index, while page selection keeps the "n/total" counter in step.
 */
package cn.galvivo.module_chat.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.galvivo.basics.BaseActivity;
import cn.galvivo.module_chat.event.RemovePhotoEvent;
import cn.galvivo.module_chat.util.CdnUrlUtil;
import cn.galvivo.module_chat.util.IntentUtil;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.FileUtils;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.ui.ColorRes;
import app.ui.dialog.IdRes;
import app.ui.dialog.LayoutRes;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import me.panpf.sketch.SketchImageView;

import app.AppContext;

import app.util.DensityUtils;
import app.util.HashUtil;
import app.util.ImageLoader;
import app.util.StoragePaths;
import app.util.StringUtils;
import util.ToastUtils2;

public class PhotoMultiPreviewActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private TextView pageCounter;
    private ViewPager viewPager;
    private PreviewPagerAdapter pagerAdapter;

    private Context context;
    /**
     * Shared by the adapter, the counter, the delete action and the save task; the pager reads it
     * by index, so any edit must be followed by notifyDataSetChanged.
     */
    private List<String> paths;
    /**
     * When true and canDownload is false, a long press does not offer saving.
     */
    private boolean local;
    private boolean showDelete;
    private BottomSheetDialog bottomSheet;
    private boolean canDownload;
    /**
     * Controls whether relative paths are turned into full URLs before download, and which
     * ImageLoader call displays still images.
     */
    private boolean addHost = true;

    private void updateCounter(int pos) {
        // Shows a one-based position, e.g. index 2 of 5 paths displays "3/5".
        pageCounter.setText((pos + 1) + "/" + paths.size());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == IdRes.iv_preview_back) {
            finish();
        } else if (id == IdRes.iv_del) {
            int pos = viewPager.getCurrentItem();
            // Removes only a valid index; e.g. deleting index 0 of three paths leaves two, and the
            // counter then reads "1/2".
            if (paths != null && paths.size() != 0 && pos >= 0 && pos < paths.size()) {
                paths.remove(pos);
            }
            // Because getItemPosition returns POSITION_NONE, this makes the pager recreate every
            // page instead of reusing old ones.
            pagerAdapter.notifyDataSetChanged();
            updateCounter(viewPager.getCurrentItem());

            RemovePhotoEvent event = new RemovePhotoEvent("");
            event.pos = pos;
            // Subscribers receive the index that was on screen when delete was pressed.
            org.greenrobot.eventbus.EventBus.getDefault().post(event);

            // Closes once the last image is gone, so an empty pager is never left showing.
            if (paths.size() == 0) {
                finish();
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        if (Build.VERSION.SDK_INT >= 23) {
            //1. 改变顶栏的颜色（不设置透明色）
            //2. 设置状态栏的文字变为深色
            int systemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
            systemUiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().getDecorView().setSystemUiVisibility(systemUiVisibility);
            getWindow().setStatusBarColor(getResources().getColor(ColorRes.white));
        }
        setContentView(LayoutRes.activity_photo_multi_preview);

        paths = getIntent().getStringArrayListExtra("paths");
        local = getIntent().getBooleanExtra("local", false);
        showDelete = getIntent().getBooleanExtra("show_del", false);
        canDownload = getIntent().getBooleanExtra("can_download", false);
        // Missing extras default to false, except is_add_host, which defaults to true; the shorter
        // showActivity overloads never set it.
        addHost = getIntent().getBooleanExtra("is_add_host", true);

        findViewById(IdRes.iv_preview_back).setOnClickListener(this);

        View delBtn = findViewById(IdRes.iv_del);
        delBtn.setOnClickListener(this);
        delBtn.setVisibility(showDelete ? View.VISIBLE : View.GONE);

        pageCounter = findViewById(IdRes.tv_page_counter);

        viewPager = findViewById(IdRes.vp_pics);

        pagerAdapter = new PreviewPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);



        int pos = getIntent().getIntExtra("pos", 0);

        // With no paths the page stays empty and the bottom sheet is never built; long presses
        // cannot happen because the adapter has no pages.
        if (StringUtils.isEmpty(paths)) {
            return;
        }

        // setCurrentItem(0) on a pager already at 0 does not trigger onPageSelected, so the
        // counter is set here; other start positions update it through that callback.
        if (pos == 0) {
            updateCounter(0);
        }

        viewPager.setCurrentItem(pos);
        // Built once and reused: a long press on a page shows it, and a save attempt or cancel
        // dismisses it.
        bottomSheet = new BottomSheetDialog(context);
        LinearLayout toolLayout = (LinearLayout) LayoutInflater.from(context).inflate(LayoutRes.layout_dialog_single_tool, null);
        TextView localTv = toolLayout.findViewById(IdRes.local_photo);
        TextView cancelTv = toolLayout.findViewById(IdRes.cancel);
        localTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AsyncTask<Void, Void, String>() {

                    @Override
                    protected String doInBackground(Void... params) {
                        // context is this activity; saving is refused once it is finishing or
                        // destroyed.
                        if (!(context instanceof Activity) || ((Activity) context).isFinishing() || ((Activity) context).isDestroyed()) {
                            return "图片下载失败";
                        }

                        // Saves whichever page is current when the task runs.
                        int pos = viewPager.getCurrentItem();
                        String path = paths.get(pos);
                        if (path.isEmpty()) return "文件路径错误";
                        // Relative paths get the CDN host added only when addHost is set; paths
                        // starting with "http" are used as given.
                        if (!path.startsWith("http")) {
                            if (addHost) {
                                path = CdnUrlUtil.toFullUrl(path);
                            }
                        }
                        if (StringUtils.isNotBlankString(path)) {
                            // download the image file at its original size
                            Future future = com.bumptech.glide.Glide.with(context)
                                    .download(path)
                                    .submit(Integer.MIN_VALUE, Integer.MIN_VALUE);
                            try {
                                // Blocks this IO thread until Glide has the file in its cache.
                                File file = (File) future.get();
                                // The copy is named after HashUtil.fileMd5 of the cached file, so
                                // the same file saved twice maps to the same name and is reported
                                // as already present.
                                String outTaskId = HashUtil.fileMd5(file.getAbsolutePath());
                                String cacheDir = StoragePaths.cameraDir;
                                File outFile = null;
                                // The extension follows the source path: a path ending in ".gif",
                                // in any case, keeps .gif, and everything else is written as .jpg.
                                if (path.toLowerCase().endsWith(".gif")) {
                                    outFile = new File(cacheDir, outTaskId + ".gif");
                                } else {
                                    outFile = new File(cacheDir, outTaskId + ".jpg");
                                }
                                if (outFile.exists())
                                    return "图片已存在";
                                FileUtils.copy(file, outFile);
                                Uri uri = Uri.fromFile(outFile);
                                // Announces the new file to the media scanner, then also passes it
                                // to DensityUtils.saveToGallery.
                                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                                DensityUtils.saveToGallery(AppContext.INSTANCE.getAppContext(), outFile.getPath());
                                return "图片已保存";
                            } catch (Exception e) {
                                e.printStackTrace();
                                return "图片下载失败";
                            }
                        } else {
                            return "图片下载失败";
                        }
                    }

                    @Override
                    protected void onPostExecute(String s) {
                        super.onPostExecute(s);
                        // The string returned by doInBackground is the message shown: saved,
                        // already present, path error or download failure; the sheet closes in
                        // every case.
                        ToastUtils2.showLong(s);
                        if (bottomSheet.isShowing()) {
                            bottomSheet.dismiss();
                        }
                    }
                }.executeOnExecutor(ThreadUtils.getIoPool());

            }
        });
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheet.dismiss();
            }
        });
        bottomSheet.setContentView(toolLayout);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int i) {
        updateCounter(i);
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }


    private class PreviewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // A null or empty paths list gives zero pages.
            return StringUtils.isNotEmpty(paths) ? paths.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View v, Object o) {
            return v == o;
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as gone forces a full rebuild after a deletion, so no page
            // keeps showing a removed image.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int pos) {

            View pageView = LayoutInflater.from(context).inflate(LayoutRes.layout_photo_preview_page, container, false);
            SketchImageView photoView = pageView.findViewById(IdRes.photo_view);
            photoView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    boolean finishing = isFinishing();
                    boolean destroyed = isDestroyed();

                    // A long press opens the save sheet for remote images, or for local ones when
                    // canDownload is set, and never while the activity is closing.
                    if ((!local || canDownload) && !finishing && !destroyed) {
                        bottomSheet.show();
                    }
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A single tap on the image closes the preview.
                    finish();
                }
            });
            photoView.setZoomEnabled(true);

            // GIFs load as animations from the path as given, without the addHost handling; other
            // images use ImageLoader, with loadPlaceholder when addHost is set and loadCropped
            // otherwise.
            if (paths.get(pos).toLowerCase().endsWith(".gif")) {
                com.bumptech.glide.Glide.with(context)
                        .asGif()
                        .load(paths.get(pos))
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE)
                        .into(photoView);
            } else if (addHost) {
                ImageLoader.loadPlaceholder(context, paths.get(pos), 0, photoView);
            } else {
                ImageLoader.loadCropped(context, paths.get(pos), 0, photoView);
            }

            container.addView(pageView);
            return pageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int pos, Object v) {
            container.removeView((View) v);
        }
    }

    /**
     * Opens the preview at index pos; newTask is handed to IntentUtil.startActivityMaybeNewTask,
     * and can_download stays unset, so it reads as false.
     */
    public static void showActivity(Context context, ArrayList<String> list, boolean local, boolean showDelete, int pos, boolean newTask) {
        Intent intent = new Intent(context, PhotoMultiPreviewActivity.class);
        intent.putStringArrayListExtra("paths", list);
        intent.putExtra("pos", pos);
        intent.putExtra("local", local);
        intent.putExtra("show_del", showDelete);
        IntentUtil.startActivityMaybeNewTask(context, intent, newTask);
    }

    /**
     * Adds whether local images may be saved from the long-press sheet.
     */
    public static void showActivity(Context context, ArrayList<String> list, boolean local, boolean showDelete, int pos, boolean newTask, boolean canDownload) {
        Intent intent = new Intent(context, PhotoMultiPreviewActivity.class);
        intent.putStringArrayListExtra("paths", list);
        intent.putExtra("pos", pos);
        intent.putExtra("local", local);
        intent.putExtra("show_del", showDelete);
        intent.putExtra("can_download", canDownload);
        IntentUtil.startActivityMaybeNewTask(context, intent, newTask);
    }

    /**
     * Full form; passing addHost false skips CDN expansion before download and shows still images
     * with loadCropped.
     */
    public static void showActivity(Context context, ArrayList<String> list, boolean local, boolean showDelete, int pos, boolean newTask, boolean canDownload, boolean addHost) {
        Intent intent = new Intent(context, PhotoMultiPreviewActivity.class);
        intent.putStringArrayListExtra("paths", list);
        intent.putExtra("pos", pos);
        intent.putExtra("local", local);
        intent.putExtra("show_del", showDelete);
        intent.putExtra("can_download", canDownload);
        intent.putExtra("is_add_host", addHost);
        IntentUtil.startActivityMaybeNewTask(context, intent, newTask);
    }
}
