/*
 * Lays out a video trim bar with two draggable handles, time labels, back and forward buttons, a
 * selected-length label and a playback cursor, and keeps handle pixel positions in step with the
 * cursor times held by cropView. Data flows two ways. A drag is turned by CursorTouchListener into
 * a left margin, then a fraction of cropView's width, then a cursor time on cropView. A typed time
 * from a picker dialog goes through setLeftCursorTime or setRightCursorTime, which pushes the time
 * to cropView and moves the handle by time divided by videoParams.x. setVideoParams must run
 * before the time setters and dialogs, since they read videoParams directly.
 */
package cn.galvivo.module_publish.view;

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

import cn.galvivo.module_publish.model.bean.MediaSingleInstance;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.ActivityUtils;

import app.util.DensityUtils;
import format.TimeFormatter;
import app.media.model.VideoFrame2;
import res.DrawableIds;
import app.res.ids.LayoutIds;
import app.res.ids.ViewIds;

/**
 * Both handles share one CursorTouchListener. Which handle is selected decides which cursor the
 * back and forward buttons act on.
 */
public class VideoCropThumbBarWidget extends RelativeLayout implements View.OnClickListener {
    public VideoCropThumbBarView cropView;
    public TextView selectedText;
    public View playCursor;
    public RelativeLayout thumbContainer;
    public TextView leftTimeText;
    public TextView rightTimeText;
    public ImageView leftHandle;
    public ImageView rightHandle;
    public ImageView backButton;
    public ImageView rightButton;
    public CursorTouchListener cursorTouchListener;
    /**
     * Created on the first tap of the matching time label and reused after that, so its confirm
     * listener keeps acting on this widget.
     */
    public TimePickerDialog startTimeDialog;
    public TimePickerDialog endTimeDialog;
    public VideoFrame2 videoParams;
    /**
     * Last span shown in the selection label, capped at videoParams.x by setCropTimeText and read
     * through getSelectTime.
     */
    public float selectTime;

    public VideoCropThumbBarWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public VideoCropThumbBarWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Both constructors call this, so every view field is set before any other method runs. The
     * crop view is given a half-transparent black mask colour.
     */
    public final void initViews(Context context) {
        View rootView = LayoutInflater.from(context).inflate(LayoutIds.videoCropThumbBar, this);
        cropView = (VideoCropThumbBarView) rootView.findViewById(ViewIds.cropView);
        selectedText = rootView.findViewById(ViewIds.selectedText);
        playCursor = rootView.findViewById(ViewIds.playCursor);
        thumbContainer = rootView.findViewById(ViewIds.thumbContainer);
        leftTimeText = rootView.findViewById(ViewIds.leftTimeText);
        rightTimeText = rootView.findViewById(ViewIds.rightTimeText);
        leftTimeText.setOnClickListener(this);
        rightTimeText.setOnClickListener(this);
        leftHandle = rootView.findViewById(ViewIds.leftHandle);
        rightHandle = rootView.findViewById(ViewIds.rightHandle);
        backButton = rootView.findViewById(ViewIds.backButton);
        rightButton = rootView.findViewById(ViewIds.rightButton);
        backButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        backButton.setImageResource(DrawableIds.icBackStart);
        cursorTouchListener = new CursorTouchListener();
        leftHandle.setOnTouchListener(cursorTouchListener);
        rightHandle.setOnTouchListener(cursorTouchListener);
        cropView.setMaskColor(Color.parseColor("#80000000"));
    }

    /**
     * The minimum fraction is replaced only for a non-null param with positive x, so a null or
     * zero x keeps the previous value (0.05 at first) and never divides by zero. Example: y 3 and
     * x 60 give 0.05 of the bar width as the smallest gap between handles.
     */
    public void setVideoParams(VideoFrame2 param) {
        this.videoParams = param;
        cropView.setVideoParams(param);
        // 最小百分比 = 最小时长 / 视频总时长
        if (param != null && param.x > 0)
            cursorTouchListener.setMinPercent(param.y / param.x);
    }

