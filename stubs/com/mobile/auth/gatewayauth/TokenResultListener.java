// Stand-in for the one-tap carrier login SDK's result listener (com.mobile.auth.gatewayauth, vendor only; a sign-in service): results come as JSON with "code" and "msg".
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {

    void onTokenSuccess(String result);

    void onTokenFailed(String result);
}
