/*
 * Lets the user crop one image to a fixed height-to-width ratio, then saves the crop as a JPEG and
 * can upload it. Launch extras are read first. A worker thread decodes the image and computes a
 * centered starting matrix, and the crop view is then set on the main thread. On submit, a second
 * worker crops through the view's standard matrix, resizes, saves and uploads. Results reach
 * callers as a SelectPhotosCompleteEvent on EventBus. Background work posts back through
 * uiHandler, which onDestroy nulls so that late callbacks are dropped.
 */
package cn.galvivo.module_publish.activity;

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

import cn.galvivo.basics.bean.SelectPhotosCompleteEvent;
import cn.galvivo.basics.mvc.SimpleBaseActivity;
import cn.galvivo.module_publish.utils.SlidePhotoHandler;
import cn.galvivo.module_publish.view.StudioCoverEditImageView;
import cn.galvivo.upload.CloudAdapter;
import cn.galvivo.upload.UploadFile;
import cn.galvivo.utils.ImageUtil;

import org.greenrobot.eventbus.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

import app.ui.dialog.DrawableRes2;

import app.dialog.DialogHelper;

import app.util.DensityUtils;
import app.util.HashUtil;
import app.util.KeyValueStore;
import app.util.Logger;
import app.util.StoragePaths;
import app.util.StringUtils;
import util.ToastUtils2;

import app.res.ids.LayoutIds;
import app.res.ids.ViewIds;

public class PhotoCropActivity extends SimpleBaseActivity implements View.OnClickListener {
    public static String logTag = PhotoCropActivity.class.getSimpleName() + "--";
    public StudioCoverEditImageView cropView;
    public Button cancelButton;
    public TextView submitView;
    /**
     * 裁剪区域的高宽比
     */
    public double ratio;
    /**
     * Length in pixels of the output's shorter side. A value of 0 means the output size comes from
     * the crop view's zoom instead (see scaleForOutput).
     */
    public int shortWidth;

    public Bitmap sourceBitmap;
    public String imagePath;
    public Matrix matrix;

    /**
     * Crop size in source-bitmap pixels, set by computeTargetSize. scaleForOutput later overwrites
     * both fields with the output size.
     */
    public int targetWidth;
    public int targetHeight;
    /**
     * When false, the saved local file is reported without calling CloudAdapter.
     */
    public boolean uploadEnabled;
    public String storage;
    public String place;
    public Dialog loadingDialog;
    /**
     * Created during construction, so it is bound to the creating thread's looper. Worker threads
     * and upload callbacks post their UI work through it.
     */
    public Handler uiHandler = new Handler(Looper.myLooper());
    /**
     * Set when the upload first reports 100 percent, so the 30-second timeout is armed only once.
     */
    public boolean timedOut = false;

    @Override
    public int getLayoutId() {
        return LayoutIds.activityPhotoCrop;
    }

    @Override
    public void initContent(@Nullable Bundle savedInstanceState) {
        // Extras must be read before initViews, because initViews starts loading imagePath.
        readIntentExtras();
        initViews();
    }

