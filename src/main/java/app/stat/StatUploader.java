/*
 * A singleton background thread that uploads rotated analytics log files. It waits until
 * StatManager.flush notifies it, then picks the rotated file with the smallest suffix. It reads
 * the file's Base64 lines back into JSON records inside a device-info envelope, gzips and
 * Base64-encodes the whole payload, and posts it as {"base64Key": …} to the URL held in
 * StatManager's token. A file is deleted only after a 200 response, and the loop then goes
 * straight to the next file. A failed upload or a failed delete sends the thread back to waiting
 * for the next flush.
 */
package app.stat;

import android.text.TextUtils;
import android.util.Base64;

import api.ApiClient;

import com.blankj.utilcode.util.DeviceUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.zip.GZIPOutputStream;

import app.util.AppInfo;
import app.util.DeviceInfo;
import app.util.Logger;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

import app.device.DeviceIds;
import app.AppContext;

public class StatUploader extends Thread {
    public static StatUploader instance;

    /**
     * Created lazily. StatManager uses the same instance both to start the thread and as the
     * monitor for its notify.
     */
    public static StatUploader getInstance() {
        if (instance == null) {
            synchronized (StatUploader.class) {
                if (instance == null) {
                    instance = new StatUploader();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null on an IOException. Base64.encodeToString then throws inside upload's try block,
     * so the upload reports failure and the file is kept.
     */
    public final byte[] compress(String str) {
        GZIPOutputStream zip = null;
        ByteArrayOutputStream stream = new ByteArrayOutputStream(str.length());
        try {
            zip = new GZIPOutputStream(stream);
            zip.write(str.getBytes());
            // The gzip stream is closed before toByteArray so its trailer is written into the
            // buffer.
            zip.close();
            byte[] compressed = stream.toByteArray();
            stream.close();
            return compressed;
        } catch (IOException e) {
            Logger.logException(e);
            return null;
        } finally {
            try {
                stream.close();
                if (zip != null) {
                    zip.close();
                }
            } catch (IOException e2) {
                Logger.logException(e2);
            }
        }
    }

    /**
     * Only names that split into exactly three dot-separated parts count, so the live stat.log
     * (two parts) is skipped and only rotated stat.log.<millis> files are candidates. Suffixes are
     * compared as strings, which matches numeric order when they have the same number of digits.
     */
    public final String findOldestLogFile() {
        String[] files = AppContext.INSTANCE.getAppContext().getFilesDir().list();
        if (files == null) {
            return null;
        }
        String index = null;
        String eldest = null;
        for (String file : files) {
            if (file.startsWith("stat.log")) {
                String[] parts = file.split("\\.");
                if (parts.length == 3) {
                    String id = parts[2];
                    if (index == null || index.compareTo(id) > 0) {
                        eldest = file;
                        index = id;
                    }
                }
            }
        }
        return eldest;
    }

    /**
     * The envelope's "a" array is attached before it is filled, so records parsed later still
     * appear in it. A file over 1048576 bytes (1 MiB) is not read, and its payload goes out with
     * an empty "a". A bad line ends the read through the catch, but the records parsed before it
     * are kept.
     */
    public final JSONObject buildPayload(String index) {
        JSONObject data = new JSONObject();
        FileInputStream inputStream = null;
        try {
            AppContext appContext = AppContext.INSTANCE;
            data.put("d", appContext.getDeviceId());
            String version = StatManager.getAppVersion();
            if (version != null) {
                data.put("v", version);
            }
            data.put("dv", 7);
            data.put("model", DeviceUtils.getModel());
            data.put("os", DeviceInfo.getOsName());
            // Falls back to the OAID when no IMEI is available.
            data.put("imei", TextUtils.isEmpty(DeviceIds.imei) ? DeviceIds.oaid : DeviceIds.imei);
            data.put("brand", StatManager.getManufacturer());
            data.put("os_version", DeviceInfo.getOsVersion());
            data.put("channel", AppInfo.getMetaDataValue("COLORV_GROUP_CHANNEL"));
            JSONArray stat = new JSONArray();
            data.put("a", stat);
            File file = new File(appContext.getApplication().getFilesDir(), index);
            Logger.logWithTag("StatUtil", "readData file length: " + file.length());
            if (file.length() <= 1048576) {
                inputStream = appContext.getAppContext().openFileInput(index);
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader reader = new BufferedReader(inputStreamReader);
                String content;
                while (true) {
                    content = reader.readLine();
                    if (content == null) {
                        break;
                    }
                    String str = new String(Base64.decode(content, 2));
                    stat.put(new JSONObject(str));
                }
                reader.close();
                inputStreamReader.close();
            }
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e2) {
                    Logger.logException(e2);
                }
            }
        }
        return data;
    }

    /**
     * Returns true, meaning the file can be deleted, on success and on null input. A non-200
     * response or any exception keeps the file.
     */
    public final boolean upload(JSONObject json) {
        if (json == null) {
            return true;
        }
        try {
            byte[] data = compress(json.toString());

            // The payload is encoded in layers: JSON text, then gzip, then Base64 without
            // wrapping, then wrapped in a new JSON object under base64Key.
            String base64Data = Base64.encodeToString(data, 2);
            String url = StatManager.getToken();
            Logger.logWithTag("StatUtil", "sendData post: " + url);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("base64Key", base64Data);
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
            Request okRequest = new Request.Builder()
                    .url(url)
                    .post(requestBody).build();
            // execute is synchronous, so this thread blocks until the server answers. Only the
            // status code is checked.
            int responseCode = ApiClient.ApiServiceFactory.getClient().newCall(okRequest).execute().code();
            if (responseCode == 200) {
                return true;
            }
            return false;
        } catch (Exception e) {
            Logger.logException(e);
            return false;
        }
    }

    @Override
    public void run() {
        while (true) {
            String index = findOldestLogFile();
            if (index != null) {
                boolean flag = upload(buildPayload(index));
                if (!flag) {
                    Logger.logWithTag("StatUtil", "sendData failure");
                } else {
                    Logger.logWithTag("StatUtil", "sendData success");
                    File file = new File(AppContext.INSTANCE.getAppContext().getFilesDir(), index);
                    if (file.delete()) {
                        // continue skips the wait, so the next oldest rotated file is handled
                        // right away.
                        continue;
                    }
                }
            }
            try {
                synchronized (this) {
                    // wait releases the monitor until StatManager.flush notifies this instance.
                    wait();
                }
            } catch (InterruptedException e) {
                Logger.logException(e);
            }
        }
    }
}
