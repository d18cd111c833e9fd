/*
 * A Scroller whose five-argument startScroll multiplies the duration by durationScale, which
 * defaults to 1, before the int cast. For example, 250 ms at a scale of 2.0 becomes 500 ms.
 */
package app.ui3;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class ScaledScroller extends Scroller {

    public double durationScale = 1d;

    public ScaledScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setDurationScale(double scale) {
        durationScale = scale;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, (int)(duration * durationScale));
    }
}
