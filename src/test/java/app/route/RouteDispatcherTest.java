/*
 * Feeds handleRoute JSON route objects and checks the outcome through Robolectric: either the next
 * activity the application started, or the views added to the current screen. Each route is a page
 * name with optional data; unknown pages and incomplete ones fall back to a market intent.
 */
package app.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.galvivo.pgcvideomaker.R;
import cn.galvivo.pgcvideomaker.SilenceDialogActivity;
import cn.galvivo.pgcvideomaker.mine.view.HelpActivity;
import cn.galvivo.pgcvideomaker.module_auth.auth.AuthActivity;
import cn.galvivo.pgcvideomaker.recommend.activity.RecommendUserActivity;

@RunWith(RobolectricTestRunner.class)
public class RouteDispatcherTest {

    /** The server's special pages open their popups over the screen on top; an unknown page sends to the market. */
    @Test
    public void specialPagesOpenTheirPopups() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A running activity gives the dispatcher a screen on top for the popups below.
        Robolectric.buildActivity(HelpActivity.class).setup();

        RouteDispatcher.INSTANCE.handleRoute(new JSONObject("{\"page\":\"alert\",\"data\":{\"title\":\"T\",\"content\":\"C\",\"ok_text\":\"OK\"}}"));
        Intent alert = shadowOf(app).getNextStartedActivity();
        assertEquals(SilenceDialogActivity.class.getName(), alert.getComponent().getClassName());
        // Building the dialog from the captured intent lets the test read the content it took from
        // the route's data.
        SilenceDialogActivity dialog = Robolectric.buildActivity(SilenceDialogActivity.class, alert).setup().get();
        assertEquals("C", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());

        // The dialog activity, built and resumed above, is now the screen on top, so the banner's
        // views are looked up in it.
        RouteDispatcher.INSTANCE.handleRoute(new JSONObject("{\"page\":\"push_top_dialog\",\"data\":{\"timeout\":0,\"content\":\"Top\"}}"));
        // These ids come from the res module's R, not the app's.
        assertNotNull(dialog.findViewById(res.R.id.clickArea));
        assertEquals("Top", ((TextView) dialog.findViewById(res.R.id.content)).getText().toString());

        RouteDispatcher.INSTANCE.handleRoute(new JSONObject("{\"page\":\"image_dialog\",\"data\":{\"image_url\":\"x.png\",\"route\":{\"page\":\"qa\"}}}"));
        // The activity started next is RecommendUserActivity, the target that the nested qa route
        // resolves to here.
        assertEquals(RecommendUserActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        RouteDispatcher.INSTANCE.handleRoute(new JSONObject("{\"page\":\"no_such_page\"}"));
        Intent market = shadowOf(app).getNextStartedActivity();
        // The fallback is an intent whose data is the market details URI for the app's own
        // package.
        assertEquals("market://details?id=cn.galvivo.pgcvideomaker", market.getDataString());
    }

    /** A group page without data goes to the market, as an unknown page does. */
    @Test
    public void groupPageWithoutDataGoesToTheMarket() throws Exception {
        Robolectric.buildActivity(HelpActivity.class).setup();
        RouteDispatcher.INSTANCE.handleRoute(new JSONObject("{\"page\":\"group\"}"));
        Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=cn.galvivo.pgcvideomaker", market.getDataString());
    }

    /** The server's page user_auth opens the real-name screen. */
    @Test
    public void userAuthPageOpensAuthScreen() throws Exception {
        // No activity is built first: this page starts its screen from the application alone.
        RouteDispatcher.INSTANCE.handleRoute(new JSONObject("{\"page\":\"user_auth\"}"));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), intent.getComponent().getClassName());
    }
}
