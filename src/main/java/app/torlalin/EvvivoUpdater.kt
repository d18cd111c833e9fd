/*
 * Downloads the evvivo.zip bundle into StoragePaths.evvivoDir and extracts it on a background
 * thread. A download starts only when both a URL and a target key are given. DownloadCallback then
 * saves that key as upgradeKey and can trigger unzipEvvivo. After extraction, upgradeKey is copied
 * to localKey, MD5 hashes of three bundle files and the asset file count are saved, and a
 * RefreshEvvivoEvent is posted on EventBus. The downloading and unzipping flags keep a second
 * download or extraction from starting while one is running.
 */
package app.torlalin

import app.download.DownloadHelper
import app.util.HashUtil
import app.util.Logger
import app.util.StoragePaths
import app.util.StringUtils
import cn.galvivo.pgcvideomaker.module_data.constant.MMKVHelper
import com.blankj.utilcode.util.ZipUtils
import cn.galvivo.utils.event.RefreshEvvivoEvent
import org.greenrobot.eventbus.EventBus
import java.io.File
import java.io.IOException

object EvvivoUpdater {

    /**
     * Set true just before a download starts and reset only through setDownloading, which
     * DownloadCallback calls.
     */
    private var downloading = false
    private var unzipping = false

    fun unzipEvvivo() {
        Logger.logWithTag("SettingsUtil", "unzipEvvivo")
        // A second call made while an extraction is running returns at once instead of starting
        // another thread.
        if (unzipping) return
        unzipping = true
        val thread = Thread(
                {
                    val evvivoZipFile = File(StoragePaths.evvivoDir, "evvivo.zip")
                    val evvivoDir = File(StoragePaths.evvivoDir)
                    if (!evvivoDir.exists()) {
                        evvivoDir.mkdirs()
                    }
                    try {
                        ZipUtils.unzipFile(evvivoZipFile, evvivoDir)
                        // This runs only after unzipFile returns. If unzipFile throws IOException,
                        // localKey keeps its earlier value, and a later comparison with upgradeKey
                        // can show that the bundle was never extracted.
                        MMKVHelper.INS.localKey = MMKVHelper.INS.upgradeKey
                        // Each file's MD5 is stored under its own MMKV key, so the extracted files
                        // can later be checked against these values.
                        val index = HashUtil.fileMd5(StoragePaths.evvivoDir + "index.android.js")
                        val manifest = HashUtil.fileMd5(StoragePaths.evvivoDir + "vendor-manifest.json")
                        val vendor = HashUtil.fileMd5(StoragePaths.evvivoDir + "vendor.android.js")
                        val evvivoAssetsDir = File(StoragePaths.evvivoDir + "assets")
                        MMKVHelper.INS.setIndexAndroidJsKey(index)
                        MMKVHelper.INS.setVendorManifestJsonKey(manifest)
                        MMKVHelper.INS.setVendorAndroidJsKey(vendor)
                        // The count is stored only when the assets folder exists and can be
                        // listed.
                        if (evvivoAssetsDir.exists()) {
                            val files = evvivoAssetsDir.listFiles()
                            if (files != null) {
                                MMKVHelper.INS.setEvvivoAssetsFilesCount(files.size)
                            }
                        }
                        // The flag is reset only after the event is posted, so listeners see a
                        // finished extraction.
                        EventBus.getDefault().post(RefreshEvvivoEvent("refresh_evvivo"))
                        unzipping = false
                    } catch (e: IOException) {
                        unzipping = false
                        Logger.logWithTag("SettingsUtil", "unzipEvvivo, e = $e")
                    }
                }
        )
        thread.start()
    }

    fun getCdnUrl(): String {
        val url = SettingsManager.getSettings().cdn_url
        return StoragePaths.appendSeparator(url)
    }

    /**
     * Downloads only. Extraction needs a later call to unzipEvvivo or the unzip variant.
     */
    fun downloadEvvivoZip(url: String?, upgradeKey: String?) {
        downloadEvvivoZipAndUnzip(url, upgradeKey, false)
    }

    fun downloadEvvivoZipAndUnzip(url: String?, targetUpgradeKey: String?, isNeedUnzip: Boolean) {
        Logger.logWithTag("SettingsUtil", "downloadEvvivoZip")
        // An empty URL or key, or a download already running, makes the call do nothing.
        if(StringUtils.isEmpty(url) || StringUtils.isEmpty(targetUpgradeKey) || downloading) return
        val evvivoDir = StoragePaths.evvivoDir
        // Set before downloadFile starts, so a call that arrives during the transfer is ignored
        // until the callback clears the flag.
        downloading = true
        DownloadHelper.getInstance().downloadFile(
                url, evvivoDir, "evvivo.zip",
                DownloadCallback(upgradeKey = targetUpgradeKey, unzip = isNeedUnzip))
    }

    fun setDownloading(downloading: Boolean) {
        this.downloading = downloading
    }

}
