/*
 * Obtains the device OAID through MdidSdkHelper and keeps its certificate current. getDeviceIds
 * loads a certificate once per process, first from the bundled asset and otherwise from a
 * downloaded file in external storage, then starts the SDK with this object as its listener.
 * onSupport stores the OAID in DeviceIds and KeyValueStore and hands it once to the registered
 * callback. downloadCertIfChanged replaces the external certificate when the given etag differs
 * from the local file's MD5, and after a successful download it retries getDeviceIds if no
 * certificate has loaded yet. The static certLoaded flag and SettingPreference.oaidCertPemName are
 * shared between these paths.
 */
package app.init;

import android.content.Context;
import android.text.TextUtils;

import cn.galvivo.pgcvideomaker.MyApplication;
import cn.galvivo.pgcvideomaker.module_data.constant.MMKVHelper;
import cn.galvivo.pgcvideomaker.module_data.sp.SettingPreference;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.bun.miitmdid.pojo.IdSupplierImpl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import app.device.DeviceIds;
import app.download.DownloadHelper;
import app.torlalin.SettingsManager;
import app.util.HashUtil;
import app.util.KeyValueStore;
import app.util.Logger;

public class OaidHelper implements IIdentifierListener {
    /**
     * One-shot callback: onSupport clears it after the first delivery.
     */
    public OaidCallback callback;
    /**
     * Passed to MdidSdkHelper.InitSdk as its debug argument.
     */
    public boolean debugMode = true;
    /**
     * Once true, getDeviceIds skips certificate setup for the rest of the process, and a finished
     * download no longer triggers a retry.
     */
    public static boolean certLoaded = false;
    public static OaidHelper instance = null;

