// Stand-in for the Tencent Cloud COS SDK (com.tencent.cos, not served here): base of the requests.
package com.tencent.cos.xml.model;

public abstract class CosXmlRequest {
}
