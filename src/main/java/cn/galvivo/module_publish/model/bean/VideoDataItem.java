/*
 * One row of a date-grouped video list: type 0 shows date as a header, and type 1 shows mediaInfo.
 */
package cn.galvivo.module_publish.model.bean;

import androidx.annotation.NonNull;

import app.util.JsonUtils;

public class VideoDataItem {
    public int type;//0 日期  1 视频
    public String date;
    public MediaInfo mediaInfo;

    @NonNull
    @Override
    public String toString() {
       return JsonUtils.toJson(this);
    }
}
