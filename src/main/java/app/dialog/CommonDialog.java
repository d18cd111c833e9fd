/*
 * Shows a confirm/cancel dialog with an optional title or icon, a message or an inflated custom
 * layout, and two buttons. Callers create it, fill the public fields through setters, and show it.
 * The static helpers do this only after checking that the activity is alive, then show it through
 * DialogHelper.showSafely. onCreate reads all fields once, so setter calls after the first show
 * change nothing on screen. Button clicks reach onClick, which forwards them to the ButtonListener
 * and by default dismisses the dialog.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.galvivo.ui.CustomTextView;

import cn.galvivo.utilcode.util.ActivityTracker;

import app.ui.dialog.DrawableRes2;
import app.ui.dialog.IdRes;
import app.ui.dialog.LayoutRes;
import app.ui.dialog.StyleIds;
import app.ui.dialog.TextStyleIds;

import app.util.StringUtils;

import style.Style;

public class CommonDialog extends Dialog implements View.OnClickListener {

    public CommonDialog(Context context, int theme) {
        super(context, theme);
        setupWindow(context);
    }

    public CommonDialog(Context context) {
        super(context);
        setupWindow(context);
    }

    /**
     * Must run before setContentView in onCreate, because window features cannot be requested once
     * content is set. Calling it from both constructors guarantees that order.
     */
    public final void setupWindow(Context context) {
        // 去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public ButtonListener clickListener;
    public TextView cancelButton;
    public TextView confirmButton;
    public boolean showDivider = true;
    /**
     * -1 means unset for the four colour and background fields. onCreate uses any other value as a
     * colour or drawable resource id.
     */
    public int confirmTextColor = -1;
    public int cancelTextColor = -1;
    public int confirmBackground = -1;
    public int cancelBackground = -1;

    // 自定义布局
    public int customLayoutId = -1;
    // 消息
    public String message;
    /**
     * Message sources in priority order are richMessage, then spannableMessage, then message. Only
     * the first that is non-null (non-empty for message) is shown.
     */
    public SpannableString spannableMessage;
    public SpannableStringBuilder richMessage;
    // 标题
    public boolean showIcon;
    public String title;
    // 是否展示取消按钮
    public boolean showCancel = true;
    // 点击确认、取消按钮自动消失
    public boolean dismissOnClick = true;
    public View divider;
    // 左对齐，或者右对齐
    public int gravity = Gravity.CENTER;
    public String confirmText;
    public String cancelText;
    public boolean showTitle = true;

    /**
     * 设置弹窗的主要内容
     */
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * 设置内容部分的对齐方式
     */
    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setCustomLayoutId(int customLayoutId) {
        this.customLayoutId = customLayoutId;
    }

    /**
     * 设置按钮点击事件
     */

    public void setClickListener(ButtonListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setShowDivider(boolean showDivider){
        this.showDivider = showDivider;
    }

    public void setCancelBackground(int cancelBackground){
        this.cancelBackground = cancelBackground;
    }


    public void setCancelTextColor(int cancelTextColor) {
        this.cancelTextColor = cancelTextColor;
    }

    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
    }

    public void setShowCancel(boolean showCancel) {
        this.showCancel = showCancel;
    }

    public void setDialogTitle(String title){
        this.title = title;
    }

    public void setConfirmBackground(int confirmBackground){
        this.confirmBackground = confirmBackground;
    }

    public void setConfirmTextColor(int confirmTextColor) {
        this.confirmTextColor = confirmTextColor;
    }

    public void setConfirmText(String confirmText) {
        this.confirmText = confirmText;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public interface ButtonListener {
        public void onConfirm();

        public void onCancel();
    }

    // 消息内容，标题为空
    public static void showMessage(Context context, String message,
                                   String cancel, String confirm, ButtonListener listener) {
        // An empty title leaves the layout's default header text visible, since onCreate only sets
        // a non-empty title.
        showDialog(context, "", message, cancel, confirm, listener);
    }

    public static void showConfirm(Context context, String message, ButtonListener listener) {
        // Both labels come from string resources; the second becomes the confirm button text.
        showMessage(context, message,
                context.getString(StyleIds.normalStyle),
                context.getString(StyleIds.themeStyle), listener);
    }

    // 标题和消息内容都有
    public static void showDialog(Context context, String title, String message,
                                  String cancel, String confirm, ButtonListener listener) {
        // Returns without showing anything when ActivityTracker reports the context's activity as
        // not alive.
        if (!ActivityTracker.isActivityAlive(context)) {
            return;
        }
        CommonDialog dialog = new CommonDialog(context, TextStyleIds.titleStyle);
        // Outside taps do not close it, but the back key still cancels the dialog without calling
        // the ButtonListener.
        dialog.setCanceledOnTouchOutside(false);
        // 标题
        dialog.setDialogTitle(title);
        dialog.setMessage(message);
        dialog.setConfirmText(confirm);
        dialog.setCancelText(cancel);
        dialog.setClickListener(listener);
        // 展示页面
        DialogHelper.showSafely(dialog);
    }

    public static void showWithDismissListener(Context context, Style style, DialogInterface.OnDismissListener listener) {
        showFromInfo(context, style, null, listener);
    }
    public static void showWithListener(Context context, Style style, ButtonListener listener) {
        showFromInfo(context, style, listener, null);
    }

    /**
     * Maps the Style onto the dialog. selected shows the cancel button and enabled shows the
     * divider. Non-empty label, hint, subtitle and tip become the title, message, confirm text and
     * cancel text. Positive width, height, padding, marginStart and marginEnd become the custom
     * layout id, confirm colour, cancel colour, confirm background and cancel background.
     */
    public static void showFromInfo(Context context, Style style, ButtonListener listener, DialogInterface.OnDismissListener onDismissListener) {
        if (!ActivityTracker.isActivityAlive(context)) {
            return;
        }
        CommonDialog dialog = new CommonDialog(context, TextStyleIds.titleStyle);
        dialog.setCanceledOnTouchOutside(false);

        dialog.setShowCancel(style.selected);
        // gravity
        dialog.setGravity(style.gravity);

        // Each text is set only when non-empty, so the layout's default text stays otherwise.
        if (!TextUtils.isEmpty(style.label)){
            dialog.setDialogTitle(style.label);
        }
        if (!TextUtils.isEmpty(style.hint)){
            dialog.setMessage(style.hint);
        }
        if (!TextUtils.isEmpty(style.subtitle)){
            dialog.setConfirmText(style.subtitle);
        }
        if (!TextUtils.isEmpty(style.tip)) {
            dialog.setCancelText(style.tip);
        }
        // A zero or negative value leaves the -1 default, so onCreate skips that setting.
        if (style.width > 0) {
            dialog.setCustomLayoutId(style.width);
        }
        if (style.height > 0) {
            dialog.setConfirmTextColor(style.height);
        }
        if (style.padding > 0) {
            dialog.setCancelTextColor(style.padding);
        }
        if (style.marginStart > 0) {
            dialog.setConfirmBackground(style.marginStart);
        }
        if (style.marginEnd > 0) {
            dialog.setCancelBackground(style.marginEnd);
        }

        dialog.setShowDivider(style.enabled);

        // Both listeners are optional; without a ButtonListener the button clicks only dismiss the
        // dialog.
        if (listener != null) {
            dialog.setClickListener(listener);
        }
        if (onDismissListener != null) {
            dialog.setOnDismissListener(onDismissListener);
        }
        // 展示页面
        DialogHelper.showSafely(dialog);
    }

    // 消息内容，标题为空
    public static void showWithoutTitle(Context activity, String message,
                                        String cancel, String confirm, ButtonListener listener) {
        if (!ActivityTracker.isActivityAlive(activity)) {
            return;
        }
        CommonDialog dialog = new CommonDialog(activity, TextStyleIds.titleStyle);
        // Unlike showDialog, outside taps close this dialog. With the title hidden, onCreate also
        // sets the message text size to 18.
        dialog.setCanceledOnTouchOutside(true);
        // 标题
        dialog.setShowTitle(false);
        dialog.setMessage(message);
        dialog.setConfirmText(confirm);
        dialog.setCancelText(cancel);
        dialog.setClickListener(listener);
        // 展示页面
        DialogHelper.showSafely(dialog);
    }

    @Override
    public void onClick(View v) {
        // Disabling the clicked button stops a second tap from firing the listener twice. With
        // dismissOnClick false the button stays unclickable afterwards.
        v.setClickable(false);
        if (v == cancelButton) {
            if (clickListener != null) {
                clickListener.onCancel();
            }
            if (dismissOnClick) {
                dismiss();
            }
        } else if (v == confirmButton) {
            if (clickListener != null) {
                clickListener.onConfirm();
            }
            if (dismissOnClick) {
                dismiss();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.commonDialog);

        // 标题部分
        TextView headerText = findViewById(IdRes.titleText);
        final ImageView headerImage = findViewById(IdRes.titleImage);
        // showIcon swaps the title text for the title image; showTitle false later hides the text
        // as well.
        if (showIcon) {
            headerImage.setVisibility(View.VISIBLE);
            headerText.setVisibility(View.GONE);
        } else {
            headerImage.setVisibility(View.GONE);
            headerText.setVisibility(View.VISIBLE);
        }

        // 消息部分
        CustomTextView messageText = (CustomTextView) findViewById(IdRes.contentText);
        // A positive customLayoutId ignores every message field; the custom layout is inflated as
        // children of the container.
        if (customLayoutId > 0) {
            messageText.setVisibility(View.GONE);
            ViewGroup customLayout = findViewById(IdRes.customContainer);
            LayoutInflater.from(getContext()).inflate(customLayoutId, customLayout);
        } else {
            messageText.setVisibility(View.VISIBLE);
            // LinkMovementMethod lets clickable spans in richMessage respond to taps. The other
            // two branches use scrolling, so long text scrolls inside the view.
            if (richMessage != null) {
                // 设置文本
                messageText.setText(richMessage);
                // 设置后才能生效 -- LinkMovementMethod
                messageText.setMovementMethod(LinkMovementMethod.getInstance());
            } else if (spannableMessage != null) {
                // 设置文本
                messageText.setText(spannableMessage);
                // 设置后才能生效 -- ScrollingMovementMethod
                messageText.setMovementMethod(ScrollingMovementMethod.getInstance());
            } else if(StringUtils.isNotEmpty(message)){
                // 设置文本
                messageText.setText(message);
                // 设置后才能生效 -- ScrollingMovementMethod
                messageText.setMovementMethod(ScrollingMovementMethod.getInstance());
            }
        }

        if (gravity != Gravity.CENTER){
            messageText.setGravity(gravity);
        }

        // With the title hidden the message grows to size 18; a null or empty title keeps the
        // layout's default header text.
        if (!showTitle){
            headerText.setVisibility(View.GONE);
            messageText.setCustomTextSize(18f);
        } else if (StringUtils.isNotEmpty(title)) {
            headerText.setText(title);
        }

        // 取消按钮设置字符串和监听事件
        cancelButton = findViewById(IdRes.cancelButton);
        if (StringUtils.isNotEmpty(cancelText)){
            cancelButton.setText(cancelText);
        }
        cancelButton.setOnClickListener(this);
        // 确定按钮设置字符串和监听事件
        confirmButton = findViewById(IdRes.confirmButton);
        // The confirm text turns bold only when both button texts were supplied.
        if (StringUtils.isNotEmpty(confirmText)) {
            confirmButton.setText(confirmText);
            if (StringUtils.isNotEmpty(cancelText)){
                confirmButton.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }
        }
        if (confirmTextColor != -1){
            // The colour fields hold colour resource ids, resolved to colours here through
            // ContextCompat.
            confirmButton.setTextColor(ContextCompat.getColor(getContext(), confirmTextColor));
        }
        if (confirmBackground != -1){
            confirmButton.setBackgroundResource(confirmBackground);
        }
        if (cancelTextColor != -1){
            cancelButton.setTextColor(ContextCompat.getColor(getContext(), cancelTextColor));
        }
        if (cancelBackground != -1){
            cancelButton.setBackgroundResource(cancelBackground);
        }
        confirmButton.setOnClickListener(this);

        divider = findViewById(IdRes.divider);
        // showDivider then overrides the divider visibility set here, so hiding the cancel button
        // keeps the divider when showDivider is true.
        if (!showCancel){
            cancelButton.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }
        if(showDivider){
            divider.setVisibility(View.VISIBLE);
        }else{
            divider.setVisibility(View.GONE);
        }
        // 窗口背景
        getWindow().setBackgroundDrawableResource(DrawableRes2.windowBackground);
    }
}
