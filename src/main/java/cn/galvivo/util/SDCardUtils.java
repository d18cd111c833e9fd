/*
 * Answers storage questions for the device. Free space comes from StatFs, block count times block
 * size, and is compared in whole megabytes against two thresholds, 500 for external storage and 20
 * for /data, both as strict greater-than tests. External card mount points are found by running
 * the mount command and filtering each output line by substrings. Primary external storage is read
 * through Environment and treated as absent unless it is mounted.
 */
package cn.galvivo.util;

import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public enum SDCardUtils {
    INS;

    public static int SDCARD_MIN_NEED_SIZE = 500;
    public static int DATA_MIN_NEED_SIZE = 20;

    private long geAllSize(String pathStr) {
        StatFs sf = new StatFs(pathStr);
        long blockSize = sf.getBlockSize();
        long blockCount = sf.getBlockCount();//获得sdcard上 block的总数
        // Result is in bytes, unlike the other size methods, which return megabytes.
        long allSize = blockCount * blockSize;//某个路径下的大小
        return allSize;
    }

    private long getAvailaleSizeByM(String pathStr) {
        StatFs sf = new StatFs(pathStr);
        long blockSize = sf.getBlockSize();
        long blockCount = sf.getAvailableBlocks();//获得可用的block数目
        // Computed in long and truncated: 300000 blocks of 4096 bytes is 1228800000 bytes, which
        // gives 1171 MB.
        long availaleSize = blockCount * blockSize / 1024L / 1024L;//某个路径上可用的大小
        return availaleSize;
    }

    public boolean dataHasEnoughSize() {
        // Exactly 20 MB free counts as not enough.
        return getDataAvailaleSizeByM() > DATA_MIN_NEED_SIZE;
    }

    public long getDataAvailaleSizeByM() {
        String pathStr = "/data";
        return getAvailaleSizeByM(pathStr);
    }


    public List<String> getExtSDCardPathList(boolean antoRoot) {
        List<String> pathList = new ArrayList<>();
        String cmd = "mount";
        try {
            Runtime run = Runtime.getRuntime();
            Process proc = run.exec(cmd);
            InputStream inputStream = proc.getInputStream();
            InputStreamReader isr = new InputStreamReader(inputStream);
            BufferedReader br = new BufferedReader(isr);
            String line;
            while ((line = br.readLine()) != null) {
                // A line must mention a fat, fuse or storage mount and none of the excluded
                // keywords below to be considered.
                if (!(line.contains("fat") || line.contains("fuse") || line.contains("storage"))) {
                    continue;
                }
                if (line.contains("secure")) {
                    continue;
                }
                if (line.contains("asec")) {
                    continue;
                }
                if (line.contains("firmware")) {
                    continue;
                }
                if (line.contains("shell")) {
                    continue;
                }
                if (line.contains("obb")) {
                    continue;
                }
                if (line.contains("legacy")) {
                    continue;
                }
                if (line.contains("data")) {
                    continue;
                }

                String[] parts = line.split(" ");
                int count = parts.length;
                if (1 < count) {
                    // Takes the second space-separated field as the mount point.
                    String mountPath = parts[1];
                    if (mountPath.contains("/") && !mountPath.contains("data") && !mountPath.contains("HeadJSONBean")) {

                        File mountRoot = new File(mountPath);
                        if (mountRoot.exists() && mountRoot.isDirectory()) {
                            boolean valid = false;
                            // antoRoot set requires only read access; otherwise the directory must
                            // be writable.
                            if (antoRoot) {
                                if (mountRoot.canRead()) {
                                    valid = true;

                                }
                            } else {
                                if (mountRoot.canWrite()) {
                                    valid = true;

                                }
                            }

                            if (valid) {
                                // Leaves out the primary external storage path; when it is not
                                // mounted getSDPath gives "" and nothing is excluded here.
                                if (!mountPath.equals(getSDPath())) {
                                    pathList.add(mountPath);
                                }
                            }
                        }
                    }
                }

            }
        } catch (IOException e) {
            // On failure the paths collected so far are still returned.
            e.printStackTrace();
        }
        return pathList;
    }

    public List<String> getExtSDPath() {
        List<String> lResult = new ArrayList<String>();
        try {
            Runtime rt = Runtime.getRuntime();
            Process proc = rt.exec("mount");
            InputStream is = proc.getInputStream();
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            String line;
            while ((line = br.readLine()) != null) {
                // Matches only lines naming extSdCard or sdcard1, then keeps the second field if
                // it is a directory.
                if (line.contains("extSdCard") || line.contains("sdcard1")) {
                    String[] arr = line.split(" ");
                    String path = arr[1];
                    File file = new File(path);
                    if (file.isDirectory()) {
                        lResult.add(path);
                    }
                }
            }
            isr.close();
        } catch (Exception e) {
        }
        return lResult;
    }

    public String getInnerSDPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    public long getSDCardAvailaleSizeByM() {
        String pathStr = "";
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            pathStr = Environment.getExternalStorageDirectory().toString();
            return getAvailaleSizeByM(pathStr);
        } else {
            // An unmounted card reports 0, so sdcardHasEnoughSize is then false.
            return 0;
        }
    }


    public String getSDPath() {
        String pathStr = "";
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            pathStr = Environment.getExternalStorageDirectory().toString();
        }
        // Empty when external storage is not mounted.
        return pathStr;
    }


    public boolean hasSDCard() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public boolean sdcardHasEnoughSize() {
        return getSDCardAvailaleSizeByM() > SDCARD_MIN_NEED_SIZE;
    }

}
