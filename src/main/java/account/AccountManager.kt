/*
 * Each property maps to one KeyValueStore key and reads or writes that key on every access, with
 * no copy held here. The nullable properties go through getOrNull and putOrRemove, so assigning
 * null deletes the key and an empty stored string reads back as null. getUtk builds its JSON from
 * userId, atk and the device id each time it is called.
 */
package account

import app.AppContext
import app.util.KeyValueStore
import cn.galvivo.utilbase.bean.UserBean
import com.google.gson.Gson
import org.json.JSONObject

/**
 * The logged-in account. Every value is kept in [KeyValueStore], so the login survives a restart;
 * a user id of 0 and an empty atk mean nobody is logged in.
 */
object AccountManager {
    private val gson = Gson()

    var userId: Int
        get() = KeyValueStore.getInt("user_id")
        set(value) = KeyValueStore.put("user_id", value)

    // The same key LoginServerHandler.setCurrentAtk writes.
    var atk: String
        get() = KeyValueStore.getString("current_utk")
        set(value) = KeyValueStore.put("current_utk", value)

    var userName: String?
        get() = getOrNull("user_name")
        set(value) = putOrRemove("user_name", value)

    var icon: String?
        get() = getOrNull("user_icon")
        set(value) = putOrRemove("user_icon", value)

    var openId: String?
        get() = getOrNull("open_id")
        set(value) = putOrRemove("open_id", value)

    var unionId: String?
        get() = getOrNull("union_id")
        set(value) = putOrRemove("union_id", value)

    var gender: String?
        get() = getOrNull("user_gender")
        set(value) = putOrRemove("user_gender", value)

    /**
     * The bean is stored as Gson JSON. Each read parses a new UserBean, so changing the returned
     * object has no effect on the stored one until it is assigned back.
     */
    var userBean: UserBean?
        get() = getOrNull("user_bean")?.let { gson.fromJson(it, UserBean::class.java) }
        set(value) = putOrRemove("user_bean", value?.let { gson.toJson(it) })

    val isLoggedIn: Boolean
        get() = userId != 0 && atk.isNotEmpty()

    // The "utk" header: the account and device as JSON.
    fun getUtk(): String = JSONObject()
        .put("id", userId.toString())
        .put("atk", atk)
        .put("udid", AppContext.getDeviceId())
        .toString()

    /**
     * The mode is stored as an Int, or the key is removed when mode is null; nothing in this
     * object reads it back.
     */
    fun setElderMode(mode: Int?) = putOrRemove("elder_mode", mode)

    /**
     * Example: a key written as "" and a key never written both give null, so callers cannot tell
     * the two apart.
     */
    private fun getOrNull(key: String): String? = KeyValueStore.getString(key).ifEmpty { null }

    private fun putOrRemove(key: String, value: Any?) {
        if (value == null) KeyValueStore.remove(key) else KeyValueStore.put(key, value)
    }
}
