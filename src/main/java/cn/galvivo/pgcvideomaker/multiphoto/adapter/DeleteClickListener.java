/*
 * Handles the confirm button of the long-press menu: it starts a storage permission request. It
 * passes itself to StoragePermissionCallback, which reads adapter and position from it to save
 * that photo once permission is granted.
 */
package cn.galvivo.pgcvideomaker.multiphoto.adapter;

import android.view.View;

import app.util.ViewHelper;
import cn.galvivo.pgcvideomaker.R;
import cn.galvivo.permission.PermissionHelper;
import cn.galvivo.permission.bean.PermissionBean;

import java.util.ArrayList;
import java.util.List;

public class DeleteClickListener implements View.OnClickListener {

    public final MultiPhotoPreviewAdapter adapter;
    /**
     * The adapter position captured when the menu was shown, not re-read at click time.
     */
    public final int position;

    public DeleteClickListener(MultiPhotoPreviewAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        ViewHelper.disableClickBriefly(v);
        List<PermissionBean> permissionBeans = new ArrayList<>();
        // A single request entry keyed "STORAGE", with an alert title and a rationale text taken
        // from the adapter's context.
        permissionBeans.add(new PermissionBean("STORAGE",
                adapter.context.getString(R.string.common_permission_alert),
                adapter.context.getString(R.string.storage_permission_rationale1)));
        PermissionHelper.INSTANCE.request(
                adapter.context,
                permissionBeans,
                new StoragePermissionCallback(this));
    }
}
