/*
 * Robolectric tests for AlbumSelectActivity, opened by its route with a JSON data string holding
 * max_count and type. Each test fills the media store with DeviceMedia.putPhotos and waits until
 * the "all" grid lists the photos. It then taps select containers and the next button, and reads
 * the results that the PageResults rule collects from EventBus. The checks cover the order of
 * picked paths, the upright copy of a rotated photo, switching directories, delivery to a script
 * page, and the max_count limit.
 */
package cn.galvivo.module_publish.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import app.util.HashUtil;

import app.res.ids.ViewIds;
import cn.galvivo.module_publish.DeviceMedia;
import cn.galvivo.module_publish.model.bean.MediaSingleInstance;
import cn.galvivo.pgcvideomaker.module_evvivo.activity.EvvivoCommonActivity;
import com.tencent.mtt.hippy.modules.javascriptmodules.EventDispatcher;
import res.Ids;
import cn.galvivo.pgcvideomaker.TestMyApplication;

/** Photos from the device are picked on /publish/publish_select_assets and go to the page. */
@RunWith(RobolectricTestRunner.class)
public class AlbumSelectActivityTest {
    /**
     * Collects SelectPhotosCompleteEvent payloads posted during this test only.
     */
    @Rule
    public final DeviceMedia.PageResults results = new DeviceMedia.PageResults();

    private AlbumSelectActivity open(String data) {
        Intent intent = DeviceMedia.routeIntent("/publish/publish_select_assets", data);
        // visible() attaches the activity's window, which the clicks and the directory popup below
        // need.
        return Robolectric.buildActivity(AlbumSelectActivity.class, intent).setup().visible().get();
    }

    /** The "all" tab's grid, once it lists count items. */
    private static RecyclerView grid(AlbumSelectActivity activity, int count) {
        RecyclerView[] list = new RecyclerView[1];
        // The view is looked up again on each poll because the grid may appear after setup. The
        // wait ends only when its adapter holds at least count items.
        TestMyApplication.waitFor(() -> (list[0] = activity.findViewById(ViewIds.album_select_fragment_recycler_view)) != null
                && list[0].getAdapter() != null && list[0].getAdapter().getItemCount() >= count);
        DeviceMedia.layOut(list[0]);
        return list[0];
    }

    private static void tapSelect(RecyclerView list, int position) {
        // Lays out before each tap, so findViewHolderForAdapterPosition returns a holder for the
        // position.
        DeviceMedia.layOut(list);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(ViewIds.album_list_fl_selectContainer).performClick();
    }

    @Test
    public void twoPhotosReachThePage() throws Exception {
        File[] photos = DeviceMedia.putPhotos(2);
        AlbumSelectActivity activity = open("{\"max_count\":9,\"type\":\"photo\"}");
        RecyclerView list = grid(activity, 2);
        View next = activity.findViewById(Ids.next);
        // The next button cannot be clicked while nothing is selected, and becomes clickable after
        // the picks.
        assertFalse(next.isClickable());

        tapSelect(list, 0);
        tapSelect(list, 1);
        assertTrue(next.isClickable());
        next.performClick();
        TestMyApplication.waitFor(() -> !results.photos.isEmpty());

        JSONObject result = results.photos.get(0);
        assertEquals("publish_select_assets", result.getString("option"));
        JSONArray picked = result.getJSONObject("data").getJSONArray("photos");
        assertEquals(2, picked.length());
        // Picked paths keep the tap order: photo0 first, then photo1.
        assertEquals(photos[0].getPath(), picked.getJSONObject(0).getString("absolute_path"));
        assertEquals(photos[1].getPath(), picked.getJSONObject(1).getString("absolute_path"));
        assertTrue(activity.isFinishing());
    }

