/*
 * Download listener for the evvivo.zip archive that EvvivoUpdater starts. When the download ends,
 * successfully or not, it releases the updater's downloading flag. On success it also records the
 * target key in MMKV, and it extracts the archive if requested.
 */
package app.torlalin

import app.download.DownloadHelper.DownloadListener2
import app.util.Logger
import cn.galvivo.pgcvideomaker.module_data.constant.MMKVHelper

class DownloadCallback(private val upgradeKey: String?, private val unzip: Boolean) : DownloadListener2 {

    override fun onStart() {
        Logger.logWithTag("SettingsUtil", "downloadEvvivoZip onStart")
    }

    override fun onProgress(current: Long, total: Long) {

    }

    /**
     * The flag is cleared first so another download can begin. The key is stored before unzipping
     * because unzipEvvivo copies upgradeKey into localKey.
     */
    override fun onSuccess(filePath: String) {
        EvvivoUpdater.setDownloading(false)
        Logger.logWithTag("SettingsUtil", "downloadEvvivoZip onSuccess")
        MMKVHelper.INS.upgradeKey = upgradeKey
        if (unzip) {
            EvvivoUpdater.unzipEvvivo()
        }
    }

    override fun onFailure(msg: String) {
        EvvivoUpdater.setDownloading(false)
        Logger.logWithTag("SettingsUtil", "downloadEvvivoZip onFailure")
    }
}
