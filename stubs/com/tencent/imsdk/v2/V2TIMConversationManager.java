// Stand-in for the Tencent IM SDK (com.tencent.imsdk), which cannot run here: the served SDK is native
// (libImSDK.so) and lacks calls the app makes. It keeps users, conversations and messages in memory
// (ImStore), so that the app's messaging runs under Robolectric.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

/** The logged-in user's conversations: those with messages sent or received, and pinned ones. */
public class V2TIMConversationManager {
    V2TIMConversationManager() {
    }

    public void addConversationListener(V2TIMConversationListener listener) {
        ImStore.conversationListeners.add(listener);
    }

    public void removeConversationListener(V2TIMConversationListener listener) {
        ImStore.conversationListeners.remove(listener);
    }

    /**
     * A page of count conversations, pinned first, then by their latest message; nextSeq is where
     * the page starts (0 for the first) and the result's nextSeq where the next one does.
     */
    public void getConversationList(long nextSeq, int count, V2TIMValueCallback<V2TIMConversationResult> callback) {
        ImStore.post(() -> {
            ImStore.User me = ImStore.me();
            if (me == null) {
                callback.onError(ImStore.ERR_NOT_LOGGED_IN, "not logged in");
                return;
            }
            if (nextSeq < 0 || count <= 0) {
                callback.onError(ImStore.ERR_INVALID_PARAMETERS, "a page start >= 0 and a count > 0 are required");
                return;
            }
            List<ImStore.Conversation> sorted = new ArrayList<>(me.conversations.values());
            sorted.sort((a, b) -> a.pinned != b.pinned ? (a.pinned ? -1 : 1) : Long.compare(b.order, a.order));
            List<V2TIMConversation> page = new ArrayList<>();
            int i = (int) Math.min(nextSeq, sorted.size());
            for (; i < sorted.size() && page.size() < count; i++) {
                page.add(ImStore.snapshot(me, sorted.get(i)));
            }
            callback.onSuccess(new V2TIMConversationResult(page, i));
        });
    }

    /** The conversation "c2c_" + user id or "group_" + group id; an empty one if it has none yet. */
    public void getConversation(String conversationID, V2TIMValueCallback<V2TIMConversation> callback) {
        ImStore.post(() -> {
            ImStore.User me = ImStore.me();
            if (me == null) {
                callback.onError(ImStore.ERR_NOT_LOGGED_IN, "not logged in");
                return;
            }
            ImStore.Conversation c = conversationID == null ? null : ImStore.conversationFor(me, conversationID);
            if (c == null) {
                callback.onError(ImStore.ERR_INVALID_PARAMETERS, "invalid conversation id");
                return;
            }
            callback.onSuccess(ImStore.snapshot(me, c));
        });
    }

    /** Deletes the conversation and its messages for the logged-in user. */
    public void deleteConversation(String conversationID, V2TIMCallback callback) {
        ImStore.post(() -> {
            ImStore.User me = ImStore.me();
            if (me == null) {
                callback.onError(ImStore.ERR_NOT_LOGGED_IN, "not logged in");
                return;
            }
            long unreadBefore = me.totalUnread();
            me.conversations.remove(conversationID);
            ImStore.unreadChanged(me, unreadBefore);
            callback.onSuccess();
        });
    }

    /** Pins or unpins a conversation; pinning one without messages adds it to the list. */
    public void pinConversation(String conversationID, boolean isPinned, V2TIMCallback callback) {
        ImStore.post(() -> {
            ImStore.User me = ImStore.me();
            if (me == null) {
                callback.onError(ImStore.ERR_NOT_LOGGED_IN, "not logged in");
                return;
            }
            ImStore.Conversation c = conversationID == null ? null : ImStore.conversationFor(me, conversationID);
            if (c == null) {
                callback.onError(ImStore.ERR_INVALID_PARAMETERS, "invalid conversation id");
                return;
            }
            boolean isNew = !me.conversations.containsKey(c.id);
            if (isNew && !isPinned) {
                callback.onSuccess();
                return;
            }
            me.conversations.put(c.id, c);
            c.pinned = isPinned;
            ImStore.conversationChanged(me, c, isNew, me.totalUnread());
            callback.onSuccess();
        });
    }

    public void getTotalUnreadMessageCount(V2TIMValueCallback<Long> callback) {
        ImStore.post(() -> {
            ImStore.User me = ImStore.me();
            if (me == null) {
                callback.onError(ImStore.ERR_NOT_LOGGED_IN, "not logged in");
                return;
            }
            callback.onSuccess(me.totalUnread());
        });
    }
}
