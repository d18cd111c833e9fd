// Stand-in for the Tencent Cloud COS SDK (com.tencent.cos, not served here): the server answered the upload with an error status.
package com.tencent.cos.xml.exception;

public class CosXmlServiceException extends Exception {

    public CosXmlServiceException(int statusCode, String message) {
        super(statusCode + " " + message);
    }
}
