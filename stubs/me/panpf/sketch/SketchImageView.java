// Stand-in for Sketch's SketchImageView (me.panpf.sketch, not served here): the app loads its images into it as into any ImageView.
package me.panpf.sketch;

import android.content.Context;
import android.util.AttributeSet;

import me.panpf.sketch.viewfun.FunctionPropertyView;

/**
 * Only constructors here; Sketch's displayImage methods are absent.
 */
public class SketchImageView extends FunctionPropertyView {

    public SketchImageView(Context context) {
        super(context);
    }

    public SketchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SketchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
