package cn.galvivo.pgcvideomaker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.galvivo.pgcvideomaker.mine.view.SettingActivity;

@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    /** J45: the Mine tab's header shows the server's user; its setting button opens settings. */
    @Test
    public void headerShowsServerUserAndSettingOpensSettings() {
        MineTestAccount.loginAs("小明");
        TestMyApplication.server.users.values().stream()
                .filter(u -> u.get("name").getAsString().equals("小明"))
                .forEach(u -> u.addProperty("name", "小明同学"));
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MineFragment fragment = new MineFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        TextView name = activity.findViewById(R.id.tv_name);
        MineTestAccount.waitFor(() -> "小明同学".contentEquals(name.getText()));
        assertEquals("小明同学", name.getText().toString());

        activity.findViewById(R.id.btn_setting).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
    }
}
