/*
 * Extends LocalMediaInfo with a video's rotation, duration and frame size, plus a user-chosen
 * rotation and start and end times.
 */
package cn.galvivo.module_chat.bean;

import android.graphics.RectF;

public class LocalVideoInfo extends LocalMediaInfo{

    private static final long serialVersionUID = 1253665587338933321L;
    private int degree;//旋转角度
    /**
     * Reads -1 until setDuration is called, since the field starts there.
     */
    private float duration = -1f;//视频时长
    private RectF size;//视频的尺寸
    public int userDegree; //用户手动转屏角度
    public float startTime;
    public float endTime;

    public SerObjects.SerRect serRect;

    public int getDegree() {
        return degree;
    }
    public float getDuration() {
        return duration;
    }
    public RectF getSize() {
        return size;
    }
    public void setDegree(int degree) {
        this.degree = degree;
    }
    public void setDuration(float duration) {
        this.duration = duration;
    }
    public void setSize(RectF size) {
        this.size = size;
    }
}
