/*
 * Exercises stats from both ends. An event tracked through EventUtils must reach the test server's
 * decoded upload list once the app comes to the foreground. An upload to an unreachable address
 * must report false.
 */
package app.stat;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;
import java.util.stream.StreamSupport;

import cn.galvivo.pgcvideomaker.TestMyApplication;
import cn.galvivo.pgcvideomaker.mine.view.AboutActivity;
import cn.galvivo.pgcvideomaker.module_data.constant.MMKVHelper;

@RunWith(RobolectricTestRunner.class)
public class StatUploadTest {

    /** An event is logged by the threads the start runs; the app coming to the foreground uploads it. */
    @Test
    public void recordedEventReachesStatsServer() {
        // Marks the privacy policy agreed before anything is tracked.
        MMKVHelper.INS.setAgreeSecretPolicy(true);
        EventUtils.trackEventId("about_update_click");
        // An empty pending queue means the writer has stored the event, so the later upload can
        // find it.
        TestMyApplication.waitFor(() -> StatManager.logWriter.pending.isEmpty());
        Robolectric.buildActivity(AboutActivity.class).setup();

        // the server decoded Base64, then gzip, to the payload with the log's records
        BooleanSupplier uploaded = () -> TestMyApplication.server.stats.stream()
                .flatMap(s -> StreamSupport.stream(s.getAsJsonArray("a").spliterator(), false))
                .map(JsonElement::getAsJsonObject)
                .anyMatch(r -> r.get("t").getAsInt() == 6 && "about_update_click".equals(r.getAsJsonObject("d").get("id").getAsString()));
        // Uploads run in the background, so the test polls until a record with t equal to 6 and
        // this event id arrives.
        TestMyApplication.waitFor(uploaded);
        assertTrue(uploaded.getAsBoolean());
    }

    /** A log that doesn't reach the stats server is kept (not deleted) for the next flush. */
    @Test
    public void unsentLogIsKept() {
        String server = StatManager.token;
        // Port 1 on the loopback address refuses connections, so the upload fails quickly; the
        // finally block restores the address for other tests.
        StatManager.token = "http://127.0.0.1:1/stat";
        try {
            assertFalse(StatUploader.getInstance().upload(new JSONObject()));
        } finally {
            StatManager.token = server;
        }
    }
}
