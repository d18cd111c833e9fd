/*
 * Fills in missing video details for one list item off the main thread, then asks the adapter to
 * redraw that item on the main thread.
 */
package cn.galvivo.module_chat.bean;

import cn.galvivo.module_chat.adapter.VideoInPhoneAdapter;
import cn.galvivo.module_chat.util.MediaUtil;

import app.util.StringUtils;
import app.AppContext;

public class PhoneVideoInfoRunable implements Runnable {

    private MediaInfo mediaInfo;
    private int position;
    private VideoInPhoneAdapter adapter;

    public PhoneVideoInfoRunable(MediaInfo mediaInfo, int position, VideoInPhoneAdapter adapter) {
        this.mediaInfo = mediaInfo;
        this.position = position;
        this.adapter = adapter;
    }

    @Override
    public void run() {
        // Loading runs only when the info is absent, the thumbnail path is empty or the duration
        // is not positive. Otherwise nothing is loaded or refreshed.
        if (mediaInfo == null || !StringUtils.isNotEmpty(mediaInfo.imagePath) || !(mediaInfo.duration > 0)) {
            MediaUtil.loadVideoInfo(mediaInfo, true);
            // refresh the item on the main thread
            AppContext.INSTANCE.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        // The index was captured at construction, so it names the item's slot at
                        // that time.
                        adapter.notifyItemChanged(position);
                    }
                }
            });
        }
    }
}
