/*
 * Inflates its layout into itself, then wires the replay button and every direct child of
 * share_content to the callback, all in the constructor. Clicks that come before a callback is set
 * are dropped, since each listener checks for null at click time.
 */
package cn.galvivo.ui.playerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.galvivo.pgcvideomaker.R;

/**
 * Panel laid over the player when a video ends: a replay button and a row of share items. Each
 * share item carries its share type in its tag.
 */
public class PlayFinishShareView extends FrameLayout {

    public ShareViewCallback callback;

    public PlayFinishShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.play_finish_share_view, this, true);
        findViewById(R.id.tv_replay).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onReplay();
                }
            }
        });
        ViewGroup items = findViewById(R.id.share_content);
        // Only the children present at inflation get a listener; items added to share_content
        // later are not wired.
        for (int i = 0; i < items.getChildCount(); i++) {
            final View item = items.getChildAt(i);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        // String.valueOf turns the tag into text, so an item without a tag reports
                        // the string "null".
                        callback.onShareItemClick(String.valueOf(item.getTag()));
                    }
                }
            });
        }
    }

    public void setPlayFinishShareViewCallBack(ShareViewCallback callback) {
        this.callback = callback;
    }

    public interface ShareViewCallback {
        void onReplay();

        void onShareItemClick(String shareType);
    }
}
