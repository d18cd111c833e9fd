// Stand-in for the one-tap carrier login SDK's auth page click listener (com.mobile.auth.gatewayauth, vendor only; a sign-in service).
package com.mobile.auth.gatewayauth;

import android.content.Context;

public interface AuthUIControlClickListener {

    void onClick(String code, Context context, String jsonString);
}
