/*
 * Shows an image chat message inside a chat row and opens the full-size original on tap.
 * showMessage sends the user's own messages to dealLocalImage, which draws a downsampled,
 * EXIF-rotated bitmap of the local file. All other messages, and own ones whose file is gone, go
 * to dealNetImage, which walks the SDK's image list. There the thumbnail entry is drawn as a GIF
 * from its URL, from a cached thumbnail file, or after downloading the thumbnail into the cache.
 * The original entry is wired to the bubble's click, and navToImageView opens the preview from a
 * cached original or downloads it, with the clickNum and isDownloading fields holding back
 * parallel downloads.
 */
package cn.galvivo.module_chat.bean.message;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import cn.galvivo.module_chat.activity.PhotoMultiPreviewActivity;
import cn.galvivo.module_chat.adapter.MyChatAdapter;
import cn.galvivo.module_chat.util.ShowProgressUtil;
import cn.galvivo.ui.RoundRectImageView;
import cn.galvivo.utils.FileUtil;

import com.bumptech.glide.Glide;
import com.tencent.imsdk.v2.V2TIMDownloadCallback;
import com.tencent.imsdk.v2.V2TIMElem;
import com.tencent.imsdk.v2.V2TIMImageElem;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;

import app.ui.dialog.DrawableRes2;
import app.ui.dialog.IdRes;
import app.ui.dialog.LayoutRes;
import app.ui.ResString;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.AppContext;

import image.ImageOptions;

import app.util.DensityUtils;
import util.ToastUtils2;
import app.util.Logger;
import app.util.StringUtils;

public class ImageMessage extends Message {

    /**
     * Counts entries into navToImageView; it is reset to 0 at the end of both branches there, and
     * a call that finds it above 1 returns at once.
     */
    private int clickNum;
    /**
     * True while a download of the original started by navToImageView is running; set before
     * downloadImage and cleared in both onSuccess and onError.
     */
    private boolean isDownloading;

    private static final String TAG = "ImageMessage";

    public ImageMessage(V2TIMMessage message) {

        this.message = message;

    }

    /**
     * Builds a new outgoing image message from a local file path through the SDK message manager.
     */
    public ImageMessage(String path, boolean isFile) {
        message = V2TIMManager.getMessageManager().createImageMessage(path);
    }

