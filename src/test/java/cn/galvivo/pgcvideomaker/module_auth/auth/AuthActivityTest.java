/*
 * Follows the ID verification flow through its fragments. openFrontPage logs in, puts one gallery
 * photo, grants the camera and waits for CameraX, then opens the route and taps start.
 * pickFromGallery fills the page on top from the gallery through the picker and crop screens,
 * submits it, and waits for the next page to replace it. top always reads the fragment manager's
 * top fragment, which is how each step is tracked. After three pages the result fragment is up,
 * and the server's user record holds three uploaded URLs.
 */
package cn.galvivo.pgcvideomaker.module_auth.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.res.ids.ViewIds;
import cn.galvivo.pgcvideomaker.TestAccounts;
import cn.galvivo.module_publish.DeviceMedia;
import cn.galvivo.module_publish.activity.PhotoCropActivity;
import cn.galvivo.module_publish.activity.PhotoSelectActivity;
import cn.galvivo.pgcvideomaker.TestMyApplication;
import cn.galvivo.pgcvideomaker.module_auth.auth.fragment.AuthResultFragment;

/** From its route, a user picks the three ID photos from the gallery; they are uploaded and bound. */
@RunWith(RobolectricTestRunner.class)
public class AuthActivityTest {

    private static Fragment top(AuthActivity activity) {
        return com.blankj.utilcode.util.FragmentUtils.getTop(activity.getFMManager());
    }

    /** Picks the first gallery photo from the image page on top and submits it. */
    private static void pickFromGallery(AuthActivity activity) {
        // The page view is held before anything changes, so the waits below still look at this
        // page after a new one is pushed.
        View page = top(activity).getView();
        page.findViewById(AuthIds.tv_album).performClick();
        PhotoSelectActivity picker = Robolectric.buildActivity(PhotoSelectActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        PhotoCropActivity crop = DeviceMedia.cropFirstPhoto(picker);
        crop.findViewById(ViewIds.submit).performClick();
        // The result area turns visible once the cropped photo is back on the page. Submitting
        // before that does nothing, as the second test shows.
        TestMyApplication.waitFor(() -> page.findViewById(AuthIds.rl_result).getVisibility() == View.VISIBLE);
        Fragment before = top(activity);
        page.findViewById(AuthIds.tv_submit).performClick();
        // Comparing by identity against the page that was on top before submitting waits for the
        // next page to take its place.
        TestMyApplication.waitFor(() -> top(activity) != before);
    }

    /**
     * Opens the screen by its route for a logged-in user and taps start: the front photo page is up. The device's
     * camera is ready first (CameraX starts once a process, on its own threads), as a page binds it only then.
     */
    private static AuthActivity openFrontPage(int userId) throws Exception {
        TestAccounts.loginWithIm(userId, "A");
        DeviceMedia.putPhotos(1);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        TestMyApplication.waitFor(ProcessCameraProvider.getInstance(RuntimeEnvironment.getApplication())::isDone);
        Intent intent = DeviceMedia.routeIntent("/auth/user_auth", "");
        AuthActivity activity = Robolectric.buildActivity(AuthActivity.class, intent).setup().get();
        top(activity).getView().findViewById(AuthIds.startButton).performClick();
        return activity;
    }

    @Test
    public void threeGalleryPhotosAreUploadedAndBound() throws Exception {
        // Each test uses its own user id, so one test's bound photos never show in the other
        // test's record.
        AuthActivity activity = openFrontPage(1101);

        pickFromGallery(activity);
        pickFromGallery(activity);
        pickFromGallery(activity);
        TestMyApplication.waitFor(() -> top(activity) instanceof AuthResultFragment);

        assertTrue(top(activity) instanceof AuthResultFragment);
        JsonObject bound = TestMyApplication.server.users.get(1101).getAsJsonObject("id_card");
        // Each bound URL must be a key of the server's uploads, so every photo was uploaded before
        // it was bound.
        for (String key : new String[]{"id_front_url", "id_behind_url", "half_body_url"}) {
            assertTrue(TestMyApplication.server.uploads.containsKey(bound.get(key).getAsString()));
        }
    }

    /** Without a photo, the page's submit does nothing: the front page stays and nothing is sent. */
    @Test
    public void submitWithoutPhotoStays() throws Exception {
        AuthActivity activity = openFrontPage(1102);
        Fragment front = top(activity);
        front.getView().findViewById(AuthIds.tv_submit).performClick();
        // Idling runs any work the tap posted before the page on top is compared.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(front, top(activity));
        assertFalse(TestMyApplication.server.users.get(1102).has("id_card"));
    }
}
