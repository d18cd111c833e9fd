package com.example.module_publish.model.bean;

import androidx.annotation.NonNull;

import common.JsonUtils;

/**
 * Pairs a MediaInfo with a date string and an int type; toString renders it as JSON.
 */
public class VideoDataItem{
    public MediaInfo mediaInfo;
    public String date;
    public int type;

    @NonNull
    @Override
    public String toString() {
        return JsonUtils.toJson(this);
    }
}
