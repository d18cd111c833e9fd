/*
 * Drives HelpActivity, opened by its route, for a freshly logged-in account in each test. open
 * waits until the feedback fragment's first list load ends, and then feedback is typed or picked
 * and sent. Each test compares the size of the server's feedbacks list before and after, so
 * entries left by other tests do not matter. The on-screen list is checked through its adapter
 * and, after DeviceMedia.layOut, through the rows' view holders.
 */
package cn.galvivo.pgcvideomaker.mine.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import cn.galvivo.pgcvideomaker.TestAccounts;

import cn.galvivo.module_publish.DeviceMedia;
import cn.galvivo.pgcvideomaker.R;
import cn.galvivo.pgcvideomaker.TestMyApplication;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    /** Opens the screen by its route, once the feedback list it asks for on opening has come. */
    private HelpActivity open() {
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class,
                DeviceMedia.routeIntent("/mine/view/help_activity", "")).setup().get();
        // isLoading is read straight from feedBackFragment. Waiting for it to turn false means the
        // initial list request has finished before the test sends anything.
        TestMyApplication.waitFor(() -> !activity.feedBackFragment.isLoading);
        return activity;
    }

    /** A feedback text is sent to the server and then listed. */
    @Test
    public void feedbackTextIsSentAndListed() {
        TestAccounts.loginAs("反馈用户");
        HelpActivity activity = open();
        int before = TestMyApplication.server.feedbacks.size();
        ((EditText) activity.findViewById(R.id.edit_text_input)).setText("视频打不开");
        activity.findViewById(R.id.send).performClick();

        RecyclerView list = activity.findViewById(R.id.list_recycler_view);
        TestMyApplication.waitFor(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(before + 1, TestMyApplication.server.feedbacks.size());
        // get(before) is the entry this test added, placed right after those that were there
        // before.
        assertTrue(TestMyApplication.server.feedbacks.get(before).toString().contains("视频打不开"));
        assertEquals(1, list.getAdapter().getItemCount());
        // A RecyclerView creates view holders only when it lays out, so without this
        // findViewHolderForAdapterPosition would return null.
        DeviceMedia.layOut(list);
        FeedBackFragment.ItemAdapter.ViewHolder row = (FeedBackFragment.ItemAdapter.ViewHolder) list.findViewHolderForAdapterPosition(0);
        assertEquals("视频打不开", row.content.getText().toString());
    }

    /** An empty feedback is refused before any request. */
    @Test
    public void emptyFeedbackIsNotSent() {
        TestAccounts.loginAs("空反馈用户");
        HelpActivity activity = open();
        int before = TestMyApplication.server.feedbacks.size();
        activity.findViewById(R.id.send).performClick();
        // Runs whatever the click posted on the main thread, so the refusal toast has been shown
        // before the server's list is counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, TestMyApplication.server.feedbacks.size());
        assertEquals(activity.getString(R.string.nothing_to_send), ShadowToast.getTextOfLatestToast());
    }

    /** A photo picked from the device is uploaded, sent, and shows in the list. */
    @Test
    public void feedbackPhotoIsSentAndShown() throws Exception {
        TestAccounts.loginAs("图片反馈用户");
        File photo = DeviceMedia.putPhotos(1)[0];
        HelpActivity activity = open();
        activity.findViewById(R.id.image_upload).performClick();
        // Answers the request the image button started for a result, handing back the photo's file
        // Uri as a picker would.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));

        RecyclerView list = activity.findViewById(R.id.list_recycler_view);
        TestMyApplication.waitFor(() -> list.getAdapter().getItemCount() > 0);
        DeviceMedia.layOut(list);
        ImageView image = ((FeedBackFragment.ItemAdapter.ViewHolder) list.findViewHolderForAdapterPosition(0)).imageContent;
        // The row's image becomes a BitmapDrawable only once the photo has been loaded into it.
        TestMyApplication.waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
    }
}
