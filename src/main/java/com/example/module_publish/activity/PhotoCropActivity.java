/*
 * Crops an image to a target width and height chosen by the caller, saves the crop as a JPEG,
 * optionally uploads it, and reports the paths through a PublishResultEvent. showActivity packs
 * the path, size and upload flag into extras, and initialize reads them before binding views.
 * Binding views starts loadImage, which decodes the file and computes a cover-fit matrix on a
 * background thread, then passes both to coverEditView on the UI thread. Saving crops with the
 * view's current matrix, writes the file under StoragePaths, and either reports at once or reports
 * after a successful CloudAdapter upload. The target size lives in static fields that every
 * instance shares.
 */
package com.example.module_publish.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.galvivo.basics.mvc.SimpleBaseActivity;
import cn.galvivo.upload.CloudAdapter;
import cn.galvivo.upload.UploadFile;
import cn.galvivo.util.ImageUtil;

import com.example.module_publish.utils.SlidePhotoHandler;
import com.example.module_publish.view.StudioCoverEditImageView;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import bridge.PublishResultEvent;

import dialog.ProgressDialogs;

import resources.LayoutIds;
import resources.ViewIds;

import utils.DialogUtils;
import utils.FileNameUtils;
import utils.LogUtils2;
import utils.StoragePaths;
import utils.ToastHelper;

public class PhotoCropActivity extends SimpleBaseActivity implements View.OnClickListener {

    public String imagePath;
    public Bitmap sourceBitmap;

    /**
     * Default to 360 by 360 and are overwritten by readIntentParams on each launch; because they
     * are static, the values from the most recent launch apply everywhere.
     */
    public static int StudioCoverWidth = 360, StudioCoverHeight = 360;
    public Button cancelButton;
    public TextView saveButton;
    public StudioCoverEditImageView coverEditView;
    public Handler mainHandler = new Handler(Looper.myLooper());
    /**
     * Defaults to true when the caller gives no "upload" extra.
     */
    public boolean needUpload;
    public Matrix displayMatrix;

    /**
     * width and height set the output crop size in pixels; passing upload as false skips the cloud
     * upload and reports the local file directly.
     */
    public static void showActivity(Context context, String path, int width, int height, boolean upload) {
        Intent intent = new Intent(context, PhotoCropActivity.class);
        intent.putExtra("image_path", path);
        intent.putExtra("width", width);
        intent.putExtra("height", height);
        intent.putExtra("upload", upload);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.PHOTO_CROP;
    }

    @Override
    public void initialize(@Nullable Bundle savedInstanceState) {
        // Must come first, because bindViews starts loadImage, which reads imagePath and the
        // static size fields.
        readIntentParams();
        bindViews();
    }

