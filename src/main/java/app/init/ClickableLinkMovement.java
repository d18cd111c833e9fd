/*
 * Link movement method that passes taps outside any link on to the TextView's parent, shared as
 * one lazily created instance.
 */
package app.init;

import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

public class ClickableLinkMovement extends LinkMovementMethod {
    public static ClickableLinkMovement instance;

    public static ClickableLinkMovement getInstance() {
        if (instance == null) {
            instance = new ClickableLinkMovement();
        }
        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView view, Spannable buffer, MotionEvent event) {
        boolean handled = super.onTouchEvent(view, buffer, event);
        // Action 1 is MotionEvent.ACTION_UP. The parent is clicked only when no link consumed the
        // touch, and the original false result is still returned.
        if (!handled && event.getAction() == 1) {
            ViewParent parent = view.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).performClick();
            }
        }
        return handled;
    }
}
