/*
 * Shows a list of photo paths as a horizontal, page-snapping gallery with an "n/total" indicator,
 * and in edit mode lets the user delete the current photo. initContent first reads a JSON
 * MultiPhotosBean from the "data" extra, then builds the views only if that worked. The activity
 * and its adapter share one list, so each deletion here changes what the adapter draws and must be
 * followed by notify calls. Every deletion is also posted on EventBus as a MessageEvent.
 */
package cn.galvivo.pgcvideomaker.multiphoto.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import cn.galvivo.basics.mvc.SimpleBaseActivity;
import cn.galvivo.pgcvideomaker.R;
import cn.galvivo.pgcvideomaker.multiphoto.MultiPhotosBean;
import cn.galvivo.pgcvideomaker.multiphoto.adapter.MultiPhotoPreviewAdapter;
import cn.galvivo.ui.MyLinearLayoutManager;

import com.alibaba.android.arouter.facade.annotation.Route;

import org.greenrobot.eventbus.EventBus;

import event.MessageEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.dialog.CommonDialog;

import app.util.StringUtils;
import app.util.JsonUtils;
import util.ToastUtils2;
import app.util.Logger;

/**
 * 多图预览 包括编辑和浏览两种模式
 */
@Route(path = "/main/photo_browser")
public class MultiPhotoPreviewActivity extends SimpleBaseActivity implements View.OnClickListener {

    /**
     * The same list instance is handed to the adapter; it is never copied there.
     */
    public List<String> photos;
    /**
     * Zero-based current page, moved by the scroll listener and by deletePhoto; the indicator
     * shows index + 1.
     */
    public int index;
    /**
     * Only the value 1 shows the delete button; any other value hides it.
     */
    public int style;

    public final String tag = "MultiPhotoPreviewActivity--";

    public TextView pageIndicator;
    public MultiPhotoPreviewAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.multi_photo_preview_activity;
    }

    @Override
    public void initContent(@Nullable Bundle savedInstanceState) {
        readIntentData();
        // 数据异常时页面已关闭，不再初始化视图
        if (photos == null) {
            return;
        }
        initViews();
    }

    /**
     * Removes the current photo and notifies the adapter. It then posts a delete event carrying
     * the removed index; the indicator shows the photo that takes its place. The page closes once
     * the list is empty.
     */
    public final void deletePhoto() {

        // Nothing to remove when the list holds no photos.
        if (StringUtils.isEmptyCollection(photos)) {
            return;
        }
        if (index < 0) {
            return;
        }

        // Removes by position, because index is an int, not by matching the path.
        photos.remove(index);

        adapter.notifyItemRemoved(index);

        // Rebinds the items that shifted left. Example: with 5 photos, removing index 2 leaves 4,
        // so positions 2 and 3 are rebound. Removing the last item shifts nothing, so this step is
        // skipped.
        if (index < photos.size()) {
            adapter.notifyItemRangeChanged(index, photos.size() - index);
        }

        // Builds {"option":"delete","data":{"type":"photo","index":i}} with the index before any
        // adjustment below.
        JSONObject major = new JSONObject();
        JSONObject minor = new JSONObject();
        try {
            minor.put("type", "photo");
            minor.put("index", index);
            major.put("data", minor);
            major.put("option", "delete");
        } catch (JSONException e) {
            ToastUtils2.showShort("删除异常，请稍后重试");
            Logger.logEmpty(tag, "deletePhoto " + e.getMessage());
            e.printStackTrace();
        }

        EventBus.getDefault().post(new MessageEvent(major));

        // Moves back one page only when the last page was removed. Example: deleting page 3 of 5
        // keeps index 2 and shows "3/4".
        if (index >= photos.size() && index != 0) {
            index--;
        }
        pageIndicator.setText((index + 1) + "/" + photos.size());

        // Closes after the last photo is gone; index stays 0 in that case because the decrement
        // above skips 0.
        if (photos.size() == 0) {
            finish();
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Back closes at once, while delete first asks for confirmation.
        if (id == R.id.back) {
            finish();
        } else if (id == R.id.delete) {
            showDeleteConfirm();
        }
    }


    public final void readIntentData() {
        // Expects the extra to be the JSON form of MultiPhotosBean.
        String payload = getIntent().getStringExtra("data");
        MultiPhotosBean bean = JsonUtils.fromJson(payload, MultiPhotosBean.class);

        // Returns with photos still null, which is the signal initContent uses to skip building
        // views.
        if (bean == null) {
            ToastUtils2.showShort("数据异常，请重试");
            finish();
            return;
        }
        // Copies into an ArrayList because deletePhoto needs a list that supports remove.
        photos = new ArrayList<>(bean.photos.length);
        Collections.addAll(photos, bean.photos);

        // The starting page is taken as given and is used by the indicator and by
        // scrollToPosition.
        index = bean.index;
        style = bean.style;
    }

    public final void initViews() {
        findViewById(R.id.back).setOnClickListener(this);
        ImageView delete = findViewById(R.id.delete);
        // Style 1 is the editing mode of MultiPhotosBean; in browse mode the button is gone and
        // takes no space.
        delete.setVisibility(style == 1 ? View.VISIBLE : View.GONE);
        delete.setOnClickListener(this);

        pageIndicator = findViewById(R.id.photo_index);

        // Example: index 0 with 3 photos shows "1/3".
        pageIndicator.setText((index + 1) + "/" + photos.size());

        RecyclerView photoRecyclerView = findViewById(R.id.photo_recycler_view);

        adapter = new MultiPhotoPreviewAdapter(this, photos);

        final MyLinearLayoutManager layoutManager = new MyLinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        // Horizontal and not reversed. Change animations are turned off right after so the
        // rebinding done by notifyItemRangeChanged does not crossfade the photos.
        photoRecyclerView.setLayoutManager(layoutManager);
        ((SimpleItemAnimator) photoRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        // Makes each fling settle on exactly one full page.
        final PagerSnapHelper pagerSnapHelper = new PagerSnapHelper();
        pagerSnapHelper.attachToRecyclerView(photoRecyclerView);

        photoRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Reads the page only once scrolling stops, from the view the snap helper settled
                // on. NO_POSITION or a position past the end leaves index and the indicator
                // unchanged.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    View snapView = pagerSnapHelper.findSnapView(layoutManager);
                    int firstVisibleItemPos = RecyclerView.NO_POSITION;
                    if (snapView != null) {
                        firstVisibleItemPos = layoutManager.getPosition(snapView);
                    }
                    if (firstVisibleItemPos < 0 || firstVisibleItemPos >= photos.size()) {
                        return;
                    }
                    index = firstVisibleItemPos;
                    pageIndicator.setText((index + 1) + "/" + photos.size());
                }
            }
        });

        // Scrolls after the adapter is set so the gallery opens on the requested page instead of
        // the first.
        photoRecyclerView.setAdapter(adapter);
        photoRecyclerView.scrollToPosition(index);
    }

    /**
     * deletePhoto runs only on confirm; cancel simply closes the dialog.
     */
    public final void showDeleteConfirm() {
        CommonDialog.showWithoutTitle(this, "确定要删除这张照片?", "取消", "确定", new CommonDialog.ButtonListener() {
            @Override
            public void onConfirm() {
                deletePhoto();
            }

            @Override
            public void onCancel() {

            }
        });
    }
}
