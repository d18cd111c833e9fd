/*
 * Walks the chat's media flows under Robolectric, using files that DeviceMedia places on the
 * device. The photo test steps through chat, album list, photo grid and preview, building each
 * from the previous screen's for-result intent with next(). It then feeds each result back up the
 * chain by calling onActivityResult by hand, in reverse order, because the separately built
 * activities are not linked to one another. The other tests check the video picker's returned
 * MediaInfo and that tapping a sent video message opens playback of a full copy of the video.
 */
package cn.galvivo.module_chat.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.tencent.imsdk.v2.V2TIMMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import app.ui.dialog.IdRes;
import cn.galvivo.module_chat.R;
import cn.galvivo.module_chat.adapter.MyChatAdapter;
import cn.galvivo.module_chat.bean.MediaInfo;
import cn.galvivo.module_publish.DeviceMedia;
import cn.galvivo.pgcvideomaker.TestAccounts;
import cn.galvivo.pgcvideomaker.TestMyApplication;

/** The chat's media pages: its photo button's picker sends the device's photo; the video picker returns the device's video; a video message plays. */
@RunWith(RobolectricTestRunner.class)
public class ChatMediaPickersTest {

    /** Starts the activity the given one started for a result, checking its request code. */
    private static <T extends Activity> T next(Activity from, Class<T> type, int requestCode) {
        // Pops the next for-result start, so calls must follow the order in which the screens
        // start; a wrong request code fails here, before the child screen is built.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        return Robolectric.buildActivity(type, started.intent).setup().get();
    }

