package app.stat;

/**
 * 弹窗相关埋点
 *
 */
public class PopupEvents {
    /**
     * 弹窗展示曝光
     */
    public static String exposureEvent = "mng_popup_exp";

    /** 弹窗任意点击 */
    public static String clickEvent = "mng_popup_click";
}
