/*
 * Runs on the UI thread after a crop or transcode failure: it closes the activity's progress
 * dialog, then shows the failure message as a toast.
 */
package com.example.module_publish.activity;

import com.blankj.utilcode.util.ToastUtils;

import t2.DialogUtils;

public class ErrorToastTask implements Runnable {
    public final CropCallback callback;
    public final String message;

    public ErrorToastTask(CropCallback callback, String msg) {
        this.callback = callback;
        this.message = msg;
    }

    @Override
    public void run() {
        DialogUtils.dismiss(callback.activity.dialog);
        ToastUtils.r(message);
    }
}
