package com.example.module_publish.model.bean;

/**
 * Holds a video's duration and its pixel height and width.
 */
public class VideoInfo {
    public float videoDuration;

    public int videoHeight;

    public int videoWidth;
}
