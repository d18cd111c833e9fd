/*
 * Shows one image full-screen with zoom and a select toggle. The toggle result is broadcast as a
 * SelectPhotoAndVideoEvent on EventBus rather than returned to the caller. Selecting also closes
 * the page, while deselecting keeps it open.
 */
package cn.galvivo.module_publish.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import cn.galvivo.basics.mvc.SimpleBaseActivity;
import cn.galvivo.module_publish.model.bean.SelectPhotoAndVideoEvent;

import org.greenrobot.eventbus.EventBus;

import me.panpf.sketch.SketchImageView;
import me.panpf.sketch.viewfun.FunctionPropertyView;

import app.res.ids.ViewIds;
import app.res.ids.LayoutIds;

import app.util.DensityUtils;
import app.util.ImageLoader;
import app.util.ViewHelper;

public class PhotoPreviewActivity extends SimpleBaseActivity implements View.OnClickListener {
    public static final String PATH = "path";
    public static final String ISSELECTED = "isSelected";
    public ImageView selectView;
    //图片来源,1:从抠图
    public int sourceFrom = 0;
    public static final int SOURCE_FROM_MATTING = 1;

    /**
     * Uses source 0, which the five-argument overload leaves out of the intent.
     */
    public static void showActivity(Context context, String path, boolean isSelected, boolean sendPhotosToPublish){
        showActivity(context, path, isSelected, sendPhotosToPublish, 0);
    }

    public static void showActivity(Context context, String path, boolean isSelected, boolean sendPhotosToPublish, int source){
        Intent intent = new Intent(context, PhotoPreviewActivity.class);
        intent.putExtra(PATH, path);
        intent.putExtra(ISSELECTED, isSelected);
        // Only positive sources are stored; initViews reads 0 when the extra is absent.
        if(source > 0){
            intent.putExtra("source", source);
        }
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.activityPhotoPreview;
    }

    @Override
    public void initContent(@Nullable Bundle savedInstanceState) {
        initViews();
    }

    public final void initViews() {
        sourceFrom = getIntent().getIntExtra("source", 0);
        String path = getIntent().getStringExtra(PATH);
        boolean isSelected = getIntent().getBooleanExtra(ISSELECTED, false);
        findViewById(ViewIds.back).setOnClickListener(this);
        selectView = findViewById(ViewIds.select);
        selectView.setSelected(isSelected);
        selectView.setOnClickListener(this);
        // Enlarges the small select icon's touch area by dp margins converted to pixels.
        ViewHelper.expandTouchArea(selectView, DensityUtils.dp2px(8), DensityUtils.dp2px(8), DensityUtils.dp2px(16), DensityUtils.dp2px(16));
        FunctionPropertyView imageView = (SketchImageView)findViewById(ViewIds.photo);
        imageView.setZoomEnabled(true);
        // Requests the image at 720 by 960; the zoom enabled above lets the user inspect detail.
        ImageLoader.loadSized(this, path, 720, 960, 0, imageView);
    }

    @Override
    public void onBackPressed() {
        // The system back press and the back button both go through exitPage, which only finishes.
        exitPage();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds.back) {
            exitPage();
        } else if (id == ViewIds.select) {
            toggleSelection();
        }
    }

    public final void exitPage() {
        finish();
    }

    /**
     * Deselecting posts false and keeps the page open. Selecting disables the icon, posts true and
     * closes the page.
     */
    public final void toggleSelection() {
        if(selectView.isSelected()){
            selectView.setSelected(false);
            EventBus.getDefault().post(new SelectPhotoAndVideoEvent("", "photo", false));
        }else {
            selectView.setClickable(false);
            selectView.setSelected(true);
            EventBus.getDefault().post(new SelectPhotoAndVideoEvent("", "photo", true));
            finish();
        }
    }
}
