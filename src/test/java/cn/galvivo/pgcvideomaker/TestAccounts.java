/*
 * Creates users and groups in the maps of TestMyApplication.server and logs them in to the app. A
 * user can exist only on the server, be stored in the app with a server session as a phone login
 * leaves it, or also be logged in to the IM. The IM variants block through
 * TestMyApplication.waitFor until V2TIMManager reports the user. Generated ids come from one
 * static counter shared by every test in the JVM, while loginWithIm and group take ids chosen by
 * the caller.
 */
package cn.galvivo.pgcvideomaker;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tencent.imsdk.v2.ImStandIn;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;

import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

import app.torlalin.SettingsManager;
import cn.galvivo.pgcvideomaker.module_login.bean.AuthConnectBean;
import cn.galvivo.pgcvideomaker.module_login.bean.UserBean;
import cn.galvivo.pgcvideomaker.module_login.handler.ImLoginHelper;
import cn.galvivo.pgcvideomaker.module_login.handler.LoginServerHandler;

/** The tests' users: accounts on the server stand-in, logged in as the app's login leaves them, and their groups. */
public final class TestAccounts {
    /**
     * The counter is never reset between tests, so ids keep rising across a run; the first
     * addServerUser returns 9001.
     */
    private static int nextId = 9000;

    private TestAccounts() {
    }

    /**
     * Every profile field is present: name holds the given name and the other text fields are
     * empty strings.
     */
    private static JsonObject serverUser(int id, String name) {
        JsonObject u = new JsonObject();
        u.addProperty("id", id);
        u.addProperty("name", name);
        u.addProperty("icon", "");
        u.addProperty("gender", "");
        u.addProperty("phone", "");
        u.addProperty("weixin", "");
        u.addProperty("qq", "");
        return u;
    }

    /** A new user on the server; returns the user id. */
    public static int addServerUser(String name) {
        int id = ++nextId;
        TestMyApplication.server.users.put(id, serverUser(id, name));
        return id;
    }

    /** Gives user id a session on the server and stores its account in the app as a phone login does. */
    private static void store(int id, String name) {
        // A random token is mapped to the id in server.atks, and the same token is stored in the
        // app, so the app's requests carry a session the server resolves to this user.
        String atk = UUID.randomUUID().toString();
        TestMyApplication.server.atks.put(atk, id);
        UserBean user = new UserBean();
        user.id = id;
        user.name = name;
        user.icon = "";
        LoginServerHandler.savePhoneLoginUser(new AuthConnectBean(atk, id, false, user), "");
    }

    /** Adds a user on the server and stores its account in the app (the app logs in to the IM where it needs to); returns the user id. */
    public static int loginAs(String name) {
        int id = addServerUser(name);
        store(id, name);
        return id;
    }

    /** Logs user id in as the app's login leaves it: a server account, stored in the app, and the IM logged in with its profile. */
    public static void loginWithIm(int id, String name) {
        // put replaces any record already kept under this id, unlike group, which keeps existing
        // users.
        TestMyApplication.server.users.put(id, serverUser(id, name));
        store(id, name);
        String user = String.valueOf(id);
        // The IM sign comes from ImStandIn for the app's SDK app id and this user, and waitFor
        // then idles until the IM's login user equals the id as a string.
        new ImLoginHelper(RuntimeEnvironment.getApplication()).imLogin(user, ImStandIn.userSig(SettingsManager.INSTANCE.getSdkAppId(), user));
        TestMyApplication.waitFor(() -> user.equals(V2TIMManager.getInstance().getLoginUser()));
    }

    /** Logs user id in to the IM, with the sign the IM service issues. */
    public static void imLogin(int id) {
        // The one-slot array lets the callback mark success, and waitFor polls it while idling the
        // main looper; with no success it fails after 15 s.
        boolean[] done = new boolean[1];
        V2TIMManager.getInstance().login(String.valueOf(id),
                ImStandIn.userSig(SettingsManager.INSTANCE.getSdkAppId(), String.valueOf(id)), new V2TIMCallback() {
                    @Override
                    public void onSuccess() {
                        done[0] = true;
                    }

                    @Override
                    public void onError(int code, String desc) {
                        throw new IllegalStateException(desc);
                    }
                });
        TestMyApplication.waitFor(() -> done[0]);
    }

    /** A group on the server stand-in, with its members as server users; the first is its owner. */
    public static JsonObject group(String id, int... members) {
        JsonObject g = new JsonObject();
        g.addProperty("group_id", id);
        g.addProperty("name", "group " + id);
        JsonArray list = new JsonArray();
        for (int m : members) {
            // putIfAbsent leaves an existing user record untouched and only adds a profile named
            // user plus the id for unknown members, e.g. member 42 becomes "user42".
            list.add(m);
            TestMyApplication.server.users.putIfAbsent(m, serverUser(m, "user" + m));
        }
        g.add("members", list);
        // With no members the group gets no owner property; otherwise the first id is the owner,
        // e.g. group("g1", 5, 6) gets owner 5.
        if (members.length > 0) {
            g.addProperty("owner", members[0]);
        }
        g.add("muted", new JsonArray());
        g.addProperty("auto_clean_days", 0);
        // A group already kept under the same id is replaced.
        TestMyApplication.server.groups.put(id, g);
        return g;
    }
}
