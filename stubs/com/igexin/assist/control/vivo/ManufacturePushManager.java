// Stand-in for the Getui push SDK's vivo channel check (com.igexin, not served here and native): the vendor channel is a separate vendor SDK that is not here, so it is never supported.
package com.igexin.assist.control.vivo;

import android.content.Context;

public class ManufacturePushManager {

    public ManufacturePushManager(Context context) {
    }

    public boolean isSupport() {
        return false;
    }
}
