/*
 * Wraps the default MMKV instance in a singleton that offers typed reads and writes. Each
 * primitive or string read returns zero, false, an empty string or the caller's default when the
 * instance is null, while put routes each value to the encode overload for its runtime type.
 */
package app.util

import android.os.Parcelable
import com.tencent.mmkv.MMKV

object KeyValueStore {
    /**
     * Since this is a public var, setting it to null makes every write and removal do nothing and
     * every read return its fallback.
     */
    var mmkv: MMKV? = MMKV.defaultMMKV()

    fun getBool(key: String) = mmkv?.decodeBool(key, false) ?: false

    fun getDouble(key: String) = mmkv?.decodeDouble(key, 0.0) ?: 0.0

    fun getFloat(key: String) = mmkv?.decodeFloat(key, 0.0f) ?: 0.0f

    fun getInt(key: String) = mmkv?.decodeInt(key, 0) ?: 0

    fun getIntOrDefault(key: String, defaultInt: Int) = mmkv?.decodeInt(key, defaultInt) ?: defaultInt

    fun getLong(key: String) = mmkv?.decodeLong(key, 0L) ?: 0L

    fun getLongOrDefault(key: String, defaultLong: Long) = mmkv?.decodeLong(key, defaultLong)?: defaultLong

    /**
     * Returns null when the instance is null, because there is no fallback here.
     */
    fun <T : Parcelable> getParcelable(key: String, clz: Class<T>) = mmkv?.decodeParcelable(key, clz)

    fun getString(key: String) = mmkv?.decodeString(key, "") ?: ""

    fun getStringOrDefault(key: String, defaultStr: String) = mmkv?.decodeString(key, defaultStr) ?: defaultStr

    // Values of unsupported types are silently ignored.
    fun put(key: String, value: Any?) {
        // A null value falls to the else branch, so it leaves any value already stored under the
        // key unchanged.
        when (value) {
            is Float -> mmkv?.encode(key, value)
            is Boolean -> mmkv?.encode(key, value)
            is String -> mmkv?.encode(key, value)
            is Int -> mmkv?.encode(key, value)
            is Long -> mmkv?.encode(key, value)
            is Double -> mmkv?.encode(key, value)
            is ByteArray -> mmkv?.encode(key, value)
            else -> Unit
        }
    }

    fun putParcelable(key: String?, obj: Parcelable) {
        mmkv?.encode(key, obj)
    }

    fun remove(key: String) {
        mmkv?.removeValueForKey(key)
    }

    fun removeKeys(keys: Array<String>) {
        mmkv?.removeValuesForKeys(keys)
    }

    fun clear() {
        mmkv?.clearAll()
    }
}
