package cn.galvivo.pgcvideomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.util.FastClickGuard;
import cn.galvivo.pgcvideomaker.mine.view.ElderModeActivity;
import cn.galvivo.pgcvideomaker.mine.view.HelpActivity;
import cn.galvivo.pgcvideomaker.mine.view.SettingActivity;
import cn.galvivo.pgcvideomaker.module_evvivo.activity.EvvivoCommonActivity;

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

        // the header is a list row: it stands in the activity once the list has laid it out
        MineTestAccount.waitFor(() -> activity.findViewById(R.id.tv_name) != null
                && "小明同学".contentEquals(((TextView) activity.findViewById(R.id.tv_name)).getText()));
        assertEquals("小明同学", ((TextView) activity.findViewById(R.id.tv_name)).getText().toString());

        activity.findViewById(R.id.btn_setting).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
    }

    /** J45: the list holds the server's entries, each opening its screen; the fans count opens its page. */
    @Test
    public void entriesAndCountsOpenTheirScreens() {
        int me = MineTestAccount.loginAs("小红");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MineFragment()).commitNow();
        RecyclerView list = activity.findViewById(R.id.mineRecyclerView);
        // the header row, then the entries
        MineTestAccount.waitFor(() -> list.getAdapter().getItemCount() == 4);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);

        Class<?>[] screens = {HelpActivity.class, ElderModeActivity.class, SettingActivity.class};
        for (int i = 0; i < screens.length; i++) {
            list.findViewHolderForAdapterPosition(i + 1).itemView.performClick();
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }

        FastClickGuard.lastClickTime = 0;
        activity.findViewById(R.id.ll_fans).performClick();
        Intent fans = shadowOf(activity).getNextStartedActivity();
        assertEquals(EvvivoCommonActivity.class.getName(), fans.getComponent().getClassName());
        assertTrue(fans.getStringExtra("data").contains("user_followers"));
        assertTrue(fans.getStringExtra("data").contains(String.valueOf(me)));
    }
}
