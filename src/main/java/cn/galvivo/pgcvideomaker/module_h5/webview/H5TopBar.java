/*
 * Inflates an H5 page top bar and exposes setters that web-page code can call to fill its back,
 * close, share and more slots, title, colours, gradient and load progress. initViews runs from the
 * constructor and binds every public view field, so the setters assume it has already run. Each
 * slot is a container holding an icon view and a text view: a non-blank icon URL wins, otherwise
 * non-blank text is shown, otherwise the whole container is hidden. setTitle then recomputes the
 * title's maximum width after layout, based on which side containers are visible, so the title
 * stays centred between them.
 */
package cn.galvivo.pgcvideomaker.module_h5.webview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import res.ResDrawables;
import res.ResLayouts;
import app.res.styles.ResIds;

import app.util.DensityUtils;
import app.util.StringUtils;
import app.util.ImageLoader;
import app.util.Logger;

import app.AppContext;

public class H5TopBar extends LinearLayout{

    /**
     * Receives the GradientDrawable built in setGradient as its background.
     */
    public RelativeLayout gradientRoot;
    public ImageView backButton;
    public ImageView closeButton;
    public TextView titleView;
    public ImageView shareButton;
    public ImageView moreButton;
    public H5Progress progressBar;

    /**
     * Visibility of these containers, not of the icons inside them, decides whether a slot shows
     * and whether updateTitleWidth reserves room for it.
     */
    public RelativeLayout backContainer;
    public RelativeLayout closeContainer;
    public RelativeLayout moreContainer;
    public RelativeLayout shareContainer;

    /**
     * Text alternatives shown in a slot only when no icon URL is given.
     */
    public TextView backText;
    public TextView closeText;
    public TextView shareText;
    public TextView moreText;

    /**
     * Passed to ImageLoader when the slot setters load icons.
     */
    public Context context;