    public float getSelectTime() {
        return selectTime;
    }

    public float getDuration() {
        return cropView.getDuration();
    }

    public float getLeftCursorTime() {
        return cropView.getLeftCursorTime();
    }

    public float getRightCursorTime() {
        return cropView.getRightCursorTime();
    }

    /**
     * Applies a start time while keeping at least a 3-second span, pulling the start back when
     * needed. The handle, the start label and the selection label are all refreshed from the final
     * value, and the handle fraction divides by videoParams.x.
     */
    public void setLeftCursorTime(float leftTime) {
        float selectTime = cropView.getRightCursorTime() - leftTime;
        // 剪切时长 < 最小时长 3s，触发自动联动
        {
            // Example: a right cursor at 10 and a requested start of 8.5 give a span of 1.5, which
            // is under 3, so the start becomes 6.999 and the shown span 3.001. The extra
            // thousandth keeps the span above the threshold. A right cursor under 3.001 clamps the
            // start to 0.
            if (Float.compare(selectTime, 3.0f) < 0) {
                leftTime = cropView.getRightCursorTime() - 3.001f;
                selectTime = 3.001f;
                if (leftTime < 0) {
                    leftTime = 0;
                }
            }
        }
        // 刷新左值
        cropView.setLeftCursorTime(leftTime);
        // Redraws the crop view with the new cursor time.
        cropView.invalidate();
        // 刷新手势
        cursorTouchListener.setLeftCursorPercent(leftTime / videoParams.x);
        // 刷新左滑块时间显示
        leftTimeText.setText(TimeFormatter.format(leftTime));
        // 刷新选中时长显示
        setCropTimeText(selectTime);
    }

    /**
     * Works like setLeftCursorTime, but a short span pushes the end forward to left + 3.001 with
     * no clamp against the video length. Example: left 8 and a requested end of 9 give an end of
     * 11.001.
     */
    public void setRightCursorTime(float rightTime) {
        float selectTime = rightTime - cropView.getLeftCursorTime();
        // 剪切时长 < 最小时长 3s，触发自动联动
        {
            if (Float.compare(selectTime, 3.0f) < 0) {
                rightTime = cropView.getLeftCursorTime() + 3.001f;
                selectTime = 3.001f;
            }
        }
        // 刷新右值
        cropView.setRightCursorTime(rightTime);
        cropView.invalidate();
        // 刷新手势
        cursorTouchListener.setRightCursorPercent(rightTime / videoParams.x);
        // 刷新右滑块时间显示
        rightTimeText.setText(TimeFormatter.format(rightTime));
        // 刷新选中时长显示
        setCropTimeText(selectTime);
    }

