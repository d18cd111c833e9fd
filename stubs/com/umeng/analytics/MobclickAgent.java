// Stand-in for Umeng analytics' MobclickAgent (com.umeng): the served SDK (common 9.5.6) fails bytecode verification under Robolectric; an analytics service, so the calls do nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(String pageName) {
    }

    public static void onPageEnd(String pageName) {
    }

    public static void onProfileSignOff() {
    }
}