    @Test
    public void chatPhotoButtonSendsTheDevicePhoto() throws Exception {
        // The photo is placed before the chat opens, so the album scan finds it.
        File photo = DeviceMedia.putPhotos(1)[0];
        TestAccounts.loginWithIm(1203, "A");
        MyChatDetailActivity chat = Robolectric.buildActivity(MyChatDetailActivity.class,
                DeviceMedia.routeIntent("chat", "{\"id\":\"1204\"}")).setup().get();
        ViewPager buttons = chat.findViewById(IdRes.chat_btn_pager);
        TestMyApplication.waitFor(() -> buttons.getAdapter().getCount() > 0);
        // layOut forces measure and layout so that child views exist. The pager and then its inner
        // grid each need it before getChildAt returns a cell.
        DeviceMedia.layOut(buttons);
        RecyclerView buttonGrid = buttons.getChildAt(0).findViewById(R.id.recycler_view);
        DeviceMedia.layOut(buttonGrid);
        // The first cell on the first button page is the photo button; it starts the album list
        // with request code 200, which next() checks.
        buttonGrid.getChildAt(0).findViewById(R.id.root).performClick();

        ChatAlbumListActivity albums = next(chat, ChatAlbumListActivity.class, 200);
        // The test reads albums.loaded directly and waits for the album scan to finish before it
        // lays out the list.
        TestMyApplication.waitFor(() -> albums.loaded);
        ListView albumList = albums.findViewById(IdRes.albumList);
        DeviceMedia.layOut(albumList);
        albumList.performItemClick(albumList.getChildAt(0), 0, 0);

        ChatPhotoListActivity photos = next(albums, ChatPhotoListActivity.class, 101);
        GridView grid = photos.findViewById(IdRes.photoGrid);
        TestMyApplication.waitFor(() -> grid.getAdapter().getCount() > 0);
        DeviceMedia.layOut(grid);
        grid.performItemClick(grid.getChildAt(0), 0, 0);

        ImagePreviewActivity preview = next(photos, ImagePreviewActivity.class, 4018);
        preview.findViewById(IdRes.doneButton).performClick();
        // Results go back from preview to photos (4018), then photos to albums (101), then albums
        // to chat (200). Each parent must get its child's result before its own result is read.
        photos.onActivityResult(4018, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        albums.onActivityResult(101, shadowOf(photos).getResultCode(), shadowOf(photos).getResultIntent());

        chat.onActivityResult(200, shadowOf(albums).getResultCode(), shadowOf(albums).getResultIntent());

        MyChatAdapter adapter = (MyChatAdapter) ((RecyclerView) chat.findViewById(R.id.rv_content)).getAdapter();
        // The photo is the only message in this new chat with 1204. Waiting for SEND_SUCC makes
        // sure the sent image element is final before its path is compared.
        TestMyApplication.waitFor(() -> adapter.getItemCount() == 1
                && adapter.getMessages().get(0).getMessage().getStatus() == V2TIMMessage.V2TIM_MSG_STATUS_SEND_SUCC);
        assertEquals(photo.getPath(), adapter.getMessages().get(0).getMessage().getImageElem().getPath());
    }

    @Test
    public void videoPickerReturnsTheDeviceVideo() throws Exception {
        File video = DeviceMedia.putVideo();
        VideoSelectActivity picker = Robolectric.buildActivity(VideoSelectActivity.class,
                DeviceMedia.routeIntent("chat_video", "")).setup().get();
        RecyclerView list = picker.findViewById(IdRes.mediasList);
        TestMyApplication.waitFor(() -> list.getAdapter().getItemCount() > 0);
        DeviceMedia.layOut(list);
        // findViewHolderForAdapterPosition needs the list laid out, hence layOut first; frame_item
        // selects the first video and tv_submit returns it.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.frame_item).performClick();
        picker.findViewById(IdRes.tv_submit).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The result carries a serializable MediaInfo under videoInfo, and its videoPath must be
        // the file DeviceMedia put on the device.
        MediaInfo picked = (MediaInfo) shadowOf(picker).getResultIntent().getSerializableExtra("videoInfo");
        assertEquals(video.getPath(), picked.videoPath);
    }

    @Test
    public void videoMessageTapOpensPlayback() throws Exception {
        TestAccounts.loginWithIm(1201, "A");
        MyChatDetailActivity chat = Robolectric.buildActivity(MyChatDetailActivity.class,
                DeviceMedia.routeIntent("chat", "{\"id\":\"1202\"}")).setup().get();
        MediaInfo info = new MediaInfo();
        info.videoPath = DeviceMedia.putVideo().getPath();
        // A real 4x4 PNG is written at imagePath so that the cover path points at a decodable
        // image file.
        info.imagePath = new File(chat.getCacheDir(), "cover.png").getPath();
        try (FileOutputStream out = new FileOutputStream(info.imagePath)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        info.duration = 3000;
        // Hands the chat a video pick directly, with request code 0x1f4 and a MediaInfo under
        // videoInfo, the same extra the video picker returns, without opening the picker.
        chat.onActivityResult(0x1f4, Activity.RESULT_OK, new Intent().putExtra("videoInfo", info));
        RecyclerView list = chat.findViewById(R.id.rv_content);
        MyChatAdapter adapter = (MyChatAdapter) list.getAdapter();
        TestMyApplication.waitFor(() -> adapter.getMessages().get(adapter.getItemCount() - 1).getMessage().getStatus()
                == V2TIMMessage.V2TIM_MSG_STATUS_SEND_SUCC);
        // notifyDataSetChanged followed by layOut rebinds the rows, so the last holder exists and
        // shows the sent state before its bubble is taken.
        adapter.notifyDataSetChanged();
        DeviceMedia.layOut(list);
        View bubble = ((MyChatAdapter.ViewHolder) list.findViewHolderForAdapterPosition(adapter.getItemCount() - 1)).rightBubble;

        // the first tap downloads the video into the cache (taps meanwhile are ignored), a tap then plays it
        TestMyApplication.waitFor(() -> {
            // Each poll taps again; peek rather than get leaves the started intent in place for
            // the checks below.
            bubble.performClick();
            return shadowOf(chat).peekNextStartedActivity() != null;
        });

        Intent played = shadowOf(chat).getNextStartedActivity();
        assertEquals(IMVideoDetailActivity.class.getName(), played.getComponent().getClassName());
        // Comparing lengths checks that the played file is a full copy of the video, whatever path
        // it lives at.
        assertEquals(new File(info.videoPath).length(), new File(played.getStringExtra("video_path")).length());
    }
}
