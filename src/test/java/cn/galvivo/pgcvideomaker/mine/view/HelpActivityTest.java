package cn.galvivo.pgcvideomaker.mine.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.galvivo.pgcvideomaker.MineTestAccount;
import cn.galvivo.pgcvideomaker.R;
import cn.galvivo.pgcvideomaker.TestMyApplication;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    private HelpActivity open() {
        Application app = RuntimeEnvironment.getApplication();
        ARouter.getInstance().build("/mine/view/help_activity").navigation();
        Intent intent = shadowOf(app).getNextStartedActivity();
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
        MineTestAccount.waitFor(() -> false, 1000);
        return activity;
    }

    /** J48: a feedback text is sent to the server and then listed. */
    @Test
    public void feedbackTextIsSentAndListed() {
        MineTestAccount.loginAs("反馈用户");
        HelpActivity activity = open();
        int before = TestMyApplication.server.feedbacks.size();
        ((EditText) activity.findViewById(R.id.edit_text_input)).setText("视频打不开");
        activity.findViewById(R.id.send).performClick();

        RecyclerView list = activity.findViewById(R.id.list_recycler_view);
        MineTestAccount.waitFor(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(before + 1, TestMyApplication.server.feedbacks.size());
        assertTrue(TestMyApplication.server.feedbacks.get(before).toString().contains("视频打不开"));
        assertEquals(1, list.getAdapter().getItemCount());
    }

    /** J48: an empty feedback is refused before any request. */
    @Test
    public void emptyFeedbackIsNotSent() {
        MineTestAccount.loginAs("空反馈用户");
        HelpActivity activity = open();
        int before = TestMyApplication.server.feedbacks.size();
        activity.findViewById(R.id.send).performClick();
        MineTestAccount.waitFor(() -> false, 1000);
        assertEquals(before, TestMyApplication.server.feedbacks.size());
        assertEquals(activity.getString(R.string.nothing_to_send), ShadowToast.getTextOfLatestToast());
    }
}
