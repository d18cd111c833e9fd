package cn.galvivo.module_publish.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.res.ids.ViewIds;
import cn.galvivo.basics.bean.SelectPhotosCompleteEvent;
import cn.galvivo.module_publish.DeviceMedia;
import cn.galvivo.pgcvideomaker.TestMyApplication;
import cn.galvivo.pgcvideomaker.MineTestAccount;

/** J38: one photo from the device is picked on /publish/publish_select_photo, cropped and uploaded. */
@RunWith(RobolectricTestRunner.class)
public class PhotoSelectActivityTest {
    private final List<JSONObject> results = new CopyOnWriteArrayList<>();

    @Subscribe
    public void onResult(SelectPhotosCompleteEvent event) {
        results.add(event.photos);
    }

    @Before
    public void listen() {
        EventBus.getDefault().register(this);
    }

    @After
    public void stop() {
        EventBus.getDefault().unregister(this);
    }

    /** Opens the picker by its route and the crop screen by a tap on the first photo. */
    private PhotoCropActivity pickFirstPhoto(PhotoSelectActivity[] picker, String data) {
        Intent intent = DeviceMedia.routeIntent("/publish/publish_select_photo", data);
        picker[0] = Robolectric.buildActivity(PhotoSelectActivity.class, intent).setup().get();
        RecyclerView list = picker[0].findViewById(ViewIds.RECYCLER_VIEW);
        MineTestAccount.waitFor(() -> list.getAdapter().getItemCount() > 0);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(ViewIds.CONTAINER).performClick();
        PhotoCropActivity crop = Robolectric.buildActivity(PhotoCropActivity.class,
                shadowOf(picker[0]).getNextStartedActivity()).setup().get();
        MineTestAccount.waitFor(() -> crop.sourceBitmap != null);
        return crop;
    }

    @Test
    public void pickCropAndUpload() throws Exception {
        File[] photos = DeviceMedia.putPhotos(1);
        PhotoSelectActivity[] picker = new PhotoSelectActivity[1];
        PhotoCropActivity crop = pickFirstPhoto(picker, "{\"upload\":true,\"storage\":\"qcloud\",\"place\":\"user_icon\",\"ratio\":1}");
        assertEquals(photos[0].getPath(), crop.imagePath);

        crop.findViewById(ViewIds.submit).performClick();
        MineTestAccount.waitFor(() -> !results.isEmpty());

        JSONObject result = results.get(0);
        assertEquals("publish_select_photo", result.getString("option"));
        JSONObject data = result.getJSONObject("data");
        byte[] cropped = Files.readAllBytes(new File(data.getString("absolute_path")).toPath());
        assertArrayEquals(cropped, TestMyApplication.server.uploads.get(data.getString("path")));
        assertTrue(crop.isFinishing());
        assertTrue(picker[0].isFinishing());
    }

    /** Without "upload" in the page's data, upload is off: the crop comes back local and nothing is sent. */
    @Test
    public void dataWithoutUploadKeepsTheCropLocal() throws Exception {
        DeviceMedia.putPhotos(1);
        int uploadsBefore = TestMyApplication.server.uploads.size();
        PhotoCropActivity crop = pickFirstPhoto(new PhotoSelectActivity[1], "{\"storage\":\"qcloud\",\"ratio\":1}");

        crop.findViewById(ViewIds.submit).performClick();
        MineTestAccount.waitFor(() -> !results.isEmpty());

        JSONObject data = results.get(0).getJSONObject("data");
        assertTrue(new File(data.getString("absolute_path")).isFile());
        assertFalse(data.has("url"));
        assertEquals(uploadsBefore, TestMyApplication.server.uploads.size());
    }
}
