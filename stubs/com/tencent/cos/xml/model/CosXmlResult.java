// Stand-in for the Tencent Cloud COS SDK (com.tencent.cos, not served here): the server's answer to an upload, with the object's access URL.
package com.tencent.cos.xml.model;

public class CosXmlResult {

    public int httpCode;
    public String accessUrl;

    public CosXmlResult(int httpCode, String accessUrl) {
        this.httpCode = httpCode;
        this.accessUrl = accessUrl;
    }
}
