/*
 * Robolectric tests for VideoDetailActivity opened by the "video_detail" route against the test
 * server. They read the server's quans and comments maps to confirm what the screen sent. open
 * builds the route intent and waits for the feed to fill. bar looks only inside the bottom bar,
 * inputDialog idles the main looper and then finds the "InputDialog" fragment, and send types into
 * it and taps its send button. The cases cover like, comment and reply, commenting after
 * scrolling, blank input, a refused like, share, paging, missing data and a like while logged out.
 */
package cn.galvivo.pgcvideomaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

import api.ApiClient;
import cn.galvivo.pgcvideomaker.TestAccounts;
import cn.galvivo.pgcvideomaker.R;
import cn.galvivo.pgcvideomaker.TestMyApplication;
import cn.galvivo.pgcvideomaker.module_share.CommonShareActivity;
import cn.galvivo.module_publish.DeviceMedia;

@RunWith(RobolectricTestRunner.class)
public class VideoDetailActivityTest {
    /** The services are built on this test's server (an earlier test may have left them on its own). */
    @Before
    public void setUp() {
        ApiClient.refresh();
    }

    /** Opens the screen by its route, for the video quanId. */
    private static VideoDetailActivity open(int quanId) throws Exception {
        // Both obj_id and quan_id carry the video id, and both kinds are 1.
        JSONObject data = new JSONObject().put("obj_id", quanId).put("feed_kind", 1)
                .put("quan_id", quanId).put("quan_kind", 1);
        // the page a script page sends, mapped by the app to its path
        VideoDetailActivity activity = Robolectric.buildActivity(VideoDetailActivity.class,
                DeviceMedia.routeIntent("video_detail", data.toString())).setup().get();
        RecyclerView feed = activity.findViewById(R.id.rv_list);
        // Returns only once the feed holds at least one video.
        TestMyApplication.waitFor(() -> feed.getAdapter().getItemCount() > 0);
        return activity;
    }

    /** A view of the bottom bar (the feed's pages hold views with the same ids). */
    private static <T extends View> T bar(VideoDetailActivity activity, int id) {
        // Looking inside cl_bottom first keeps a same-id view in a feed page from being returned
        // instead.
        return activity.findViewById(R.id.cl_bottom).findViewById(id);
    }

    private static int serverComments(int quanId, String content) {
        // Counts the stored comments on this video with exactly this content; for example, 0
        // before sending and 1 after.
        return (int) TestMyApplication.server.comments.values().stream()
                .filter(c -> c.get("target_id").getAsInt() == quanId && c.get("content").getAsString().equals(content))
                .count();
    }

    private static DialogFragment inputDialog(VideoDetailActivity activity) {
        // Idling runs the posted fragment transaction first; the lookup returns null when no input
        // dialog is shown.
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("InputDialog");
    }

