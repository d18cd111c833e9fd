/*
 * Text button that paints a progress bar behind its label: onDraw fills a rectangle in proportion
 * to progress/maxProgress before the text is drawn, and only in state 1. The setters only store
 * values, so a change appears on the next redraw, such as the one the setText in setCurrentText
 * brings.
 */
package cn.galvivo.pgcvideomaker.recommend.update;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The upgrade button: a text, and while downloading (state 1) a bar filled to the progress.
 * State 0 is idle.
 */
public class DownloadProgressButton extends AppCompatTextView {
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int state;
    private float progress;
    private int maxProgress = 100;

    public DownloadProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        progressPaint.setColor(Color.parseColor("#8033A1FF"));
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        // Clamps against the current max: with max 100, 150 becomes 100 and -5 becomes 0; a later
        // change of max does not clamp again.
        this.progress = Math.max(0, Math.min(progress, maxProgress));
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    public void setCurrentText(CharSequence text) {
        setText(text);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (state == 1 && maxProgress > 0) {
            // A width of 400px at progress 25 of 100 fills 100px; the maxProgress > 0 guard avoids
            // dividing by zero.
            canvas.drawRect(0, 0, getWidth() * progress / maxProgress, getHeight(), progressPaint);
        }
        super.onDraw(canvas);
    }
}