    /**
     * The second null check inside the class lock stops a thread that waited on the lock from
     * creating another instance.
     */
    public static OaidHelper getInstance() {
        if (instance == null) {
            synchronized (OaidHelper.class) {
                if (instance == null) {
                    instance = new OaidHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Returns "" when external storage is unavailable or the directory is missing. Callers then
     * build paths such as "" + "/" + "x.pem" = "/x.pem".
     */
    public static String getAssetsDirPath(Context context) {
        File externalFilesDir = context.getExternalFilesDir("assets");
        if (externalFilesDir != null && externalFilesDir.exists()) {
            return externalFilesDir.getAbsolutePath();
        }
        return "";
    }

    /**
     * An etag equal to the current file's MD5 means the certificate is unchanged, so nothing is
     * downloaded.
     */
    public void downloadCertIfChanged(String etag, String latestVersion, String url) {
        String md5 = HashUtil.fileMd5(getAssetsDirPath(MyApplication.getAppContext()) + File.separator + SettingPreference.oaidCertPemName);
        Logger.logWithTag("OaidSdkHelper", ", etag = " + etag + ", localMd5 = " + md5);
        if (TextUtils.equals(etag, md5)) {
            return;
        }
        String[] split = latestVersion.split("/");
        // Only a string made entirely of slashes, such as "/", splits into zero parts;
        // "".split("/") still yields one empty part.
        if (split.length == 0) {
            return;
        }
        // The last path segment becomes the local name: "a/b/c.pem" gives "c.pem".
        String fileName = split[split.length - 1];
        String localPath = getAssetsDirPath(MyApplication.getAppContext()) + File.separator;
        Logger.logWithTag("OaidSdkHelper", "downloadOaidCertPem localPath: " + localPath + fileName);
        DownloadHelper.getInstance().downloadFile(url, localPath, fileName, new DownloadHelper.DownloadListener2() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(long current, long total) {
            }

            @Override
            public void onSuccess(String path) {
                Logger.logWithTag("OaidSdkHelper", "downloadOaidCertPem success: " + path);
                // The new name is set in memory and also persisted under "oaid_cert_pem_config",
                // so later MD5 checks and the fallback certificate load use the downloaded file.
                SettingPreference.oaidCertPemName = fileName;
                SettingPreference.INSTANCE.setAttributeString("oaid_cert_pem_config", fileName);
                // The retry runs only while no certificate has loaded and
                // MMKVHelper.INS.isAgreeSecretPolicy() returns true.
                if (!certLoaded && MMKVHelper.INS.isAgreeSecretPolicy()) {
                    OaidHelper.getInstance().getDeviceIds(MyApplication.getAppContext());
                }
            }

            @Override
            public void onFailure(String error) {
                Logger.logWithTag("OaidSdkHelper", "downloadOaidCertPem failure: " + error);
            }
        });
    }

    public interface OaidCallback {
        void OnIdsValid(String oaid);
    }

    public void setCallback(OaidCallback callback) {
        this.callback = callback;
    }

    /**
     * Only Error subclasses are caught around the certificate loading; an exception thrown by
     * InitCert leaves this method. The fallback path comes from SettingsManager.getAssetsDir, not
     * from getAssetsDirPath.
     */
    public void getDeviceIds(Context context) {
        if (!certLoaded) {
            try {
                certLoaded = MdidSdkHelper.InitCert(context, readAssetPem(context, "oaid_2025.09.23_2026.09.22.cert.pem"));
                if (!certLoaded) {
                    certLoaded = MdidSdkHelper.InitCert(context, readExternalPem(context, SettingsManager.INSTANCE.getAssetsDir(MyApplication.getAppContext()) + File.separator + SettingPreference.oaidCertPemName));
                }
            } catch (Error e) {
                Logger.logWithTag("OaidSdkHelper", "getDeviceIds: , e = " + e);
                Logger.logException(e);
            }
            if (!certLoaded) {
                Logger.logWithTag("OaidSdkHelper", "getDeviceIds: cert init failed");
            }
        }
        // The async and sync result codes return without calling onSupport here. The other logged
        // failure codes call onSupport with a fresh IdSupplierImpl so the callback still fires,
        // and two of them also record the code under "oaid_status". Unmatched codes, including the
        // 0 that initSdk returns on failure, are only logged.
        int ret = initSdk(context);
        IdSupplierImpl supplier = new IdSupplierImpl();
        if (ret == 1008614) {
            Logger.logWithTag("OaidSdkHelper", "result delay (async)");
            return;
        }
        if (ret == 1008610) {
            Logger.logWithTag("OaidSdkHelper", "result ok (sync)");
            return;
        }
        if (ret == 1008611) {
            Logger.logWithTag("OaidSdkHelper", "manufacturer not supported");
            KeyValueStore.INSTANCE.put("oaid_status", 1008611);
            onSupport(supplier);
            return;
        }
        if (ret == 1008612) {
            Logger.logWithTag("OaidSdkHelper", "device not supported");
            KeyValueStore.INSTANCE.put("oaid_status", 1008612);
            onSupport(supplier);
            return;
        }
        if (ret == 1008613) {
            Logger.logWithTag("OaidSdkHelper", "failed to load config file");
            onSupport(supplier);
            return;
        }
        if (ret == 1008615) {
            Logger.logWithTag("OaidSdkHelper", "sdk call error");
            onSupport(supplier);
        } else {
            if (ret == 1008616) {
                Logger.logWithTag("OaidSdkHelper", "cert not init or check not pass");
                onSupport(supplier);
                return;
            }
            Logger.logWithTag("OaidSdkHelper", "getDeviceIds: unknown code: " + ret);
        }
    }

    /**
     * Any Throwable from the SDK call is logged and turned into 0, which getDeviceIds treats as an
     * unknown code.
     */
    public final int initSdk(Context context) {
        try {
            boolean debug = this.debugMode;
            return MdidSdkHelper.InitSdk(context, debug, true, false, false, this);
        } catch (Throwable t) {
            Logger.logWithTag("OaidSdkHelper", "CallFromReflect MdidSdkHelper.InitCert e = " + t);
            return 0;
        }
    }

    @Override
    public void onSupport(IdSupplier idSupplier) {
        if (idSupplier == null) {
            return;
        }
        idSupplier.isSupported();
        String oaid = idSupplier.getOAID();
        idSupplier.getVAID();
        idSupplier.getAAID();
        DeviceIds.oaid = oaid;
        if (!TextUtils.isEmpty(oaid)) {
            KeyValueStore.INSTANCE.put("oaid", DeviceIds.oaid);
        }
        // Clearing the callback after one call means later results reach no one until setCallback
        // is called again.
        if (this.callback != null) {
            this.callback.OnIdsValid(oaid);
            this.callback = null;
        }
    }

    /**
     * Reads the file line by line and appends '\n' after each line, so a file with no final
     * newline gains one. Any IOException, including a missing file, is logged and gives "".
     */
    public String readExternalPem(Context context, String path) {
        try {
            FileInputStream inputStream = new FileInputStream(path);
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder sb = new StringBuilder();
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                sb.append(line);
                sb.append('\n');
            }
            String pemData = sb.toString();
            return pemData;
        } catch (IOException e) {
            Logger.logEmpty("OaidSdkHelper", "loadPemFromExternalAssetFile failed");
            return "";
        }
    }

    /**
     * Reads from the APK's assets with the same line handling, and returns "" after logging when
     * the asset cannot be read.
     */
    public static String readAssetPem(Context context, String fileName) {
        try {
            InputStream inputStream = context.getAssets().open(fileName);
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder sb = new StringBuilder();
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                sb.append(line);
                sb.append('\n');
            }
            String pemData = sb.toString();
            return pemData;
        } catch (IOException e) {
            Logger.logEmpty("OaidSdkHelper", "loadPemFromAssetFile failed");
            return "";
        }
    }
}
