package cn.galvivo.module_chat.activity;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.galvivo.module_chat.R;
import cn.galvivo.module_chat.adapter.GroupMemberAdapter;
import cn.galvivo.pgcvideomaker.TestMyApplication;
import cn.galvivo.pgcvideomaker.TestAccounts;
import cn.galvivo.module_publish.DeviceMedia;

/** A group master removes a member; the removal reaches the server (muting on this screen: GroupSettingActivityTest). */
@RunWith(RobolectricTestRunner.class)
public class GroupMemberSelectActivityTest {

    /** Opens the member screen of the given type, taps the member with userId, then Finish. */
    private static void pickAndFinish(int type, int userId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupMemberSelectActivity.class)
                .putExtra("group_id", "group_chat_room_77").putExtra("type", type).putExtra("is_master", true);
        GroupMemberSelectActivity activity = Robolectric.buildActivity(GroupMemberSelectActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_content);
        GroupMemberAdapter adapter = (GroupMemberAdapter) list.getAdapter();
        TestMyApplication.waitFor(() -> adapter.getItemCount() == 3);
        DeviceMedia.layOut(list);
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getMemberList().get(i).getUser_id() == userId) {
                ((GroupMemberAdapter.ContentHolder) list.findViewHolderForAdapterPosition(i)).getItemLayout().performClick();
            }
        }
        activity.findViewById(R.id.tv_finish).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void removesAMember() {
        TestAccounts.loginWithIm(701, "master");
        JsonObject g = TestAccounts.group("77", 701, 702, 703);

        pickAndFinish(2, 703);
        TestMyApplication.waitFor(() -> !g.getAsJsonArray("members").contains(new JsonPrimitive(703)));
        assertTrue(g.getAsJsonArray("members").contains(new JsonPrimitive(702)));
    }
}
