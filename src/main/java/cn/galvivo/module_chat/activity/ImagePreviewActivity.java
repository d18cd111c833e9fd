/*
 * Shows one chosen photo for confirmation, with a toggle to send it at original size and a link to
 * an image editor. loadImage samples the file down to the display, applies the EXIF rotation, and
 * writes the file size next to the original-size label; GIFs are handed to Glide instead. The edit
 * link builds a fresh output path and opens the editor route with request 0xc8, and
 * onActivityResult reloads the edited file or the original. The done button returns "path" (the
 * edited file if there is one) and "isOri" to the caller, unless shared playback state stops it
 * first.
 */
package cn.galvivo.module_chat.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvivo.basics.BaseActivity;
import cn.galvivo.module_chat.util.ChatPlaybackState;

import com.bumptech.glide.Glide;

import app.ui.ColorRes;
import app.ui.dialog.IdRes;
import app.ui.dialog.LayoutRes;
import app.ui.ResString;

import java.io.File;
import java.io.IOException;

import app.AppContext;
import cn.galvivo.utilcode.util.ActivityTracker;

import app.util.StringUtils;
import app.util.StoragePaths;
import util.ToastUtils2;

import app.route.RouteDispatcher;

/**
 * 聊天照片预览Activity
 */
public class ImagePreviewActivity extends BaseActivity implements View.OnClickListener {

    public ImageView previewImage;
    /**
     * 原始大小按钮
     */
    public CheckBox originalCheckBox;
    /**
     * 显示文件大小
     */
    public TextView sizeText;
    /**
     * Taken from the "path" extra in onCreate.
     */
    public String imagePath;
    /**
     * Set when the editor returns; when non-empty it is preferred over imagePath on done.
     */
    public String editedPath;
    /**
     * 是否可编辑
     */
    public boolean canEdit;
    /**
     * Holds this activity as the context for the anonymous listeners and the route navigation.
     */
    public Activity activity;

    /**
     * 格式化文件大小
     *
     * @param sz 文件字节数
     * @return 带单位的大小
     */
    public final String formatSize(long sz) {
        // Integer division truncates toward the lower unit. Example: 1536 gives "1K", and
        // 5,000,000 gives 5000000/1024 = 4882, then /1024 = 4, so "4M".
        StringBuilder ret = new StringBuilder();
        if (sz < 1024) {
            ret.append(sz);
            ret.append("B");
        } else if (sz < 1024 * 1024) {
            ret.append(sz / 1024);
            ret.append("K");
        } else {
            ret.append((sz / 1024) / 1024);
            ret.append("M");
        }
        return ret.toString();
    }

    /**
     * 构建编辑后保存的路径
     *
     * @return 保存的路径
     */
    public final String buildOutputPath() {
        // Null imagePath yields an empty string.
        if (imagePath != null) {

            // Without a dot after the last slash, the whole name is used and the extension is
            // empty.
            int nameStart = imagePath.lastIndexOf("/") + 1;
            int dotIndex = imagePath.lastIndexOf(".");
            if (dotIndex < nameStart) {
                dotIndex = imagePath.length();
            }
            String fileNameTmp = imagePath.substring(
                    nameStart,
                    dotIndex);

            String fileName = fileNameTmp;
            // Only names containing "screenshot" in any case are lowercased and renamed. Example:
            // "/sdcard/DCIM/Screenshot_1.png" becomes the name "image_1" with extension ".png".
            if (fileNameTmp.toLowerCase().contains("screenshot")) {
                fileName = fileNameTmp.toLowerCase().replace("screenshot", "image");
            } else {
                fileName = fileNameTmp;
            }


            // The extension keeps its leading dot, or is empty when dotIndex was moved to the end.
            String fileExt = imagePath.substring(dotIndex);
            // Empty, GIF or temporary extensions are saved as ".jpg".
            if (StringUtils.isEmpty(fileExt) || fileExt.toLowerCase().contains(".gif") || fileExt.toLowerCase().contains(".tmp")) {
                fileExt = ".jpg";
            }

            // The current millisecond time makes each call's path different, so repeated edits do
            // not overwrite each other.
            String path = StoragePaths.cameraDir + fileName + System.currentTimeMillis() + fileExt;
            File resultFile = new File(path);
            // Creates the camera directory before the editor needs to write into it.
            if (!resultFile.getParentFile().exists()) {
                resultFile.getParentFile().mkdirs();
            }
            return path;
        } else {
            return "";
        }
    }

