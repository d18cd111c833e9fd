/*
 * Inflates a progress layout into this LinearLayout and starts a spinner image turning as soon as
 * the view is built. setProgress shows the progress container and writes the value, clamped to 0
 * to 100, as plain text.
 */
package cn.galvivo.ui.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.dialog.IdRes;
import app.ui.dialog.LayoutRes;

public class ProgressView2 extends LinearLayout {

    public ProgressView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ProgressView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    public View progressContainer;
    public TextView progressText;
    public ImageView spinnerView;

    public final void initView(Context context) {
        LayoutInflater.from(context).inflate(LayoutRes.progressView, this, true);

        progressContainer = findViewById(IdRes.progressContainer);
        progressText = findViewById(IdRes.progressText);
        spinnerView = findViewById(IdRes.spinner);

        // The pivot is the image's centre, 0.5 of its own width and height, so it spins in place.
        Animation rotateAnimation = new RotateAnimation(
                0, 360, Animation.RELATIVE_TO_SELF, 0.5F,
                Animation.RELATIVE_TO_SELF, 0.5F);
        // One full turn every 800 ms, repeated forever. The linear interpolator keeps the speed
        // steady, so the turns join without easing.
        rotateAnimation.setDuration(800);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());

        spinnerView.startAnimation(rotateAnimation);
    }

    /**
     * Out-of-range values are clamped before display: 150 shows "100" and -5 shows "0". The text
     * is the bare number with no percent sign.
     */
    public void setProgress(int progress) {
        if (progress < 0) {
            progress = 0;
        } else if (progress > 100) {
            progress = 100;
        }
        progressContainer.setVisibility(VISIBLE);
        progressText.setText(String.valueOf(progress));
    }

}
