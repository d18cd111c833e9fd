/*
 * Base for dialogs built from a layout chosen by the subclass, centred on screen, with an optional
 * message text. The constructor inflates the layout, finds the root and message views, and shows
 * the initial message. The public cancellable and cancelOnTouchOutside flags decide whether the
 * back key or an outside touch closes the dialog. The two-argument constructor switches off the
 * platform's own cancel settings.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.TextView;

import app.ui.dialog.IdRes;
import app.ui.dialog.TextStyleIds;

public abstract class BaseDialog extends Dialog {

    /**
     * Read inside the constructor, before a subclass's own field initializers have run, so the
     * value cannot come from subclass instance fields.
     */
    public abstract int getLayoutResId();

    // 响应触摸外部和返回键
    public boolean cancellable = false;
    /**
     * Takes effect only together with cancellable, and only through onTouchEvent.
     */
    public boolean cancelOnTouchOutside = false;


    public Context context;
    // 最外层
    public View rootView;
    // 消息显示
    public TextView messageView;


    public BaseDialog(Context context, String message) {
        this(context, TextStyleIds.footerStyle, message);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public interface DialogCallback {
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void onPrepare(DialogCallback callback) {
    }

    public BaseDialog(Context context, int theme, String message){
        super(context, theme);
        this.context = context;
        setContentView(getLayoutResId());
        final WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.gravity = Gravity.CENTER;

        rootView = findViewById(IdRes.rootLayout);
        messageView = findViewById(IdRes.messageText);
        // Layouts without the message id are allowed; the initial text is then simply not shown.
        if (messageView != null) {
            messageView.setText(message);
        }
    }

    public void setCancellable(boolean cancellable) {
        this.cancellable = cancellable;
    }

    @Override
    public void onBackPressed() {
        // With cancellable false the back key does nothing, even after setCancelable(true),
        // because the superclass method is not called.
        if (cancellable){
            cancel();
        }
    }

    public final boolean isTouchOutside(MotionEvent event) {
        int x = (int)event.getX();
        int y = (int)event.getY();
        int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        View decorView = getWindow().getDecorView();
        // Coordinates are relative to the window; with slop 16 and width 600, x=610 counts as
        // inside and x=620 as outside.
        return (x < -slop) || (y < -slop) ||
                (x > (decorView.getWidth() + slop)) || (y > (decorView.getHeight() + slop));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (cancellable && cancelOnTouchOutside) {
            if (event.getAction() == MotionEvent.ACTION_DOWN && isTouchOutside(event)) {
                cancel();
                return true;
            }
        }
        return false;
    }
}