    /**
     * load图片到预览界面
     * 1.gif图片交给Glide加载
     * 2.其他图片按屏幕大小采样，并按Exif方向旋转
     * 3.文件不存在时直接关闭界面
     *
     * @param path 图片路径
     */
    public final void loadImage(String path) {
        // Null or empty path does nothing; a missing file or a directory closes the screen.
        if (path != null && !path.equals("")) {
            File file = new File(path);
            if (!file.exists() || file.isDirectory()) {
                finish();
                return;
            }
            int windowWidth = 0, windowHeight = 0;
            // GIFs are decoded only for their bounds, and Glide loads them at that original size
            // through the top activity.
            if (path.endsWith(".gif")) {
                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, opt);
                Glide.with(ActivityTracker.getTopActivity())
                                   .load(path).override(opt.outWidth, opt.outHeight)
                                   .into(previewImage);
            } else {
                try {
                    BitmapFactory.Options opt = new BitmapFactory.Options();
                    opt.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(path, opt);
                    // The longer side is fitted to the display and the other is scaled in
                    // proportion. Example: 4000×3000 on a 1080-wide display gives 1080×810.
                    if (opt.outWidth > opt.outHeight) {
                        windowWidth = getWindowManager().getDefaultDisplay().getWidth();
                        windowHeight = opt.outHeight * windowWidth / opt.outWidth;
                    } else {
                        windowHeight = getWindowManager().getDefaultDisplay().getHeight();
                        windowWidth = opt.outWidth * windowHeight / opt.outHeight;
                    }

                    Bitmap bitmap;
                    int height = opt.outHeight;
                    int width = opt.outWidth;
                    int inSampleSize = 1;
                    // Doubles inSampleSize while both halved sides still exceed the target.
                    // Example: halves 2000 and 1500 against 1080 and 810 stop at 2, decoding
                    // 2000×1500.
                    if (height > windowHeight || width > windowWidth) {
                        int halfHeight = height / 2;
                        int halfWidth = width / 2;
                        while (halfHeight / inSampleSize > windowHeight && halfWidth / inSampleSize > windowWidth) {
                            inSampleSize *= 2;
                        }
                    }
                    opt.inSampleSize = inSampleSize;
                    opt.inJustDecodeBounds = false;
                    // Scale from the sampled size to the target; in the example both are 1080/2000
                    // = 0.54.
                    float scaleWidth = (float) windowWidth / (width / inSampleSize);
                    float scaleHeight = (float) windowHeight / (height / inSampleSize);
                    Matrix matrix = new Matrix();
                    matrix.postScale(scaleWidth, scaleHeight);
                    bitmap = BitmapFactory.decodeFile(path, opt);
                    if (bitmap == null) {
                        return;
                    }
                    ExifInterface exif = new ExifInterface(path);
                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    // Matrix.setRotate resets the matrix, so for the rotated orientations the
                    // earlier scale is dropped and only the rotation applies.
                    switch (orientation) {
                        case ExifInterface.ORIENTATION_NORMAL:
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            matrix.setRotate(90f);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            matrix.setRotate(180f);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            matrix.setRotate(270f);
                            break;
                    }
                    // Filtering is on, so the scaled or rotated result is smoothed.
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    if (bitmap == null) {
                        return;
                    }
                    previewImage.setImageBitmap(bitmap);
                    // An empty file shows the plain original label without a size.
                    if (formatSize(file.length()).equals("0B")) {
                        sizeText.setText(getString(ResString.originalImage));
                    } else {
                        sizeText.setText(getString(ResString.originalImage) + "(" + formatSize(file.length()) + ")");
                    }
                } catch (IOException e) {

                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 0xc8 is the request code used when opening the editor from the edit link.
        if (requestCode == 0xc8 && resultCode == Activity.RESULT_OK) {
            editedPath = data.getStringExtra("edited_path");
            // An empty edited path means the editor kept nothing, so the original is shown again.
            if (StringUtils.isNotEmpty(editedPath)) {
                loadImage(editedPath);
            } else {
                loadImage(imagePath);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == IdRes.doneButton) {
            // Two shared playback values can block the done action: a non-empty lastPath is shown
            // as a toast and stops here, and a lastDuration of 1 stops without a message.
            if (StringUtils.isNotEmpty(ChatPlaybackState.lastPath)) {
                ToastUtils2.showShortWithContext(activity, ChatPlaybackState.lastPath);
                return;
            }
            if (1 == ChatPlaybackState.lastDuration) {
                return;
            }
            Intent intent = new Intent();
            // The returned "path" and "isOri" are what ChatPhotoListActivity forwards under
            // request 4018.
            if (StringUtils.isNotEmpty(editedPath)) {
                intent.putExtra("path", editedPath);
            } else {
                intent.putExtra("path", imagePath);
            }
            intent.putExtra("isOri", originalCheckBox.isChecked());
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 23 and above the status bar gets dark icons and the statusBar color.
        if (Build.VERSION.SDK_INT >= 23) {
            int option = getWindow().getDecorView().getSystemUiVisibility();
            getWindow().getDecorView().setSystemUiVisibility(option | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(getResources().getColor(ColorRes.statusBar));
        }
        setContentView(LayoutRes.activityImagePreview);

        activity = this;
        imagePath = getIntent().getStringExtra("path");
        canEdit = getIntent().getBooleanExtra("can_edit", false);
        originalCheckBox = findViewById(IdRes.originalCheckBox);
        previewImage = findViewById(IdRes.previewImage);
        sizeText = findViewById(IdRes.sizeText);
        TextView editText = findViewById(IdRes.editText);

        findViewById(IdRes.doneButton).setOnClickListener(this);
        // The edit link is made visible here whatever canEdit holds.
        editText.setVisibility(View.VISIBLE);

        // If the file is missing, loadImage finishes the activity during onCreate.
        loadImage(imagePath);

        sizeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the size label flips the original-size box, the same as tapping the box
                // itself.
                boolean isChecked = originalCheckBox.isChecked();
                originalCheckBox.setChecked(!isChecked);
            }
        });

        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap builds a new output path with a new timestamp; the editor receives both
                // the source and that output path.
                String outPath = buildOutputPath();
                RouteDispatcher.INSTANCE.buildPostcard(
                        "/image/image_edit","")
                                        .withString("path", imagePath)
                                        .withString("outPath", outPath)
                                        .navigation(activity, 0xc8);
            }
        });
    }
}
