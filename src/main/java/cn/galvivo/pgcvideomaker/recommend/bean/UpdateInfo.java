/*
 * Serializable holder of an upgrade offer whose public fields are filled from outside and read as
 * plain values.
 */
package cn.galvivo.pgcvideomaker.recommend.bean;

import java.io.Serializable;

/**
 * The server's upgrade offer (check_upgrade, or a route's data): forced 1 hides the close button,
 * upgrade_channel 0 downloads the APK, 1 opens the market.
 */
public class UpdateInfo implements Serializable {
    public String upgrade_title;
    public String upgrade_info;
    public String download_url;
    public String apk_md5;
    public int forced;
    public int upgrade_channel;

    @Override
    public String toString() {
        // Renders all six fields in declaration order; strings are printed as they are, so a null
        // prints as null.
        return "UpdateInfo{upgrade_title=" + upgrade_title + ", upgrade_info=" + upgrade_info
                + ", download_url=" + download_url + ", apk_md5=" + apk_md5
                + ", forced=" + forced + ", upgrade_channel=" + upgrade_channel + "}";
    }
}
