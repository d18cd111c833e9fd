/*
 * Robolectric tests that open H5Activity through the same route intent a page would send, then
 * check what its inner WebView loaded and drive the page bridge. Each test gets the DefaultWebView
 * by its id and calls dispatchFromPage with a handler name and JSON. Handler answers arrive in
 * callbacks, and TestMyApplication.waitFor polls until they are set. The assertions read the
 * shadow WebView's last url and extra headers, the test server's group record and received
 * requests, or the files written to the camera folder. Whether the utk header is sent depends on
 * the login and privacy state set through TestAccounts and MMKVHelper.
 */
package cn.galvivo.pgcvideomaker.module_h5.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;

import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import cn.galvivo.pgcvideomaker.TestAccounts;

import cn.galvivo.module_publish.DeviceMedia;
import cn.galvivo.pgcvideomaker.R;
import cn.galvivo.pgcvideomaker.TestMyApplication;
import cn.galvivo.pgcvideomaker.module_data.constant.MMKVHelper;
import cn.galvivo.pgcvideomaker.module_h5.webview.DefaultWebView;

/** The H5 page loads a server page with the utk header; bridge handlers answer the page. */
@RunWith(RobolectricTestRunner.class)
public class H5ActivityTest {

    /** Opens the url by the route a page sends (url_open). */
    private static H5Activity open(String url) throws Exception {
        // The payload carries only the url, and the route name "url_open" selects the H5 page;
        // setup() runs create, start and resume, so the first load has already happened when the
        // tests inspect the WebView.
        Intent intent = DeviceMedia.routeIntent("url_open", new JSONObject().put("url", url).toString());
        return Robolectric.buildActivity(H5Activity.class, intent).setup().get();
    }

    @Test
    public void loadsPageWithHeadersAndSendRequestReachesServer() throws Exception {
        // Login and the privacy agreement are both set before opening; the second test opens with
        // neither and expects no utk header.
        TestAccounts.loginWithIm(951, "A");
        MMKVHelper.INS.setAgreeSecretPolicy(true);
        // g is the server's group record itself, so later reads of auto_clean_days show what each
        // request changed.
        JsonObject g = TestAccounts.group("98");
        String url = TestMyApplication.server.getBaseUrl() + "/web/page";

        H5Activity activity = open(url);
        DefaultWebView web = activity.findViewById(R.id.h5_web_view);
        android.webkit.WebView inner = (android.webkit.WebView) web.getView();
        assertEquals(url, shadowOf(inner).getLastLoadedUrl());
        // The utk header value is a JSON object whose id must be the account 951 logged in above.
        assertEquals("951", new JSONObject(shadowOf(inner).getLastAdditionalHttpHeaders().get("utk")).getString("id"));

        // A one-element array lets the lambda store the answer; waitFor polls because the callback
        // need not run before dispatch returns.
        String[] answer = new String[1];
        JSONObject request = new JSONObject().put("url", TestMyApplication.server.getBaseUrl() + "/community_group/member/set_auto_clean")
                .put("method", "POST").put("headers", new JSONObject().put("Content-Type", "application/json"))
                .put("params", new JSONObject().put("group_id", "98").put("days", 7));
        assertTrue(web.dispatchFromPage("sendRequest", request.toString(), data -> answer[0] = data));
        TestMyApplication.waitFor(() -> answer[0] != null);
        assertEquals(7, g.get("auto_clean_days").getAsInt());

        // without a JSON content type the params are sent as form fields
        String[] formAnswer = new String[1];
        // Dropping headers removes the JSON Content-Type, and changing days to 14 means the
        // assertion can only pass if this second request reached the server.
        request.remove("headers");
        request.getJSONObject("params").put("days", 14);
        web.dispatchFromPage("sendRequest", request.toString(), data -> formAnswer[0] = data);
        TestMyApplication.waitFor(() -> formAnswer[0] != null);
        assertEquals(14, g.get("auto_clean_days").getAsInt());

        // a page on another host is loaded without the account header
        web.loadUrl(url.replace("127.0.0.1", "localhost"));
        assertNull(shadowOf(inner).getLastAdditionalHttpHeaders().get("utk"));
    }

    @Test
    public void noUtkHeaderBeforePrivacyIsAgreedAndBadJsonGetsNoAnswer() throws Exception {
        H5Activity activity = open(TestMyApplication.server.getBaseUrl() + "/web/other");
        DefaultWebView web = activity.findViewById(R.id.h5_web_view);
        assertNull(shadowOf((android.webkit.WebView) web.getView()).getLastAdditionalHttpHeaders().get("utk"));

        String[] answer = new String[1];
        web.dispatchFromPage("sendRequest", "not json", data -> answer[0] = data);
        // Idling the main looper runs any posted work; answer staying null shows unparseable input
        // gets no callback at all.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(answer[0]);
    }

    /** The page's saveImage stores a server image (by its url) and the page's own (base64) in the camera folder. */
    @Test
    public void saveImageStoresTheServersAndThePagesImage() throws Exception {
        // All three storage permissions are granted so the save is not stopped at a permission
        // check on any API level Robolectric runs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES);
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        camera.mkdirs();
        // These bytes are what the saved png must equal, fetched through /files/poster.png below.
        File served = new File("target/standin-files/poster.png");
        Files.write(served.toPath(), "served png bytes".getBytes(StandardCharsets.UTF_8));
        DefaultWebView web = open(TestMyApplication.server.getBaseUrl() + "/web/page").findViewById(R.id.h5_web_view);

        String[] answers = new String[2];
        web.dispatchFromPage("saveImage", new JSONObject().put("type", "url")
                .put("content", TestMyApplication.server.getBaseUrl() + "/files/poster.png").toString(), data -> answers[0] = data);
        web.dispatchFromPage("saveImage", new JSONObject().put("type", "base64")
                .put("content", Base64.encodeToString("page jpg bytes".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP)).toString(),
                data -> answers[1] = data);
        // Both saves are dispatched before waiting, so they may run together; the wait needs both
        // answers.
        TestMyApplication.waitFor(() -> answers[0] != null && answers[1] != null);

        assertTrue(new JSONObject(answers[0]).getBoolean("ret"));
        assertTrue(new JSONObject(answers[1]).getBoolean("ret"));
        File[] saved = camera.listFiles();
        assertEquals(2, saved.length);
        // listFiles gives no fixed order, so the png is found by its extension and the other file
        // is taken as the base64 image.
        int png = saved[0].getName().endsWith(".png") ? 0 : 1;
        assertArrayEquals(Files.readAllBytes(served.toPath()), Files.readAllBytes(saved[png].toPath()));
        assertEquals("page jpg bytes", new String(Files.readAllBytes(saved[1 - png].toPath()), StandardCharsets.UTF_8));
        // the server's image is fetched once
        assertEquals(1, TestMyApplication.server.received.stream().filter(r -> r.path.equals("/files/poster.png")).count());
    }
}
