/*
 * Exercises MyChatDetailActivity opened through its chat route with a JSON peer id. A message from
 * 501 is planted by logging in as 501 and sending it; the session then switches to 502, so the
 * chat opens with one received item. The test then sends two texts and an image, and recalls and
 * deletes through the bubble's long-press popup. It checks both the adapter and the IM history
 * that history() reads. Every helper blocks on TestMyApplication.waitFor, so the steps run
 * strictly in order.
 */
package cn.galvivo.module_chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import cn.galvivo.message.MessageFragmentTest;
import cn.galvivo.module_chat.R;
import cn.galvivo.module_chat.adapter.MyChatAdapter;
import cn.galvivo.module_chat.bean.message.ImageMessage;
import cn.galvivo.module_chat.bean.message.Message;
import cn.galvivo.pgcvideomaker.TestAccounts;
import cn.galvivo.pgcvideomaker.TestMyApplication;
import cn.galvivo.module_publish.DeviceMedia;

/** The chat screen, opened by its route: send, recall and delete, as user 502 chatting with 501. */
@RunWith(RobolectricTestRunner.class)
public class MyChatDetailActivityTest {

    /**
     * The route payload is a JSON object whose id is the peer user id as a string.
     */
    private MyChatDetailActivity openChatWith(String peerId) {
        return Robolectric.buildActivity(MyChatDetailActivity.class,
                DeviceMedia.routeIntent("chat", "{\"id\":\"" + peerId + "\"}")).setup().get();
    }

    private static void typeAndSend(Activity activity, String text) {
        ((EditText) activity.findViewById(R.id.input_edit)).setText(text);
        activity.findViewById(R.id.btn_send).performClick();
    }

    /**
     * Turns the asynchronous C2C history call (up to 50 messages) into a blocking list. An error
     * also ends the wait and yields an empty list. The list comes newest first, as the image at
     * index 0 shows.
     */
    private static List<V2TIMMessage> history(String peerId) {
        List<V2TIMMessage> result = new ArrayList<>();
        boolean[] done = new boolean[1];
        V2TIMManager.getMessageManager().getC2CHistoryMessageList(peerId, 50, null, new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override
            public void onSuccess(List<V2TIMMessage> list) {
                result.addAll(list);
                done[0] = true;
            }

            @Override
            public void onError(int code, String desc) {
                done[0] = true;
            }
        });
        TestMyApplication.waitFor(() -> done[0]);
        return result;
    }

    /**
     * The long-press menu is a PopupWindow taken from the application shadow. Waiting for it to
     * close makes sure the action has run before the caller checks counts. It uses rightBubble, so
     * the position must hold a message the current user sent.
     */
    private static void tapMenu(MyChatDetailActivity activity, int position, int itemId) {
        RecyclerView list = activity.findViewById(R.id.rv_content);
        DeviceMedia.layOut(list);
        MyChatAdapter.ViewHolder holder = (MyChatAdapter.ViewHolder) list.findViewHolderForAdapterPosition(position);
        holder.rightBubble.performLongClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(itemId).performClick();
        TestMyApplication.waitFor(() -> !popup.isShowing());
    }

    @Test
    public void sendsTextsAndImageThenRecallsAndDeletes() throws Exception {
        TestAccounts.loginWithIm(501, "A");
        MessageFragmentTest.send("502", null, "hi from A");
        TestAccounts.loginWithIm(502, "B");

        MyChatDetailActivity activity = openChatWith("501");
        MyChatAdapter adapter = (MyChatAdapter) ((RecyclerView) activity.findViewById(R.id.rv_content)).getAdapter();
        // The single item is the message 501 sent before the account switch.
        TestMyApplication.waitFor(() -> adapter.getItemCount() == 1);

        typeAndSend(activity, "first");
        typeAndSend(activity, "second");
        File image = new File(activity.getCacheDir(), "pick.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The image pick is handed over directly with request code 0x190 and its path, skipping
        // the picker.
        activity.onActivityResult(0x190, Activity.RESULT_OK, new Intent().putExtra("path", image.getPath()));
        TestMyApplication.waitFor(() -> adapter.getMessages().get(adapter.getItemCount() - 1).getMessage().getStatus()
                == V2TIMMessage.V2TIM_MSG_STATUS_SEND_SUCC);

        List<Message> shown = adapter.getMessages();
        assertEquals(4, shown.size());
        assertEquals("first", shown.get(1).getMessage().getTextElem().getText());
        assertEquals("second", shown.get(2).getMessage().getTextElem().getText());
        assertTrue(shown.get(3) instanceof ImageMessage);
        List<V2TIMMessage> stored = history("501");
        // History is newest first, so index 0 is the image, while the adapter lists the oldest
        // first.
        assertEquals(4, stored.size());
        assertEquals(V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE, stored.get(0).getElemType());

        String secondId = shown.get(2).getMessage().getMsgID();
        // Recalling "second" drops it from the adapter (4 to 3), but history keeps it at index 1
        // with LOCAL_REVOKED status and the same message id.
        tapMenu(activity, 2, R.id.recall);
        TestMyApplication.waitFor(() -> adapter.getItemCount() == 3);
        assertEquals(V2TIMMessage.V2TIM_MSG_STATUS_LOCAL_REVOKED, history("501").get(1).getStatus());
        assertEquals(secondId, history("501").get(1).getMsgID());

        // After the recall, position 1 holds "first"; deleting it leaves two items and no history
        // entry with that text.
        tapMenu(activity, 1, R.id.delete);
        TestMyApplication.waitFor(() -> adapter.getItemCount() == 2);
        for (V2TIMMessage m : history("501")) {
            // Messages without a text element compare as null instead of throwing.
            assertFalse("first".equals(m.getTextElem() == null ? null : m.getTextElem().getText()));
        }
    }

    @Test
    public void emptyTextHasNoSendButton() {
        TestAccounts.loginWithIm(503, "C");
        MyChatDetailActivity activity = openChatWith("504");
        EditText input = activity.findViewById(R.id.input_edit);
        View send = activity.findViewById(R.id.btn_send);
        input.setText("x");
        assertEquals(View.VISIBLE, send.getVisibility());
        input.setText("");
        assertEquals(View.GONE, send.getVisibility());
        assertTrue(history("504").isEmpty());
    }
}
