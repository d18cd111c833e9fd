/*
 * Registers UploadView with Hippy under the name "UploadView" and creates its instances. It maps
 * the boolean onProgress and onFinished props to the view's event switches, and routes script
 * function calls to the view's upload methods.
 */
package cn.galvivo.pgcvideomaker.module_evvivo.view;

import android.content.Context;

import com.tencent.mtt.hippy.annotation.HippyController;
import com.tencent.mtt.hippy.annotation.HippyControllerProps;
import com.tencent.mtt.hippy.common.HippyArray;
import com.tencent.mtt.hippy.common.HippyMap;
import com.tencent.mtt.hippy.uimanager.HippyViewController;

import app.util.Logger;

@HippyController(name = "UploadView")
public class UploadViewController extends HippyViewController<UploadView> {

  @Override
  public UploadView createViewImpl(Context context) {
    Logger.logWithTag("UploadViewController", "createViewImpl");
    return new UploadView(context);
  }

  @Override
  public UploadView createViewImpl(Context context, HippyMap initParams) {
    Logger.logWithTag("UploadViewController", "createViewImpl initProps");
    UploadView uploadView = new UploadView(context);
    // Init params are stored only when present; otherwise the view keeps its own empty map.
    if (initParams != null) {
      uploadView.setInitProps(initParams);
    }
    return uploadView;
  }

  @HippyControllerProps(name = "onProgress", defaultType = "boolean")
  public void onProgress(UploadView uploadView, boolean enabled) {
    uploadView.setOnProgressEventEnable(enabled);
  }

  @HippyControllerProps(name = "onFinished", defaultType = "boolean")
  public void onFinished(UploadView uploadView, boolean enabled) {
    uploadView.setOnFinishedEventEnable(enabled);
  }

  @Override
  public void dispatchFunction(UploadView view, String functionName, HippyArray params) {
    super.dispatchFunction(view, functionName, params);
    Logger.logWithTag("UploadViewController1", functionName);
    switch (functionName) {
      case "upload":
        view.uploadFile(params.getMap(0));
        break;
      case "batchUpload":
        view.uploadBatch(params.getArray(0));
        break;
    }
  }
}
