/*
 * Binds a TimePickerDialog and fixed lower and upper bounds (hour, minute, tenths) at
 * construction. It then hands every value change from the picker it listens on to the dialog's
 * static setMinuteLimits, together with those bounds. The listener keeps no other state, so a
 * range that changes later needs a new listener.
 */
package app.ui2;

import cn.galvivo.module_publish.view.MyNumberPickerView;
import cn.galvivo.module_publish.view.TimePickerDialog;

/**
 * Listens on the hour wheel of a TimePickerDialog: each new hour re-clamps the minute and tenths
 * wheels to the dialog's min and max bounds.
 */
public class PickerScrollListener implements MyNumberPickerView.OnValueChangeListener {
    public final TimePickerDialog dialog;
    public final int minHour;
    public final int minMinute;
    public final int minTenths;
    public final int maxHour;
    public final int maxMinute;
    public final int maxTenths;

    public PickerScrollListener(TimePickerDialog dialog, int minHour, int minMinute, int minTenths, int maxHour, int maxMinute, int maxTenths) {
        this.dialog = dialog;
        this.minHour = minHour;
        this.minMinute = minMinute;
        this.minTenths = minTenths;
        this.maxHour = maxHour;
        this.maxMinute = maxMinute;
        this.maxTenths = maxTenths;
    }

    @Override
    public void onValueChanged(int newValue) {
        // The new value goes last, after the six bounds, in the order the constructor took them.
        TimePickerDialog.setMinuteLimits(dialog, minHour, minMinute, minTenths, maxHour, maxMinute, maxTenths, newValue);
    }
}
