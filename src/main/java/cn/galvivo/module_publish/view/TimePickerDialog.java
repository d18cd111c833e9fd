/*
 * Bottom-docked dialog with three wheels (hours, minutes and tenths of a minute) whose ranges are
 * clamped between a minimum and a maximum time. The constructor inflates the views, so the pickers
 * exist before setTimeValues sets the starting ranges and values and attaches scroll listeners.
 * The minute wheel's listener re-clamps tenths through applyTenthsLimits, and setMinuteLimits lets
 * outside code re-clamp minutes and tenths for a new hour. show applies the window layout and
 * content, getTotalMinutes combines the wheels into one decimal count, and both buttons dismiss
 * before notifying the listener.
 */
package cn.galvivo.module_publish.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import app.res.ids.LayoutIds;
import app.res.ids.StringIds;
import app.res.ids.ViewIds;

import app.ui2.PickerScrollListener;

import app.util.DensityUtils;

public class TimePickerDialog extends Dialog implements View.OnClickListener {
    public View rootView;
    public Context context;

    public TimePickerListener listener;

    public MyNumberPickerView hourPicker;//小时
    public MyNumberPickerView minutePicker;//分钟
    public MyNumberPickerView tenthsPicker;//0.1分钟

    public interface TimePickerListener {
        void onConfirmClicked();

        void onCancelClicked();
    }

    public TimePickerDialog(Context context, TimePickerListener listener) {
        // The second argument is the dialog's theme resource id; back and outside touches can
        // dismiss the dialog.
        super(context, StringIds.firstId);
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
        this.listener = listener;
        this.context = context;
        // Inflating here makes every picker non-null before setTimeValues or setMinuteLimits reads
        // or sets it.
        initViews();
    }

    /**
     * Static entry for code outside the class to re-clamp the minute and tenths wheels for a
     * chosen hour; it forwards unchanged to applyMinuteLimits.
     */
    public static void setMinuteLimits(TimePickerDialog dialog, int minHour, int minMinute, int minTenths, int maxHour, int maxMinute, int maxTenths, int hour) {
        dialog.applyMinuteLimits(minHour, minMinute, minTenths, maxHour, maxMinute, maxTenths, hour);
    }

    /**
     * Integer.MIN_VALUE goes to setRange as the third argument when the current value already fits
     * the new range, and an explicit bound otherwise. Example with minimum 1:30.5 at hour 1:
     * minute 20 gives minutes 30..59 with 30 passed and tenths 5..9 with 5 passed; minute 30 with
     * tenths 2 gives tenths 5..9 with 5 passed.
     */
    private void applyMinuteLimits(int min_hours, int min_mins, int min_span, int max_hours,
                                  int max_mins, int max_span, int hour) {
        if(hour == min_hours){
            int minute = minutePicker.getCurrentValue();
            if(minute >= min_mins){
                minutePicker.setRange(min_mins, 59, Integer.MIN_VALUE);
                if(minute == min_mins){
                    tenthsPicker.setRange(min_span, 9, tenthsPicker.getCurrentValue() >= min_span ? Integer.MIN_VALUE : min_span);
                }else{
                    tenthsPicker.setRange(0, 9, Integer.MIN_VALUE);
                }
            }else{
                minutePicker.setRange(min_mins, 59, min_mins);
                tenthsPicker.setRange(min_span, 9, min_span);
            }
        }else if(hour == max_hours){
            int minute = minutePicker.getCurrentValue();
            if(minute <= max_mins){
                minutePicker.setRange(0, max_mins, Integer.MIN_VALUE);
                if(minute == max_mins){
                    tenthsPicker.setRange(0, max_span, tenthsPicker.getCurrentValue() <= max_span ? Integer.MIN_VALUE : max_span);
                }else{
                    tenthsPicker.setRange(0, 9, Integer.MIN_VALUE);
                }
            }else{
                // The minute is past the maximum, so 0 is passed for it; tenths are capped at
                // max_span only if the maximum minute is itself 0. Example with maximum 3:15.4 and
                // minute 20: minutes 0..15 and tenths 0..9, both with 0 passed.
                minutePicker.setRange(0, max_mins, 0);
                tenthsPicker.setRange(0, max_mins == 0 ? max_span : 9, 0);
            }

        }else{
            // Hours strictly between the bounds allow every minute and tenth.
            minutePicker.setRange(0, 59, Integer.MIN_VALUE);
            tenthsPicker.setRange(0, 9, Integer.MIN_VALUE);
        }
    }

    /**
     * The minute comes from the scroll callback while the hour is read from the wheel, so tenths
     * are limited only when both sit on the same bound. Example with maximum 3:15.4, hour 3,
     * minute 15 and tenths 8: range 0..4 with 0 passed.
     */
    private void applyTenthsLimits(final int min_hours, final int min_mins, final int min_span, final int max_hours,
                                   final int max_mins, final int max_span, final int minute){
        int hour = hourPicker.getCurrentValue();
        if(hour == min_hours && minute == min_mins){
            int tenths = tenthsPicker.getCurrentValue();
            if(tenths >= min_span){
                tenthsPicker.setRange(min_span, 9, Integer.MIN_VALUE);
            }else{
                tenthsPicker.setRange(min_span, 9, min_span);
            }
        }else if(hour == max_hours && minute == max_mins){
            int tenths = tenthsPicker.getCurrentValue();
            if(tenths <= max_span){
                tenthsPicker.setRange(0, max_span, Integer.MIN_VALUE);
            }else{
                tenthsPicker.setRange(0, max_span, 0);
            }
        }else{
            tenthsPicker.setRange(0, 9, Integer.MIN_VALUE);
        }
    }

