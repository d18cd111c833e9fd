/*
 * Shows a URL image as a blurred background, optionally with the unblurred image drawn above it.
 * Size and blur settings come from XML attributes. setImageURI loads the thumbnail and then the
 * blurred copy with Glide, blurring through a RenderEffect on API 31+ and through a Glide
 * transformation on older systems. The stored URL turns repeat calls for the same image into
 * no-ops.
 */
package cn.galvivo.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.RenderEffect;
import android.graphics.Shader;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.wasabeef.glide.transformations.BlurTransformation;

import cn.galvivo.utilcode.util.ActivityTracker;

import com.bumptech.glide.Glide;

import com.bumptech.glide.request.RequestOptions;

import image.ImageOptions;

import app.ui.ColorRes;
import app.ui.dialog.IdRes;
import app.ui.dialog.LayoutRes;
import uikit.StyleableRes;

import app.util.ImageLoader;
import app.util.Logger;

public class ColorvBlurImageView extends FrameLayout {

    public String imageUrl;
    public Context context;
    public ImageView contentImage;
    public ImageView blurImageView;
    /**
     * Defaults to false only when no attributes are given. With attributes, a missing
     * showThumbnail attribute reads as true.
     */
    public boolean showThumbnail = false;
    //模糊效果开关
    public boolean blurEnabled = true;
    public int blurMode = 1;
    public float blurScale = 1;
    public int blurRadius = 25;
    public int blurSampling = 2;

    public ColorvBlurImageView(@NonNull Context context) {
        super(context);
        initAttributes(context, null);
    }

    public ColorvBlurImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public ColorvBlurImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    public final void initAttributes(@NonNull Context context, @Nullable AttributeSet attrs) {
        Logger.logWithTag("BlurImage", "setBlurEdge:init ");
        this.context = context;
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableRes.ColorvBlurImageView);
            showThumbnail = typedArray.getBoolean(StyleableRes.ColorvBlurImageView_showThumbnail, true);
            blurEnabled = typedArray.getBoolean(StyleableRes.ColorvBlurImageView_blurEnabled, true);
            blurMode = typedArray.getInt(StyleableRes.ColorvBlurImageView_blurMode, 1);
            blurScale = typedArray.getFloat(StyleableRes.ColorvBlurImageView_blurScale, 1f);
            blurRadius = typedArray.getInt(StyleableRes.ColorvBlurImageView_blurRadius, 25);
            blurSampling = typedArray.getInt(StyleableRes.ColorvBlurImageView_blurSampling, 2);
            typedArray.recycle();
        }
        // Attached directly to this layout, so rootView is this FrameLayout and both image views
        // are found inside it.
        View rootView = LayoutInflater.from(context).inflate(LayoutRes.view_blur_image, this, true);
        contentImage = rootView.findViewById(IdRes.iv_content);
        blurImageView = rootView.findViewById(IdRes.iv_blur);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Logger.logWithTag("BlurImage", "onDraw");

        // Passes the stored URL, which always equals imageUrl or is null, so the guard in
        // setImageURI turns this into a no-op.
        setImageURI(imageUrl);

    }


    public void setImageURI(@Nullable String uriPath) {
        Logger.logWithTag("BlurImage", "setBlurEdge:setImageURI " + uriPath);
        // Null, empty or already loaded URLs are ignored. imageUrl is stored before loading
        // begins, so a later failure does not allow the same URL to be retried.
        if (uriPath != null && !TextUtils.isEmpty(uriPath) && !uriPath.equals(imageUrl)) {
            imageUrl = uriPath;

            Logger.logWithTag("BlurImage", "setBlurEdge:setImageURI ok ");
            // 加载图片
            if (showThumbnail) {
                contentImage.setVisibility(View.VISIBLE);
                ImageLoader.loadCropped(context, uriPath, ColorRes.image_placeholder, contentImage);
            } else {
                contentImage.setVisibility(View.GONE);
            }

            // Stops before the blur load once the activity is gone. The thumbnail request above
            // may already have started.
            if (!ActivityTracker.isActivityAlive(context)) {
                return;
            }
            // 加载模糊图片
            RequestOptions options = new RequestOptions().apply(ImageOptions.DEFAULT);
            if (!blurEnabled) {
                // On API 31+ the effect is cleared, so a view reused with blur switched off loses
                // its earlier blur.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    blurImageView.setRenderEffect(null);
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // Blurs the view itself on API 31+. blurSampling is not used on this path.
                blurImageView.setRenderEffect(
                        RenderEffect.createBlurEffect(
                                blurRadius, blurRadius, Shader.TileMode.CLAMP
                        )
                );
            } else {
                // Before API 31 the blur is baked into the loaded bitmap, downsampled by
                // blurSampling.
                options.transform(
                        new BlurTransformation(
                                blurRadius,
                                blurSampling
                        )
                );
            }
            // Glide is bound to the application context, so the load is not tied to the activity
            // lifecycle.
            Glide
                    .with(context.getApplicationContext())
                    .load(uriPath)
                    .placeholder(ColorRes.image_placeholder)
                    .apply(options)
                    .dontAnimate()
                    .into(blurImageView);
        }
    }

}
