/*
 * Opens the photo browser through /main/photo_browser, deletes the shown photo through the confirm
 * dialog, and checks the photo list, the index label and the EventBus event. The test instance
 * subscribes to EventBus and keeps each event's data in events. It registers before every test and
 * unregisters after, so no stale subscriber outlives its test.
 */
package cn.galvivo.pgcvideomaker.multiphoto.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.dialog.CommonDialog;
import cn.galvivo.pgcvideomaker.R;
import cn.galvivo.module_publish.DeviceMedia;
import event.MessageEvent;

/** The photo browser opened by its route deletes the shown photo and tells the page which. */
@RunWith(RobolectricTestRunner.class)
public class MultiPhotoPreviewActivityTest {
    /**
     * A new test instance runs each test, so the list always starts empty.
     */
    private final List<JSONObject> events = new ArrayList<>();

    @Subscribe
    public void onEvent(MessageEvent event) {
        events.add(event.data);
    }

    @Before
    public void listen() {
        EventBus.getDefault().register(this);
    }

    @After
    public void stop() {
        EventBus.getDefault().unregister(this);
    }

    private static MultiPhotoPreviewActivity open(String data) {
        Intent intent = DeviceMedia.routeIntent("/main/photo_browser", data);
        return Robolectric.buildActivity(MultiPhotoPreviewActivity.class, intent).setup().get();
    }

    @Test
    public void deleteRemovesTheShownPhoto() throws Exception {
        // Index 1 of three shows b.jpg; after the delete, c.jpg moves to index 1, so the label
        // reads 2/2 (index plus one over the new size of 2).
        MultiPhotoPreviewActivity activity = open("{\"photos\":[\"a.jpg\",\"b.jpg\",\"c.jpg\"],\"index\":1,\"style\":1}");
        activity.findViewById(R.id.delete).performClick();
        CommonDialog dialog = (CommonDialog) ShadowDialog.getLatestDialog();
        dialog.confirmButton.performClick();
        // Idling runs the work the confirm click posted before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[a.jpg, c.jpg]", activity.photos.toString());
        assertEquals("2/2", ((TextView) activity.findViewById(R.id.photo_index)).getText().toString());
        assertEquals("delete", events.get(0).getString("option"));
        // The event must carry option delete and the removed photo's index, 1.
        assertEquals(1, events.get(0).getJSONObject("data").getInt("index"));
    }

    /** Data the page can't read closes the browser with a toast. */
    @Test
    public void unreadableDataClosesTheBrowser() {
        // The data is not JSON; after idling, the browser must have finished and shown the
        // data-error toast.
        MultiPhotoPreviewActivity activity = open("not json");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals("数据异常，请重试", ShadowToast.getTextOfLatestToast());
    }
}
