// Stand-in for the Tencent IM SDK (com.tencent.imsdk), which cannot run here: the served SDK is native
// (libImSDK.so) and lacks calls the app makes. It keeps users, conversations and messages in memory
// (ImStore), so that the app's messaging runs under Robolectric.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

/**
 * A picture. The sender's copy has the local path; every copy lists the origin, thumb and large
 * images, which receivers download.
 */
public class V2TIMImageElem extends V2TIMElem {
    String path;
    final List<V2TIMImage> imageList = new ArrayList<>();

    public String getPath() {
        return path;
    }

    public List<V2TIMImage> getImageList() {
        return imageList;
    }

    @Override
    int elemType() {
        return V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE;
    }

    @Override
    V2TIMElem copy(boolean keepPath) {
        V2TIMImageElem c = new V2TIMImageElem();
        c.path = keepPath ? path : "";
        c.imageList.addAll(imageList);
        return c;
    }

    /** One size of the picture; the store keeps the picture once, shared by all sizes. */
    public static class V2TIMImage {
        public static final int V2TIM_IMAGE_TYPE_ORIGIN = 0;
        public static final int V2TIM_IMAGE_TYPE_THUMB = 1;
        public static final int V2TIM_IMAGE_TYPE_LARGE = 2;

        final int type;
        final String uuid;
        final int width;
        final int height;
        /** The uploaded copy in the stand-in's store, set when the message is sent. */
        String stored;

        V2TIMImage(int type, String uuid, int width, int height) {
            this.type = type;
            this.uuid = uuid;
            this.width = width;
            this.height = height;
        }

        public int getType() {
            return type;
        }

        public String getUUID() {
            return uuid;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        /** The address of the uploaded picture; null while the message is not sent. */
        public String getUrl() {
            // This stub gives a file URI of the stored copy, where the SDK gives a web address of
            // the uploaded image.
            return stored == null ? null : android.net.Uri.fromFile(new java.io.File(stored)).toString();
        }

        public void downloadImage(String path, V2TIMDownloadCallback callback) {
            ImStore.download(stored, path, callback);
        }
    }
}
