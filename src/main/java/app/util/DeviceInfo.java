/*
 * Gathers device and system details from android.os.Build and from system properties read by
 * reflection through the hidden SystemProperties class. ROM name and version live in static fields
 * that initRomInfo fills from brand-specific property keys, and getFullRomVersion triggers that
 * fill lazily. The CPU platform falls back from a property to /proc/cpuinfo and then to
 * Build.HARDWARE.
 */
package app.util;

import android.os.Build;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

public class DeviceInfo {
    public static String romName = "";    //系统厂商名称  获取到的Rom名称
    public static String romVersion = "";   //系统厂商版本号  获取的Rom版本
    public static String romFullVersion = "";    //系统厂商名称 + 系统厂商版本号  完整的romVersion

    /**
     * 标准化Build.Brand
     */
    public static String normalizeBrand(String brand) {
        // Removes only space characters and upper-cases the rest, so "Foo Bar" becomes "FOOBAR".
        // Null or blank input gives an empty string.
        if (CollectionUtils.isStringEmpty(brand)) {
            return "";
        }
        return brand.replaceAll(" ", "").toUpperCase();
    }

    /**
     * 获取系统平台 (没有获取到则获取机型主板信息)
     */
    public static String getCpuPlatform() {
        // The default key applies to every brand not matched below, including the two brands whose
        // case is empty.
        String platformProperty = "ro.mediatek.platform";
        switch (normalizeBrand(Build.BRAND)) {
            case "XIAOMI":
            case "REDMI":
                platformProperty = "ro.soc.model";
                break;
            case "OPPO":
            case "REALME":
                platformProperty = "ro.board.platform";
                break;
            case "VIVO":
                platformProperty = "ro.vivo.product.platform";
                break;
            case "HONOR":
            case "HUAWEI":
            default:
                break;
        }
        // Both a null from a failed reflective read and an empty value trigger the fallback.
        String platform = getSystemProperty(platformProperty);
        if (null == platform || platform.length() <= 0) {
            try {
                // Runs cat as a child process and scans its output line by line.
                Process process = Runtime.getRuntime().exec("cat /proc/cpuinfo");

                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));

                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    // The first line containing Hardware wins, and its second colon-separated
                    // field, trimmed, is returned. If no line matches, the result is
                    // Build.HARDWARE.
                    if (line.contains("Hardware")) {
                        return line.split(":")[1].trim();
                    }
                }
                bufferedReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            platform = Build.HARDWARE;
        }
        return platform;
    }

    /**
     * 获取版本信息
     */
    public static String getOsInfo() {
        // When isHarmonyOs is true, only the name is returned. Otherwise the release is appended
        // without a separator: "Android" plus "13" gives "Android13".
        if (DeviceInfo.isHarmonyOs()) {
            return DeviceInfo.getOsName();
        }

        return DeviceInfo.getOsName() + DeviceInfo.getOsVersion();
    }

    /**
     * 获取系统名称
     */
    public static String getOsName() {
        if (DeviceInfo.isHarmonyOs()) {
            return "HarmonyOS";
        } else {
            return "Android";
        }
    }

    /**
     * 获取系统版本
     */
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 反射获取系统配置项信息
     */
    public static String getSystemProperty(String propName) {
        String line;
        try {
            // SystemProperties is not public API, so it is reached through reflection. Because get
            // is static, the class object passed as receiver is ignored. Any failure returns null.
            Class<?> spClz = Class.forName("android.os.SystemProperties");
            Method method = spClz.getDeclaredMethod("get", String.class);
            line = (String) method.invoke(spClz, propName);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return line;
    }

    /**
     * 获取完整的系统厂商名称和系统版本号
     */
    public static String getFullRomVersion() {
        // A blank value counts as not yet loaded, so if a lookup leaves romFullVersion blank,
        // initRomInfo runs again on every call.
        if (CollectionUtils.isStringEmpty(romFullVersion)) {
            initRomInfo();
        }
        return romFullVersion;
    }

    public static boolean isHarmonyOs() {
        try {
            // Reflects on a vendor class that other devices lack. Any exception is logged and
            // gives false, and the reflection runs again on each call.
            Class buildExClass = Class.forName("com.huawei.system.BuildEx");
            Object osBrand = buildExClass.getMethod("getOsBrand").invoke(buildExClass);
            return "harmony".equals(osBrand);
        } catch (ClassNotFoundException ex) {
            Logger.logEmpty("isHarmonyOS", "occured ClassNotFoundException");
        } catch (NoSuchMethodException ex) {
            Logger.logEmpty("isHarmonyOS", "occured NoSuchMethodException");
        } catch (Exception e) {
            Logger.logEmpty("isHarmonyOS", "occur other problem");

        }
        return false;
    }


    /**
     * 按品牌读取系统厂商名称和版本号
     */
    public static void initRomInfo() {
        try {
            // Each case sets all three static fields. One case uses the display id property alone
            // as romFullVersion, and the default case uses "Android" plus Build.VERSION.RELEASE.
            switch (normalizeBrand(Build.BRAND)) {
                case "XIAOMI":
                case "REDMI":
                    romName = "MIUI";
                    romVersion = getSystemProperty("ro.miui.ui.version.name");
                    romFullVersion = romName + romVersion;
                    break;
                case "VIVO":
                    romName = getSystemProperty("ro.vivo.os.build.display.id");
                    romVersion = getSystemProperty("ro.vivo.os.version");
                    romFullVersion = romName;
                    break;
                case "OPPO":
                case "REALME":
                    romName = "ColorOS";
                    romVersion = getSystemProperty("ro.build.version.opporom");
                    romFullVersion = romName + romVersion;
                    break;
                case "HONOR":
                    if (isHarmonyOs()) {
                        romName = "HarmonyOS";
                        // The platform version is read twice, once to test for blank and once to
                        // store it; a blank value stores "".
                        if (CollectionUtils.isStringNotBlank(getSystemProperty("hw_sc.build.platform.version"))) {
                            romVersion = getSystemProperty("hw_sc.build.platform.version");
                        } else {
                            romVersion = "";
                        }
                    } else {
                        if (CollectionUtils.isStringNotBlank(getSystemProperty("ro.build.version.magic"))) {
                            romName = "MagicUI";
                            romVersion = getSystemProperty("ro.build.version.magic");
                        } else {
                            romName = "EMUI";
                            romVersion = getSystemProperty("ro.build.version.emui");
                        }
                    }
                    romFullVersion = romName + romVersion;
                    break;
                case "HUAWEI":
                    if (isHarmonyOs()) {
                        romVersion = getSystemProperty("hw_sc.build.platform.version");
                        romName = "HarmonyOS";
                    } else {
                        romName = "EMUI";
                        romVersion = getSystemProperty("ro.build.version.emui");
                    }
                    romFullVersion = romName + romVersion;
                    break;
                case "ONEPLUS":
                    romName = "HydrogenOS";
                    romVersion = getSystemProperty("ro.rom.version");
                    romFullVersion = romName + romVersion;
                    break;
                case "MEIZU":
                    romName = "Flyme";
                    romVersion = getSystemProperty("ro.build.display.id");
                    romFullVersion = romName + romVersion;
                    break;
                case "NUBIA":
                    romName = getSystemProperty("ro.build.nubia.rom.name");
                    romVersion = getSystemProperty("ro.build.nubia.rom.code");
                    romFullVersion = romName + romVersion;
                    break;
                default:
                    romName = "Android";
                    romVersion = Build.VERSION.RELEASE;
                    romFullVersion = romName + romVersion;
                    break;
            }
        } catch (Exception e) {
            // An exception stops the switch partway, so fields already assigned in this call keep
            // their new values and the rest keep their old ones.
            e.printStackTrace();
        }
    }
}