    /**
     * Example: 1 h, 30 min and tenths 5 give 60 + 30 + 0.5 = 90.5; dividing by 10f keeps the tenth
     * from truncating to 0.
     */
    public float getTotalMinutes() {
        return hourPicker.getCurrentValue() * 60 + minutePicker.getCurrentValue() + tenthsPicker.getCurrentValue() / 10f;
    }

    public TextView cancelButton;
    public TextView messageView;
    public TextView confirmButton;

    /**
     * final because the constructor calls it, so a subclass cannot override it; the root is
     * inflated without a parent and attached later by setContentView in show.
     */
    public final void initViews() {
        rootView = LayoutInflater.from(context).inflate(LayoutIds.timePickerDialog, null);
        cancelButton = rootView.findViewById(ViewIds.cancelButton);
        messageView = rootView.findViewById(ViewIds.messageView);
        confirmButton = rootView.findViewById(ViewIds.confirmButton);

        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);


        hourPicker = rootView.findViewById(ViewIds.hourPicker);
        minutePicker = rootView.findViewById(ViewIds.minutePicker);
        tenthsPicker = rootView.findViewById(ViewIds.tenthsPicker);

    }

    /**
     * The hour wheel spans min_hour..max_hour, and minutes and tenths take a bound only where the
     * target sits on it, else the full 0..59 or 0..9. Example with bounds 0:10.3 to 2:05.7 and
     * target 2:05.1: hours 0..2, minutes 0..5, tenths 0..7.
     */
    public void setTimeValues(final int min_hour, final int min_minute, final int min_tenths, final int max_hour, final int max_minute, final int max_tenths, final int hour_target, final int minute_target, final int tenths_target) {

        hourPicker.setRange(min_hour, max_hour, hour_target);

        // With a single hour both minute bounds apply at once.
        if(min_hour == max_hour){
            minutePicker.setRange(min_minute, max_minute, minute_target);
        }else{
            if(hour_target == min_hour){
                minutePicker.setRange(min_minute, 59, minute_target);
            }else if(hour_target == max_hour){
                minutePicker.setRange(0, max_minute, minute_target);
            }else{
                minutePicker.setRange(0, 59, minute_target);
            }
        }

        // The same minute at both ends leaves tenths between the two tenth bounds.
        if(min_hour == max_hour && min_minute == max_minute){
            tenthsPicker.setRange(min_tenths, max_tenths, tenths_target);
        }else if(hour_target == min_hour && minute_target == min_minute){
            tenthsPicker.setRange(min_tenths, 9, tenths_target);
        }else if(hour_target == max_hour && minute_target == max_minute){
            tenthsPicker.setRange(0, max_tenths, tenths_target);
        }else{
            tenthsPicker.setRange(0, 9, tenths_target);
        }

        // With one hour the hour wheel has a single value, so no hour listener is attached.
        if(min_hour != max_hour){
            hourPicker.setMyScrollListener(new PickerScrollListener(this, min_hour, min_minute, min_tenths, max_hour, max_minute, max_tenths));
        }

        // The bounds are captured in the lambda, so each minute scroll re-clamps tenths against
        // the current hour.
        minutePicker.setMyScrollListener(minute -> applyTenthsLimits(min_hour, min_minute, min_tenths, max_hour, max_minute, max_tenths, minute));
    }

    public void setMessage(String content) {
        if (messageView != null) {
            messageView.setText(content);
        }
    }

    @Override
    public void onClick(View v) {
        // Both buttons dismiss before the callback runs; a null listener is allowed.
        int id = v.getId();
        if (id == ViewIds.cancelButton) {
            dismiss();
            if (listener != null) {
                listener.onCancelClicked();
            }
        } else if (id == ViewIds.confirmButton) {
            dismiss();
            if (listener != null) {
                listener.onConfirmClicked();
            }
        }
    }

    @Override
    public void show() {
        try {
            // Window settings follow super.show(); any exception here is printed and not rethrown.
            super.show();
            Window window = getWindow();
            //设置弹窗动画
            window.setWindowAnimations(StringIds.lastId);
            //设置dialog背景为透明
            window.setBackgroundDrawable(new ColorDrawable(0));

            WindowManager.LayoutParams wl = window.getAttributes();
            wl.gravity = Gravity.BOTTOM;
            // Zero dim leaves the screen behind undimmed, and the window sits at the bottom edge.
            wl.dimAmount = 0;
            //设置宽度占满
            wl.width = WindowManager.LayoutParams.MATCH_PARENT;
            //设置高度
            wl.height = DensityUtils.dp2px(254.0F);

            wl.format = PixelFormat.RGBA_8888;
            // Assignment replaces any existing window flags with FLAG_LAYOUT_IN_SCREEN alone.
            wl.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
            window.setAttributes(wl);
            // The content view is set on every show, after the window attributes.
            setContentView(rootView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
