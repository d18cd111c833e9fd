package cn.galvivo.pgcvideomaker.mine.view;

import static org.junit.Assert.assertEquals;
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

    /** J49: the server's push switches are listed; a tap on one changes it on the server. */
    @Test
    public void toggleChangesServerSetting() {
        TestAccounts.loginAs("推送用户");
        PushSettingActivity activity = Robolectric.buildActivity(PushSettingActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_push);
        int rows = TestMyApplication.server.pushSettings.size() + 1;
        TestMyApplication.waitFor(() -> list.getAdapter().getItemCount() == rows);
        assertEquals(rows, list.getAdapter().getItemCount());

        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.item_push_list_name);
            if (name != null && "comment".contentEquals(name.getText())) {
                row = list.getChildAt(i);
            }
        }
        assertNotNull(row);
        int before = TestMyApplication.server.pushSettings.get("comment");
        View track = row.findViewById(R.id.track);
        long t = SystemClock.uptimeMillis();
        track.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        track.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        TestMyApplication.waitFor(() -> TestMyApplication.server.pushSettings.get("comment") != before);
        assertEquals(1 - before, (int) TestMyApplication.server.pushSettings.get("comment"));
    }
}