    public void setListener(OnCropListener listener) {
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The back and forward buttons act on whichever handle was last pressed; with neither
        // handle selected they do nothing.
        if (id == ViewIds.backButton) {
            if (leftHandle.isSelected()) {
                // Re-applies the current start through setLeftCursorTime, which re-runs the
                // 3-second rule and refreshes the handle and labels. At or below 0.1 only the icon
                // switches to the at-start image.
                if (cropView.getLeftCursorTime() > 0.1f) {
                    setLeftCursorTime(cropView.getLeftCursorTime());
                    backButton.setImageResource(DrawableIds.icBack);
                    cropView.getLeftCursorTime();
                } else {
                    backButton.setImageResource(DrawableIds.icBackStart);
                }
            } else if (rightHandle.isSelected()) {
                // The span is checked before the end is re-applied; under 3 seconds a toast
                // reports the minimum length from MediaSingleInstance and nothing moves.
                if (cropView.getRightCursorTime() - cropView.getLeftCursorTime() >= 3) {
                    setRightCursorTime(cropView.getRightCursorTime());
                    backButton.setImageResource(DrawableIds.icBack);
                    rightButton.setImageResource(DrawableIds.icForward);
                    cropView.getRightCursorTime();
                } else {
                    ToastUtils.showShort("截取长度最少" + MediaSingleInstance.INSTANCE.minVideoDuration + "秒");
                }
            }
        } else if (id == ViewIds.rightButton) {
            if (leftHandle.isSelected()) {
                if (cropView.getRightCursorTime() - cropView.getLeftCursorTime() >= 3) {
                    setLeftCursorTime(cropView.getLeftCursorTime());
                    rightButton.setImageResource(DrawableIds.icForward);
                    backButton.setImageResource(DrawableIds.icBack);
                    cropView.getLeftCursorTime();
                } else {
                    ToastUtils.showShort("截取长度最少" + MediaSingleInstance.INSTANCE.minVideoDuration + "秒");
                }
            } else if (rightHandle.isSelected()) {
                // Once the right cursor reaches cropView's right border time, only the icon
                // changes to the at-end image.
                if (cropView.getRightCursorTime() < cropView.getRightBorderTime()) {
                    setRightCursorTime(cropView.getRightCursorTime());
                    rightButton.setImageResource(DrawableIds.icForward);
                    cropView.getRightCursorTime();
                } else {
                    rightButton.setImageResource(DrawableIds.icForwardEnd);
                }
            }
        } else if (id == ViewIds.leftTimeText) {
            // 左时间
            if (startTimeDialog == null) {
                // The dialog is built once on the topmost activity rather than this view's
                // context, and later taps reuse it.
                Activity activity = ActivityUtils.getTopActivity();
                // Confirming feeds the picker's getTotalMinutes value straight into
                // setLeftCursorTime, so the 3-second rule and the view refresh apply to typed
                // values too.
                startTimeDialog = new TimePickerDialog(activity, new TimePickerDialog.TimePickerListener() {
                    @Override
                    public void onConfirmClicked() {
                        // 该时间就是want，直接赋值，不再进行换算
                        setLeftCursorTime(startTimeDialog.getTotalMinutes());
                    }

                    @Override
                    public void onCancelClicked() {

                    }
                });
                startTimeDialog.setMessage("开始时间");
            }
            // Bounds and the current value are resynced before every show, so they follow handle
            // moves made since the dialog last opened.
            syncStartTimeDialog();
            startTimeDialog.show();
        } else if (id == ViewIds.rightTimeText) {
            // 右时间
            if (endTimeDialog == null) {
                Activity activity = ActivityUtils.getTopActivity();
                // Same lazy setup as the start dialog; confirming routes the value through
                // setRightCursorTime.
                endTimeDialog = new TimePickerDialog(activity, new TimePickerDialog.TimePickerListener() {
                    @Override
                    public void onConfirmClicked() {
                        // 该时间就是want，直接赋值，不再进行换算
                        setRightCursorTime(endTimeDialog.getTotalMinutes());
                    }

                    @Override
                    public void onCancelClicked() {

                    }
                });
                endTimeDialog.setMessage("结束时间");
            }
            syncEndTimeDialog();
            endTimeDialog.show();
        }
    }

