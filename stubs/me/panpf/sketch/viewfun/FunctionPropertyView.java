// Stand-in for Sketch's FunctionPropertyView (me.panpf.sketch, not served here): a plain ImageView; pinch zoom is not done here.
package me.panpf.sketch.viewfun;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class FunctionPropertyView extends ImageView {

    public FunctionPropertyView(Context context) {
        super(context);
    }

    public FunctionPropertyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FunctionPropertyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // No pinch zoom here: the switch has nothing to turn on.
    public void setZoomEnabled(boolean enabled) {
    }
}
