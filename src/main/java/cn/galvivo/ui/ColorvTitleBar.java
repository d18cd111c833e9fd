/*
 * Builds a title bar from an inflated layout: a title, left and right buttons, a background view
 * and a split line. XML attributes configure each part in the constructor. The left button closes
 * the hosting Activity on click. The right button's width is recalculated from its text length,
 * both after the constructor's attribute pass and on every setRightBtnText call. The back icon
 * depends on an "elder_mode" value in KeyValueStore.
 */
package cn.galvivo.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.DensityUtils;

import app.ui.ColorRes;
import res.DrawableRes;
import app.ui.dialog.IdRes;
import app.ui.dialog.LayoutRes;
import uikit.StyleableRes;
import uikit.TintedDrawable;

import app.AppContext;

import app.util.KeyValueStore;

/**
 * Description: title bar
 */
public class ColorvTitleBar extends RelativeLayout implements View.OnClickListener {

    public TextView titleView;
    public Button leftButton;
    public Button rightButton;

    // add background view
    // add split line
    public View backgroundView;
    public View splitLine;


    public RelativeLayout leftContainer;

    // image icon alpha value
    public float iconAlpha = 0.6f;

    // color filter matrix
    public final float[] colorMatrix = new float[]{
            1, 0, 0, 0, -1 * 50,
            0, 1, 0, 0, -1 * 50,
            0, 0, 1, 0, -1 * 50,
            0, 0, 0, 1, 0
    };

    public ColorvTitleBar(Context aContext, AttributeSet attrs) {
        super(aContext, attrs);
        // In the layout editor nothing is inflated, so every view field stays null there.
        if (isInEditMode()) return;

        View rootView = LayoutInflater.from(aContext).inflate(LayoutRes.view_title_bar, this, true);
        titleView = rootView.findViewById(IdRes.tv_title);
        leftButton = rootView.findViewById(IdRes.btn_left);
        rightButton = rootView.findViewById(IdRes.btn_right);

        backgroundView = rootView.findViewById(IdRes.title_bar_bg);

        leftContainer = rootView.findViewById(IdRes.left_container);

        splitLine = rootView.findViewById(IdRes.split_line);

        // Recycled at the end of the constructor, after every attribute has been read.
        TypedArray a = aContext.obtainStyledAttributes(attrs, StyleableRes.ColorvTitleBar);

        // 设置标题
        if (a.hasValue(StyleableRes.ColorvTitleBar_title)) {
            CharSequence title = a.getText(StyleableRes.ColorvTitleBar_title);
            titleView.setText(title);
        }

        // 设置背景色
        if (a.hasValue(StyleableRes.ColorvTitleBar_backgroundColor)) {
            int bgColor = a.getColor(StyleableRes.ColorvTitleBar_backgroundColor, getResources().getColor(ColorRes.title_bar_bg));
            backgroundView.setBackgroundColor(bgColor);
        }
        // 设置标题的颜色
        if (a.hasValue(StyleableRes.ColorvTitleBar_titleTextColor)) {
            // One colour is applied to the title and both buttons. The right-side attributes below
            // can override it for the right button.
            int titleTextColor = a.getColor(StyleableRes.ColorvTitleBar_titleTextColor, getResources().getColor(ColorRes.title_text));

            titleView.setTextColor(titleTextColor);
            rightButton.setTextColor(titleTextColor);
            leftButton.setTextColor(titleTextColor);
        }

        // 设置左边按钮图标
        if (KeyValueStore.INSTANCE.getIntOrDefault("elder_mode", 0) == 0) {
            leftButton.setCompoundDrawablesWithIntrinsicBounds(AppContext.INSTANCE.getAppContext().getDrawable(DrawableRes.ic_back), null, null, null);
        } else {
            leftButton.setCompoundDrawablesWithIntrinsicBounds(AppContext.INSTANCE.getAppContext().getDrawable(DrawableRes.ic_back_elder), null, null, null);
        }
        if (a.hasValue(StyleableRes.ColorvTitleBar_leftText)) {
            CharSequence title = a.getText(StyleableRes.ColorvTitleBar_leftText);
            leftButton.setText(title);
        }

        boolean hideLeftButton = a.getBoolean(StyleableRes.ColorvTitleBar_hideLeft, false);
        // INVISIBLE rather than GONE keeps the button's space, so the title position does not
        // shift.
        leftButton.setVisibility(hideLeftButton ? INVISIBLE : VISIBLE);

        // 设置右边的Icon图
        if (a.hasValue(StyleableRes.ColorvTitleBar_rightIcon)) {
            Drawable image = a.getDrawable(StyleableRes.ColorvTitleBar_rightIcon);
            rightButton.setCompoundDrawables(null, null, createTintedIcon(image), null);
        }
        // 设置右边的文字
        if (a.hasValue(StyleableRes.ColorvTitleBar_rightText)) {
            CharSequence txt = a.getText(StyleableRes.ColorvTitleBar_rightText);
            rightButton.setText(txt);
        }

        // 设置右边文本的颜色
        if (a.hasValue(StyleableRes.ColorvTitleBar_rightTextColor)) {
            int color = a.getColor(StyleableRes.ColorvTitleBar_rightTextColor, 0);
            rightButton.setTextColor(color);
        }

        // 设置右边的背景的图
        if (a.hasValue(StyleableRes.ColorvTitleBar_rightBackground)) {
            Drawable image = a.getDrawable(StyleableRes.ColorvTitleBar_rightBackground);
            rightButton.setBackground(image);
            // Forces white text whenever a right background is given, overriding rightTextColor
            // read just above.
            rightButton.setTextColor(Color.WHITE);
        }
        // 隐藏右边的Button
        boolean hideRightButton = a.getBoolean(StyleableRes.ColorvTitleBar_hideRight, false);
        rightButton.setVisibility(hideRightButton ? INVISIBLE : VISIBLE);

        // 设置左边距
        if (a.hasValue(StyleableRes.ColorvTitleBar_leftOffset)) {
            float offset = a.getDimension(StyleableRes.ColorvTitleBar_leftOffset, 1);
            leftContainer.setGravity(Gravity.LEFT);
            RelativeLayout.LayoutParams lp = (LayoutParams) leftContainer.getLayoutParams();
            // Subtracts 10dp from the offset. Example: an offset of 16dp gives a 6dp left margin,
            // and an offset under 10dp gives a negative one.
            lp.leftMargin = (int) (offset - DensityUtils.dp2px(10));
            leftContainer.setLayoutParams(lp);
        }

        // 分割线是否展示
        boolean hideSplitLine = a.getBoolean(StyleableRes.ColorvTitleBar_hideSplitLine, false);
        splitLine = rootView.findViewById(IdRes.split_line);
        // GONE removes the line from layout. Its height attribute is then never read.
        splitLine.setVisibility(hideSplitLine ? GONE : VISIBLE);

        if (splitLine.getVisibility() == VISIBLE) {
            float splitLineHeight = a.getDimension(StyleableRes.ColorvTitleBar_splitLineHeight, 1);
            // A minimum height, so a taller layout height for the line still wins.
            splitLine.setMinimumHeight((int) splitLineHeight);
        }


        a.recycle();

        leftButton.setOnClickListener(this);
        // Runs after rightText is applied, so the width matches the XML text.
        updateRightButtonWidth();
    }