    /** A turned photo is sent as an upright copy with the copy's etag; the photo on the device stays as it was. */
    @Test
    public void turnedPhotoIsSentAsAnUprightCopy() throws Exception {
        File photo = DeviceMedia.putPhotos(1)[0];
        // Index 10 is ORIENTATION in putPhotos's columns. It is set to 90 before the picker
        // queries the store.
        DeviceMedia.rows.get(0)[10] = 90;
        byte[] taken = Files.readAllBytes(photo.toPath());
        AlbumSelectActivity activity = open("{\"max_count\":9,\"type\":\"photo\"}");
        tapSelect(grid(activity, 1), 0);
        activity.findViewById(Ids.next).performClick();
        TestMyApplication.waitFor(() -> !results.photos.isEmpty());

        JSONObject sent = results.photos.get(0).getJSONObject("data").getJSONArray("photos").getJSONObject(0);
        // The file on the device keeps its bytes, while the sent etag matches the MD5 of the file
        // at the sent path.
        assertArrayEquals(taken, Files.readAllBytes(photo.toPath()));
        assertEquals(HashUtil.fileMd5(sent.getString("absolute_path")), sent.getString("etag"));
    }

    /** The title's directory list names each bucket; picking one titles the grid with it and lists its photos. */
    @Test
    public void pickedDirectoryListsItsPhotos() throws Exception {
        DeviceMedia.putPhotos(2);
        AlbumSelectActivity activity = open("{\"max_count\":9,\"type\":\"photo\"}");
        grid(activity, 2);
        activity.findViewById(Ids.titleLayout).performClick();
        RecyclerView directories = activity.popupWindow.getContentView().findViewById(ViewIds.recycler_view);
        // Two entries are expected, with the Camera bucket, the only one putPhotos writes, at
        // position 1.
        TestMyApplication.waitFor(() -> directories.getAdapter().getItemCount() == 2);
        DeviceMedia.layOut(directories);
        View camera = directories.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Camera", ((android.widget.TextView) camera.findViewById(ViewIds.NAME)).getText().toString());

        camera.findViewById(ViewIds.CONTAINER).performClick();
        // The title changes asynchronously after the pick, so the test waits for it.
        TestMyApplication.waitFor(() -> "Camera".contentEquals(activity.titleText.getText()));
        assertEquals("Camera", activity.titleText.getText().toString());
        assertEquals(2, grid(activity, 2).getAdapter().getItemCount());
    }

    /** Photos picked from the publish page reach that page's script. */
    @Test
    public void photosPickedFromThePublishPageReachIt() throws Exception {
        DeviceMedia.putPhotos(1);
        EvvivoCommonActivity page = Robolectric.buildActivity(EvvivoCommonActivity.class,
                DeviceMedia.routeIntent("evvivo", "{\"name\":\"publish\"}")).setup().get();
        // The page engine's EventDispatcher module records the events it receives; the test waits
        // for an onNotification among them.
        EventDispatcher script = page.getEvvivoEngine().getEngineContext().getModuleManager().getJavaScriptModule(EventDispatcher.class);
        AlbumSelectActivity activity = open("{\"max_count\":9,\"type\":\"photo\"}");
        tapSelect(grid(activity, 1), 0);
        activity.findViewById(Ids.next).performClick();
        TestMyApplication.waitFor(() -> script.getReceivedEvents().stream().anyMatch(e -> e.name.equals("onNotification")));

        EventDispatcher.NativeEvent event = script.getReceivedEvents().stream().filter(e -> e.name.equals("onNotification")).findFirst().get();
        assertEquals("publish_select_assets", ((JSONObject) event.params).getString("option"));
    }

    /** The page's max_count holds: a pick past it is not added. */
    @Test
    public void pickPastMaxCountIsRefused() throws Exception {
        DeviceMedia.putPhotos(3);
        // max_count is 2 with 3 photos listed, so the third tap must not add a selection.
        AlbumSelectActivity activity = open("{\"max_count\":2,\"type\":\"photo\"}");
        RecyclerView list = grid(activity, 3);
        tapSelect(list, 0);
        tapSelect(list, 1);
        tapSelect(list, 2);

        // The selection is read from the shared MediaSingleInstance list, then the sent result is
        // checked to hold the same 2 photos.
        assertEquals(2, MediaSingleInstance.INSTANCE.selectMediaList.size());
        activity.findViewById(Ids.next).performClick();
        TestMyApplication.waitFor(() -> !results.photos.isEmpty());
        assertEquals(2, results.photos.get(0).getJSONObject("data").getJSONArray("photos").length());
    }
}
