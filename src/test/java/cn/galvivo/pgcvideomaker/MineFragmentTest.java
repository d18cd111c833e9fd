/*
 * Robolectric tests of MineFragment hosted in a plain FragmentActivity. They cover the header for
 * logged-in and logged-out users, the list's entries and the screens they open, and the fans count
 * before and after logout. Users come from TestAccounts and TestMyApplication.server.users, and
 * the screens a tap starts are read from the activity's shadow queue. clickAfterAPause resets
 * FastClickGuard.lastClickTime before each header tap, because the test's taps follow each other
 * too closely to pass the guard.
 */
package cn.galvivo.pgcvideomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.torlalin.SettingsManager;
import app.util.FastClickGuard;
import cn.galvivo.module_publish.DeviceMedia;
import cn.galvivo.pgcvideomaker.mine.view.ElderModeActivity;
import cn.galvivo.pgcvideomaker.mine.view.HelpActivity;
import cn.galvivo.pgcvideomaker.mine.view.SettingActivity;
import cn.galvivo.pgcvideomaker.module_evvivo.activity.EvvivoCommonActivity;
import cn.galvivo.pgcvideomaker.module_login.activity.HistoryLoginActivity;

@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    /** Lets the header's next tap through its one-second repeat guard. */
    private static void clickAfterAPause(FragmentActivity activity, int id) {
        // Zero makes the time since the last tap large, so the guard lets this tap through.
        FastClickGuard.lastClickTime = 0;
        activity.findViewById(id).performClick();
    }

    /** The Mine tab in an activity, once the list has laid out its header row. */
    private static FragmentActivity mineTab() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow adds the fragment synchronously to the activity's content view.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MineFragment()).commitNow();
        // This header view exists only once the list has laid out its header row.
        TestMyApplication.waitFor(() -> activity.findViewById(R.id.ll_to_login) != null);
        return activity;
    }

    /** The Mine tab's header shows the server's user; the name opens the user's home page; the setting button opens nothing. */
    @Test
    public void headerShowsServerUserAndOpensTheirHomePage() throws Exception {
        int id = TestAccounts.loginAs("小明");
        // The name is changed on the server after login, so seeing it shows the header loaded the
        // user from the server.
        TestMyApplication.server.users.get(id).addProperty("name", "小明同学");
        FragmentActivity activity = mineTab();
        TestMyApplication.waitFor(() -> "小明同学".contentEquals(((TextView) activity.findViewById(R.id.tv_name)).getText()));
        assertEquals("小明同学", ((TextView) activity.findViewById(R.id.tv_name)).getText().toString());

        clickAfterAPause(activity, R.id.btn_setting);
        // Null means the setting button started no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
        clickAfterAPause(activity, R.id.ll_to_login);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EvvivoCommonActivity.class.getName(), next.getComponent().getClassName());
        JSONObject data = new JSONObject(next.getStringExtra("data"));
        assertEquals("user_personal_home", data.getString("name"));
        // The page's param id is the logged-in user's id.
        assertEquals(id, data.getJSONObject("param").getInt("id"));
    }

    /** Logged out, the header opens the login screen that the server's login_history (1) picks. */
    @Test
    public void loggedOutHeaderOpensTheLoginTheServerPicks() {
        FragmentActivity activity = mineTab();
        // Waits until the settings have been fetched, so the choice of login screen follows the
        // server's login_history value.
        TestMyApplication.waitFor(() -> SettingsManager.INSTANCE.getSettings().getLogin_history() == 1);
        clickAfterAPause(activity, R.id.ll_to_login);
        assertEquals(HistoryLoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** The list holds the server's entries, each opening its screen; the fans count opens its page. */
    @Test
    public void entriesAndCountsOpenTheirScreens() {
        int me = TestAccounts.loginAs("小红");
        FragmentActivity activity = mineTab();
        RecyclerView list = activity.findViewById(R.id.mineRecyclerView);
        // the header row, then the entries
        TestMyApplication.waitFor(() -> list.getAdapter().getItemCount() == 4);
        DeviceMedia.layOut(list);

        Class<?>[] screens = {HelpActivity.class, ElderModeActivity.class, SettingActivity.class};
        for (int i = 0; i < screens.length; i++) {
            // Entries sit at positions 1 to 3, after the header row, and each is opened by
            // clicking the row view itself.
            list.findViewHolderForAdapterPosition(i + 1).itemView.performClick();
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }

        clickAfterAPause(activity, R.id.ll_fans);
        Intent fans = shadowOf(activity).getNextStartedActivity();
        assertEquals(EvvivoCommonActivity.class.getName(), fans.getComponent().getClassName());
        assertTrue(fans.getStringExtra("data").contains("user_followers"));
        // The data carries the user's id as text.
        assertTrue(fans.getStringExtra("data").contains(String.valueOf(me)));
    }

    /** After 退出登录 the tab shows no counts and lists the server's entries; its setting entry opens the settings. */
    @Test
    public void loggedOutTabListsEntriesAndOpensSettings() {
        int me = TestAccounts.loginAs("小刚");
        // A second server user that follows this user, so the fans count starts at 1.
        TestMyApplication.server.users.get(TestAccounts.addServerUser("粉丝")).add("follows", new com.google.gson.Gson().toJsonTree(new int[]{me}));
        FragmentActivity activity = mineTab();
        TextView fans = activity.findViewById(R.id.tv_followers);
        TestMyApplication.waitFor(() -> "1".contentEquals(fans.getText()));
        // Logs out through a separate SettingActivity. The Mine tab must then update without being
        // rebuilt.
        Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.tv_logout).performClick();

        RecyclerView list = activity.findViewById(R.id.mineRecyclerView);
        // After logout the count returns to "0" and the list still has the header plus 3 entries.
        TestMyApplication.waitFor(() -> "0".contentEquals(fans.getText()) && list.getAdapter().getItemCount() == 4);
        DeviceMedia.layOut(list);
        // Position 3, the last entry, opens the settings.
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
