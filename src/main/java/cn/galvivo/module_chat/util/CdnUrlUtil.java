/*
 * Builds download URLs by joining a server-given path with the CDN host. The host is read from the
 * settings on every call, so a changed host takes effect at once.
 */
package cn.galvivo.module_chat.util;

import app.torlalin.SettingsManager;
import app.util.StringUtils;

/**
 * Full URLs of files the server gives as paths on its CDN.
 */
public final class CdnUrlUtil {
    private CdnUrlUtil() {
    }

    /** The path joined to the CDN host from the settings. */
    public static String toFullUrl(String path) {
        return StringUtils.joinPath(path, SettingsManager.INSTANCE.getCdnServer());
    }
}
