package cn.galvivo.pgcvideomaker.recommend.bean;

/**
 * The server's upgrade offer: where the APK is, its MD5, and how to present it.
 */
public class UpdateInfo {
    public String download_url;
    public String apk_md5;
    /** 1: the dialog can't be closed */
    public int forced;
    /** 0: download the APK here, otherwise open the market */
    public int upgrade_channel;
    public String upgrade_title;
    public String upgrade_info;

    @Override
    public String toString() {
        return "UpdateInfo{download_url='" + download_url + "', apk_md5='" + apk_md5 + "', forced=" + forced
                + ", upgrade_channel=" + upgrade_channel + ", upgrade_title='" + upgrade_title + "', upgrade_info='" + upgrade_info + "'}";
    }
}
