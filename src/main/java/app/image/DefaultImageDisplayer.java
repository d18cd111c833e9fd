/*
 * Displays images without a fade: display cancels any animation running on the view and sets the
 * drawable at once.
 */
package app.image;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import imageview.DisplayImageView;

public class DefaultImageDisplayer implements ImageDisplayer {
    @Override
    public boolean shouldFadeIn() {
        return false;
    }

    @Override
    public void display(@NonNull DisplayImageView imageView, @NonNull Drawable drawable) {
        imageView.clearAnimation();
        imageView.setImageDrawable(drawable);
    }

    @NonNull
    @Override
    public String toString() {
        return "DefaultImageDisplayer";
    }
}
