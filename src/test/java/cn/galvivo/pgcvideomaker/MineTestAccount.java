package cn.galvivo.pgcvideomaker;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;

import java.util.UUID;
import java.util.function.BooleanSupplier;

import cn.galvivo.pgcvideomaker.module_login.bean.AuthConnectBean;
import cn.galvivo.pgcvideomaker.module_login.bean.UserBean;
import cn.galvivo.pgcvideomaker.module_login.handler.LoginServerHandler;

/** For the Mine and share tests: a user on the server stand-in, logged in as the login stores it. */
public final class MineTestAccount {
    private static int nextId = 9000;

    private MineTestAccount() {
    }

    /** A new user on the server, with a session (atk); returns the user id. */
    public static int addServerUser(String name, String atk) {
        int id = ++nextId;
        JsonObject u = new JsonObject();
        u.addProperty("id", id);
        u.addProperty("name", name);
        u.addProperty("icon", "");
        u.addProperty("gender", "");
        u.addProperty("phone", "");
        u.addProperty("weixin", "");
        u.addProperty("qq", "");
        TestMyApplication.server.users.put(id, u);
        TestMyApplication.server.atks.put(atk, id);
        return id;
    }

    /** Adds a user on the server and stores its account in the app as a phone login does. */
    public static int loginAs(String name) {
        String atk = UUID.randomUUID().toString();
        int id = addServerUser(name, atk);
        UserBean user = new UserBean();
        user.id = id;
        user.name = name;
        AuthConnectBean bean = new AuthConnectBean(atk, id, false, user);
        LoginServerHandler.savePhoneLoginUser(bean, "");
        return id;
    }

    /** Idles the main looper until done holds, for up to 5 s. */
    public static void waitFor(BooleanSupplier done) {
        waitFor(done, 5000);
    }

    /** Idles the main looper until done holds, for up to millis. */
    public static void waitFor(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