    /**
     * Draws the sender's own image from its local path. isGif makes the view load the file through
     * Glide as an animated GIF, while other images use the decoded thumbnail bitmap. If the file
     * no longer exists, the remote entries are used instead.
     */
    private void dealLocalImage(final MyChatAdapter.ViewHolder holder, final Context context, boolean isGif) {

        V2TIMImageElem imageElem = message.getImageElem();
        final File originFile = new File(imageElem.getPath());

        if (!originFile.exists()) {
            dealNetImage(holder, context);
        } else {
            final Bitmap bitmap = getThumb(imageElem.getPath());
            // A file that cannot be decoded leaves the bubble untouched.
            if (bitmap == null) {
                return;
            }
            RelativeLayout bubbleView = getBubbleView(holder);

            View convertView = LayoutInflater.from(AppContext.INSTANCE.getAppContext()).inflate(LayoutRes.imageBubble, bubbleView, false);

            RoundRectImageView cover = (RoundRectImageView) convertView.findViewById(IdRes.coverView);
            RoundRectImageView overlay = (RoundRectImageView) convertView.findViewById(IdRes.overlayView);
            RoundRectImageView imageView = (RoundRectImageView) convertView.findViewById(IdRes.imageView);
            // The longer side is fixed at 140dp and the other is scaled by the aspect ratio,
            // multiplying before dividing to keep integer precision; e.g. with 140dp = 420px, a
            // 500x375 bitmap gives 420 by 420*375/500 = 315 px.
            if (bitmap.getWidth() > bitmap.getHeight()) {
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();
                layoutParams.width = DensityUtils.dp2px(140.0F);
                layoutParams.height = DensityUtils.dp2px(140.0F) * bitmap.getHeight() / bitmap.getWidth();
                imageView.setLayoutParams(layoutParams);
                overlay.setVisibility(View.GONE);
                cover.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                if (isGif) {
                    Glide.with(context).asGif().load(originFile).apply(ImageOptions.DEFAULT).into(imageView);
                } else {
                    imageView.setImageBitmap(bitmap);
                }
            } else {
                // Portrait or square: the height is fixed at 140dp and the width is scaled, e.g. a
                // 135x240 bitmap at 420px gives a width of 420*135/240 = 236 px.
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();
                layoutParams.height = DensityUtils.dp2px(140.0F);
                layoutParams.width = DensityUtils.dp2px(140.0F) * bitmap.getWidth() / bitmap.getHeight();
                imageView.setLayoutParams(layoutParams);
                overlay.setVisibility(View.GONE);
                cover.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                if (isGif) {
                    Glide.with(context).asGif().load(originFile).apply(ImageOptions.DEFAULT).into(imageView);
                } else {
                    imageView.setImageBitmap(bitmap);
                }
            }

            // The bubble's background and padding are removed so the image itself forms the
            // bubble, sized to its content.
            bubbleView.setBackground(null);
            bubbleView.setPadding(0, 0, 0, 0);
            bubbleView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            bubbleView.addView(convertView);

            // Only the original-size entry gets a click handler, and the loop stops at the first
            // one found.
            if (StringUtils.isNotEmpty(message.getImageElem().getImageList())) {
                for (final V2TIMImageElem.V2TIMImage msg : message.getImageElem().getImageList()) {
                    if (msg.getType() == V2TIMImageElem.V2TIMImage.V2TIM_IMAGE_TYPE_ORIGIN) {
                        getBubbleView(holder).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // While the message is still sending, a tap shows a toast instead
                                // of opening the preview.
                                if (message.getStatus() == V2TIMMessage.V2TIM_MSG_STATUS_SENDING) {
                                    ToastUtils2.showShort("发送中...");
                                } else {
                                    navToImageView(msg, context);
                                }
                            }
                        });
                        break;
                    }
                }
            }

        }
    }

    /**
     * Walks the image list in order. msg holds the original entry only once the loop has passed
     * it, so showGif gets null for it when the thumbnail comes first. The thumbnail entry decides
     * how the bubble is drawn.
     */
    private void dealNetImage(MyChatAdapter.ViewHolder holder, Context context) {
        V2TIMImageElem.V2TIMImage msg = null;
        for (V2TIMImageElem.V2TIMImage imgMsg : message.getImageElem().getImageList()) {
            if (imgMsg.getType() == V2TIMImageElem.V2TIMImage.V2TIM_IMAGE_TYPE_ORIGIN) {
                msg = imgMsg;
            }

            // A thumbnail whose UUID ends in .gif is shown animated and ends the loop, so later
            // entries get no click handler in this pass.
            if (imgMsg.getType() == V2TIMImageElem.V2TIMImage.V2TIM_IMAGE_TYPE_THUMB
                    && ((imgMsg.getUrl() != null && imgMsg.getUUID().toLowerCase().endsWith(".gif"))
                    || (imgMsg.getUUID() != null && imgMsg.getUUID().toLowerCase().endsWith(".gif")))) {
                showGif(holder, imgMsg, context, msg);
                break;
            }

            // The thumbnail is cached under its UUID, the same name showNetworkImage downloads to,
            // so once a download has finished later binds draw it from the file.
            if (imgMsg.getType() == V2TIMImageElem.V2TIMImage.V2TIM_IMAGE_TYPE_THUMB) {
                final String imageName = imgMsg.getUUID();
                if (FileUtil.isCacheFileExist(imageName)) {
                    showThumb(context, holder, imageName);
                } else {
                    showNetworkImage(context, holder, imgMsg);
                }
            }

            // The original entry becomes the bubble's click target; if several were listed, the
            // last one set wins.
            if (imgMsg.getType() == V2TIMImageElem.V2TIMImage.V2TIM_IMAGE_TYPE_ORIGIN) {
                final V2TIMImageElem.V2TIMImage finalMsg = imgMsg;
                getBubbleView(holder).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        navToImageView(finalMsg, context);
                    }
                });
            }
        }
    }

    /**
     * Decodes a bitmap sized for the bubble. A first pass reads only the bounds, the target size
     * is derived from them, and inSampleSize becomes the largest power of two that keeps both
     * halved dimensions above the target. Returns null when the file cannot be decoded or its EXIF
     * data cannot be read.
     */
    private Bitmap getThumb(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int width = options.outWidth;
        int height = options.outHeight;
        int newWidth;
        int newHeight;

        // Landscape targets 35% of the screen width at a 0.56 ratio; e.g. 4000x3000 on a 1080 px
        // screen gives a 378x211 target. Halves 2000x1500 divided by 1, 2 and 4 stay above it, but
        // 1500/8 = 187 is not above 211, so inSampleSize is 8 and the decode is 500x375.
        if (width > height) {
            newWidth = (int) (DensityUtils.getScreenWidth(AppContext.INSTANCE.getAppContext()) * 0.35);
            newHeight = (int) (newWidth * 0.56);
        } else {
            // Portrait targets 198 px high, e.g. 1080x1920 gives a 111x198 target and also
            // inSampleSize 8, decoding to 135x240.
            newWidth = width * 198 / height;
            newHeight = 198;
        }
        int ratioWidth = 1;
        if ((height > newHeight || width > newWidth)) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / ratioWidth) > newHeight
                    && (halfWidth / ratioWidth) > newWidth) {
                ratioWidth *= 2;
            }
        }
        try {
            options.inSampleSize = ratioWidth;
            options.inJustDecodeBounds = false;
            Matrix matrix = new Matrix();

            Bitmap bmp = BitmapFactory.decodeFile(path, options);
            if (bmp == null) {
                return null;
            }
            // The EXIF orientation tag becomes a rotation applied while copying, so photos stored
            // sideways show upright; other values, mirrored ones included, leave the matrix as
            // identity.
            ExifInterface exif = new ExifInterface(path);
            switch (exif.getAttributeInt("Orientation", ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    matrix.setRotate(90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    matrix.setRotate(180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    matrix.setRotate(270);
                    break;
            }
            // The copy is rotated by the matrix with filtering on; for 90 or 270 degrees its width
            // and height swap, and callers size the bubble from the rotated bitmap.
            return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Opens the preview activity for the original image. The original is cached under "origin"
     * plus the UUID, so it does not collide with the thumbnail cached under the bare UUID.
     */
    private void navToImageView(V2TIMImageElem.V2TIMImage msg, Context context) {
        clickNum++;
        if (clickNum > 1) {
            return;
        }
        final String imageName = msg.getUUID();
        String originalImageName = "origin" + imageName;
        if (FileUtil.isCacheFileExist(originalImageName)) {
            ArrayList<String> imgLis = new ArrayList<>();
            imgLis.add(FileUtil.getCacheFilePath(originalImageName));
            PhotoMultiPreviewActivity.showActivity(context, imgLis, true, false, 0, false, true, false);
            clickNum = 0;
        } else {
            // The progress dialog is shown before the in-flight check and is dismissed right away
            // when a download is already running; the cast requires context to be an Activity.
            final Dialog progressDialog = ShowProgressUtil.showProgressDialog((Activity) context, "加载图片...");
            if (!isDownloading) {
                isDownloading = true;

                // Both callbacks dismiss the dialog and clear isDownloading; only success opens
                // the preview with the downloaded file.
                msg.downloadImage(FileUtil.getCacheFilePath(originalImageName),
                        new V2TIMDownloadCallback() {

                            @Override
                            public void onProgress(V2TIMElem.V2ProgressInfo progressInfo) {
                            }

                            @Override
                            public void onError(int code, String desc) {
                                Logger.logEmpty(TAG, "getImage failed. code: " + code + " errmsg: " + desc);
                                ToastUtils2.showShortWithContext(context, "下载失败");
                                isDownloading = false;
                                ShowProgressUtil.safeDismiss(progressDialog);
                            }

                            @Override
                            public void onSuccess() {
                                ShowProgressUtil.safeDismiss(progressDialog);
                                isDownloading = false;
                                ArrayList<String> images = new ArrayList<>();
                                images.add(FileUtil.getCacheFilePath(originalImageName));
                                PhotoMultiPreviewActivity.showActivity(context, images, true, false, 0, false, true, false);
                            }
                        });
            } else {
                ToastUtils2.showShortWithContext(context, "下载中...");
                ShowProgressUtil.safeDismiss(progressDialog);
            }
            // Reset synchronously, before any download callback fires; repeated taps during a
            // download are held back by isDownloading instead.
            clickNum = 0;
        }
    }

    /**
     * Draws an animated GIF from the entry's URL at a size fitted into 140dp, falling back to
     * 150x160 when the SDK reports no size. That fallback is portrait, so at 420px for 140dp the
     * view is 420*150/160 = 393 by 420 px.
     */
    private void showGif(final MyChatAdapter.ViewHolder holder, V2TIMImageElem.V2TIMImage v2TIMImage, final Context context, final V2TIMImageElem.V2TIMImage msg) {
        if (v2TIMImage == null) {
            return;
        }
        //初始化GifImageView对象
        int width = v2TIMImage.getWidth();
        if (width <= 0) {
            width = 150;
        }
        int height = v2TIMImage.getHeight();
        if (height <= 0) {
            height = 160;
        }

        // These first values are overwritten by the branch below in both cases.
        int bw = DensityUtils.dp2px(140.0F);
        int bh = DensityUtils.dp2px(140.0F) * height / width;
        if (width > height) {
            bw = DensityUtils.dp2px(140.0F);
            bh = DensityUtils.dp2px(140.0F) * height / width;
        } else {
            bh = DensityUtils.dp2px(140.0F);
            bw = DensityUtils.dp2px(140.0F) * width / height;
        }
        ImageView gifImageView = new ImageView(AppContext.INSTANCE.getAppContext());
        gifImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        gifImageView.setLayoutParams(new RelativeLayout.LayoutParams(bw, bh));

        RelativeLayout bubbleView = getBubbleView(holder);
        bubbleView.setBackground(null);
        bubbleView.setPadding(0, 0, 0, 0);
        bubbleView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // override makes Glide decode at the view's size, and the placeholder shows until the GIF
        // arrives.
        Glide.with(AppContext.INSTANCE.getAppContext()).asGif()
                .placeholder(DrawableRes2.imagePlaceholder)
                .load(v2TIMImage.getUrl())
                .override(bw, bh)
                .into(gifImageView);
        bubbleView.addView(gifImageView);

        // The click handler opens msg, the original entry passed in, and is attached only when
        // v2TIMImage itself is of original type.
        if (v2TIMImage.getType() == V2TIMImageElem.V2TIMImage.V2TIM_IMAGE_TYPE_ORIGIN) {
            bubbleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (msg != null) {
                        navToImageView(msg, context);
                    }
                }
            });
        }

    }

    /**
     * Shows a placeholder sized from the entry's reported dimensions, then downloads the thumbnail
     * into the cache under its UUID and swaps in the decoded bitmap. A failed download leaves the
     * placeholder in place.
     */
    private void showNetworkImage(Context context, final MyChatAdapter.ViewHolder holder, final V2TIMImageElem.V2TIMImage msg) {
        if (msg == null) {
            return;
        }
        RelativeLayout bubbleView = getBubbleView(holder);

        View convertView = LayoutInflater.from(context.getApplicationContext()).inflate(LayoutRes.imageBubble, bubbleView, false);

        final RoundRectImageView cover = (RoundRectImageView) convertView.findViewById(IdRes.coverView);
        RoundRectImageView overlay = (RoundRectImageView) convertView.findViewById(IdRes.overlayView);
        RoundRectImageView imageView = (RoundRectImageView) convertView.findViewById(IdRes.imageView);
        // The cover's layout params object is edited in place before the inflated view is attached
        // to the bubble.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) cover.getLayoutParams();
        int width = msg.getWidth();
        if (width <= 0) {
            width = 150;
        }
        int height = msg.getHeight();
        if (height <= 0) {
            height = 160;
        }
        if (width > height) {
            layoutParams.width = DensityUtils.dp2px(140.0F);
            layoutParams.height = DensityUtils.dp2px(140.0F) * height / width;
        } else {
            layoutParams.height = DensityUtils.dp2px(140.0F);
            layoutParams.width = DensityUtils.dp2px(140.0F) * width / height;
        }

        cover.setVisibility(View.VISIBLE);
        overlay.setVisibility(View.GONE);
        imageView.setVisibility(View.GONE);
        cover.setImageResource(DrawableRes2.imagePlaceholder);
        // The callback runs after this method has returned, which is why cover and msg are
        // captured as final.
        msg.downloadImage(FileUtil.getCacheFilePath(msg.getUUID()),
                new V2TIMDownloadCallback() {

                    @Override
                    public void onProgress(V2TIMElem.V2ProgressInfo progressInfo) {
                    }

                    @Override
                    public void onError(int code, String desc) {
                    }

                    @Override
                    public void onSuccess() {
                        Bitmap bitmap = getThumb(FileUtil.getCacheFilePath(msg.getUUID()));
                        if (bitmap == null) {
                            return;
                        }
                        cover.setImageBitmap(bitmap);
                    }
                });

        bubbleView.setBackground(null);
        bubbleView.setPadding(0, 0, 0, 0);
        bubbleView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        bubbleView.addView(convertView);

    }

    /**
     * Draws a thumbnail that is already in the cache. The bubble is sized from the decoded,
     * rotated bitmap, so the 150x160 fallbacks only guard against zero sizes.
     */
    private void showThumb(Context context, MyChatAdapter.ViewHolder holder, String imageName) {
        RelativeLayout bubbleView = getBubbleView(holder);
        Bitmap image = getThumb(FileUtil.getCacheFilePath(imageName));
        if (image == null) {
            return;
        }
        View convertView = LayoutInflater.from(context.getApplicationContext()).inflate(LayoutRes.imageBubble, bubbleView, false);
        RoundRectImageView cover = (RoundRectImageView) convertView.findViewById(IdRes.coverView);
        cover.setVisibility(View.VISIBLE);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) cover.getLayoutParams();
        int width = image.getWidth();
        if (width <= 0) {
            width = 150;
        }
        int height = image.getHeight();
        if (height <= 0) {
            height = 160;
        }
        if (width > height) {
            layoutParams.width = DensityUtils.dp2px(140.0F);
            layoutParams.height = DensityUtils.dp2px(140.0F) * height / width;
        } else {
            layoutParams.height = DensityUtils.dp2px(140.0F);
            layoutParams.width = DensityUtils.dp2px(140.0F) * width / height;
        }
        cover.setImageBitmap(image);

        bubbleView.setBackground(null);
        bubbleView.setPadding(0, 0, 0, 0);
        bubbleView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        bubbleView.addView(convertView);
    }

    @Override
    public void save() {

    }

    @Override
    public SpannableStringBuilder getSummary() {

        // The list summary is one fixed localized text, whatever the image.
        return new SpannableStringBuilder(AppContext.INSTANCE.getAppContext().getString(ResString.imageSummary));
    }

    @Override
    public void showMessage(MyChatAdapter.ViewHolder holder, Context context) {
        // The holder is reset through clearView before any bubble is drawn.
        clearView(holder);

        List<V2TIMImageElem.V2TIMImage> imgList = message.getImageElem().getImageList();
        // An empty image list gives no first entry, so the GIF check below is false.
        V2TIMImageElem.V2TIMImage v2TIMImage = StringUtils.isNotEmpty(imgList) ? imgList.get(0) : null;
        // The user's own messages read the local file first; all others go straight to the remote
        // entries.
        if (message.isSelf()) {
            dealLocalImage(holder, context, v2TIMImage != null && ((v2TIMImage.getUrl() != null && v2TIMImage.getUrl().toLowerCase().endsWith(".gif")) ||
                    (v2TIMImage.getUUID() != null && v2TIMImage.getUUID().toLowerCase().endsWith(".gif"))));
        } else {
            dealNetImage(holder, context);
        }

        showStatus(holder);
    }
}
