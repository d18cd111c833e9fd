/*
 * Checks push settings. open builds PushSettingActivity and waits until its list shows one more
 * item than the server has push titles. The test then finds the row with the comment title and
 * taps its switch track, expecting the server to store 0 under "comment" for the logged-in user.
 */
package cn.galvivo.pgcvideomaker.mine.view;

import static org.junit.Assert.assertNotNull;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import cn.galvivo.pgcvideomaker.TestAccounts;

import cn.galvivo.pgcvideomaker.R;
import cn.galvivo.pgcvideomaker.TestMyApplication;

@RunWith(RobolectricTestRunner.class)
public class PushSettingActivityTest {

    /** Opens the screen, once the user's push switches are listed. */
    private static PushSettingActivity open() {
        PushSettingActivity activity = Robolectric.buildActivity(PushSettingActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_push);
        // For example, with three titles on the server, the adapter must hold four items before
        // the screen counts as loaded.
        TestMyApplication.waitFor(() -> list.getAdapter().getItemCount() == TestMyApplication.server.pushTitles.size() + 1);
        return activity;
    }

    /** The server's push switches are listed by their titles; a tap on one changes it for this user. */
    @Test
    public void toggleChangesServerSetting() {
        int me = TestAccounts.loginAs("推送用户");
        RecyclerView list = open().findViewById(R.id.rv_push);

        View row = null;
        // Only laid-out children are scanned. A child without an item_push_list_name view gives a
        // null name and is skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.item_push_list_name);
            if (name != null && "评论".contentEquals(name.getText())) {
                row = list.getChildAt(i);
            }
        }
        assertNotNull(row);
        View track = row.findViewById(R.id.track);
        long t = SystemClock.uptimeMillis();
        // A down event and an up event at the same time and point make a tap on the track; both
        // carry the same downTime t.
        track.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        track.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        TestMyApplication.waitFor(() -> TestMyApplication.server.pushSettings.get(me).get("comment") == 0);
    }
}
