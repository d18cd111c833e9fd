// Stand-in for Umeng's UMConfigure (com.umeng): the served SDK (common 9.5.6) fails bytecode verification under Robolectric; an analytics service, so the call does nothing.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    public static void submitPolicyGrantResult(Context context, boolean granted) {
    }
}
