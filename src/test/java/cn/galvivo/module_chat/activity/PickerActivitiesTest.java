package cn.galvivo.module_chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.route.RouteDispatcher;
import cn.galvivo.module_chat.R;
import cn.galvivo.pgcvideomaker.TestMyApplication;

/** The friend and group pickers return the picked id; the report screen lists the server's reasons. */
@RunWith(RobolectricTestRunner.class)
public class PickerActivitiesTest {

    private static <T extends Activity> T open(Class<T> type, String page, int userId, String extra) {
        RouteDispatcher.INSTANCE.buildPostcard(page, "").withInt(extra, userId).navigation();
        ChatLogin.waitFor(() -> true);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        ChatLogin.waitFor(() -> list.getAdapter().getItemCount() > position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void friendPickerReturnsTheFriend() {
        ChatLogin.login(801, "A");
        JsonObject friend = new JsonObject();
        friend.addProperty("id", 802);
        friend.addProperty("name", "B");
        friend.addProperty("icon", "");
        friend.addProperty("gender", "");
        TestMyApplication.server.users.put(802, friend);
        JsonArray follows = new JsonArray();
        follows.add(802);
        TestMyApplication.server.users.get(801).add("follows", follows);

        FriendListActivity activity = open(FriendListActivity.class, "/chat/friend_list", 801, "byUserId");
        RecyclerView list = activity.findViewById(R.id.rcv_content);
        row(list, 0).itemView.findViewById(R.id.root).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(802, shadowOf(activity).getResultIntent().getIntExtra("byUserId", 0));
    }

    @Test
    public void groupPickerReturnsTheGroup() {
        ChatLogin.login(811, "A");
        JsonObject g = new JsonObject();
        g.addProperty("group_id", "91");
        g.addProperty("name", "group 91");
        JsonArray members = new JsonArray();
        members.add(811);
        g.add("members", members);
        g.add("muted", new JsonArray());
        g.addProperty("auto_clean_days", 0);
        TestMyApplication.server.groups.put("91", g);

        GroupListActivity activity = open(GroupListActivity.class, "/chat/group_list", 811, "byUserId");
        RecyclerView list = activity.findViewById(R.id.rv_group_list);
        row(list, 0).itemView.findViewById(R.id.cl_content).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(91, shadowOf(activity).getResultIntent().getIntExtra("byGroupId", 0));
    }

    @Test
    public void reportListsReasonsAndConfirms() {
        ChatLogin.login(821, "A");
        RouteDispatcher.INSTANCE.buildPostcard("report", "").navigation();
        ChatLogin.waitFor(() -> true);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ReportActivity activity = Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_content);
        row(list, 0).itemView.performClick();
        activity.findViewById(R.id.tv_confirm).performClick();

        assertEquals("已举报", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