    @Override
    public void onClick(View v) {
        if (v == cancelButton) {
            finish();
        } else if (v == submitView) {
            submitCrop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (uiHandler != null) {
            // Drops a pending upload timeout and any queued UI posts. Worker threads check this
            // field for null before posting, so nulling it discards their late results.
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }
    }

    /**
     * The extra keys written here must match those read in readIntentExtras.
     */
    public static void showActivity(Context context, String path, double ratio, int shortWidth, boolean upload, String storage, String place) {
        Intent intent = new Intent(context, PhotoCropActivity.class);
        intent.putExtra("image_path", path);
        intent.putExtra("ratio", ratio);
        intent.putExtra("short_width", shortWidth);
        intent.putExtra("upload", upload);
        intent.putExtra("storage", storage);
        intent.putExtra("place", place);
        context.startActivity(intent);
    }

    public final void initViews() {
        cropView = findViewById(ViewIds.cropImage);
        cancelButton = findViewById(ViewIds.cancel);
        cancelButton.setOnClickListener(this);
        Context context = getContext();
        // A nonzero elder_mode value selects the alternate cancel icon.
        if (KeyValueStore.INSTANCE.getIntOrDefault("elder_mode", 0) == 0) {
            cancelButton.setCompoundDrawablesWithIntrinsicBounds(context.getDrawable(DrawableRes2.cancelNormal), null, null, null);
        } else {
            cancelButton.setCompoundDrawablesWithIntrinsicBounds(context.getDrawable(DrawableRes2.cancelElder), null, null, null);
        }
        submitView = findViewById(ViewIds.submit);
        submitView.setOnClickListener(this);
        // Without a path nothing is decoded, so sourceBitmap stays null and submitCrop returns at
        // once.
        if (imagePath == null) {
            return;
        }

        loadImage(imagePath);

    }

    public final void readIntentExtras() {
        // Defaults are a square crop, shortWidth 0 (output size taken from the zoom) and upload
        // turned on.
        ratio = getIntent().getDoubleExtra("ratio", 1.0);
        shortWidth = getIntent().getIntExtra("short_width", 0);
        imagePath = getIntent().getStringExtra("image_path");
        uploadEnabled = getIntent().getBooleanExtra("upload", true);
        storage = getIntent().getStringExtra("storage");
        place = getIntent().getStringExtra("place");
    }

    public final void loadImage(String imagePath) {
        this.imagePath = imagePath;
        matrix = new Matrix();
        Dialog dialog = DialogHelper.createDialog(this, "正在加载...");
        DensityUtils.showDialog(dialog);
        // Decoding and the matrix math run off the main thread; only the dismissal and the view
        // update are posted back.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ImageUtil imageUtil = ImageUtil.INS;
                sourceBitmap = imageUtil.decodeFileAndRotate(PhotoCropActivity.this.imagePath, -1, -1);
                if (sourceBitmap == null) {
                    ToastUtils2.showShortWithContext(getBaseContext(), "加载失败");
                    return;
                }
                // The target size must be set before the matrix, because the matrix centers a crop
                // of exactly that size.
                computeTargetSize();
                matrix = computeCropMatrix(sourceBitmap, targetWidth, targetHeight);
                // A null handler means the activity was destroyed meanwhile, so the decoded result
                // is discarded.
                Handler handler = uiHandler;
                if (handler == null) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        DensityUtils.dismissDialog(dialog);
                        cropView.setImage(sourceBitmap, matrix, targetWidth, targetHeight);
                    }
                });
            }
        }).start();
    }

    /**
     * Scales the bitmap to cover width x height, then shifts it so the surplus on the longer axis
     * is split evenly. Example: a 2000x1000 bitmap with a 666x1000 target gives scale max(0.333,
     * 1) = 1. The bitmap's aspect (2.0) exceeds the target's (0.666), so left = -(2000-666)/2 =
     * -667 and the middle is shown. With sizes from computeTargetSize, one target side always
     * equals the bitmap's, so the scale comes out as 1.
     */
    public final Matrix computeCropMatrix(Bitmap bitmap, int width, int height) {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        float scale = Math.max(width * 1.0f / bitmapWidth, height * 1.0f / bitmapHeight);
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        //缩放之后的bitmap的尺寸
        float bitmapWidthScale = bitmapWidth * scale;
        float bitmapHeightScale = bitmapHeight * scale;
        //默认裁剪框的宽度小于图片的宽度 则宽度居中,平移左侧距离,左边margin为负值
        float left = 0;
        //上下居中  所以上边margin为负值
        float top = 0;
        if (bitmapWidth * 1.0 / bitmapHeight > width * 1.0 / height) {
            //宽度居中 即水平居中
            left = bitmapWidthScale - width;
            //水平剪裁之后 从左端往右边的距离
            left = left * -1 / 2;
        } else {
            //垂直居中 即上下居中
            top = bitmapHeightScale - height;
            top = top * -1 / 2;
        }
        matrix.postTranslate(left, top);
        return matrix;
    }

    /**
     * Picks the largest crop of the configured ratio (height/width) that fits inside the bitmap.
     * Example: a 1000x2000 (w x h) bitmap with ratio 1.0 is taller than needed, giving 1000x1000.
     * A 2000x1000 bitmap with ratio 1.5 is too short, giving height 1000 and width (int)(1000/1.5)
     * = 666.
     */
    public final void computeTargetSize() {
        int height = sourceBitmap.getHeight();
        int width = sourceBitmap.getWidth();
        if ((1.0f * height / width) >= ratio) {
            targetWidth = width;
            targetHeight = (int) (width * ratio);
        } else {
            targetHeight = height;
            targetWidth = (int) (height / ratio);
        }
    }

    public final void submitCrop() {
        // A tap before the image has loaded, or after a failed load, does nothing.
        if (sourceBitmap == null) {
            return;
        }
        loadingDialog = DialogHelper.createDialog(this, "处理中...");
        DensityUtils.showDialog(loadingDialog);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This matrix describes the user's pan and zoom. Its scale-X entry, values[0], is
                // kept for sizing the output.
                Matrix matrix = cropView.getStandardMatrixBySelf();
                //记录scale，最后需要根据scale的大小来判断照片输出尺寸
                float[] values = new float[9];
                matrix.getValues(values);
                float scale = values[0];
                Bitmap bitmap = SlidePhotoHandler.INS.cropBitmapByStandardMatrix(sourceBitmap, matrix, targetWidth, targetHeight);
                bitmap = scaleForOutput(bitmap, scale);
                // A random hash-based name keeps files apart. urlPath is the remote relative path,
                // and path is the local file under imageDir.
                String fileName = HashUtil.randomMd5() + ".jpg";
                String urlPath = StoragePaths.usersDir + fileName;
                Logger.logWithTag(logTag, "upload url : https://cdn.example/" + urlPath);
                String path = StoragePaths.imageDir + urlPath;
                // Saved as JPEG at quality 80. If saving fails, the user sees a toast and the page
                // closes.
                boolean success = ImageUtil.INS.saveBitmapToFile(bitmap, path, 80);
                if (success) {
                    if (uploadEnabled) {
                        UploadFile uploadFile = new UploadFile();
                        uploadFile.path = urlPath;
                        uploadFile.localPath = path;
                        CloudAdapter.INSTANCE.upload(uploadFile, storage, place, new CloudAdapter.UploadCallback() {
                            @Override
                            public void onSuccess2(String etag, UploadFile data) {
                                // Clears the pending 30-second timeout before reporting success.
                                if (uiHandler != null) {
                                    uiHandler.removeCallbacksAndMessages(null);
                                }
                                // The dialog is closed without finishing here; sendSelectResult
                                // finishes the page after posting the event.
                                dismissDialog(loadingDialog, false);
                                sendSelectResult(data == null ? "" : data.path, uploadFile.localPath, data != null ? data.url : "");
                            }

                            @Override
                            public void onFailure(String error) {
                                // Null or empty error text is replaced by a network hint. Failure
                                // also closes the page.
                                if (!StringUtils.isNotEmpty(error)) {
                                    error = "上传失败，请检查网络后重试";
                                }
                                ToastUtils2.showShort(error);
                                dismissDialog(loadingDialog, true);
                            }

                            @Override
                            public void onProgress(int progress) {
                                Logger.logWithTag(logTag, "onProgress " + progress);
                                if (progress == 100 && !timedOut) {
                                    //进度到100后30秒内仍未回调成功，则提示超时并关闭页面
                                    triggerTimeout();
                                }
                            }
                        });
                    } else {
                        // Without upload, the local file is reported directly. Passing a null url
                        // makes sendSelectResult leave out the url key.
                        dismissDialog(loadingDialog, false);
                        sendSelectResult(urlPath, path, null);
                    }
                } else {
                    ToastUtils2.showShort("保存图片失败");
                    dismissDialog(loadingDialog, true);
                }
            }
        }).start();
    }

    /**
     * @param percent 裁剪视图标准矩阵的缩放值，用于计算输出尺寸
     */
    public final Bitmap scaleForOutput(Bitmap bitmap, float percent) {
        Bitmap outBitmap;
        // With shortWidth 0, the crop is divided by the view's scale: a 1000x1000 crop at scale 2
        // becomes 500x500. Otherwise the shorter side becomes shortWidth and the aspect is kept.
        // Example: ratio 1.5, a 1000x1500 crop and shortWidth 360 give per 0.36 and an output of
        // 360x540.
        if (shortWidth == 0) {
            outBitmap = Bitmap.createScaledBitmap(bitmap, (int) (targetWidth * 1.0f / percent), (int) (targetHeight * 1.0f / percent), true);
        } else {
            // A ratio of 1 or more means height >= width, so width is the short side; otherwise
            // height is. Both branches overwrite the target fields with the output size.
            if (ratio >= 1) {
                float per = shortWidth * 1.0f / targetWidth;
                targetWidth = shortWidth;
                targetHeight = (int) (targetHeight * per);
            } else {
                float per = shortWidth * 1.0f / targetHeight;
                targetHeight = shortWidth;
                targetWidth = (int) (targetWidth * per);
            }
            outBitmap = Bitmap.createScaledBitmap(bitmap, PhotoCropActivity.this.targetWidth, PhotoCropActivity.this.targetHeight, true);

        }
        return outBitmap;
    }

    /**
     * Posts to the UI thread, so worker threads and upload callbacks can call it. Once the
     * activity is destroyed, it does nothing.
     */
    public final void dismissDialog(Dialog dialog, boolean isFinish) {
        Handler handler = uiHandler;
        if (handler == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                DensityUtils.dismissDialog(dialog);
                if (isFinish) {
                    finish();
                }
            }
        });
    }

    /**
     * Builds {data:{absolute_path, path, etag (MD5 of the saved file), url when given},
     * option:"publish_select_photo"} and posts it. PhotoSelectActivity also finishes on this
     * event, so the picker closes together with this page.
     */
    public final void sendSelectResult(String path, String absolutePath, String uploadFileUrl) {
        JSONObject object = new JSONObject();
        JSONObject dataObject = new JSONObject();
        try {
            dataObject.put("absolute_path", absolutePath);
            dataObject.put("path", path);
            dataObject.put("etag", HashUtil.fileMd5(absolutePath));
            if (uploadFileUrl != null) {
                dataObject.put("url", uploadFileUrl);
            }
            object.put("data", dataObject);
            object.put("option", "publish_select_photo");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EventBus.getDefault().post(new SelectPhotosCompleteEvent(object));
        finish();
    }

    /**
     * Arms one 30-second timer that toasts and closes the page. Upload success or onDestroy
     * cancels it by clearing the handler first.
     */
    public final void triggerTimeout() {
        Handler handler = uiHandler;
        if (handler == null) {
            return;
        }
        timedOut = true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips the timeout if the page is already closing or gone.
                if (PhotoCropActivity.this.isFinishing() ||
                        PhotoCropActivity.this.isDestroyed()) {
                    return;
                }
                ToastUtils2.showShort("上传超时，请检查网络后重试");
                dismissDialog(loadingDialog, true);
            }
        }, 30000);
    }
}
