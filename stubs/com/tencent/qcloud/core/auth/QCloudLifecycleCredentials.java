// Stand-in for the Tencent Cloud COS SDK (com.tencent.qcloud, not served here): credentials that are valid for a key time.
package com.tencent.qcloud.core.auth;

public interface QCloudLifecycleCredentials {

    String getSecretId();

    String getSecretKey();

    /** "start;end" in seconds. */
    String getKeyTime();
}
