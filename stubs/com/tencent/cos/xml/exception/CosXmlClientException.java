// Stand-in for the Tencent Cloud COS SDK (com.tencent.cos, not served here): the upload failed on the client side (file, connection).
package com.tencent.cos.xml.exception;

import com.tencent.qcloud.core.common.QCloudClientException;

public class CosXmlClientException extends QCloudClientException {

    public CosXmlClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