    /**
     * Width depends on character count: 2 characters give 56x30dp, 3 give 65x30dp, and any other
     * count wraps content at 30dp high. Each case adds a 15dp right margin. The params type
     * assumes the button sits in a LinearLayout.
     */
    public final void updateRightButtonWidth() {
        LinearLayout.LayoutParams params;
        switch (rightButton.getText().toString().length()) {
            case 2:
                params = new LinearLayout.LayoutParams(DensityUtils.dp2px(56), DensityUtils.dp2px(30));
                break;
            case 3:
                params = new LinearLayout.LayoutParams(DensityUtils.dp2px(65), DensityUtils.dp2px(30));
                break;
            default:
                params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, DensityUtils.dp2px(30));
        }
        params.setMargins(0, 0, DensityUtils.dp2px(15), 0);
        rightButton.setLayoutParams(params);
        rightButton.invalidate();
    }


    public final TintedDrawable createTintedIcon(Drawable aDrawable) {
        TintedDrawable tintedDrawable = new TintedDrawable(aDrawable);
        tintedDrawable.setIconAlpha(iconAlpha);
        // Tints the icon grey with SRC_IN, so only its shape is kept.
        tintedDrawable.setTintFilter(new PorterDuffColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN));
        return tintedDrawable;
    }

    /**
     * 设置左边的按钮的图与文字
     */
    public void setLeftBtn(Drawable icon, String text) {
        if (icon != null) {
            // setCompoundDrawables uses the drawable's own bounds, so they are set here first. A
            // null icon keeps the previous drawable.
            icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight()); // 设置边界
            leftButton.setCompoundDrawables(icon, null, null, null); // 设置左图标
        }

        // Runs whether or not an icon was given, so a null text clears the label.
        leftButton.setText(text);
    }

    public Button getLeftBtn() {
        return leftButton;
    }

    public Button getRightBtn() {
        return rightButton;
    }

    @Override
    public void onClick(View v) {
        if (v == leftButton) {
            // The cast requires the view's context to be an Activity. Any other context throws
            // ClassCastException on click.
            Activity activity = (Activity) getContext();
            activity.finish();
        }
    }

    // Setters
    public void setTitle(String text) {
        titleView.setText(text);
    }

    public void setTitleTextColor(int color) {
        titleView.setTextColor(color);
    }

    public void setTitleBold(boolean isBold) {
        if (titleView != null) {
            if (isBold) {
                titleView.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                titleView.setTypeface(Typeface.DEFAULT);
            }
            titleView.invalidate();
        }
    }

    public void setSplitLineColor(int color) {
        splitLine.setBackgroundColor(color);
    }

    public void setLeftBtnText(String text) {
        leftButton.setText(text);
    }

    public void setLeftBtnTextColor(int color) {
        leftButton.setTextColor(color);
    }

    public void setRightBtnText(String text) {
        rightButton.setText(text);
        // Recomputes the width so it stays consistent with the new text length.
        updateRightButtonWidth();
    }

    public void setRightBtnTextColor(int color) {
        rightButton.setTextColor(color);
    }

    public void setRightBackground(Drawable background) {
        // Unlike the XML rightBackground path, this does not change the text colour.
        rightButton.setBackground(background);
    }

    public void setBackgroudColor(int color) {
        backgroundView.setBackgroundColor(color);
    }
}
