/*
 * Lets the user pick a start and end time inside a video by dragging two handles over a thumbnail
 * strip, typing times into picker dialogs, or tapping the indicator buttons beside the handles.
 * Handle positions are stored as left margins. The inner touch listener turns each margin into a
 * fraction of the strip's width and passes it to the strip, which holds the cursor times in
 * seconds. The public setters work the other way, turning seconds into a margin through time
 * divided by video duration, and they keep the end at least about three seconds after the start.
 * setVideoParams must run before the setters or dialogs are used, and drags are ignored until it
 * has run.
 */
package com.example.module_publish.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import c6.TimeFormatter;

import com.blankj.utilcode.util.ToastUtils;
import com.example.module_publish.model.bean.MediaSingleInstance;

import t2.DialogUtils;

import v5.DrawableIds;
import v5.LayoutIds;
import v5.ViewIds;

import w5.VideoInfo;

/**
 * 视频时间截取控件
 */
public class VideoCropThumbBarWidget extends RelativeLayout implements View.OnClickListener {
    public TextView selectedText; //已经选择X秒
    public VideoCropThumbBarView cropBar;  //底层的滑块
    public View playCursor;        //播放指针
    public RelativeLayout cursorArea;      //滑动条区域
    public TextView startTimeText; //开始时间界面
    public TextView endTimeText;   //结束时间界面
    public ImageView leftHandle;   //左侧拖动条
    public ImageView rightHandle;  //右侧拖动条
    public ImageView leftIndicator;    //左侧按钮
    public ImageView rightIndicator;   //右侧按钮
    /**
     * Receives the crop time in seconds and whether the right handle moved. onDragEnd also fires
     * from indicator taps, with the indicator as the view.
     */
    public CropListener listener;
    //选择时间对话框
    public TimePickerDialog startTimeDialog;
    /**
     * Both picker dialogs are created on their first use and then kept, so later taps only refresh
     * their limits before showing them again.
     */
    public TimePickerDialog endTimeDialog;
    //拖动
    public HandleTouchListener touchHandler;
    //视频信息
    public VideoInfo videoInfo;

    /**
     * Length of the current selection in seconds, capped at the video duration by setCropTimeText.
     */
    public float selectTime;

    /**
     * The time passed is always read back from the strip after it has been updated, so it reflects
     * any rounding the strip applies when converting a percent to seconds.
     */
    public interface CropListener {
        void onDragStart(View v, float time, boolean isRight);

        void onDragMove(View v, float time, boolean isRight);

        void onDragEnd(View v, float time, boolean isRight);
    }

    public VideoCropThumbBarWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Shared by both constructors. The layout is inflated with this widget as the parent, so all
     * looked-up views are children of this RelativeLayout.
     */
    public final void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(LayoutIds.widget_video_crop_thumb_bar, this);
        cropBar = (VideoCropThumbBarView) view.findViewById(ViewIds.crop_bar);
        selectedText = (TextView) view.findViewById(ViewIds.selected_text);
        playCursor = view.findViewById(ViewIds.play_cursor);
        cursorArea = (RelativeLayout) view.findViewById(ViewIds.cursor_area);
        startTimeText = (TextView) view.findViewById(ViewIds.start_time_text);
        endTimeText = (TextView) view.findViewById(ViewIds.end_time_text);
        startTimeText.setOnClickListener(this);
        endTimeText.setOnClickListener(this);

        leftHandle = (ImageView) view.findViewById(ViewIds.left_handle);
        rightHandle = (ImageView) view.findViewById(ViewIds.right_handle);
        leftIndicator = (ImageView) view.findViewById(ViewIds.left_indicator);
        rightIndicator = (ImageView) view.findViewById(ViewIds.right_indicator);
        leftIndicator.setOnClickListener(this);
        rightIndicator.setOnClickListener(this);
        // The left indicator starts with the same drawable that setBackEnable(true) sets.
        leftIndicator.setImageResource(DrawableIds.publish_cancle_left_end);

        // One listener instance serves both handles and tells them apart by comparing the touched
        // view.
        touchHandler = new HandleTouchListener();
        leftHandle.setOnTouchListener(touchHandler);
        rightHandle.setOnTouchListener(touchHandler);

