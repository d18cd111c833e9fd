// Stand-in for the Tencent Cloud COS SDK (com.tencent.cos, not served here): the app uses the defaults (one whole-file upload per task).
package com.tencent.cos.xml.transfer;

public class TransferConfig {

    public static class Builder {

        public TransferConfig build() {
            return new TransferConfig();
        }
    }
}
