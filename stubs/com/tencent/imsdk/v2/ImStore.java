// Stand-in for the Tencent IM SDK (com.tencent.imsdk), which cannot run here: the served SDK is native
// (libImSDK.so) and lacks calls the app makes. It keeps users, conversations and messages in memory
// (ImStore), so that the app's messaging runs under Robolectric.
package com.tencent.imsdk.v2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The one process-wide store behind the stand-in, shared by all users: each user's profile,
 * conversations (with that user's copies of the messages), blacklist and group receive options,
 * plus the group member sets. All work runs on the main looper, so the store needs no locking;
 * callbacks and listeners are called there too.
 */
final class ImStore {
    // error codes of this stand-in
    static final int ERR_INVALID_PARAMETERS = 6017;
    static final int ERR_SDK_NOT_INITIALIZED = 6013;
    static final int ERR_NOT_LOGGED_IN = 6014;
    static final int ERR_FILE_NOT_FOUND = 6010;
    static final int ERR_MSG_NOT_FOUND = 6012;
    static final int ERR_USER_SIG_INVALID = 70003;
    static final int ERR_IN_RECEIVER_BLACKLIST = 20007;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    static Context context;
    static int sdkAppId;
    static boolean initialized;
    static volatile String loginUser;

    static final List<V2TIMSDKListener> sdkListeners = new CopyOnWriteArrayList<>();
    static final List<V2TIMAdvancedMsgListener> msgListeners = new CopyOnWriteArrayList<>();
    static final List<V2TIMConversationListener> conversationListeners = new CopyOnWriteArrayList<>();
    static final List<V2TIMGroupListener> groupListeners = new CopyOnWriteArrayList<>();

    /** Read also by the create calls, from any thread. */
    private static final Map<String, User> users = new ConcurrentHashMap<>();
    private static final Map<String, Set<String>> groupMembers = new HashMap<>();
    /** Each group's name by its id, as the app's server names it (ImStandIn.nameGroups); by default its id. */
    static java.util.function.UnaryOperator<String> groupNames = id -> id;
    /** Every message sent to a group, in order: what a user sees on joining it. */
    private static final Map<String, List<V2TIMMessage>> groupLogs = new HashMap<>();
    /** The last sequence number of each chat (a pair of users or a group). */
    private static final Map<String, Long> seqs = new HashMap<>();
    /** Counts every stored message, to order the conversations by their latest message. */
    private static long order;
    private static final AtomicLong ids = new AtomicLong();

    private ImStore() {
    }

    static final class User {
        final String id;
        String nickName = "";
        String faceUrl = "";
        final Map<String, Conversation> conversations = new LinkedHashMap<>();
        final Set<String> blackList = new LinkedHashSet<>();
        final Map<String, Integer> recvOpts = new HashMap<>();

        User(String id) {
            this.id = id;
        }

        int recvOpt(String groupID) {
            Integer opt = recvOpts.get(groupID);
            return opt == null ? 0 : opt;
        }

        long totalUnread() {
            long total = 0;
            for (Conversation c : conversations.values()) {
                total += c.unread();
            }
            return total;
        }
    }

    static final class Conversation {
        final String id;
        final String userID;
        final String groupID;
        /** Ascending by sequence number. */
        final List<V2TIMMessage> messages = new ArrayList<>();
        boolean pinned;
        long order;

        Conversation(String userID, String groupID) {
            this.id = conversationId(userID, groupID);
            this.userID = userID;
            this.groupID = groupID;
        }

        int unread() {
            int n = 0;
            for (V2TIMMessage m : messages) {
                if (!m.self && !m.read) {
                    n++;
                }
            }
            return n;
        }

        V2TIMMessage last() {
            return messages.isEmpty() ? null : messages.get(messages.size() - 1);
        }
    }

    static void post(Runnable work) {
        MAIN.post(work);
    }

    static User user(String id) {
        return users.computeIfAbsent(id, User::new);
    }

    /** The logged-in user, or null. */
    static User me() {
        String id = loginUser;
        return id == null ? null : user(id);
    }

    static String conversationId(String userID, String groupID) {
        return groupID != null ? "group_" + groupID : "c2c_" + userID;
    }

    /** The conversation for an id as the SDK writes it ("c2c_..." or "group_..."), made if missing. */
    static Conversation conversationFor(User u, String conversationID) {
        Conversation c = u.conversations.get(conversationID);
        if (c == null) {
            if (conversationID.startsWith("group_")) {
                c = new Conversation(null, conversationID.substring("group_".length()));
            } else if (conversationID.startsWith("c2c_")) {
                c = new Conversation(conversationID.substring("c2c_".length()), null);
            }
        }
        return c;
    }

    static V2TIMConversation snapshot(User u, Conversation c) {
        String showName;
        String faceUrl;
        if (c.groupID != null) {
            showName = groupNames.apply(c.groupID);
            // Group conversations always get an empty face URL in this stub, unlike the SDK, whose
            // group conversation carries the group's avatar URL.
            faceUrl = "";
        } else {
            User peer = user(c.userID);
            showName = peer.nickName.isEmpty() ? c.userID : peer.nickName;
            faceUrl = peer.faceUrl;
        }
        V2TIMConversation conversation = new V2TIMConversation(c.id, c.userID, c.groupID, showName, faceUrl, c.unread(), c.pinned,
                c.groupID != null ? u.recvOpt(c.groupID) : 0, c.last());
        for (V2TIMMessage m : c.messages) {
            if (!m.self && !m.read && m.groupAtUserList.contains(u.id)) {
                conversation.getGroupAtInfoList().add(new V2TIMGroupAtInfo(m.seq, V2TIMGroupAtInfo.TIM_AT_ME));
            } else if (!m.self && !m.read && m.groupAtUserList.contains(V2TIMGroupAtInfo.AT_ALL_TAG)) {
                conversation.getGroupAtInfoList().add(new V2TIMGroupAtInfo(m.seq, V2TIMGroupAtInfo.TIM_AT_ALL));
            }
        }
        return conversation;
    }

    /** Tells the conversation listeners, if u is logged in, that c is new or changed. */
    static void conversationChanged(User u, Conversation c, boolean isNew, long unreadBefore) {
        if (!u.id.equals(loginUser)) {
            return;
        }
        final List<V2TIMConversation> list = Collections.singletonList(snapshot(u, c));
        post(() -> {
            for (V2TIMConversationListener l : conversationListeners) {
                if (isNew) {
                    l.onNewConversation(list);
                } else {
                    l.onConversationChanged(list);
                }
            }
        });
        unreadChanged(u, unreadBefore);
    }

    static void unreadChanged(User u, long unreadBefore) {
        final long unread = u.totalUnread();
        if (!u.id.equals(loginUser) || unread == unreadBefore) {
            return;
        }
        post(() -> {
            for (V2TIMConversationListener l : conversationListeners) {
                l.onTotalUnreadMessageCountChanged(unread);
            }
        });
    }

    /** A new message of the logged-in user, not yet sent. */
    static V2TIMMessage newMessage(V2TIMElem elem) {
        V2TIMMessage m = new V2TIMMessage(elem);
        m.msgID = "standin-" + System.currentTimeMillis() + "-" + ids.incrementAndGet();
        m.timestamp = System.currentTimeMillis() / 1000;
        m.sender = loginUser;
        m.self = true;
        m.read = true;
        User u = loginUser == null ? null : users.get(loginUser);
        if (u != null) {
            m.nickName = u.nickName;
            m.faceUrl = u.faceUrl;
        }
        return m;
    }

    static String uuid(String path) {
        String name = path == null ? "" : new File(path).getName();
        int dot = name.lastIndexOf('.');
        return UUID.randomUUID().toString().replace("-", "") + (dot >= 0 ? name.substring(dot) : "");
    }

    static long nextSeq(String chat) {
        Long last = seqs.get(chat);
        long next = last == null ? 1 : last + 1;
        seqs.put(chat, next);
        return next;
    }

    /** The chat a message belongs to, the same for all its copies. */
    static String chatOf(V2TIMMessage m) {
        if (m.groupID != null) {
            return "group_" + m.groupID;
        }
        return m.sender.compareTo(m.userID) < 0 ? "c2c_" + m.sender + "|" + m.userID : "c2c_" + m.userID + "|" + m.sender;
    }

    /**
     * Puts m into u's conversation (replacing an earlier copy with the same id, as on a resend)
     * and tells u's listeners if u is logged in.
     */
    static void store(User u, V2TIMMessage m) {
        long unreadBefore = u.totalUnread();
        String id = conversationId(m.groupID != null ? null : m.userID, m.groupID);
        Conversation c = u.conversations.get(id);
        boolean isNew = c == null;
        if (isNew) {
            c = new Conversation(m.groupID != null ? null : m.userID, m.groupID);
            u.conversations.put(id, c);
        }
        for (Iterator<V2TIMMessage> it = c.messages.iterator(); it.hasNext(); ) {
            if (it.next().msgID.equals(m.msgID)) {
                it.remove();
            }
        }
        c.messages.add(m);
        c.order = ++order;
        conversationChanged(u, c, isNew, unreadBefore);
        if (!m.self && u.id.equals(loginUser)) {
            post(() -> {
                for (V2TIMAdvancedMsgListener l : msgListeners) {
                    l.onRecvNewMessage(m);
                }
            });
        }
    }

    /**
     * Makes userId a member of the group. Groups are made and joined on the app's server, so a
     * user counts as a member once they send to the group or read its messages; on joining they
     * get the group's earlier messages, already read.
     */
    static void join(String groupID, String userId) {
        Set<String> members = groupMembers.get(groupID);
        if (members == null) {
            members = new LinkedHashSet<>();
            groupMembers.put(groupID, members);
        }
        if (!members.add(userId)) {
            return;
        }
        List<V2TIMMessage> log = groupLogs.get(groupID);
        if (log == null || log.isEmpty()) {
            return;
        }
        User u = user(userId);
        Conversation c = u.conversations.get(conversationId(null, groupID));
        boolean isNew = c == null;
        if (isNew) {
            c = new Conversation(null, groupID);
            u.conversations.put(c.id, c);
        }
        for (V2TIMMessage m : log) {
            V2TIMMessage copy = m.copyFor(userId);
            copy.read = true;
            c.messages.add(copy);
        }
        c.order = ++order;
        conversationChanged(u, c, isNew, u.totalUnread());
    }

    static Set<String> members(String groupID) {
        Set<String> members = groupMembers.get(groupID);
        return members == null ? Collections.emptySet() : new LinkedHashSet<>(members);
    }

    static void log(String groupID, V2TIMMessage m) {
        List<V2TIMMessage> log = groupLogs.get(groupID);
        if (log == null) {
            log = new ArrayList<>();
            groupLogs.put(groupID, log);
        }
        log.add(m);
    }

    /** Every stored copy of a message, in all users' conversations and the group logs. */
    static List<V2TIMMessage> copiesOf(String msgID) {
        List<V2TIMMessage> copies = new ArrayList<>();
        for (User u : users.values()) {
            for (Conversation c : u.conversations.values()) {
                for (V2TIMMessage m : c.messages) {
                    if (m.msgID.equals(msgID)) {
                        copies.add(m);
                    }
                }
            }
        }
        for (List<V2TIMMessage> log : groupLogs.values()) {
            for (V2TIMMessage m : log) {
                if (m.msgID.equals(msgID)) {
                    copies.add(m);
                }
            }
        }
        return copies;
    }

    static Iterable<User> users() {
        return new ArrayList<>(users.values());
    }

    /**
     * Uploads the files of a message's elements into the stand-in's own storage, as the service
     * keeps them for the receivers. Returns false if a local file is missing.
     */
    static boolean upload(V2TIMElem first) {
        for (V2TIMElem e = first; e != null; e = e.getNextElem()) {
            if (e instanceof V2TIMImageElem) {
                V2TIMImageElem image = (V2TIMImageElem) e;
                if (image.imageList.isEmpty()) {
                    return false;
                }
                if (image.imageList.get(0).stored == null) {
                    String stored = put(image.path, image.imageList.get(0).uuid);
                    if (stored == null) {
                        return false;
                    }
                    for (V2TIMImageElem.V2TIMImage size : image.imageList) {
                        size.stored = stored;
                    }
                }
            } else if (e instanceof V2TIMSoundElem) {
                V2TIMSoundElem sound = (V2TIMSoundElem) e;
                if (sound.stored == null && (sound.stored = put(sound.path, sound.uuid)) == null) {
                    return false;
                }
            } else if (e instanceof V2TIMVideoElem) {
                V2TIMVideoElem video = (V2TIMVideoElem) e;
                if (video.storedVideo == null && (video.storedVideo = put(video.videoPath, video.videoUUID)) == null) {
                    return false;
                }
                if (video.storedSnapshot == null && (video.storedSnapshot = put(video.snapshotPath, video.snapshotUUID)) == null) {
                    return false;
                }
            }
        }
        return true;
    }

    private static String put(String path, String uuid) {
        if (path == null || !new File(path).isFile() || context == null) {
            return null;
        }
        File dir = new File(context.getFilesDir(), "im-stand-in");
        File target = new File(dir, uuid);
        try {
            dir.mkdirs();
            copy(new File(path), target);
            return target.getPath();
        } catch (IOException e) {
            return null;
        }
    }

    /** Copies an uploaded file to path, reporting the bytes done. */
    static void download(String stored, String path, V2TIMDownloadCallback callback) {
        post(() -> {
            if (stored == null || !new File(stored).isFile()) {
                callback.onError(ERR_FILE_NOT_FOUND, "file not uploaded");
                return;
            }
            try {
                File target = new File(path);
                if (target.getParentFile() != null) {
                    target.getParentFile().mkdirs();
                }
                long size = copy(new File(stored), target);
                // Progress is reported once, with the whole file size as both done and total, just
                // before onSuccess, unlike the SDK's download, which reports progress repeatedly
                // as the bytes arrive.
                callback.onProgress(new V2TIMElem.V2ProgressInfo(size, size));
                callback.onSuccess();
            } catch (IOException e) {
                callback.onError(ERR_FILE_NOT_FOUND, String.valueOf(e.getMessage()));
            }
        });
    }

    private static long copy(File from, File to) throws IOException {
        long size = 0;
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                size += n;
            }
        }
        return size;
    }
}
