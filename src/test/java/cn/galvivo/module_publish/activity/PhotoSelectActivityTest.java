/*
 * Robolectric tests of the single-photo route. Each test writes one photo, opens
 * PhotoSelectActivity by route, and reaches PhotoCropActivity through DeviceMedia.cropFirstPhoto.
 * It then presses submit and reads the result posted to the PageResults rule. Uploads are checked
 * in TestMyApplication.server.uploads, keyed by the "path" the result reports.
 */
package cn.galvivo.module_publish.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import app.res.ids.ViewIds;
import cn.galvivo.module_publish.DeviceMedia;
import cn.galvivo.pgcvideomaker.TestMyApplication;

/** One photo from the device is picked on /publish/publish_select_photo, cropped and uploaded. */
@RunWith(RobolectricTestRunner.class)
public class PhotoSelectActivityTest {
    @Rule
    public final DeviceMedia.PageResults results = new DeviceMedia.PageResults();

    /** Opens the picker by its route and the crop screen by a tap on the first photo. */
    private PhotoCropActivity pickFirstPhoto(PhotoSelectActivity[] picker, String data) {
        // picker is an out-parameter, so the caller can check later whether the picker finished.
        Intent intent = DeviceMedia.routeIntent("/publish/publish_select_photo", data);
        picker[0] = Robolectric.buildActivity(PhotoSelectActivity.class, intent).setup().get();
        return DeviceMedia.cropFirstPhoto(picker[0]);
    }

    @Test
    public void pickCropAndUpload() throws Exception {
        File[] photos = DeviceMedia.putPhotos(1);
        PhotoSelectActivity[] picker = new PhotoSelectActivity[1];
        PhotoCropActivity crop = pickFirstPhoto(picker, "{\"upload\":true,\"storage\":\"qcloud\",\"place\":\"user_icon\",\"ratio\":1}");
        // The crop screen receives the path of the tapped photo, which is photo0.
        assertEquals(photos[0].getPath(), crop.imagePath);

        crop.findViewById(ViewIds.submit).performClick();
        TestMyApplication.waitFor(() -> !results.photos.isEmpty());

        JSONObject result = results.photos.get(0);
        assertEquals("publish_select_photo", result.getString("option"));
        JSONObject data = result.getJSONObject("data");
        byte[] cropped = Files.readAllBytes(new File(data.getString("absolute_path")).toPath());
        // The bytes stored by the server under the result's path equal the local cropped file byte
        // for byte.
        assertArrayEquals(cropped, TestMyApplication.server.uploads.get(data.getString("path")));
        assertTrue(crop.isFinishing());
        // Submitting finishes both the crop screen and the picker.
        assertTrue(picker[0].isFinishing());
    }

    /** Without "upload" in the page's data, upload is off: the crop comes back local and nothing is sent. */
    @Test
    public void dataWithoutUploadKeepsTheCropLocal() throws Exception {
        DeviceMedia.putPhotos(1);
        // Compares counts rather than expecting zero, so uploads already held by the shared server
        // object do not affect the check.
        int uploadsBefore = TestMyApplication.server.uploads.size();
        PhotoCropActivity crop = pickFirstPhoto(new PhotoSelectActivity[1], "{\"storage\":\"qcloud\",\"ratio\":1}");

        crop.findViewById(ViewIds.submit).performClick();
        TestMyApplication.waitFor(() -> !results.photos.isEmpty());

        JSONObject data = results.photos.get(0).getJSONObject("data");
        assertTrue(new File(data.getString("absolute_path")).isFile());
        // With upload off, the result has no "url" key.
        assertFalse(data.has("url"));
        assertEquals(uploadsBefore, TestMyApplication.server.uploads.size());
    }
}
