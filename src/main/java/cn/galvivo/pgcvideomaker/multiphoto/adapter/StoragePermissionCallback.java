/*
 * Acts on the result of the storage permission request. When granted, it saves the photo at the
 * listener's position through the adapter. When denied, it checks the storage permission this SDK
 * level uses and shows a dialog pointing to settings if that one was denied for good, or a delayed
 * toast if it was just denied. If the permission is in neither list, it shows nothing.
 */
package cn.galvivo.pgcvideomaker.multiphoto.adapter;

import android.Manifest;
import android.os.Build;

import androidx.annotation.NonNull;

import cn.galvivo.permission.PermissionHelper;

import java.util.List;

import app.util.MessageDialog;
import util.ToastUtils2;

public class StoragePermissionCallback implements PermissionHelper.PermissionCallback {

    public final DeleteClickListener clickListener;

    public StoragePermissionCallback(DeleteClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onGranted(@NonNull List<String> granted) {
        clickListener.adapter.saveImage(clickListener.position);
    }

    @Override
    public void onDenied(@NonNull List<String> deniedForever, @NonNull List<String> denied) {
        String permission;
        // From API 33 the image-read permission is READ_MEDIA_IMAGES; before that it is
        // READ_EXTERNAL_STORAGE.
        if (Build.VERSION.SDK_INT >= 33) {
            permission = Manifest.permission.READ_MEDIA_IMAGES;
        } else {
            permission = Manifest.permission.READ_EXTERNAL_STORAGE;
        }

        // A permanent denial cannot be asked for again, so the user is sent to settings; an
        // ordinary denial only gets a reminder.
        if (deniedForever.contains(permission)) {
            MessageDialog.showMessageDialog(clickListener.adapter.context,
                    "请在设置中开启存储权限");
        } else if (denied.contains(permission)) {
            ToastUtils2.showDelayed("请授予存储权限");
        }
    }
}
