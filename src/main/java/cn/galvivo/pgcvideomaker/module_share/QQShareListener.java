/*
 * Logs each outcome of a QQ SDK UI callback and does nothing else: cancel, completion payload,
 * error details and warning codes all go to the log.
 */
package cn.galvivo.pgcvideomaker.module_share;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

import app.util.Logger;

public class QQShareListener implements IUiListener {

  @Override
  public void onCancel() {
    Logger.logWithTag("qq_share", "cancel");
  }

  @Override
  public void onComplete(Object response) {
    try {
      // A response that is null or not a JSONObject throws here and is caught, so nothing is
      // logged.
      JSONObject jsonResponse = (JSONObject) response;
      Logger.logWithTag("qq_share onComplete ", jsonResponse.toString());
    } catch (Exception e) {

    }
  }

  @Override
  public void onError(UiError uiError) {
    Logger.logWithTag("qq_share", "error " + uiError.errorDetail + "__"
        + uiError.errorMessage + "__" + uiError.errorCode);
  }

  @Override
  public void onWarning(int code) {
    Logger.logDebug("qq_share onWarning " + code);
  }
}