    /**
     * 同步选择开始时间的drum
     */
    public final void syncStartTimeDialog() {
        // Builds three minute/second/tenth triples for setTimeValues. The first is all zeros, the
        // second is the right cursor (capped at videoParams.x) minus videoParams.y, and the third
        // is the current start.
        float rightTime = getRightCursorTime();
        // 多取一位小数
        float maxTime = rightTime > videoParams.x ? videoParams.x : rightTime;
        float selectTime = maxTime - videoParams.y;
        int maxMinute = ((int) (selectTime / 60));
        int maxSecond = (int) selectTime % 60;
        // The third field is tenths of a second: the fraction times 10, truncated. The added 0.001
        // makes a float such as 12.6999 still give 7. Example: 75.7 gives minute 1, second 15,
        // tenth 7.
        int maxMillisecond = (int) ((selectTime + 0.001f - ((int) selectTime)) * 10);

        float leftTime = getLeftCursorTime();
        // 说明未改动过，是零，用from，否则用start
        int compare = Float.compare(leftTime, 0.0f);
        // A start of exactly 0 is treated as untouched and sends a zero current triple; any other
        // start is split the same way as the bound.
        if (compare == 0) {
            startTimeDialog.setTimeValues(0, 0, 0, maxMinute, maxSecond, maxMillisecond, 0, 0, 0);
        } else {
            // 多取一位小数
            int minute = ((int) (leftTime / 60));
            int second = (int) leftTime % 60;
            int millisecond = (int) ((leftTime + 0.001f - ((int) leftTime)) * 10);
            startTimeDialog.setTimeValues(0, 0, 0, maxMinute, maxSecond, maxMillisecond, minute, second, millisecond);
        }
    }

    /**
     * 同步选择结束时间的drum
     */
    public final void syncEndTimeDialog() {
        // The first triple is the start (negative values raised to 0) plus videoParams.y, and the
        // second is videoParams.x. Both use the same minute/second/tenth split as
        // syncStartTimeDialog.
        float leftTime = getLeftCursorTime();
        leftTime = leftTime < 0 ? 0 : leftTime;
        // 多取一位小数
        float minTime = leftTime + videoParams.y;
        int minMinute = ((int) (minTime / 60));
        int minSecond = (int) minTime % 60;
        int minMillisecond = (int) ((minTime + 0.001f - ((int) minTime)) * 10);

        // 多取一位小数
        float maxTime = videoParams.x;
        int maxMinute = ((int) (maxTime / 60));
        int maxSecond = (int) maxTime % 60;
        int maxMillisecond = (int) ((maxTime + 0.001f - ((int) maxTime)) * 10);

        float rightTime = getRightCursorTime();
        // 说明未改动过，等于总时长，用最大值，否则用当前值
        if (Float.compare(rightTime, videoParams.x) == 0) {
            endTimeDialog.setTimeValues(minMinute, minSecond, minMillisecond, maxMinute, maxSecond, maxMillisecond, maxMinute,
                    maxSecond, maxMillisecond);
        } else {
            // 多取一位小数
            int minute = ((int) (rightTime / 60));
            int second = (int) rightTime % 60;
            int millisecond = (int) ((rightTime + 0.001f - ((int) rightTime)) * 10);
            endTimeDialog.setTimeValues(minMinute, minSecond, minMillisecond, maxMinute, maxSecond, maxMillisecond, minute, second, millisecond);
        }
    }

    /**
     * Caps the span at videoParams.x, stores it for getSelectTime and shows it with a trailing
     * double quote as the seconds mark.
     */
    private void setCropTimeText(float selectTime) {
        selectTime = selectTime > videoParams.x ? videoParams.x : selectTime;
        this.selectTime = selectTime;
        String time = TimeFormatter.format(selectTime);
        selectedText.setText("已经选择" + time + "\"");
    }

    public void showPlayCursor() {
        playCursor.setVisibility(View.VISIBLE);
    }

