// Stand-in for the Tencent IM SDK (com.tencent.imsdk), which cannot run here: the served SDK is native
// (libImSDK.so) and lacks calls the app makes. It keeps users, conversations and messages in memory
// (ImStore), so that the app's messaging runs under Robolectric.
package com.tencent.imsdk.v2;

/**
 * One element of a message. A message holds a chain of elements: the first one gives the
 * message's type, appendElem adds more behind it.
 */
public class V2TIMElem {
    private V2TIMElem nextElem;

    public V2TIMElem getNextElem() {
        return nextElem;
    }

    /** Appends elem at the end of this element's chain. */
    public void appendElem(V2TIMElem elem) {
        V2TIMElem last = this;
        while (last.nextElem != null) {
            last = last.nextElem;
        }
        last.nextElem = elem;
    }

    int elemType() {
        return V2TIMMessage.V2TIM_ELEM_TYPE_NONE;
    }

    /** A copy of this element alone; keepPath keeps the sender's local file paths. */
    V2TIMElem copy(boolean keepPath) {
        return new V2TIMElem();
    }

    /** Copies of all elements of the chain that starts at first. */
    static V2TIMElem copyChain(V2TIMElem first, boolean keepPath) {
        V2TIMElem head = null;
        for (V2TIMElem e = first; e != null; e = e.nextElem) {
            V2TIMElem c = e.copy(keepPath);
            if (head == null) {
                head = c;
            } else {
                head.appendElem(c);
            }
        }
        return head;
    }

    /** Bytes done of a download. */
    public static class V2ProgressInfo {
        private final long currentSize;
        private final long totalSize;

        V2ProgressInfo(long currentSize, long totalSize) {
            this.currentSize = currentSize;
            this.totalSize = totalSize;
        }

        public long getCurrentSize() {
            return currentSize;
        }

        public long getTotalSize() {
            return totalSize;
        }
    }
}