        // 50% black, in ARGB form, drawn over the thumbnails outside the selected range.
        cropBar.setMaskColor(Color.parseColor("#80000000"));
    }

    /**
     * 设置剪辑时间
     *
     * @param useTime 剪辑时间
     */
    private void setCropTimeText(float useTime) {
        // Requires videoInfo to be set. For example, with a duration of 10 and useTime of 12.5,
        // the label shows 10 seconds.
        if (useTime > videoInfo.duration) {
            useTime = videoInfo.duration;
        }
        selectTime = useTime;
        String formatTime = TimeFormatter.format(useTime);
        selectedText.setText("已经选择" + formatTime + "\"");
    }

    public VideoCropThumbBarWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public void setVideoParams(VideoInfo info) {
        videoInfo = info;
        cropBar.setVideoParams(info);
        if (info != null && info.duration > 0) {
            // Replaces the default minimum handle gap of 0.05 of the strip width with
            // startTime/duration. For example, startTime 3 and duration 60 give 0.05. If info is
            // null or its duration is not positive, the previous ratio is kept.
            touchHandler.setMinRatio(info.startTime / info.duration);
        }
    }

    public float getDuration() {
        return cropBar.getDuration();
    }

    /**
     * 选择后退左侧拖拽按钮
     *
     * @param isBack 是否回退
     */
    public void setBackEnable(boolean isBack) {
        if (isBack) {
            leftIndicator.setImageResource(DrawableIds.publish_cancle_left_end);
        } else {
            leftIndicator.setImageResource(DrawableIds.publish_crop_left_indicator);
        }
    }

    public String getThumbAt(int n) {
        return cropBar.saveThumbFile(n);
    }

    public void setPlayCursor(float pos) {
        // Cursor times are in seconds and pos is compared in milliseconds, so they are scaled by
        // 1000 here.
        float startPlayTime = getLeftCursorTime() * 1000;
        float endPlayTime = getRightCursorTime() * 1000;

        // Positions outside the selected range are ignored, and the cursor's visibility is left as
        // it was.
        if (!(pos >= startPlayTime && pos <= endPlayTime)) {
            return;
        }

        showPlayCursor();
        int[] outLocationLeft = new int[2];
        leftHandle.getLocationOnScreen(outLocationLeft);
        int[] outLocationRight = new int[2];
        rightHandle.getLocationOnScreen(outLocationRight);
        int[] outLocationCursor = new int[2];
        playCursor.getLocationOnScreen(outLocationCursor);

        // The cursor's left margin is the left handle's screen x plus 20dp, plus the same fraction
        // of the distance to the right handle's x as pos lies between start and end. For example,
        // start 2 s, end 8 s and pos 5000 give a fraction of 0.5.
        int margin = (outLocationLeft[0]) + DialogUtils.dp2px(20);
        int width = (int) ((outLocationRight[0] - margin) * ((pos - startPlayTime) / (endPlayTime - startPlayTime)));
        RelativeLayout.LayoutParams log_lp = (LayoutParams) playCursor.getLayoutParams();
        log_lp.setMargins(margin + width, 0, 0, 0);
        playCursor.setLayoutParams(log_lp);
    }

    public void hidePlayCursor() {
        playCursor.setVisibility(GONE);
    }

    public void showPlayCursor() {
        playCursor.setVisibility(VISIBLE);
    }

    public void setListener(CropListener listener) {
        this.listener = listener;
    }

    /**
     * Delegates to the strip's release, which the strip is expected to follow by loading its
     * thumbnails again.
     */
    public void reloadThumbs() {
        cropBar.release();
    }

    /**
     * Keeps the end at least 3 seconds after the start. For example, with the right cursor at 5
     * and time 4, diff is 1, so time becomes 1.999 and diff 3.001. A start that would go below
     * zero is clamped to 0.
     */
    public void setLeftCursorTime(float time) {
        float diff = cropBar.getRightCursorTime() - time;
        if (Float.compare(diff, 3.0f) < 0) {
            diff = 3.001f;
            time = cropBar.getRightCursorTime() - 3.001f;

            if (time < 0) {
                time = 0;
            }
        }

        // The strip stores the time, the handle is then moved to time/duration of the strip width,
        // and then the labels are refreshed. This order keeps the handle and labels in step with
        // the stored time.
        cropBar.setLeftCursorTime(time);
        cropBar.invalidate();
        touchHandler.setLeftPercent(time / videoInfo.duration);

        startTimeText.setText(TimeFormatter.format(time));
        setCropTimeText(diff);
    }

    /**
     * Pushes the end to 3.001 seconds past the left cursor when it is closer than 3. For example,
     * with left 10 and time 11, the end becomes 13.001. No upper bound is applied here.
     */
    public void setRightCursorTime(float time) {
        float diff = time - cropBar.getLeftCursorTime();
        if (Float.compare(diff, 3.0f) < 0) {
            time = cropBar.getLeftCursorTime() + 3.001f;
            diff = 3.001f;
        }

        cropBar.setRightCursorTime(time);
        cropBar.invalidate();
        // The handle margin comes from time/duration times the strip width, so videoInfo must
        // already be set.
        touchHandler.setRightPercent(time / videoInfo.duration);

        endTimeText.setText(TimeFormatter.format(time));
        setCropTimeText(diff);
    }

    public float getLeftCursorTime() {
        return cropBar.getLeftCursorTime();
    }

    public float getRightCursorTime() {
        return cropBar.getRightCursorTime();
    }

    public float getSelectTime() {
        return selectTime;
    }

    @Override
    public void onClick(View v) {
        // Indicator taps act on whichever handle was last marked selected in ACTION_DOWN. If
        // neither handle was ever touched, they do nothing.
        int id = v.getId();
        if (id == ViewIds.left_indicator) {
            if (leftHandle.isSelected()) {
                // The left cursor counts as moved only when it is more than 0.1 seconds from the
                // start. Otherwise the indicator shows its end-of-range drawable.
                if (cropBar.getLeftCursorTime() > 0.1f) {
                    setLeftCursorTime(cropBar.getLeftCursorTime());
                    leftIndicator.setImageResource(DrawableIds.publish_crop_left_indicator);
                    this.listener.onDragEnd(v, cropBar.getLeftCursorTime(), false);
                } else {
                    leftIndicator.setImageResource(DrawableIds.publish_cancle_left_end);
                }
            } else if (rightHandle.isSelected()) {
                // Re-applies the right time only when the gap is at least 3 seconds, so the setter
                // does not push the end further out.
                if (cropBar.getRightCursorTime() - cropBar.getLeftCursorTime() >= 3.0f) {
                    setRightCursorTime(cropBar.getRightCursorTime());
                    leftIndicator.setImageResource(DrawableIds.publish_crop_left_indicator);
                    rightIndicator.setImageResource(DrawableIds.publish_crop_right_indicator);
                    this.listener.onDragEnd(v, cropBar.getRightCursorTime(), true);
                } else {
                    ToastUtils.r("截取长度最少" + MediaSingleInstance.INSTANCE.minVideoDuration + "秒");
                }
            }
        } else if (id == ViewIds.right_indicator) {
            if (leftHandle.isSelected()) {
                if (cropBar.getRightCursorTime() - cropBar.getLeftCursorTime() >= 3.0f) {
                    setLeftCursorTime(cropBar.getLeftCursorTime());
                    rightIndicator.setImageResource(DrawableIds.publish_crop_right_indicator);
                    leftIndicator.setImageResource(DrawableIds.publish_crop_left_indicator);
                    this.listener.onDragEnd(v, cropBar.getLeftCursorTime(), false);
                } else {
                    ToastUtils.r("截取长度最少" + MediaSingleInstance.INSTANCE.minVideoDuration + "秒");
                }
            } else if (rightHandle.isSelected()) {
                // While the right cursor is short of the strip's right border, its time is
                // re-applied and reported. At the border, the indicator switches to its end
                // drawable.
                if (cropBar.getRightCursorTime() < cropBar.getRightBorderTime()) {
                    setRightCursorTime(cropBar.getRightCursorTime());
                    rightIndicator.setImageResource(DrawableIds.publish_crop_right_indicator);
                    this.listener.onDragEnd(v, cropBar.getRightCursorTime(), true);
                } else {
                    rightIndicator.setImageResource(DrawableIds.publish_crop_right_end);
                }
            }
        } else if (id == ViewIds.start_time_text) {
            // The dialog's confirm callback feeds the chosen time through setLeftCursorTime, so
            // the 3-second rule also applies to typed times.
            if (startTimeDialog == null) {
                Activity activity = com.blankj.utilcode.util.a_2.d();
                (startTimeDialog = new TimePickerDialog(activity, new TimePickerDialog.TimePickerListener() {
                    @Override
                    public void onConfirm() {
                        setLeftCursorTime(startTimeDialog.getTime());
                    }

                    @Override
                    public void onCancel() {

                    }
                })).setTitle("开始时间");
            }
            // Limits are refreshed on every open, because the handles may have moved since the
            // last time.
            updateStartTimeDialog();
            startTimeDialog.show();
        } else if (id == ViewIds.end_time_text) {
            if (endTimeDialog == null) {
                Activity activity = com.blankj.utilcode.util.a_2.d();
                (endTimeDialog = new TimePickerDialog(activity, new TimePickerDialog.TimePickerListener() {
                    @Override
                    public void onConfirm() {
                        setRightCursorTime(endTimeDialog.getTime());
                    }

                    @Override
                    public void onCancel() {

                    }
                })).setTitle("结束时间");
            }
            updateEndTimeDialog();
            endTimeDialog.show();
        }
    }

    /**
     * 结束的时间
     **/
    public final void updateEndTimeDialog() {
        //开始时间
        float left = getLeftCursorTime() < 0 ? 0 : getLeftCursorTime();
        // The earliest end offered is the left cursor (clamped at 0) plus the video's startTime,
        // and the latest is the full duration.
        float start = left + videoInfo.startTime;
        int startMinute = (int) (start / 60);
        int startSeconds = (int) start % 60;
        // The third field holds tenths of a second. The 0.001 absorbs float error, so a value of
        // 75.3 stored as 75.2999 gives (0.3009)*10 = 3 tenths, with 1 minute and 15 seconds.
        int startMillisecond = (int) ((start + 0.001f - (int) start) * 10);
        //最大时间
        float duration = videoInfo.duration;
        int endMinute = (int) (duration / 60);
        int endSeconds = (int) (duration) % 60;
        int endMillisecond = (int) ((duration + 0.001f - (int) duration) * 10);
        //保存时间
        float right = getRightCursorTime();
        int saveMinute, saveSeconds, saveMillisecond;
        // When the right cursor sits exactly at the duration, the saved value copies the maximum
        // so both round the same way.
        if (Float.compare(right, videoInfo.duration) == 0) {
            saveMinute = endMinute;
            saveSeconds = endSeconds;
            saveMillisecond = endMillisecond;
        } else {
            saveMinute = (int) (right / 60);
            saveSeconds = (int) (right) % 60;
            saveMillisecond = (int) ((right + 0.001f - (int) right) * 10);
        }
        endTimeDialog.setTimes(startMinute, startSeconds, startMillisecond, endMinute, endSeconds, endMillisecond,
                saveMinute, saveSeconds, saveMillisecond);
    }

    /**
     * 开始时间
     **/
    public final void updateStartTimeDialog() {
        //最后时间
        float right = getRightCursorTime() > videoInfo.duration ? videoInfo.duration : getRightCursorTime();
        // The latest start offered is the right cursor, capped at the duration, minus the video's
        // startTime. The earliest start is always 0.
        right = right - videoInfo.startTime;
        int endMinute = (int) (right / 60);
        int endSeconds = (int) (right) % 60;
        int endMillisecond = (int) ((right + 0.001f - (int) right) * 10);
        //保存时间
        float save = getLeftCursorTime();
        int saveMinute, saveSeconds, saveMillisecond;
        // A left cursor of exactly zero is passed as all-zero fields rather than being split into
        // minutes and seconds.
        if (Float.compare(save, 0) == 0) {
            long sMinute = 0;
            long sSecond = 0;
            long sMillisecond = 0;
            startTimeDialog.setTimes((int) sMinute, (int) sSecond, (int) sMillisecond, endMinute, endSeconds,
                    endMillisecond, 0, 0, 0);
        } else {
            saveMinute = (int) (save / 60);
            saveSeconds = (int) (save) % 60;
            saveMillisecond = (int) ((save + 0.001f - (int) save) * 10);
            startTimeDialog.setTimes(0, 0, 0, endMinute, endSeconds, endMillisecond, saveMinute, saveSeconds,
                    saveMillisecond);
        }
    }

    /**
     * Moves a handle by changing its left margin within bounds fixed at touch-down, then converts
     * the new margin to a strip percentage for the crop bar.
     */
    public class HandleTouchListener implements OnTouchListener {
        /**
         * Minimum gap between handles as a fraction of the strip width. setVideoParams replaces
         * it.
         */
        public float minRatio = 0.05f;

        public float downLeftMargin;
        /**
         * Bounds for the dragged handle's margin, computed at ACTION_DOWN from the other handle's
         * position at that moment.
         */
        public float minMargin, maxMargin;
        public float downRawX;
        /**
         * An extra 1dp kept between the handles on top of the minimum ratio gap.
         */
        public float handleGap;

        public HandleTouchListener() {
            handleGap = DialogUtils.dp2px(1);
        }

        public void setMinRatio(float r) {
            minRatio = r;
        }

        public void setLeftPercent(float percent) {
            float margin = cropBar.getWidth() * percent;
            setHandleMargin(leftHandle, margin);
        }

        public void setRightPercent(float percent) {
            float margin = cropBar.getWidth() * percent;
            setHandleMargin(rightHandle, margin);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Events are still consumed when no video is set, so nothing else reacts to the touch.
            if (videoInfo == null) {
                return true;
            }

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downRawX = event.getRawX();

                    // The selection flags set here decide which handle the indicator taps in
                    // onClick act on.
                    if (v == rightHandle) {
                        rightHandle.setSelected(true);
                        leftHandle.setSelected(false);
                    } else if (v == leftHandle) {
                        rightHandle.setSelected(false);
                        leftHandle.setSelected(true);
                    }

                    //左拖动条
                    if (v == leftHandle) {
                        downLeftMargin = ((RelativeLayout.LayoutParams) v.getLayoutParams()).leftMargin;
                        minMargin = 0;
                        //不能超过右拖动条的位置
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rightHandle.getLayoutParams();
                        // The left handle stops a minimum gap short of the right handle. For
                        // example, with a width of 1000, a ratio of 0.05, the right margin at 600
                        // and a gap of 3, the largest left margin is 547.
                        maxMargin = lp.leftMargin - cropBar.getWidth() * minRatio - handleGap;
                        //显示指定的背景
                        rightIndicator.setImageResource(DrawableIds.publish_crop_right_indicator);
                    }
                    //右拖动条
                    else if (v == rightHandle) {
                        downLeftMargin = ((RelativeLayout.LayoutParams) v.getLayoutParams()).leftMargin;
                        //不能小于左拖动条
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) leftHandle.getLayoutParams();
                        minMargin = lp.leftMargin + handleGap + cropBar.getWidth() * minRatio;
                        // The right handle may travel until its right edge meets the edge of the
                        // cursor area.
                        maxMargin = cursorArea.getWidth() - v.getWidth();
                        //显示指定的背景
                        leftIndicator.setImageResource(DrawableIds.publish_crop_left_indicator);
                    }
                    beginDrag(v, getCursorPercent(leftHandle), getCursorPercent(rightHandle));

                    break;
                case MotionEvent.ACTION_MOVE:
                    // Raw screen x is used, so the distance is unaffected by the handle moving
                    // under the finger.
                    float diff = event.getRawX() - downRawX;
                    float newMargin = downLeftMargin + diff;
                    // A left handle at its minimum shows the back drawable. A right handle at its
                    // minimum has hit the gap limit, so a toast is shown on each move event while
                    // it stays pinned.
                    if (newMargin <= minMargin) {
                        newMargin = minMargin;
                        if (v == leftHandle) {
                            leftIndicator.setImageResource(DrawableIds.publish_cancle_left_end);
                        } else {
                            ToastUtils.r("截取长度最少3秒");
                        }
                    } else if (v == leftHandle) {
                        leftIndicator.setImageResource(DrawableIds.publish_crop_left_indicator);
                    }
                    // This mirrors the case above: the right handle at its maximum shows the end
                    // drawable, while the left handle at its maximum has hit the gap limit.
                    if (newMargin >= maxMargin) {
                        newMargin = maxMargin;
                        if (v == rightHandle) {
                            rightIndicator.setImageResource(DrawableIds.publish_crop_right_end);
                        } else {
                            ToastUtils.r("截取长度最少3秒");
                        }
                    } else if (v == rightHandle) {
                        rightIndicator.setImageResource(DrawableIds.publish_crop_right_indicator);
                    }

                    //重新设置拖动条位置
                    setHandleMargin(v, newMargin);
                    moveDrag(v, getCursorPercent(leftHandle), getCursorPercent(rightHandle));
                    break;
                case MotionEvent.ACTION_UP:
                    endDrag(v, getCursorPercent(leftHandle), getCursorPercent(rightHandle));
                    break;
            }

            // Returning true keeps the MOVE and UP events coming to this listener for the rest of
            // the gesture.
            return true;
        }

        /**
         * The margin is truncated to whole pixels. The matching time label is moved with the
         * handle.
         */
        public final void setHandleMargin(View v, Float newMargin) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
            lp.setMargins(newMargin.intValue(), 0, 0, 0);
            v.setLayoutParams(lp);
            // The label is set 6dp to the right of its handle's margin.
            updateLabelPosition(v);
        }

        /**
         * 更新剪辑的TextView
         */
        public final void updateLabelPosition(View v) {
            if (v == leftHandle) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) leftHandle.getLayoutParams();
                RelativeLayout.LayoutParams labelLp = (RelativeLayout.LayoutParams) startTimeText.getLayoutParams();
                labelLp.setMargins(lp.leftMargin + DialogUtils.dp2px(6), 0, 0, 0);
            } else if (v == rightHandle) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rightHandle.getLayoutParams();
                RelativeLayout.LayoutParams labelLp = (RelativeLayout.LayoutParams) endTimeText.getLayoutParams();
                labelLp.setMargins(lp.leftMargin + DialogUtils.dp2px(6), 0, 0, 0);
            }
        }

        /**
         * Converts a handle's margin into a fraction of the strip width. Only the right handle's
         * value is capped at 1, since its range is based on the cursor area's width.
         */
        public final float getCursorPercent(View v) {
            if (v == leftHandle) {
                return ((RelativeLayout.LayoutParams) v.getLayoutParams()).leftMargin * 1.f / cropBar.getWidth();
            } else {
                float p = ((RelativeLayout.LayoutParams) v.getLayoutParams()).leftMargin * 1.f / cropBar.getWidth();
                return p > 1.f ? 1.f : p;
            }
        }

        /**
         * The strip converts the percent to seconds first, so the listener gets the updated time.
         */
        public void beginDrag(View v, float left, float right) {
            if (v == leftHandle) {
                cropBar.setLeftCursorTimeByPercent(left);
                listener.onDragStart(v, cropBar.getLeftCursorTime(), false);
            } else if (v == rightHandle) {
                cropBar.setRightCursorTimeByPercent(right);
                listener.onDragStart(v, cropBar.getRightCursorTime(), true);
            }
        }

        public void moveDrag(View v, float left, float right) {
            if (v == leftHandle) {
                cropBar.setLeftCursorTimeByPercent(left);
                startTimeText.setText(TimeFormatter.format(cropBar.getLeftCursorTime()));
            } else if (v == rightHandle) {
                cropBar.setRightCursorTimeByPercent(right);
                endTimeText.setText(TimeFormatter.format(cropBar.getRightCursorTime()));
            }
            // The selected length is recomputed on every move from both cursors, whichever handle
            // moved.
            setCropTimeText(cropBar.getRightCursorTime() - cropBar.getLeftCursorTime());

            if (listener != null) {
                if (v == leftHandle) {
                    listener.onDragMove(v, cropBar.getLeftCursorTime(), false);
                } else if (v == rightHandle) {
                    listener.onDragMove(v, cropBar.getRightCursorTime(), true);
                }
            }
        }

        /**
         * Applies the final position once more from the released margin, then reports the settled
         * time.
         */
        public void endDrag(View v, float left, float right) {
            if (v == leftHandle) {
                cropBar.setLeftCursorTimeByPercent(left);
                startTimeText.setText(TimeFormatter.format(cropBar.getLeftCursorTime()));
            } else if (v == rightHandle) {
                cropBar.setRightCursorTimeByPercent(right);
                endTimeText.setText(TimeFormatter.format(cropBar.getRightCursorTime()));
            }
            setCropTimeText(cropBar.getRightCursorTime() - cropBar.getLeftCursorTime());

            if (listener != null) {
                if (v == leftHandle) {
                    listener.onDragEnd(v, cropBar.getLeftCursorTime(), false);
                } else if (v == rightHandle) {
                    listener.onDragEnd(v, cropBar.getRightCursorTime(), true);
                }
            }
        }
    }
}
