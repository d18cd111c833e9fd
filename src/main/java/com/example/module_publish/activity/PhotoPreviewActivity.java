/*
 * Shows one image full screen from the "path" extra. Back and the back button close the screen;
 * confirm posts a SelectPhotoAndVideoEvent of type "photo" and then closes it.
 */
package com.example.module_publish.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import cn.galvivo.basics.mvc.SimpleBaseActivity;

import com.example.module_publish.model.bean.SelectPhotoAndVideoEvent;

import org.greenrobot.eventbus.EventBus;

import resources.LayoutIds;
import resources.ViewIds;

import utils.ImageLoader;

public class PhotoPreviewActivity extends SimpleBaseActivity implements View.OnClickListener{

    /**
     * Passed to showActivity as sourceFrom; it is delivered as the "source" extra.
     */
    public static final int SOURCE_FROM_MATTING = 1;

    public int sourceFrom = 0;

    public static void showActivity(Context context, String path, boolean blur) {
        // Delegates with sourceFrom 0, which adds no "source" extra.
        showActivity(context, path, blur, 0);
    }

    public static void showActivity(Context context, String path, boolean blur, int sourceFrom) {
        Intent intent = new Intent(context, PhotoPreviewActivity.class);
        intent.putExtra("path", path);
        // Only positive values are stored. loadPreview reads the extra with a default of 0, so 0
        // and an absent extra mean the same thing.
        if (sourceFrom > 0) {
            intent.putExtra("source", sourceFrom);
        }
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.PHOTO_PREVIEW;
    }

    @Override
    public void initialize(@Nullable Bundle savedInstanceState) {
        // The fullscreen flag is set before the preview image is loaded.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        loadPreview();
    }

    public final void closeActivity() {
        finish();
    }

    public final void loadPreview() {
        sourceFrom = getIntent().getIntExtra("source", 0);

        findViewById(ViewIds.PREVIEW_BACK_BUTTON).setOnClickListener(this);
        findViewById(ViewIds.CONFIRM_BUTTON).setOnClickListener(this);
        String path = getIntent().getStringExtra("path");
        ImageView imageView = findViewById(ViewIds.PREVIEW_IMAGE);
        ImageLoader.load(this, path, 720, 960, 0, imageView);
    }

    @Override
    public void onBackPressed() {
        closeActivity();
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == ViewIds.PREVIEW_BACK_BUTTON) {
            closeActivity();
        } else if (i == ViewIds.CONFIRM_BUTTON) {
            // The event carries an empty string and "photo", not the path being previewed.
            EventBus.getDefault().post(new SelectPhotoAndVideoEvent("", "photo"));
            finish();
        }
    }
}
