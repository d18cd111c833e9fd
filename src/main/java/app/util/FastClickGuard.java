/*
 * A global debounce shared by every caller through one static timestamp.
 */
package app.util;

public class FastClickGuard {

    public static long lastClickTime;


    // 距上次记录不足1秒时返回 true
    public static boolean isRepeatedClick() {

        long time = System.currentTimeMillis();

        long diff = time - lastClickTime;
        // A rejected click does not move lastClickTime. With a record at 10000 ms, a call at 10800
        // is rejected and one at 11001 is accepted and recorded. A negative gap after a clock
        // change is accepted.
        if (diff >= 0 && diff <= 1000) {
            return true;
        }

        lastClickTime = time;

        return false;

    }
}