    @Override
    public void onClick(View v) {
        // Matches by view reference, so only the two buttons stored by bindViews are handled.
        if (v == cancelButton) {
            finish();
        } else if (v == saveButton) {
            cropAndSave();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Posts {"option":"publish_select_photo","data":{absolute_path, path, etag}}, where path is
     * the relative part and absolute_path is rootDir plus path. The etag is computed from the file
     * at absolutePath, so that file must already be written. The JSONException goes to the caller,
     * and the activity finishes after posting.
     */
    public final void sendPhotoResult(String pathAdapter, String absolutePath) throws JSONException {
        JSONObject result = new JSONObject();
        JSONObject data = new JSONObject();
        data.put("absolute_path", absolutePath);
        data.put("path", pathAdapter);
        data.put("etag", FileNameUtils.getEtag(absolutePath));
        result.put("data", data);
        result.put("option", "publish_select_photo");
        LogUtils2.log("mytest complete  ");
        EventBus.getDefault().post(new PublishResultEvent(result));

        this.finish();
    }

    public final void cropAndSave() {
        // sourceBitmap stays null until loadImage decodes the file, and stays null if decoding
        // fails, so saving does nothing in either case.
        if (sourceBitmap == null) {
            return;
        }

        final Dialog dialog = ProgressDialogs.create(this, "处理中...");
        DialogUtils.show(dialog);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The view's current framing, as a matrix, is passed with the target size to
                // cropBitmapByStandardMatrix to produce the output bitmap.
                final Matrix cropMatrix = coverEditView.getStandardMatrixBySelf();
                Bitmap cropBitmap = SlidePhotoHandler.INS.cropBitmapByStandardMatrix(sourceBitmap, cropMatrix, StudioCoverWidth, StudioCoverHeight);

                // The relative path is imageDir, a generated name and ".jpg"; the absolute path
                // prefixes rootDir. sendPhotoResult reports both.
                String pathAdapter = StoragePaths.imageDir + FileNameUtils.generateName() + ".jpg";
                final String absolutePath = StoragePaths.rootDir + pathAdapter;

                // Saved at JPEG quality 80. If saving fails, neither the upload nor the result
                // happens, but the post below still dismisses the dialog and finishes.
                boolean isSaveSuc = ImageUtil.INS.saveBitmapToFile(cropBitmap, absolutePath, 80);
                if (isSaveSuc) {
                    // In upload mode the result is reported only from onSuccess, using the
                    // relative and local paths of uploadFile. onFailure posts a toast with the
                    // error message to the UI thread.
                    if (needUpload) {
                        final UploadFile uploadFile = new UploadFile();
                        uploadFile.path = pathAdapter;
                        uploadFile.localPath = absolutePath;
                        CloudAdapter.INSTANCE.upload(uploadFile, new CloudAdapter.UploadCallback() {
                            @Override
                            public void onSuccess(String path) {
                                try {
                                    sendPhotoResult(uploadFile.path, uploadFile.localPath);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(final String errorMsg) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastHelper.show(getApplicationContext(), errorMsg);
                                    }
                                });
                            }

                            @Override
                            public void onProgress(int progress) {

                            }
                        });
                    } else {
                        try {
                            sendPhotoResult(pathAdapter, absolutePath);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Runs after the save step whether or not it succeeded: it dismisses the progress
                // dialog and closes the activity.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtils.dismiss(dialog);
                        finish();
                    }
                });
            }
        }).start();

    }

    /**
     * Scales by the larger of w/bw and h/bh so the image covers the whole w by h box, then centres
     * the axis that overflows. For example, a 720x480 bitmap into 360x360 gives scaleW 0.5 and
     * scaleH 0.75, so the scale is 0.75. The scaled size is 540x360; since 1.5 > 1, dx =
     * -(540-360)/2 = -90 and dy = 0.
     */
    public final Matrix createFitMatrix(Bitmap bitmap, int w, int h) {
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();

        float scaleW = w * 1.0f / bw;
        float scaleH = h * 1.0f / bh;
        float scale = Math.max(scaleW, scaleH);
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        float sw = bw * scale;
        float sh = bh * scale;

        float dx = 0;
        float dy = 0;
        // A source wider than the target overflows horizontally. Equal aspect ratios take the else
        // branch, where sh equals h, so dy comes out 0.
        if (bw * 1.0 / bh > w * 1.0 / h) {
            dx = (sw - w) * -1 / 2;
        } else {
            dy = (sh - h) * -1 / 2;
        }
        matrix.postTranslate(dx, dy);
        return matrix;
    }

    public final void readIntentParams() {
        // Missing extras fall back to 360.
        StudioCoverWidth = getIntent().getIntExtra("width", 360);
        StudioCoverHeight = getIntent().getIntExtra("height", 360);
        imagePath = getIntent().getStringExtra("image_path");
        needUpload = getIntent().getBooleanExtra("upload", true);
    }

    public final void bindViews() {
        coverEditView = findViewById(ViewIds.COVER_EDIT_VIEW);
        cancelButton = findViewById(ViewIds.CANCEL_BUTTON);
        cancelButton.setOnClickListener(this);
        saveButton = findViewById(ViewIds.SAVE_BUTTON);
        saveButton.setOnClickListener(this);

        // With no path nothing is loaded, sourceBitmap stays null and save becomes a no-op.
        if (imagePath == null) {
            return;
        }
        loadImage(imagePath);
    }

    public final void loadImage(String path) {
        imagePath = path;
        displayMatrix = new Matrix();
        final Dialog dialog = ProgressDialogs.create(this, "正在加载...");
        DialogUtils.show(dialog);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Decoding and the fit-matrix calculation both run off the UI thread. The result
                // is handed to the view through mainHandler, and a null bitmap shows a load-failed
                // toast instead.
                sourceBitmap = ImageUtil.INS.decodeFileAndRotate(imagePath, -1, -1);
                if (sourceBitmap != null) {
                    displayMatrix = createFitMatrix(sourceBitmap, StudioCoverWidth, StudioCoverHeight);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtils.dismiss(dialog);
                        if (sourceBitmap == null) {
                            ToastHelper.show(getBaseContext(), "加载失败");
                        } else {
                            coverEditView.setImage(sourceBitmap, displayMatrix, StudioCoverWidth, StudioCoverHeight);
                        }
                    }
                });
            }
        }).start();
    }
}
