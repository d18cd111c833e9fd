/*
 * Two static path strings with no initial value, so they stay null until assigned.
 */
package app.config;

public class DeviceIds {
    public static String storagePath;
    public static String tempPath;
}
