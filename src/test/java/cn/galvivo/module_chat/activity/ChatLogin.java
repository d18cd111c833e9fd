package cn.galvivo.module_chat.activity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tencent.imsdk.v2.ImStandIn;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;

import java.util.function.BooleanSupplier;

import account.AccountManager;
import app.torlalin.SettingsManager;
import cn.galvivo.pgcvideomaker.MineTestAccount;
import cn.galvivo.pgcvideomaker.TestMyApplication;
import cn.galvivo.utilbase.bean.UserBean;

/** Logs a user in as the app's login leaves it: a server account with an atk, stored, and the IM logged in. */
public final class ChatLogin {
    private ChatLogin() {
    }

    public static void login(int id, String name) {
        JsonObject u = new JsonObject();
        u.addProperty("id", id);
        u.addProperty("name", name);
        u.addProperty("icon", "");
        u.addProperty("gender", "");
        TestMyApplication.server.users.put(id, u);
        String atk = "atk-" + id;
        TestMyApplication.server.atks.put(atk, id);
        AccountManager.INSTANCE.setUserId(id);
        AccountManager.INSTANCE.setAtk(atk);
        UserBean bean = new UserBean();
        bean.id = id;
        bean.name = name;
        bean.icon = "";
        AccountManager.INSTANCE.setUserBean(bean);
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
        waitFor(() -> done[0]);
    }

    /** Idles the main looper until the condition holds, for at most 5 s. */
    public static void waitFor(BooleanSupplier condition) {
        MineTestAccount.waitFor(condition, 5000);
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not met in 5 s");
        }
    }

    /** A group on the server stand-in, with its members as server users; the first is its owner. */
    public static JsonObject group(String id, int... members) {
        JsonObject g = new JsonObject();
        g.addProperty("group_id", id);
        g.addProperty("name", "group " + id);
        JsonArray list = new JsonArray();
        for (int m : members) {
            list.add(m);
            JsonObject u = new JsonObject();
            u.addProperty("id", m);
            u.addProperty("name", "user" + m);
            u.addProperty("icon", "");
            u.addProperty("gender", "");
            TestMyApplication.server.users.putIfAbsent(m, u);
        }
        g.add("members", list);
        if (members.length > 0) {
            g.addProperty("owner", members[0]);
        }
        g.add("muted", new JsonArray());
        g.addProperty("auto_clean_days", 0);
        TestMyApplication.server.groups.put(id, g);
        return g;
    }
}
