/*
 * Drives SplashActivity through its first and later starts. On a first start it shows a consent
 * dialog and starts nothing until the user answers. Agreeing stores the consent flag, requests an
 * OAID through OaidHelper and moves on to MainActivity, while refusing only finishes the screen. A
 * start with consent already stored skips the dialog and copies the wx_ext_info extra into
 * wx_jump_route. The file also checks the dialog text's links and that the application's own
 * start-up registers the device with TestMyApplication.server.
 */
package cn.galvivo.pgcvideomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.init.OaidHelper;
import app.torlalin.SettingsManager;
import app.util.KeyValueStore;
import cn.galvivo.pgcvideomaker.module_h5.activity.SimpleH5Activity;
import cn.galvivo.pgcvideomaker.module_data.constant.MMKVHelper;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void firstStartAsksConsentThenOpensTheMainScreen() {
        // setup runs the activity through onCreate, onStart and onResume; with no consent stored
        // yet, the latest dialog is the consent dialog and no screen has been started.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        String[] oaid = new String[1];
        // The callback is set before agreeing so it catches the id that the agree step requests;
        // the one-slot array lets the lambda write a result the test can read.
        OaidHelper.getInstance().setCallback(id -> oaid[0] = id);

        consent.findViewById(R.id.tv_agree).performClick();
        // Idling the main looper runs the work the click posted, so the consent flag, the OAID
        // answer and the MainActivity start all exist before the asserts read them.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(MMKVHelper.INS.isAgreeSecretPolicy());
        // Once agreed, the OAID is asked for; the SDK answers with no id
        assertEquals("", oaid[0]);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void laterStartGoesStraightOnAndKeepsTheWeChatRoute() {
        MMKVHelper.INS.setAgreeSecretPolicy(true);
        // With consent already true, no dialog is shown, and the extra's JSON text is stored
        // unchanged under wx_jump_route.
        Intent fromWeChat = new Intent().putExtra("wx_ext_info", "{\"page\":\"qa\"}");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, fromWeChat).setup().get();

        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertEquals("{\"page\":\"qa\"}", KeyValueStore.INSTANCE.getString("wx_jump_route"));
    }

    /** The consent text's links open the user agreement and the privacy policy in the simple web page. */
    @Test
    public void consentLinksOpenTheAgreements() {
        String base = TestMyApplication.server.getBaseUrl();
        SettingsManager.INSTANCE.getSettings().setAgreement(base + "/web/agreement_user_protocol");
        SettingsManager.INSTANCE.getSettings().setPrivacy_policy(base + "/web/agreement_privacy_policy");
        Robolectric.buildActivity(SplashActivity.class).setup();
        TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.tv_content);
        Spanned text = (Spanned) content.getText();

        java.util.Set<String> loaded = new java.util.HashSet<>();
        // Each clickable span is clicked in turn; each must start SimpleH5Activity, and the URL
        // its WebView loaded is collected into a set, so the comparison holds whatever order the
        // two links have in the text.
        for (ClickableSpan link : text.getSpans(0, text.length(), ClickableSpan.class)) {
            link.onClick(content);
            Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(SimpleH5Activity.class.getName(), page.getComponent().getClassName());
            SimpleH5Activity activity = Robolectric.buildActivity(SimpleH5Activity.class, page).setup().get();
            loaded.add(shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
        }
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList(base + "/web/agreement_user_protocol",
                base + "/web/agreement_privacy_policy")), loaded);
    }

    @Test
    public void refusingConsentClosesTheApp() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_disagree).performClick();

        assertFalse(MMKVHelper.INS.isAgreeSecretPolicy());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void startRegistersTheDeviceAndAppliesTheServerSettings() {
        // the start-up's RegisterJob posts the device to the server stand-in, whose answer is applied
        TestMyApplication.waitFor(() -> KeyValueStore.INSTANCE.getInt("login_history") == 1);
        assertFalse(TestMyApplication.server.devices.isEmpty());
        assertEquals(1, KeyValueStore.INSTANCE.getInt("login_history"));
        // web_domain ends up as the base URL plus /web, so the applied answer has replaced the
        // bare base URL that TestMyApplication.onCreate encoded for that key.
        assertEquals(TestMyApplication.server.getBaseUrl() + "/web", KeyValueStore.INSTANCE.getString("web_domain"));
    }
}
