// Stand-in for the Tencent Cloud COS SDK (com.tencent.qcloud, not served here): the app supplies the credentials; each request fetches them anew.
package com.tencent.qcloud.core.auth;

import com.tencent.qcloud.core.common.QCloudClientException;

public abstract class BasicLifecycleCredentialProvider {

    protected abstract QCloudLifecycleCredentials fetchNewCredentials() throws QCloudClientException;

    /**
     * Unlike the SDK, nothing is cached between calls.
     */
    public QCloudLifecycleCredentials getCredentials() throws QCloudClientException {
        return fetchNewCredentials();
    }
}
