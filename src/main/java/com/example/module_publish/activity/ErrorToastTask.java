package com.example.module_publish.activity;

import com.blankj.utilcode.util.ToastUtils;

import app.util.DensityUtils;

/**
 * Closes the progress dialog and shows the transcoder's error message on the UI thread.
 */
public class ErrorToastTask implements Runnable {
    public final CropCallback callback;
    public final String message;

    public ErrorToastTask(CropCallback callback, String msg) {
        this.callback = callback;
        this.message = msg;
    }

    @Override
    public void run() {
        DensityUtils.dismissDialog(callback.activity.dialog);
        ToastUtils.showShort(message);
    }
}
