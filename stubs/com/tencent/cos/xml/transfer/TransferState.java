// Stand-in for the Tencent Cloud COS SDK (com.tencent.cos, not served here): states of an upload task.
package com.tencent.cos.xml.transfer;

public enum TransferState {
    /**
     * Has no PAUSED state, which the COS SDK's enum has.
     */
    WAITING, IN_PROGRESS, COMPLETED, FAILED, CANCELED
}