    /**
     * 设置播放指针,传入指针时间的毫秒数
     */
    public void setPlayCursor(float nowTime) {
        // Cursor times are in seconds and nowTime is in milliseconds, so both bounds are scaled by
        // 1000 first. A time outside the selected span returns early, leaving the cursor where it
        // was.
        float leftTime = cropView.getLeftCursorTime() * 1000;
        float rightTime = cropView.getRightCursorTime() * 1000;
        if (nowTime < leftTime || nowTime > rightTime)
            return;

        showPlayCursor();
        int[] leftLoc = new int[2];
        leftHandle.getLocationOnScreen(leftLoc);
        int[] rightLoc = new int[2];
        rightHandle.getLocationOnScreen(rightLoc);
        int[] indicatorLoc = new int[2];
        playCursor.getLocationOnScreen(indicatorLoc);

        // The bar starts 20dp right of the left handle's on-screen x and ends at the right
        // handle's on-screen x. The play cursor goes at the same fraction of that width as nowTime
        // within the span. Example: a span of 2000 to 12000 ms, nowTime 7000 and a 400 px bar give
        // an offset of 200 px.
        int atBarLoc = leftLoc[0] + DensityUtils.dp2px(20);
        int barWidth = rightLoc[0] - atBarLoc;
        int atWholeIndicatorLoc = (int) (barWidth * ((nowTime - leftTime) / (rightTime - leftTime)));

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) playCursor.getLayoutParams();
        layoutParams.setMargins(atBarLoc + atWholeIndicatorLoc, 0, 0, 0);
        playCursor.setLayoutParams(layoutParams);

    }

    /**
     * 设置后退图标是否可用
     */
    public void setBackEnable(boolean enable) {
        // True shows the at-start image and false the plain back image, the same pair the back
        // button switches between in onClick.
        if (enable) {
            backButton.setImageResource(DrawableIds.icBackStart);
        } else {
            backButton.setImageResource(DrawableIds.icBack);
        }
    }

    public interface OnCropListener {
    }

    /**
     * Positions are handle left margins in pixels, turned into fractions of cropView's width and
     * then into cursor times on cropView.
     */
    public class CursorTouchListener implements OnTouchListener {
        /**
         * Largest allowed margin for the dragged handle, set on ACTION_DOWN; on a move the margin
         * is clamped down to it.
         */
        public float lowerLimit;
        /**
         * Smallest allowed margin for the dragged handle, set on ACTION_DOWN; on a move the margin
         * is raised to it.
         */
        public float upperLimit;
        /**
         * Each move adds the finger's raw-x change since ACTION_DOWN to downMargin, so the handle
         * follows the finger without jumping to it.
         */
        public float downRawX;
        public float downMargin;
        /**
         * Smallest gap between handles as a fraction of cropView's width; it stays 0.05 until
         * setVideoParams replaces it.
         */
        public float minPercent = 0.05f;
        /**
         * 左右边框拖动时，游标的叠加宽度
         */
        public float handleWidthPx = DensityUtils.dp2px(1);

        @Override
        public boolean onTouch(View cursor, MotionEvent event) {
            // Events are consumed but ignored until setVideoParams has run. Returning true on
            // ACTION_DOWN keeps the later move and up events coming to this listener.
            if (videoParams == null)
                return true;

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downRawX = event.getRawX();
                    // 选中不同的handle，startHandle互斥，end时，置位start
                    if (cursor == rightHandle) {
                        rightHandle.setSelected(true);
                        leftHandle.setSelected(false);
                    } else if (cursor == leftHandle) {
                        rightHandle.setSelected(false);
                        leftHandle.setSelected(true);
                    }


                    // The left handle's range runs from 0 to the right handle's margin minus the
                    // minimum gap and the 1dp handle width. Example: a 600 px cropView, minPercent
                    // 0.05, a right margin of 500 and a handleWidthPx of 3 give a maximum of 467.
                    if (cursor == leftHandle) {
                        RelativeLayout.LayoutParams handleParams = (RelativeLayout.LayoutParams) cursor.getLayoutParams();
                        // 左游标放右游标按下的起始外部，左右游标互相限制边界，均受控于minPercent
                        RelativeLayout.LayoutParams otherHandleParams = (RelativeLayout.LayoutParams) rightHandle.getLayoutParams();

                        downMargin = handleParams.leftMargin;
                        upperLimit = 0;
                        lowerLimit = otherHandleParams.leftMargin - cropView.getWidth() * minPercent - handleWidthPx;

                        rightButton.setImageResource(DrawableIds.icForward);
                    } else if (cursor == rightHandle) {
                        // The right handle's range runs from the left margin plus the handle width
                        // and the minimum gap, up to the container width less this handle's own
                        // width.
                        RelativeLayout.LayoutParams handleParams = (RelativeLayout.LayoutParams) cursor.getLayoutParams();
                        // 右游标放左游标按下的起始外部，左右游标互相限制边界，均受控于minPercent
                        RelativeLayout.LayoutParams otherHandleParams = (RelativeLayout.LayoutParams) leftHandle.getLayoutParams();

                        downMargin = handleParams.leftMargin;
                        upperLimit = otherHandleParams.leftMargin + handleWidthPx + cropView.getWidth() * minPercent;
                        lowerLimit = thumbContainer.getWidth() - cursor.getWidth();

                        backButton.setImageResource(DrawableIds.icBack);
                    }

                    // Pushes the pressed handle's current position to cropView before any move, so
                    // a tap alone also updates its time.
                    applyPercentChange(cursor, getPercent(leftHandle), getPercent(rightHandle));
                    break;
                case MotionEvent.ACTION_MOVE:
                    float endX = event.getRawX();

                    // A right handle pinned at its smallest margin means the span is at its
                    // minimum, hence the toast; a left handle pinned at 0 shows the at-start icon
                    // instead.
                    float tempMargin = downMargin + (endX - downRawX);
                    if (tempMargin <= upperLimit) {
                        tempMargin = upperLimit;

                        if (cursor == leftHandle) {
                            backButton.setImageResource(DrawableIds.icBackStart);
                        } else {
                            ToastUtils.showShort("截取长度最少3秒");
                        }
                    } else {
                        if (cursor == leftHandle) {
                            backButton.setImageResource(DrawableIds.icBack);
                        }
                    }
                    // At its largest margin the right handle sits at the container end and shows
                    // the at-end icon, while the left handle is at the minimum span and raises the
                    // toast.
                    if (tempMargin >= lowerLimit) {
                        tempMargin = lowerLimit;
                        if (cursor == rightHandle) {
                            rightButton.setImageResource(DrawableIds.icForwardEnd);
                        } else {
                            ToastUtils.showShort("截取长度最少3秒");
                        }
                    } else {
                        if (cursor == rightHandle) {
                            rightButton.setImageResource(DrawableIds.icForward);
                        }
                    }
                    // The margin is set first so that getPercent reads the new position.
                    setHandleMargin(cursor, tempMargin);
                    onCursorMoved(cursor, getPercent(leftHandle), getPercent(rightHandle));
                    break;
                case MotionEvent.ACTION_UP:
                    // Release runs the same update as a move, using the final position.
                    onCursorReleased(cursor, getPercent(leftHandle), getPercent(rightHandle));
                    break;
            }
            return true;
        }

        /**
         * Returns a handle's left margin as a fraction of cropView's width. Every view except the
         * left handle is capped at 1.0; the left handle's value is returned uncapped. Example: a
         * margin of 150 on a 600 px bar gives 0.25.
         */
        public final float getPercent(View cursorOther) {
            if (cursorOther != leftHandle) {
                float percentOther = ((RelativeLayout.LayoutParams) cursorOther.getLayoutParams()).leftMargin * 1.0f
                        / cropView.getWidth();
                if (percentOther > 1.0f) {
                    percentOther = 1.0f;
                }
                return percentOther;
            } else {
                float percentOther = ((RelativeLayout.LayoutParams) cursorOther.getLayoutParams()).leftMargin * 1.0f
                        / cropView.getWidth();
                return percentOther;
            }
        }

        /**
         * 设置游标的位置，margin left 即时间，也是剪切框的宽度，游标的终点位置
         */
        public final void setHandleMargin(View cursor, Float margin) {
            // intValue truncates the Float margin, so 467.8 becomes 467. Only the left margin is
            // kept, the other margins are zeroed, and the matching time label is then
            // repositioned.
            RelativeLayout.LayoutParams handleParams = (RelativeLayout.LayoutParams) cursor.getLayoutParams();
            handleParams.setMargins(margin.intValue(), 0, 0, 0);
            cursor.setLayoutParams(handleParams);
            updateLabelPosition(cursor);
        }

        public final void updateLabelPosition(View cursor) {
            // Places the handle's time label 6dp right of the handle's left margin; any other view
            // is ignored.
            if (cursor == leftHandle) {
                int handlePosition = ((RelativeLayout.LayoutParams) leftHandle.getLayoutParams()).leftMargin;

                RelativeLayout.LayoutParams timeTextParams = (RelativeLayout.LayoutParams) leftTimeText.getLayoutParams();
                timeTextParams.setMargins(handlePosition + DensityUtils.dp2px(6), 0, 0, 0);
            } else if (cursor == rightHandle) {

                int handlePosition = ((RelativeLayout.LayoutParams) rightHandle.getLayoutParams()).leftMargin;

                RelativeLayout.LayoutParams timeTextParams = (RelativeLayout.LayoutParams) rightTimeText.getLayoutParams();
                timeTextParams.setMargins(handlePosition + DensityUtils.dp2px(6), 0, 0, 0);
            }
        }

        public void applyPercentChange(View cursor, float percentStart, float percentEnd) {
            // Only the dragged handle's fraction is applied; the other handle's cursor time on
            // cropView is left as it is.
            if (cursor == leftHandle) {
                cropView.setLeftCursorTimeByPercent(percentStart);
                cropView.getLeftCursorTime();
            } else if (cursor == rightHandle) {

                cropView.setRightCursorTimeByPercent(percentEnd);
                cropView.getRightCursorTime();
            }
        }

        /**
         * 手势拖拽时，实时改值
         */
        public void onCursorMoved(View cursor, float percentStart, float percentEnd) {
            // Updates the dragged cursor and its label, then the selection label from right minus
            // left. Example: cursors at 4.2 and 10.0 show 5.8.
            if (cursor == leftHandle) {
                cropView.setLeftCursorTimeByPercent(percentStart);
                leftTimeText.setText(TimeFormatter.format(cropView.getLeftCursorTime()));
            } else if (cursor == rightHandle) {
                cropView.setRightCursorTimeByPercent(percentEnd);
                rightTimeText.setText(TimeFormatter.format(cropView.getRightCursorTime()));
            }
            setCropTimeText(cropView.getRightCursorTime() - cropView.getLeftCursorTime());
        }

        /**
         * 手势放下时，比如重新整理时间
         */
        public void onCursorReleased(View cursor, float percentStart, float percentEnd) {
            // Repeats the steps of onCursorMoved once, with the position at release.
            if (cursor == leftHandle) {
                cropView.setLeftCursorTimeByPercent(percentStart);
                leftTimeText.setText(TimeFormatter.format(cropView.getLeftCursorTime()));
            } else if (cursor == rightHandle) {
                cropView.setRightCursorTimeByPercent(percentEnd);
                rightTimeText.setText(TimeFormatter.format(cropView.getRightCursorTime()));
            }
            setCropTimeText(cropView.getRightCursorTime() - cropView.getLeftCursorTime());
        }

        /**
         * 按百分比设置左游标的位置
         */
        public void setLeftCursorPercent(float percent) {
            // Turns a time fraction back into a margin for time-driven updates from
            // setLeftCursorTime and setRightCursorTime. Example: 0.25 on a 600 px bar gives a
            // margin of 150.
            float barPixels = cropView.getWidth() * percent;
            setHandleMargin(leftHandle, barPixels);
        }

        public void setRightCursorPercent(float percent) {
            float barPixels = cropView.getWidth() * percent;
            setHandleMargin(rightHandle, barPixels);
        }

        /**
         * Takes effect on the next ACTION_DOWN, when both limits are recomputed.
         */
        public void setMinPercent(float minPercent) {
            this.minPercent = minPercent;
        }
    }
}
