// Stand-in for the Tencent Cloud COS SDK (com.tencent.cos, not served here): holds the config, the credentials and the HTTP client the uploads use.
package com.tencent.cos.xml;

import android.content.Context;

import com.tencent.qcloud.core.auth.BasicLifecycleCredentialProvider;

import okhttp3.OkHttpClient;

public class CosXmlService {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    public final CosXmlServiceConfig config;
    public final BasicLifecycleCredentialProvider credentialProvider;

    public CosXmlService(Context context, CosXmlServiceConfig config, BasicLifecycleCredentialProvider credentialProvider) {
        this.config = config;
        this.credentialProvider = credentialProvider;
    }

    public OkHttpClient client() {
        return CLIENT;
    }
}