    private static void send(DialogFragment dialog, String text) {
        View root = dialog.getView();
        ((EditText) root.findViewById(R.id.etContent)).setText(text);
        // Clicks the dialog's send button, then idles so the work posted by the click runs.
        root.findViewById(R.id.input_dialog_7f090411).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The feed from the route shows the server's video; like, comment and reply reach the server. */
    @Test
    public void feedLikeCommentAndReply() throws Exception {
        // The id returned by loginAs is used below as the key checked in the video's likes.
        int me = TestAccounts.loginAs("看视频的人");
        TestMyApplication.server.addQuan(7101, TestAccounts.addServerUser("作者甲"), "第一条视频", "v1.mp4");
        TestMyApplication.server.addQuan(7102, TestAccounts.addServerUser("作者乙"), "第二条视频", "v2.mp4");
        VideoDetailActivity activity = open(7101);
        RecyclerView feed = activity.findViewById(R.id.rv_list);
        // The first item is the video the route named, and at least one more video follows it.
        assertEquals(7101, activity.getMDataList().get(0).id);
        assertTrue(feed.getAdapter().getItemCount() >= 2);

        bar(activity, R.id.iv_like).performClick();
        TextView likes = bar(activity, R.id.tv_like_count);
        TestMyApplication.waitFor(() -> likes.getText().toString().equals("1"));
        assertEquals("1", likes.getText().toString());
        // The server keys likes by the user id as a string.
        assertTrue(TestMyApplication.server.quans.get(7101).getAsJsonObject("likes").has(String.valueOf(me)));

        bar(activity, R.id.tv_comment).performClick();
        send(inputDialog(activity), "拍得真好");
        TextView count = bar(activity, R.id.tv_comment_count);
        // Waits for both the server comment and the count text, since the request and the UI
        // update are asynchronous.
        TestMyApplication.waitFor(() -> serverComments(7101, "拍得真好") == 1 && count.getText().toString().equals("1"));
        assertEquals(1, serverComments(7101, "拍得真好"));
        assertEquals("1", count.getText().toString());

        // the comment panel lists it; its "回复" opens the input again and the reply goes under it
        bar(activity, R.id.iv_comment).performClick();
        // The comment list sits inside the feed's page at position 0 and has its own rv_list id.
        RecyclerView comments = feed.getLayoutManager().findViewByPosition(0).findViewById(R.id.rv_list);
        TestMyApplication.waitFor(() -> comments.getAdapter() != null && comments.getAdapter().getItemCount() == 1
                && comments.findViewHolderForAdapterPosition(0) != null);
        TextView text = comments.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_comment);
        Spanned spanned = (Spanned) text.getText();
        // Clicking the first ClickableSpan in the comment text opens the input again, this time as
        // a reply.
        spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0].onClick(text);
        send(inputDialog(activity), "谢谢");
        TestMyApplication.waitFor(() -> serverComments(7101, "谢谢") == 1);
        JsonObject reply = TestMyApplication.server.comments.values().stream()
                .filter(c -> c.get("content").getAsString().equals("谢谢")).findFirst().get();
        JsonObject parent = TestMyApplication.server.comments.values().stream()
                .filter(c -> c.get("content").getAsString().equals("拍得真好")).findFirst().get();
        // The reply's parent_id is the first comment's id.
        assertEquals(parent.get("id").getAsInt(), reply.get("parent_id").getAsInt());
    }

    /** After scrolling to the next video and back, the first comment is listed on the video shown. */
    @Test
    public void firstCommentIsListedOnTheVideoShown() throws Exception {
        TestAccounts.loginAs("回看视频的人");
        TestMyApplication.server.addQuan(7151, TestAccounts.addServerUser("作者辛"), "视频", "v1.mp4");
        TestMyApplication.server.addQuan(7152, TestAccounts.addServerUser("作者壬"), "视频", "v2.mp4");
        VideoDetailActivity activity = open(7151);
        RecyclerView feed = activity.findViewById(R.id.rv_list);
        // Scrolls to page 1 and back, laying out each time so the holders are rebound, before
        // commenting on page 0.
        feed.scrollToPosition(1);
        DeviceMedia.layOut(feed);
        feed.scrollToPosition(0);
        DeviceMedia.layOut(feed);

        bar(activity, R.id.tv_comment).performClick();
        send(inputDialog(activity), "回来看");
        RecyclerView comments = feed.getLayoutManager().findViewByPosition(0).findViewById(R.id.rv_list);
        // One listed comment shows the comment reached the list of the page now shown.
        TestMyApplication.waitFor(() -> serverComments(7151, "回来看") == 1 && comments.getAdapter() != null);
        assertEquals(1, comments.getAdapter().getItemCount());
    }

    /** A blank comment is not sent and the input stays open, as InputDialog checks. */
    @Test
    public void blankCommentIsNotSent() throws Exception {
        TestAccounts.loginAs("空评论的人");
        TestMyApplication.server.addQuan(7201, TestAccounts.addServerUser("作者丙"), "视频", "v3.mp4");
        VideoDetailActivity activity = open(7201);
        bar(activity, R.id.tv_comment).performClick();
        DialogFragment dialog = inputDialog(activity);
        // Three spaces, which count as blank.
        send(dialog, "   ");
        // The dialog is still added, no comment reached the server, and the count is still 0.
        assertTrue(dialog.isAdded());
        assertEquals(0, serverComments(7201, "   "));
        assertEquals("0", ((TextView) bar(activity, R.id.tv_comment_count)).getText().toString());
    }

    /** The server refuses a like on a video it no longer has: its message shows, the count stays. */
    @Test
    public void refusedLikeKeepsCount() throws Exception {
        TestAccounts.loginAs("点赞的人");
        TestMyApplication.server.addQuan(7301, TestAccounts.addServerUser("作者丁"), "要删的视频", "v4.mp4");
        VideoDetailActivity activity = open(7301);
        // The video is removed after the screen loaded it, so the like request names a video the
        // server no longer has.
        TestMyApplication.server.quans.remove(7301);
        bar(activity, R.id.iv_like).performClick();
        TestMyApplication.waitFor(() -> "内容不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("内容不存在", ShadowToast.getTextOfLatestToast());
        assertEquals("0", ((TextView) bar(activity, R.id.tv_like_count)).getText().toString());
        // The like state of the first video stays false.
        assertFalse(activity.getMDataList().get(0).like_state);
    }

    /** The share button opens the share panel for the video shown. */
    @Test
    public void shareOpensSharePanel() throws Exception {
        TestAccounts.loginAs("分享视频的人");
        TestMyApplication.server.addQuan(7501, TestAccounts.addServerUser("作者己"), "视频", "v6.mp4");
        VideoDetailActivity activity = open(7501);
        bar(activity, R.id.iv_share).performClick();
        // The share button starts CommonShareActivity with a JSON "data" extra whose id is the
        // video id as a string.
        Intent panel = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CommonShareActivity.class.getName(), panel.getComponent().getClassName());
        assertEquals("7501", new JSONObject(panel.getStringExtra("data")).getString("id"));
    }

    /** Near the end of the feed the next page brings the videos not shown yet. */
    @Test
    public void loadMoreBringsNewVideos() throws Exception {
        TestAccounts.loginAs("刷视频的人");
        // Clears the store so the feed holds only ids 7601 to 7612, which is 12 videos.
        TestMyApplication.server.quans.clear();
        int author = TestAccounts.addServerUser("作者庚");
        for (int id = 7601; id <= 7612; id++) {
            TestMyApplication.server.addQuan(id, author, "视频" + id, "v7.mp4");
        }
        VideoDetailActivity activity = open(7601);
        // The first page brings 10 videos.
        assertEquals(10, activity.getMDataList().size());

        RecyclerView feed = activity.findViewById(R.id.rv_list);
        // Scrolling to position 8 of 10 and laying out makes the feed fetch the next page. After
        // it, the 12 items have 12 distinct ids, so nothing was appended twice.
        feed.scrollToPosition(8);
        DeviceMedia.layOut(feed);
        TestMyApplication.waitFor(() -> activity.getMDataList().size() == 12);
        Set<Integer> ids = new HashSet<>();
        activity.getMDataList().forEach(f -> ids.add(f.id));
        assertEquals(12, ids.size());
        assertEquals(12, activity.getMDataList().size());
    }

    /** Without a "data" extra the screen says the data is invalid and closes. */
    @Test
    public void missingDataCloses() {
        // An intent with no "data" extra.
        VideoDetailActivity activity = Robolectric.buildActivity(VideoDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VideoDetailActivity.class)).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.data_is_invalid), ShadowToast.getTextOfLatestToast());
    }

    /** A logged-out user who taps like is sent to login, and nothing reaches the server. */
    @Test
    public void loggedOutLikeGoesToLogin() throws Exception {
        // This test logs in no account before opening the screen.
        TestMyApplication.server.addQuan(7401, TestAccounts.addServerUser("作者戊"), "视频", "v5.mp4");
        VideoDetailActivity activity = open(7401);
        bar(activity, R.id.iv_like).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        assertTrue(next.getComponent().getClassName().contains("module_login.activity"));
        // The like opened an activity from the module_login.activity package, and the video's
        // likes stayed empty.
        assertEquals(0, TestMyApplication.server.quans.get(7401).getAsJsonObject("likes").size());
    }
}
