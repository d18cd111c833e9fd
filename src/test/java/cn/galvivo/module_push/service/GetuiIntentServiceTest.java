/*
 * Robolectric tests of push handling. They cover registering the client id with the server, a
 * routed message becoming a notification, and that notification's tap passing through
 * HandleGeTuiPushActivity to the route's screen. They also cover a "pop" message opening
 * SilenceDialogActivity and a message with no payload. Each step is checked against the server's
 * pushStats, matched by push_id and type. The tests also check the shadow NotificationManager and
 * the application's queue of started activities.
 */
package cn.galvivo.module_push.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.igexin.sdk.PushManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import cn.galvivo.module_push.activity.HandleGeTuiPushActivity;
import cn.galvivo.pgcvideomaker.SilenceDialogActivity;
import cn.galvivo.pgcvideomaker.TestMyApplication;
import cn.galvivo.pgcvideomaker.mine.view.HelpActivity;

@RunWith(RobolectricTestRunner.class)
public class GetuiIntentServiceTest {

    /**
     * True if any stat entry has both the given push_id and the given type. The test expects type
     * "1" after delivery and "2" after the tap.
     */
    private static boolean hasStat(String pushId, String type) {
        for (JsonObject s : TestMyApplication.server.pushStats) {
            if (pushId.equals(s.get("push_id").getAsString()) && type.equals(s.get("type").getAsString())) {
                return true;
            }
        }
        return false;
    }

    /** The client id reaches the server; a routed message notifies, its tap opens the route; a pop message opens its popup. */
    @Test
    public void pushMessageNotifiesAndItsTapOpensTheRoute() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Removes any getui token left from before, so the wait below shows that this initialize
        // call sent one.
        TestMyApplication.server.pushTokens.remove("getui");
        PushManager.getInstance().initialize(app);
        TestMyApplication.waitFor(() -> TestMyApplication.server.pushTokens.containsKey("getui"));
        assertTrue(TestMyApplication.server.pushTokens.containsKey("getui"));

        String custom = "{\"from\":\"colorv\",\"channel\":\"getui\",\"push_id\":\"p1\",\"route\":{\"page\":\"qa\"}}";
        // The message is JSON with title, content and a custom_content string that carries from,
        // channel, push_id and the route.
        PushManager.deliverStandInMessage(app, new JSONObject().put("title", "T").put("content", "C")
                .put("custom_content", custom).toString().getBytes());
        TestMyApplication.waitFor(() -> hasStat("p1", "1"));
        assertTrue(hasStat("p1", "1"));
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        // Exactly one notification, posted on the "colorv0" channel.
        assertEquals("colorv0", shown.get(0).getChannelId());

        // Sending the PendingIntent starts an activity, which is recorded on the application's
        // shadow.
        shown.get(0).contentIntent.send();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(HandleGeTuiPushActivity.class.getName(), tap.getComponent().getClassName());
        // Running the handler starts the route's screen. For page "qa" the assertion expects
        // HelpActivity.
        Robolectric.buildActivity(HandleGeTuiPushActivity.class, tap).setup();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), opened.getComponent().getClassName());
        TestMyApplication.waitFor(() -> hasStat("p1", "2"));
        assertTrue(hasStat("p1", "2"));

        Robolectric.buildActivity(HelpActivity.class, opened).setup();
        String pop = "{\"from\":\"colorv\",\"type\":\"pop\",\"channel\":\"getui\",\"push_id\":\"p2\",\"route\":{\"page\":\"alert\",\"data\":{\"title\":\"A\",\"content\":\"B\"}}}";
        // Only custom_content is set. Its type "pop" makes it open a popup instead of showing a
        // notification.
        PushManager.deliverStandInMessage(app, new JSONObject().put("custom_content", pop).toString().getBytes());
        TestMyApplication.waitFor(() -> hasStat("p2", "1"));
        assertEquals(SilenceDialogActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** A message without payload shows nothing. */
    @Test
    public void messageWithoutPayloadShowsNothing() {
        Application app = RuntimeEnvironment.getApplication();
        PushManager.deliverStandInMessage(app, null);
        // Runs any work posted to the main looper before notifications are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size());
    }
}
