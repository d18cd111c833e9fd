/*
 * Lets a displayer stop any running animation and set the drawable, whatever view implements it.
 */
package imageview;

import android.graphics.drawable.Drawable;

/**
 * A view that shows a loaded image: what an ImageDisplayer puts the drawable into.
 */
public interface DisplayImageView {
    void clearAnimation();

    void setImageDrawable(Drawable drawable);
}
