/*
 * A ContentProvider for the "media" authority that answers MediaStore image and video queries from
 * static row lists, plus static helpers for the tests. putPhotos must run before photo queries
 * return rows: it grants the storage permissions, sets the image columns, clears both lists,
 * writes the JPEG files and registers the provider. putVideo calls putPhotos(0) first, so
 * afterwards the store holds no photos and one video. Because the state is static, it carries over
 * between tests in the same process until the next put call resets it. The other helpers build
 * route intents, lay views out at a fixed size, collect picker results and drive the picker to the
 * crop screen.
 */
package cn.galvivo.module_publish;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import app.res.ids.ViewIds;
import cn.galvivo.basics.bean.SelectPhotosCompleteEvent;
import cn.galvivo.module_publish.activity.PhotoCropActivity;
import cn.galvivo.module_publish.activity.PhotoSelectActivity;
import cn.galvivo.pgcvideomaker.TestMyApplication;

/** The device for the tests: its media store (photo files on disk, listed by the "media" provider), its screen, and the intents of routes. */
public class DeviceMedia extends ContentProvider {
    /**
     * Null until putPhotos runs; until then image queries skip the photo branch and fall through
     * to an empty cursor.
     */
    private static String[] columns;
    /**
     * Public, so a test can change a cell, such as the orientation at index 10, before the picker
     * runs its query.
     */
    public static final java.util.List<Object[]> rows = new java.util.ArrayList<>();
    private static final String[] VIDEO_COLUMNS = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.DATE_MODIFIED, MediaStore.Video.Media.WIDTH,
            MediaStore.Video.Media.HEIGHT, MediaStore.Video.Media.LATITUDE, MediaStore.Video.Media.LONGITUDE};
    private static final java.util.List<Object[]> videoRows = new java.util.ArrayList<>();

    /** Writes one 300 KB .mp4 file (its bytes are not a real video) and lists it as the store's only video. */
    public static File putVideo() throws IOException {
        putPhotos(0);
        File video = new File(RuntimeEnvironment.getApplication().getFilesDir(), "DCIM/clip.mp4");
        // 300 * 1024 = 307200 zero bytes.
        java.nio.file.Files.write(video.toPath(), new byte[300 * 1024]);
        videoRows.clear();
        // The values follow VIDEO_COLUMNS: id 1, path, duration 3000, size, name, bucket "Camera",
        // date modified, 640 by 360, latitude and longitude 0.
        videoRows.add(new Object[]{1, video.getPath(), 3000L, video.length(), video.getName(), "Camera", 1700000000L, 640, 360, 0.0, 0.0});
        return video;
    }

    /** Writes n noisy 400x400 JPEG photos (by ImageIO, as Robolectric's graphics are not real here) and lists them (newest first); storage access is granted. */
    public static File[] putPhotos(int n) throws IOException {
        // Both the older storage permissions and the per-media read permissions are granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, "android.permission.READ_MEDIA_IMAGES",
                "android.permission.READ_MEDIA_VIDEO", "android.permission.READ_MEDIA_AUDIO");
        columns = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.SIZE, MediaStore.Images.Media.WIDTH,
                MediaStore.Images.Media.HEIGHT, MediaStore.Images.Media.DATE_MODIFIED, MediaStore.Images.Media.LATITUDE,
                MediaStore.Images.Media.LONGITUDE, MediaStore.Images.Media.ORIENTATION};
        rows.clear();
        videoRows.clear();
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "DCIM");
        dir.mkdirs();
        File[] files = new File[n];
        // Seeded with n, so the same n gives the same pixels and the same file bytes on every run.
        Random random = new Random(n);
        for (int i = 0; i < n; i++) {
            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(400, 400, java.awt.image.BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < 400; y++) {
                for (int x = 0; x < 400; x++) {
                    image.setRGB(x, y, random.nextInt(0xffffff));
                }
            }
            files[i] = new File(dir, "photo" + i + ".jpg");
            javax.imageio.ImageIO.write(image, "jpg", files[i]);
            // The row follows columns. DATE_MODIFIED is 1700000000 - i, so photo0 is the newest
            // and photo1 is one second older. The size is cast to int, and the orientation is 0.
            rows.add(new Object[]{i + 1, files[i].getPath(), files[i].getName(), "Camera", (int) files[i].length(),
                    400, 400, 1700000000L - i, 0.0, 0.0, 0});
        }
        // Registers this class under the "media" authority again on each call.
        Robolectric.setupContentProvider(DeviceMedia.class, "media");
        return files;
    }

    /** The Intent that the app's route table gives the page's route with its data. */
    public static android.content.Intent routeIntent(String route, String data) {
        // completion fills the postcard's destination class and extras from the route table
        // without navigating, so the test can start the activity itself.
        com.alibaba.android.arouter.facade.Postcard postcard = app.route.RouteDispatcher.INSTANCE.buildPostcard(route, data);
        com.alibaba.android.arouter.core.LogisticsCenter.completion(postcard);
        return new android.content.Intent(RuntimeEnvironment.getApplication(), postcard.getDestination()).putExtras(postcard.getExtras());
    }

    /** Measures and lays the view out on the device's 1080x1920 screen, so a list binds its rows. */
    public static void layOut(View view) {
        // Exact specs force a measure at full screen size, and layout then lets a RecyclerView
        // create and bind the holders that fit.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** The photos that the pickers post to the page (SelectPhotosCompleteEvent) while a test runs. */
    public static final class PageResults extends ExternalResource {
        /**
         * A copy-on-write list, so the test can read it while events are being added.
         */
        public final List<JSONObject> photos = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onResult(SelectPhotosCompleteEvent event) {
            photos.add(event.photos);
        }

        @Override
        protected void before() {
            // As a JUnit rule, it subscribes before each test and unsubscribes after it, so photos
            // holds only events from the current test.
            EventBus.getDefault().register(this);
        }

        @Override
        protected void after() {
            EventBus.getDefault().unregister(this);
        }
    }

    /** Taps the picker's first photo and opens the crop screen it starts, once the photo shows in its crop view. */
    public static PhotoCropActivity cropFirstPhoto(PhotoSelectActivity picker) {
        RecyclerView list = picker.findViewById(ViewIds.RECYCLER_VIEW);
        // Waits for the grid to load, then lays it out so position 0 has a holder to tap.
        TestMyApplication.waitFor(() -> list.getAdapter().getItemCount() > 0);
        layOut(list);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(ViewIds.CONTAINER).performClick();
        PhotoCropActivity crop = Robolectric.buildActivity(PhotoCropActivity.class,
                shadowOf(picker).getNextStartedActivity()).setup().get();
        TestMyApplication.waitFor(() -> crop.cropView.bitmap != null);
        return crop;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Each query copies the current rows into a new cursor, so edits made to rows show up in
        // the next query.
        if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) && columns != null) {
            MatrixCursor photos = new MatrixCursor(columns);
            for (Object[] row : rows) {
                photos.addRow(row);
            }
            return photos;
        }
        if (uri.equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI)) {
            MatrixCursor videos = new MatrixCursor(VIDEO_COLUMNS);
            for (Object[] row : videoRows) {
                videos.addRow(row);
            }
            return videos;
        }
        // Any other URI gets an empty cursor with the requested columns, or with none when the
        // projection is null.
        return new MatrixCursor(projection == null ? new String[0] : projection);
    }

    @Override
    public String getType(Uri uri) {
        // Type lookups and writes change nothing: they return null or report 0 rows.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
