/*
 * Checks the elder-mode screen: opened by its route with the stored flag at 0, it shows the label
 * for the off state and starts ChooseElderModeDialog as an activity when tapped. The dialog's
 * action then stores 1 and relabels the screen that is still open.
 */
package cn.galvivo.pgcvideomaker.mine.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.util.KeyValueStore;
import cn.galvivo.module_publish.DeviceMedia;
import cn.galvivo.pgcvideomaker.R;
import cn.galvivo.pgcvideomaker.dialog.ChooseElderModeDialog;

@RunWith(RobolectricTestRunner.class)
public class ElderModeActivityTest {

    /** Turning elder mode on through its dialog stores it and tells the screens (the event). */
    @Test
    public void dialogTurnsElderModeOn() {
        // Reset first so a value left in KeyValueStore by another test does not change the
        // starting label.
        KeyValueStore.INSTANCE.put("elder_mode", 0);
        ElderModeActivity activity = Robolectric.buildActivity(ElderModeActivity.class,
                DeviceMedia.routeIntent("/mine/view/elder_mode_activity", "")).setup().get();
        TextView change = activity.findViewById(R.id.tv_change);
        assertEquals("开启大字模式", change.getText().toString());

        change.performClick();
        Intent dialogIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChooseElderModeDialog.class.getName(), dialogIntent.getComponent().getClassName());
        // Robolectric only records the started intent, so the dialog activity is built from it
        // here to be tapped.
        ActivityController<ChooseElderModeDialog> dialog = Robolectric.buildActivity(ChooseElderModeDialog.class, dialogIntent).setup();
        dialog.get().findViewById(R.id.action).performClick();

        assertEquals(1, KeyValueStore.INSTANCE.getIntOrDefault("elder_mode", 0));
        // The screen was never recreated, so the new label must have reached it from the dialog
        // while it stayed open.
        assertEquals("关闭大字模式", change.getText().toString());
    }
}
