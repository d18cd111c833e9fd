/*
 * Exposes the app-wide KeyValueStore singleton to script as typed put, get and remove calls.
 * Writes and removals return nothing to script, while each getter resolves its promise with the
 * value read for the key. Native code shares the same store, so keys it writes, such as
 * location_status in NativeModule, can be read here with the matching typed getter.
 */
package cn.galvivo.pgcvideomaker.module_evvivo.module;

import com.tencent.mtt.hippy.HippyEngineContext;
import com.tencent.mtt.hippy.annotation.HippyMethod;
import com.tencent.mtt.hippy.annotation.HippyNativeModule;
import com.tencent.mtt.hippy.modules.Promise;
import com.tencent.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;

import app.util.KeyValueStore;
import app.util.Logger;

@HippyNativeModule(name = "KeyValueModule")
public class KeyValueModule extends HippyNativeModuleBase {

    public KeyValueModule(HippyEngineContext context) {
        super(context);
    }

    /**
     * Each encode method picks the store's put overload by its parameter's Java type; there is no
     * promise, so script cannot learn whether the write took effect.
     */
    @HippyMethod(name = "encodeBool")
    public void encodeBool(String key, boolean value) {
        KeyValueStore.INSTANCE.put(key, value);
    }

    @HippyMethod(name = "encodeDouble")
    public void encodeDouble(String key, double value) {
        KeyValueStore.INSTANCE.put(key, value);
    }

    @HippyMethod(name = "encodeFloat")
    public void encodeFloat(String key, float value) {
        KeyValueStore.INSTANCE.put(key, value);
    }

    @HippyMethod(name = "encodeInt")
    public void encodeInt(String key, int value) {
        KeyValueStore.INSTANCE.put(key, value);
    }

    @HippyMethod(name = "encodeLong")
    public void encodeLong(String key, long value) {
        KeyValueStore.INSTANCE.put(key, value);
    }

    @HippyMethod(name = "encodeString")
    public void encodeString(String key, String value) {
        // Logs the key and value at debug level before storing them.
        Logger.logDebug("mytest1 set "+key+"  "+value);
        KeyValueStore.INSTANCE.put(key, value);
    }

    @HippyMethod(name = "getBool")
    public void getBool(String key, Promise promise) {
        // Resolves with whatever the store's getBool returns for the key, including for a key that
        // was never written.
        boolean result = KeyValueStore.INSTANCE.getBool(key);
        promise.resolve(result);
    }

    @HippyMethod(name = "getDouble")
    public void getDouble(String key, Promise promise) {
        double result = KeyValueStore.INSTANCE.getDouble(key);
        promise.resolve(result);
    }

    @HippyMethod(name = "getFloat")
    public void getFloat(String key, Promise promise) {
        float result = KeyValueStore.INSTANCE.getFloat(key);
        promise.resolve(result);
    }

    @HippyMethod(name = "getInt")
    public void getInt(String key, Promise promise) {
        int result = KeyValueStore.INSTANCE.getInt(key);
        promise.resolve(result);
    }

    @HippyMethod(name = "getLong")
    public void getLong(String key, Promise promise) {
        long result = KeyValueStore.INSTANCE.getLong(key);
        promise.resolve(result);
    }

    @HippyMethod(name = "getString")
    public void getString(String key, Promise promise) {
        String result = KeyValueStore.INSTANCE.getString(key);
        promise.resolve(result);
    }

    @HippyMethod(name = "removeValue")
    public void removeValue(String key) {
        KeyValueStore.INSTANCE.remove(key);
    }

    @HippyMethod(name = "removeValues")
    public void removeValues(String[] keys) {
        // The whole array goes to the store in one removeKeys call instead of a loop of single
        // removes.
        KeyValueStore.INSTANCE.removeKeys(keys);
    }

}
