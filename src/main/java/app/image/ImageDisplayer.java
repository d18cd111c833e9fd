package app.image;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import imageview.DisplayImageView;

/**
 * Strategy for putting a loaded Drawable into a DisplayImageView, optionally with a fade-in.
 */
public interface ImageDisplayer {
    /**
     * 是否渐变
     * @return true 渐变，反之
     */
    boolean shouldFadeIn();

    /**
     * 将 Drawable 显示到 imageView
     * @param imageView 需要显示图片的 view
     * @param drawable 要显示的 Drawable
     */
    void display(@NonNull DisplayImageView imageView, @NonNull Drawable drawable);

}
