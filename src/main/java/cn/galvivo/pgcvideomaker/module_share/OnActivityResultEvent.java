/*
 * Plain holder of the three onActivityResult arguments, copied as given into public mutable
 * fields; data may be null when the result carried no Intent.
 */
package cn.galvivo.pgcvideomaker.module_share;

import android.content.Intent;

/**
 * Forwards an onActivityResult to the share helper.
 */
public class OnActivityResultEvent {
    public int requestCode;
    public int resultCode;
    public Intent data;

    public OnActivityResultEvent(int requestCode, int resultCode, Intent data) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.data = data;
    }
}
