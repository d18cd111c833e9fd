/*
 * Keeps a last path and duration in process-wide static fields.
 */
package cn.galvivo.module_chat.util;

public class ChatPlaybackState {
    public static String lastPath;
    public static int lastDuration;
}
