/*
 * Reports free space on the primary external storage and the /data partition, and finds extra
 * storage mount points. Free space comes from StatFs in whole megabytes and is compared with the
 * public thresholds. The path lists come from running the mount command and parsing each output
 * line, taking the second space-separated token as the mount point.
 */
package cn.galvivo.utils;

import android.os.Environment;
import android.os.StatFs;

import app.util.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public enum SDCardUtils {
    INS;

    /**
     * Thresholds are in megabytes; both checks need strictly more free space than these.
     */
    public static int SDCARD_MIN_NEED_SIZE = 500;
    public static int DATA_MIN_NEED_SIZE = 20;

    private long geAllSize(String sPath) {
        StatFs fs = new StatFs(sPath);
        long bSize = fs.getBlockSize();
        long block = fs.getBlockCount();
        return block * bSize;
    }

    private long getAvailaleSizeByM(String sPath) {
        StatFs fs = new StatFs(sPath);
        long bSize = fs.getBlockSize();
        // bSize is a long, so the product is computed in 64 bits; integer division then floors to
        // megabytes. For example, 4096-byte blocks times 256000 free blocks is 1048576000 bytes,
        // or 1000.
        return (bSize * fs.getAvailableBlocks()) / 1024 / 1024;
    }

    /**
     * data目录可用空间是否够用
     */
    public boolean dataHasEnoughSize() {
        return getDataAvailaleSizeByM() > DATA_MIN_NEED_SIZE;
    }
    public long getDataAvailaleSizeByM() {
        return getAvailaleSizeByM("/data");
    }

    /**
     * 从mount输出中获取可读（或可写）的外置存储路径，不含主SD卡路径
     */
    public List<String> getExtSDCardPathList(boolean read) {
        List<String> pathList = new ArrayList<String>();
        try {
            Runtime runtime = Runtime.getRuntime();
            Process proc = runtime.exec("mount");
            InputStream is = proc.getInputStream();
            InputStreamReader isr = new InputStreamReader(is);
            String line;
            BufferedReader br = new BufferedReader(isr);
            while ((line = br.readLine()) != null) {
                //排除/data
                if (!((line.contains("fat")||line.contains("fuse")||line.contains("storage"))
                        &&!line.contains("secure")
                        && !line.contains("asec")
                        && !line.contains("firmware")
                        && !line.contains("shell")
                        && !line.contains("obb")
                        && !line.contains("legacy")
                        &&!line.contains("data"))
                        ) {
                    continue;
                }
                String[] pars = line.split(" ");
                // A line with fewer than two tokens has no mount point to read.
                if (1>=pars.length) {
                    continue;
                }
                // Example: "/dev/fuse /storage/sdcard1 fuse rw" yields "/storage/sdcard1".
                String path = pars[1];
                if (!path.contains("/")||path.contains("data")||path.contains("HeadJSONBean")) {
                    continue;
                }
                File sdCard = new File(path);
                // When read is true canRead is required; otherwise canWrite is.
                if (sdCard.exists()&&sdCard.isDirectory()&&(read?sdCard.canRead():sdCard.canWrite())) {
                    // getSDPath returns "" when storage is unmounted, so then no scanned path is
                    // excluded here.
                    if (!path.equals(getSDPath())) {
                        pathList.add(path);
                    }
                }
            }
        } catch (IOException e) {
            Logger.logException(e);
        }
        return pathList;
    }

    /**
     * 获取扩展sd卡路径，比如 /storage/sdcard1 等
     */
    public List<String> getExtSDPath() {
        List<String> pathList = new ArrayList<String>();
        try {
            Runtime runtime = Runtime.getRuntime();
            Process proc = runtime.exec("mount");
            InputStream is = proc.getInputStream();
            InputStreamReader isr = new InputStreamReader(is);
            String line;
            BufferedReader br = new BufferedReader(isr);
            while ((line = br.readLine()) != null) {
                if (!line.contains("extSdCard") && !line.contains("sdcard1"))
                    continue;
                String[] pars = line.split(" ");
                // There is no length check here: a one-token line throws, the catch swallows it,
                // and the paths collected so far are returned.
                String path = pars[1];
                if (new File(path).isDirectory()) {
                    pathList.add(path);
                }
            }
            isr.close();
        } catch (Exception e) {
            // deliberately empty!
        }
        return pathList;
    }
    public boolean sdcardHasEnoughSize() {
        return getSDCardAvailaleSizeByM()>SDCARD_MIN_NEED_SIZE;
    }

    public long getSDCardAvailaleSizeByM() {
        long total = 0;
        // Zero is returned when external storage is not mounted, so sdcardHasEnoughSize is then
        // false.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            String sdcard = Environment.getExternalStorageDirectory()
                    .toString();
            total = getAvailaleSizeByM(sdcard);
        }
        return total;
    }

    public String getSDPath() {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            String sdcard = Environment.getExternalStorageDirectory()
                    .toString();
            return sdcard;
        }
        // An empty string, not null, signals unmounted storage.
        return "";
    }

    /**
     * 获取内置sd卡
     */
    public String getInnerSDPath() {
        // Unlike getSDPath, this does not check the mount state.
        return Environment.getExternalStorageDirectory().getPath();
    }

    /**
     * 判断本机是否有SDCARD
     */
    public boolean hasSDCard() {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return true;
        } else
            return false;
    }

}