    public H5TopBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every view field is null until initViews returns, so no setter may be called before
     * construction finishes.
     */
    public H5TopBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews(context);
    }

    /**
     * Restores the built-in back icon as a clickable image, undoing the non-clickable state left
     * by setBackButton, and also hides the close slot.
     */
    public void showBackButton() {
        backContainer.setVisibility(VISIBLE);
        backText.setVisibility(GONE);
        backButton.setVisibility(VISIBLE);
        backButton.setImageDrawable(getResources().getDrawable(ResDrawables.h5_back));
        backButton.setClickable(true);
        hideCloseButton();
    }

    /**
     * Any parse failure, such as an unknown colour format, is logged and falls back to black
     * instead of throwing; for example "#zz" yields Color.BLACK.
     */
    public final int parseColor(String sColor) {
        try {
            return Color.parseColor(sColor);
        } catch (Exception e) {
            Logger.logEmpty("getTopbarColor ", " sColor = " + sColor);
            return Color.BLACK;
        }
    }

    /**
     * A zero or negative size is treated as 24 dp, so a caller passing 0 for the icon width still
     * gets a 24 dp icon.
     */
    public final int dpToPx(int dp) {
        if (dp <= 0) dp = 24;
        return DensityUtils.dp2px(dp);
    }

    public void hideBackButton() {
        backContainer.setVisibility(GONE);
    }

    public void hideCloseButton() {
        closeContainer.setVisibility(GONE);
    }

    public void hideMoreButton() {
        moreContainer.setVisibility(GONE);
    }

    public void hideShareButton() {
        shareContainer.setVisibility(GONE);
    }

    public final void initViews(Context context) {
        // Attaching to this bar is what lets the findViewById calls below find the inflated
        // children.
        LayoutInflater.from(context).inflate(ResLayouts.h5_topbar, this, true);

        gradientRoot = findViewById(ResIds.root_gradient);
        backButton = findViewById(ResIds.back);
        closeButton = findViewById(ResIds.close);
        // Must come after closeButton is bound; this hides only the close icon, not its container.
        setCloseVisibility(false);
        titleView = findViewById(ResIds.h5_title);
        shareButton = findViewById(ResIds.share);
        moreButton = findViewById(ResIds.more);
        progressBar = (H5Progress) findViewById(ResIds.progress);

        backContainer = findViewById(ResIds.back_container);
        closeContainer = findViewById(ResIds.close_container);
        moreContainer = findViewById(ResIds.more_container);
        shareContainer = findViewById(ResIds.share_container);

        backText = findViewById(ResIds.back_text);
        closeText = findViewById(ResIds.close_text);
        moreText = findViewById(ResIds.more_text);
        shareText = findViewById(ResIds.share_text);
    }


    /**
     * Turns off the back image's own click handling, and showBackButton turns it back on. Choosing
     * between icon, text or a hidden slot follows the order described above; the colour is parsed
     * only on the text path.
     */
    public void setBackButton(String icon, int iconWidth, int iconHeight, String text, String color) {
        backButton.setClickable(false);
        backContainer.setVisibility(VISIBLE);
        if (StringUtils.isNotBlankString(icon)) {
            backButton.setVisibility(VISIBLE);
            backText.setVisibility(GONE);
            // Icon sizes are converted from dp, so 0 or less becomes 24 dp.
            ImageLoader.loadSized(context, icon, dpToPx(iconWidth), dpToPx(iconHeight), 0, backButton);
        } else if (StringUtils.isNotBlankString(text)) {
            backButton.setVisibility(GONE);
            backText.setVisibility(VISIBLE);
            backText.setText(text);
            backText.setTextColor(parseColor(color));
        } else {
            // A blank icon and a blank text remove the slot entirely, so updateTitleWidth then
            // ignores it.
            backContainer.setVisibility(GONE);
        }
    }

    /**
     * Follows the same icon, text or hidden order as the back slot but leaves clickability
     * unchanged.
     */
    public void setCloseButton(String icon, int iconWidth, int iconHeight, String text, String color) {
        closeContainer.setVisibility(VISIBLE);
        if (StringUtils.isNotBlankString(icon)) {
            closeButton.setVisibility(VISIBLE);
            closeText.setVisibility(GONE);
            ImageLoader.loadSized(context, icon, dpToPx(iconWidth), dpToPx(iconHeight), 0, closeButton);
        } else if (StringUtils.isNotBlankString(text)) {
            closeButton.setVisibility(GONE);
            closeText.setVisibility(VISIBLE);
            closeText.setText(text);
            closeText.setTextColor(parseColor(color));
        } else {
            closeContainer.setVisibility(GONE);
        }
    }

    public void setMoreButton(String icon, int iconWidth, int iconHeight, String text, String color) {
        moreContainer.setVisibility(VISIBLE);
        if (StringUtils.isNotBlankString(icon)) {
            moreButton.setVisibility(VISIBLE);
            moreText.setVisibility(GONE);
            ImageLoader.loadSized(context, icon, dpToPx(iconWidth), dpToPx(iconHeight), 0, moreButton);
        } else if (StringUtils.isNotBlankString(text)) {
            moreButton.setVisibility(GONE);
            moreText.setVisibility(VISIBLE);
            moreText.setText(text);
            moreText.setTextColor(parseColor(color));
        } else {
            moreContainer.setVisibility(GONE);
        }
    }

    public void setShareButton(String icon, int iconWidth, int iconHeight, String text, String color) {
        shareContainer.setVisibility(VISIBLE);
        if (StringUtils.isNotBlankString(icon)) {
            shareButton.setVisibility(VISIBLE);
            shareText.setVisibility(GONE);
            ImageLoader.loadSized(context, icon, dpToPx(iconWidth), dpToPx(iconHeight), 0, shareButton);
        } else if (StringUtils.isNotBlankString(text)) {
            shareButton.setVisibility(GONE);
            shareText.setVisibility(VISIBLE);
            shareText.setText(text);
            shareText.setTextColor(parseColor(color));
        } else {
            shareContainer.setVisibility(GONE);
        }
    }

    /**
     * Deferred with post so that the container positions and widths it reads come from a completed
     * layout pass.
     */
    public void updateTitleWidth() {
        post(new Runnable() {
            @Override
            public void run() {
                float topbarWidth = getWidth();
                float left = 0;
                float right = getWidth();
                // When both left slots are visible, the close container's right edge marks the
                // left bound in preference to the back container's.
                if (closeContainer.getVisibility() == VISIBLE) {
                    left = closeContainer.getX() + closeContainer.getWidth();
                } else if (backContainer.getVisibility() == VISIBLE) {
                    left = backContainer.getX() + backContainer.getWidth();
                }
                // On the right side, the share container's left edge takes precedence over the
                // more container's.
                if (shareContainer.getVisibility() == VISIBLE) {
                    right = shareContainer.getX();
                } else if (moreContainer.getVisibility() == VISIBLE) {
                    right = moreContainer.getX();
                }

                Logger.logWithTag("updateTitleWidth", "topbarWidth : " + topbarWidth + "\n left : " + left + "\n right : " + right);

                // keep the title centred by reserving the wider side on both sides
                float sub = topbarWidth - right;
                int margin;
                // The wider reserved side is doubled and subtracted from the full width. For
                // example, with a width of 1080, left 200 and right 900, sub is 180; since left is
                // larger, margin is 1080 - 400 = 680.
                if (left > sub) {
                    margin = (int) (topbarWidth - left * 2);
                } else {
                    margin = (int) (topbarWidth - sub * 2);
                }

                // Caps the width only, so a short title keeps its natural width.
                titleView.setMaxWidth(margin);

            }
        });
    }

    public void setCloseVisibility(boolean visible) {
        closeButton.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * The colours are spread over a new GradientDrawable that replaces the root background on each
     * call.
     */
    public void setGradient(int[] colors) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColors(colors);
        gradientRoot.setBackground(drawable);
    }

    /**
     * Toggles the more icon's layout width between 44 dp and 0 instead of changing its visibility,
     * so the view stays in the layout.
     */
    public void setMoreBtnVisibility(boolean moreVisibility) {
        ViewGroup.LayoutParams info = moreButton.getLayoutParams();
        int width = moreVisibility ? DensityUtils.dp2px(44) : 0;
        info.width = width;
        moreButton.setLayoutParams(info);
    }

    /**
     * Only a value of exactly 100 schedules hiding; lower values just update the bar and leave its
     * visibility as it is.
     */
    public void setProgress(int progress) {
        progressBar.setProgress(progress);
        if (progress == 100) {
            // Runs on the app's main handler, so the full bar stays visible for 300 ms before it
            // disappears.
            AppContext.INSTANCE.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(GONE);
                }
            }, 300);
        }
    }

    public void setShareVisibility(boolean visible) {
        shareButton.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setTitle(String title) {
        titleView.setText(title);
        // The new text may change the title's layout, so the width cap is recomputed after every
        // change.
        updateTitleWidth();
    }

    public void setTitleColor(String sColor) {
        titleView.setTextColor(parseColor(sColor));
    }


}
