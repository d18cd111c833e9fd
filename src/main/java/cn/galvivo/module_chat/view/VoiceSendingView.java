/*
 * Builds its one label in code and pulses it with a repeating fade while recording. showCancelHint
 * switches the wording and colour between the normal and cancel states. startAnimation always
 * resets to the normal state before pulsing.
 */
package cn.galvivo.module_chat.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The panel shown over the chat while a voice message is recorded: a pulsing label that tells the
 * user to slide up to cancel, or to release to cancel once the finger is above the button.
 */
public class VoiceSendingView extends FrameLayout {

    private final TextView hintText;
    private final AlphaAnimation pulse;

    public VoiceSendingView(Context context) {
        this(context, null);
    }

    public VoiceSendingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        hintText = new TextView(context);
        hintText.setTextColor(Color.WHITE);
        hintText.setGravity(Gravity.CENTER);
        hintText.setPadding(32, 32, 32, 32);
        // ARGB colour: black with alpha 0x99, about 60% opaque, so the chat stays faintly visible
        // behind the label.
        hintText.setBackgroundColor(0x99000000);
        addView(hintText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Fades from full to 40% opacity over 600 ms and back again, endlessly, until
        // stopAnimation clears it.
        pulse = new AlphaAnimation(1f, 0.4f);
        pulse.setDuration(600);
        pulse.setRepeatCount(Animation.INFINITE);
        pulse.setRepeatMode(Animation.REVERSE);
        // Called here so the view shows the normal wording before any recording starts.
        showCancelHint(false);
    }

    public void showCancelHint(boolean isCancel) {
        hintText.setText(isCancel ? "松开手指，取消发送" : "手指上滑，取消发送");
        hintText.setTextColor(isCancel ? Color.RED : Color.WHITE);
    }

    public void startAnimation() {
        showCancelHint(false);
        hintText.startAnimation(pulse);
    }

    public void stopAnimation() {
        hintText.clearAnimation();
    }
}
