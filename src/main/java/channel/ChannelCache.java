/*
 * Reads the channel from the package's manifest meta-data on the first request and keeps it in a
 * static field for later calls.
 */
package channel;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The install channel from the manifest's COLORV_GROUP_CHANNEL meta-data, read once.
 */
public final class ChannelCache {
    private static String channel;

    private ChannelCache() {
    }

    /** The channel, or null when the manifest names none. */
    public static synchronized String getChannel(Context context) {
        // A null result is not cached, so while the manifest names no channel every call repeats
        // the package lookup.
        if (channel == null) {
            try {
                ApplicationInfo info = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (info.metaData != null) {
                    Object value = info.metaData.get("COLORV_GROUP_CHANNEL");
                    // toString also covers meta-data values that the manifest parser stored as
                    // numbers rather than strings.
                    channel = value != null ? value.toString() : null;
                }
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return channel;
    }
}
