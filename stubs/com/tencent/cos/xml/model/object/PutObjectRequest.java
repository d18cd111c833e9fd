// Stand-in for the Tencent Cloud COS SDK (com.tencent.cos, not served here): a whole-file upload to bucket/cosPath, with custom x-cos-meta headers.
package com.tencent.cos.xml.model.object;

import com.tencent.cos.xml.model.CosXmlRequest;

import java.util.LinkedHashMap;
import java.util.Map;

public class PutObjectRequest extends CosXmlRequest {

    public final String bucket;
    public final String cosPath;
    public final String srcPath;
    public final Map<String, String> metaHeaders = new LinkedHashMap<>();

    public PutObjectRequest(String bucket, String cosPath, String srcPath) {
        this.bucket = bucket;
        this.cosPath = cosPath;
        this.srcPath = srcPath;
    }

    public void setXCOSMeta(String key, String value) {
        metaHeaders.put(key, value);
    }
}
