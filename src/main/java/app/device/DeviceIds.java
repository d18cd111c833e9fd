/*
 * The fields are read from KeyValueStore once, when the class loads. Later assignments change only
 * memory; this class never writes them back.
 */
package app.device;

import app.util.KeyValueStore;

/**
 * Device identifiers reported to the server, starting from the values kept by earlier runs. The
 * OAID comes from the OAID SDK (OaidHelper); the IMEI is empty where the system withholds it.
 */
public final class DeviceIds {
    public static String oaid = KeyValueStore.INSTANCE.getString("oaid");
    public static String imei = KeyValueStore.INSTANCE.getString("imei");

    private DeviceIds() {
    }
}
