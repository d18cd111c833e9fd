// Stand-in for the Getui push SDK's PushService (com.igexin, not served here and native): the push channel's service, which the app subclasses; no channel runs here.
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
