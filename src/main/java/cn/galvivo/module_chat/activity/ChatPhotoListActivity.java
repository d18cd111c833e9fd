/*
 * Shows a four-column grid of local image paths for one group key and lets the user pick photos
 * from it. loadPhotos scans images on a background thread and posts the grouped result to
 * mainHandler, where photoPaths is replaced and the adapter refreshed. The adapter sizes cells
 * once from the grid's measured width and delays each thumbnail load by 500 ms, loading only if
 * the cell is still visible and still bound to the same path. In multi-select mode the done button
 * returns the chosen list as "photos". In single-select mode a tap opens ImagePreviewActivity with
 * request 4018, and its "path" and "isOri" result is passed on to the caller.
 */
package cn.galvivo.module_chat.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import cn.galvivo.basics.BaseActivity;
import cn.galvivo.module_chat.util.AsynImageLoader;
import cn.galvivo.module_chat.util.LocalImageLoader;

import app.ui.ColorRes;
import app.ui.dialog.DrawableRes2;
import app.ui.dialog.IdRes;
import app.ui.dialog.LayoutRes;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import util.ToastUtils2;

/**
 * 聊天图片 选择器Activity
 */
public class ChatPhotoListActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Replaced as a whole by applyPhotoMap, and null when the key has no group in the scanned map,
     * which is why getCount checks for null.
     */
    public ArrayList<String> photoPaths = new ArrayList<>();//需要显示的文件路径列表

    public GridView gridView;
    public PhotoGridAdapter adapter;
    /**
     * Membership is tested with contains, and getView reads it to set each check icon.
     */
    public ArrayList<String> selectedPaths;
    /**
     * Zero until ensureCellSize first sees a measured grid; after that they stay fixed for the
     * activity.
     */
    public int cellWidth, cellHeight;//每个cell的大小
    /**
     * Three quarters of the cell size; passed to AsynImageLoader as the decode size.
     */
    public int thumbWidth, thumbHeight;//缩略图大小

    /**
     * 是否是多选模式
     */
    public boolean isMultiSelect;

    /**
     * 是否可以编辑，
     * 单选模式下传给预览界面
     */
    public boolean canEdit;
    /**
     * Kept so finish can interrupt a scan that is still running.
     */
    public Thread loadThread;
    /**
     * Bound to the main looper so loader results touch photoPaths and the adapter only on the UI
     * thread.
     */
    public Handler mainHandler;

    @Override
    public void finish() {
        super.finish();
        // Asks a still-running scan thread to stop when the screen closes, then drops the
        // reference.
        if (loadThread != null && loadThread.isAlive() && !loadThread.isInterrupted()) {
            loadThread.interrupt();
            loadThread = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 4018 is the request code used in onItemClick to open the preview; with RESULT_OK, data
        // is read without a null check.
        if (requestCode == 4018 && resultCode == RESULT_OK) {
            Intent intent = new Intent();
            // Forwards the preview's chosen path (edited or original) and the original-size flag
            // unchanged.
            intent.putExtra("path", data.getSerializableExtra("path"));
            intent.putExtra("isOri", data.getBooleanExtra("isOri", false));
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == IdRes.doneButton) {
            Intent intent = new Intent();
            // The whole selection list goes back under "photos".
            intent.putExtra("photos", selectedPaths);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 23 and above, the light status bar flag gives dark status icons over the
        // statusBar color.
        if (Build.VERSION.SDK_INT >= 23) {
            int option = getWindow().getDecorView().getSystemUiVisibility();
            getWindow().getDecorView().setSystemUiVisibility(option | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(getResources().getColor(ColorRes.statusBar));
        }
        setContentView(LayoutRes.activityChatPhotoList);

        selectedPaths = new ArrayList<>();
        Intent intent = getIntent();
        mainHandler = new Handler(Looper.getMainLooper());
        // The extra key is read as "mutil" and defaults to single-select.
        isMultiSelect = intent.getBooleanExtra("mutil", false);
        canEdit = intent.getBooleanExtra("can_edit", false);

        gridView = findViewById(IdRes.photoGrid);
        // Must stay in step with the division by 4 in ensureCellSize.
        gridView.setNumColumns(4);
        adapter = new PhotoGridAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        // A transparent selector leaves the check icon as the only sign of selection.
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        // With no key, loadPhotos returns at once and the grid stays empty.
        String key = intent.getStringExtra("key");
        loadPhotos(key);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared image loader's memory cache when this screen is destroyed.
        AsynImageLoader.INS.clearAndCancelMemCache();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes photoPaths directly, the same list the adapter shows.
        final String path = photoPaths.get(position);
        PhotoGridAdapter.ViewHolder viewHolder = (PhotoGridAdapter.ViewHolder) view.getTag();
        // The file may have been deleted since the scan; it is dropped from the selection and a
        // toast says the photo is missing.
        if (!new File(path).exists()) {
            if (selectedPaths.contains(path)) {
                selectedPaths.remove(path);
                viewHolder.checkIcon.setSelected(false);
            }
            ToastUtils2.showShortWithContext(ChatPhotoListActivity.this, "照片不存在");
        } else {
            //切换选中状态
            if (!selectedPaths.contains(path)) {
                selectedPaths.add(path);
                viewHolder.checkIcon.setSelected(true);
            } else {
                selectedPaths.remove(path);
                viewHolder.checkIcon.setSelected(false);
            }
            // Rebinds the visible cells so every check icon matches selectedPaths again.
            adapter.notifyDataSetChanged();
            // In single-select mode the tapped path is marked selected and the preview opens with
            // request 4018; the result comes back in onActivityResult.
            if (!isMultiSelect) {
                viewHolder.checkIcon.setSelected(true);
                selectedPaths.add(path);
                Intent intent = new Intent(ChatPhotoListActivity.this, ImagePreviewActivity.class);
                intent.putExtra("path", path);
                intent.putExtra("can_edit", canEdit);
                startActivityForResult(intent, 4018);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // In single-select mode this runs on the first start and again after returning from the
        // preview, so any selection made before opening the preview is lost.
        if (!isMultiSelect) {
            selectedPaths.clear();
        }
    }

    public class PhotoGridAdapter extends BaseAdapter {
        public Handler delayHandler;

        PhotoGridAdapter() {
            this.delayHandler = new Handler();
        }

        @Override
        public int getCount() {
            // Count is 0 both before loading finishes and when the key had no group.
            return photoPaths == null ? 0 : photoPaths.size();
        }

        @Override
        public String getItem(int position) {
            return photoPaths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inclusive range of positions the grid currently shows; the delayed loader uses it to
         * skip cells scrolled away.
         */
        public final boolean isPositionVisible(int position) {
            int firstVisibleIndex = gridView.getFirstVisiblePosition();
            int lastVisibleIndex = gridView.getLastVisiblePosition();
            return position >= firstVisibleIndex && position <= lastVisibleIndex;
        }

        /**
         * 显示一张缩略图
         *
         * @param position   列表位置
         * @param viewHolder viewHolder
         */
        public final void loadThumbnail(final int position, final ViewHolder viewHolder) {
            // The tagImagePath tag records which path the ImageView already shows, so the same
            // image is not requested twice.
            try {
                // Prefixing "" turns a null tag into the string "null", which never equals a real
                // path, so a cleared tag always triggers a load.
                String currentPath = "" + viewHolder.thumbnail.getTag(IdRes.tagImagePath);
                String nextPath = photoPaths.get(position);
                if (!nextPath.equals(currentPath)) {
                    viewHolder.thumbnail.setTag(IdRes.tagImagePath, nextPath);
                    AsynImageLoader.INS.displayImage(nextPath, viewHolder.thumbnail, thumbWidth, thumbHeight);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new cell gets its holder stored in the view tag; a recycled cell reuses it.
            if (convertView == null) {
                convertView = LayoutInflater.from(ChatPhotoListActivity.this).inflate(LayoutRes.itemChatPhoto, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.thumbnail = convertView.findViewById(IdRes.thumbnail);
                viewHolder.checkIcon = convertView.findViewById(IdRes.checkIcon);
                viewHolder.overlay = convertView.findViewById(IdRes.overlay);
                viewHolder.thumbnail.setImageResource(DrawableRes2.thumbnailDefault);
                viewHolder.gifIcon = convertView.findViewById(IdRes.gifIcon);
                viewHolder.badgeIcon = convertView.findViewById(IdRes.badgeIcon);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Before the grid is measured the cell is returned unbound; a later getView call binds
            // it.
            if (!ensureCellSize(convertView, viewHolder.thumbnail)) {
                return convertView;
            }

            final String path = photoPaths.get(position);
            // The delayed runnable compares against this field to tell whether a recycled cell now
            // shows another path.
            viewHolder.boundPath = path;
            boolean isSelected = selectedPaths.contains(path);
            // Only a lowercase ".gif" ending shows the GIF badge.
            viewHolder.gifIcon.setVisibility(path.endsWith(".gif") ? View.VISIBLE : View.GONE);
            viewHolder.checkIcon.setSelected(isSelected);
            viewHolder.overlay.setVisibility(View.GONE);
            viewHolder.badgeIcon.setVisibility(View.GONE);
            String currentPath = "" + viewHolder.thumbnail.getTag(IdRes.tagImagePath);
            // For a new path, the loading image is shown and the tag cleared so loadThumbnail will
            // request the file. Example: a cell bound to position 40 and then reused for 48 within
            // 500 ms has its first runnable see a different boundPath and skip.
            if (!path.equals(currentPath)) {
                viewHolder.thumbnail.setImageResource(DrawableRes2.thumbnailLoading);
                viewHolder.thumbnail.setTag(IdRes.tagImagePath, null);
                final ViewHolder holder = viewHolder;
                delayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isPositionVisible(position) && path.equals(holder.boundPath)) {
                            loadThumbnail(position, holder);
                        }
                    }
                }, 500);
            }
            return convertView;
        }

        public final boolean ensureCellSize(View convertView, View imageView) {
            // The flag is per view, while the cell and thumbnail sizes are computed only once per
            // activity.
            Boolean flag = (Boolean) convertView.getTag(IdRes.tagCellSized);
            if (flag != null && flag) {
                return true;
            }
            if (cellWidth <= 0) {
                int width = gridView.getMeasuredWidth();
                if (width <= 0) {
                    return false;
                }
                // Example: a grid width of 1080 gives 270×270 cells and 202×202 thumbnails (270 *
                // 3 / 4 = 202.5, truncated).
                cellWidth = width / 4;
                cellHeight = cellWidth;
                thumbWidth = cellWidth * 3 / 4;
                thumbHeight = cellHeight * 3 / 4;
            }
            convertView.setTag(IdRes.tagCellSized, true);
            return true;
        }

        /**
         * Cached per cell view. boundPath is the last path getView bound to this view.
         */
        public class ViewHolder {
            public ImageView thumbnail, checkIcon, gifIcon, badgeIcon;
            public View overlay;
            public String boundPath;
        }
    }

    /**
     * 加载需要显示的图片，
     * 如果没有指定key则不加载
     *
     * @param key 图片分组的key
     */
    public final void loadPhotos(final String key) {
        // Null or empty key means nothing is scanned.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        loadThread = new Thread() {
            @Override
            public void run() {
                super.run();
                // The scan runs on this worker thread, away from the UI.
                final Map<String, ArrayList<String>> photoMap =
                        LocalImageLoader.groupImagesByBucket(ChatPhotoListActivity.this);
                // Results are handed to the main thread before they touch photoPaths or the
                // adapter.
                mainHandler.post(() -> applyPhotoMap(photoMap, key));
            }

            private void applyPhotoMap(Map<String, ArrayList<String>> photoMap, String key) {
                if (photoMap != null) {
                    // Map.get returns null for a missing key, which leaves photoPaths null and the
                    // grid empty.
                    photoPaths = photoMap.get(key);
                    adapter.notifyDataSetChanged();
                }
            }
        };
        loadThread.start();
    }
}
