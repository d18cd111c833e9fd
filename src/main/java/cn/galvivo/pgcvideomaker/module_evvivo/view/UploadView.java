/*
 * Bridges script calls to a cloud upload adapter and turns the adapter's callbacks into onProgress
 * and onFinished events on this view. The controller routes "upload" to uploadFile and
 * "batchUpload" to uploadBatch. Each method builds UploadFile objects from the given maps and
 * hands them to CloudAdapter.INSTANCE with a callback. The callbacks build a result map with
 * progress, success, error and storage keys, plus a files array when an upload completes. They
 * send it through an event object that is created on first use and then reused. Events go out only
 * while the matching flag, set from the controller's boolean props, is true.
 */
package cn.galvivo.pgcvideomaker.module_evvivo.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.galvivo.upload.CloudAdapter;
import cn.galvivo.upload.UploadFile;

import com.tencent.mtt.hippy.common.HippyArray;
import com.tencent.mtt.hippy.common.HippyMap;
import com.tencent.mtt.hippy.uimanager.HippyViewBase;
import com.tencent.mtt.hippy.uimanager.HippyViewEvent;
import com.tencent.mtt.hippy.uimanager.NativeGestureDispatcher;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.Logger;
import util.ToastUtils2;

/**
 * Evvivo view that exposes single and batch upload calls to script and reports results through the
 * onProgress and onFinished events. It has no children and draws nothing itself.
 */
public class UploadView extends ViewGroup implements HippyViewBase {

  public static class UploadProgressEvent extends HippyViewEvent {

    public UploadProgressEvent() {
      super("onProgress");
    }
  }

  public static class UploadFinishedEvent extends HippyViewEvent {

    public UploadFinishedEvent() {
      super("onFinished");
    }
  }

  public HippyMap initProps = new HippyMap();
  public NativeGestureDispatcher gestureDispatcher;
  /**
   * Set by setOnProgressEventEnable. While it is false, progress callbacks still build their map
   * but send nothing.
   */
  public boolean progressEventEnabled;
  public boolean finishedEventEnabled;

  public String logTag = "UploadView---";

  /**
   * Created on the first call to getOnProgressEvent, after which every progress report reuses this
   * one object; getOnFinishedEvent does the same for finishedEvent.
   */
  public UploadView.UploadProgressEvent progressEvent;
  public UploadView.UploadFinishedEvent finishedEvent;

  public UploadView(Context context) {
    super(context);
    init(context, null);
  }

  public UploadView(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);
    init(context, attributeSet);
  }

  public UploadView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context, attrs);
  }

  public final void init(@NonNull Context context, @Nullable AttributeSet attrs) {
  }

  private UploadFinishedEvent getOnFinishedEvent() {
    if (finishedEvent == null) {
      finishedEvent = new UploadFinishedEvent();
    }
    return finishedEvent;
  }

  private UploadProgressEvent getOnProgressEvent() {
    if (progressEvent == null) {
      progressEvent = new UploadProgressEvent();
    }
    return progressEvent;
  }

  @Override
  public NativeGestureDispatcher getGestureDispatcher() {
    return gestureDispatcher;
  }

  @Override
  public void onLayout(boolean changed, int l, int t, int r, int b) {

  }

  @Override
  public void setGestureDispatcher(NativeGestureDispatcher nativeGestureDispatcher) {
    gestureDispatcher = nativeGestureDispatcher;
  }

  public void setInitProps(HippyMap initProps) {
    this.initProps = initProps;
  }

  public void setOnFinishedEventEnable(boolean enabled) {
    finishedEventEnabled = enabled;
  }

  public void setOnProgressEventEnable(boolean enabled) {
    progressEventEnabled = enabled;
  }

  public void uploadFile(HippyMap paramsMap) {
    String path = paramsMap.getString("path");
    String absolutePath = paramsMap.getString("absolute_path");
    String storage = paramsMap.getString("storage");
    String place = paramsMap.getString("place");
    // Both paths are needed to build the UploadFile. If either is null or empty the call returns
    // without sending any event, so script gets no onFinished in this case.
    if (TextUtils.isEmpty(path) || TextUtils.isEmpty(absolutePath)) {
      HippyMap map = new HippyMap();
      map.pushString("message", "文件路径为空");
      return;
    }
    UploadFile uploadFile = new UploadFile(path, absolutePath);

    CloudAdapter.INSTANCE.upload(uploadFile, storage, place, new CloudAdapter.UploadCallback() {
      @Override
      public void onSuccess2(String storage2, UploadFile uploadFile) {
        HippyMap resultMap = new HippyMap();
        resultMap.pushDouble("progress", 1);
        resultMap.pushBoolean("success", true);
        resultMap.pushString("error", "");
        resultMap.pushString("storage", storage2);
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
          JSONObject fileObj = new JSONObject();
          fileObj.put("path", uploadFile.path);
          fileObj.put("etag", uploadFile.etag);
          fileObj.put("url", uploadFile.url);
          jsonArray.put(fileObj);
          jsonObject.put("files", jsonArray);
        } catch (JSONException e) {
          Logger.logWithTag(logTag, "upload exception "+e);
        }
        resultMap.pushJSONObject(jsonObject);
        if (finishedEventEnabled) {
          getOnFinishedEvent().send(UploadView.this, resultMap);
        }
      }

      @Override
      public void onFailure(String error) {
        HippyMap resultMap = new HippyMap();
        resultMap.pushDouble("progress", 0);
        resultMap.pushBoolean("success", false);
        resultMap.pushString("error", "上传失败");
        resultMap.pushString("storage", "");
        ToastUtils2.showShort("error: 上传失败");
        if (finishedEventEnabled) {
          getOnFinishedEvent().send(UploadView.this, resultMap);
        }
      }

      @Override
      public void onProgress(int progress) {
        HippyMap resultMap = new HippyMap();
        resultMap.pushDouble("progress", progress * 0.01);
        resultMap.pushBoolean("success", false);
        resultMap.pushString("error", "");
        resultMap.pushString("storage", "");

        if (progressEventEnabled) {
          getOnProgressEvent().send(UploadView.this, resultMap);
        }
      }
    });
  }

  public void uploadBatch(HippyArray filesArray) {
    // A null or empty list returns at once with no event sent.
    if (filesArray == null || filesArray.size() == 0) {
      HippyMap map = new HippyMap();
      map.pushString("message", "文件路径为空");
      return;
    }
    List<UploadFile> files = new ArrayList<>();
    // Only the first entry's storage and place are used for the whole batch; those keys on later
    // entries are ignored.
    String storage = "";
    String place = "";

    for(int i=0;i<filesArray.size();i++) {
      // Each element must be a map; any other type makes this cast throw ClassCastException.
      HippyMap paramsMap = (HippyMap) filesArray.get(i);

      String path = paramsMap.getString("path");
      String absolutePath = paramsMap.getString("absolute_path");
      if (i == 0) {
        storage = paramsMap.getString("storage");
        place = paramsMap.getString("place");
      }
      // Entries missing either path are skipped without notice, so the batch can be smaller than
      // the input. If none remain, the check below returns with no event.
      if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(absolutePath)) {
        Logger.logWithTag("devlog", path + "," + absolutePath);
        UploadFile file = new UploadFile(path, absolutePath);
        files.add(file);
      }
    }
    if (files.size() == 0) {
      HippyMap map = new HippyMap();
      map.pushString("message", "文件路径为空");
      return;
    }
    CloudAdapter.INSTANCE.batchUpload(files, storage, place, new CloudAdapter.BatchUploadCallback() {
      @Override
      public void onFileSuccess(String s) {

      }

      @Override
      public void onFileFailure(String errorFile) {
        HippyMap resultMap = new HippyMap();
        resultMap.pushDouble("progress", 0);
        resultMap.pushBoolean("success", false);
        resultMap.pushString("error", errorFile);
        resultMap.pushString("storage", "qcloud");
        if (finishedEventEnabled) {
          getOnFinishedEvent().send(UploadView.this, resultMap);
        }
      }

      @Override
      public void onBatchComplete(String storage, List<UploadFile> fileList, boolean allSuccess) {
        HippyMap resultMap = new HippyMap();
        resultMap.pushDouble("progress", 1);
        resultMap.pushBoolean("success", allSuccess);
        resultMap.pushString("error", "");
        resultMap.pushString("storage", storage);
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
          for(int i=0;i<fileList.size();i++){
            JSONObject fileObj = new JSONObject();
            fileObj.put("path", fileList.get(i).path);
            fileObj.put("etag", fileList.get(i).etag);
            fileObj.put("url", fileList.get(i).url);
            jsonArray.put(fileObj);
          }
          jsonObject.put("files", jsonArray);
        } catch (JSONException e) {
          Logger.logWithTag(logTag, "batchUpload exception "+e);
        }
        resultMap.pushJSONObject(jsonObject);
        if (finishedEventEnabled) {
          getOnFinishedEvent().send(UploadView.this, resultMap);
        }
      }

      @Override
      public void onProgress(int progress) {
        HippyMap resultMap = new HippyMap();
        // Uses the same percent scaling as a single upload, e.g. 100 gives 1.0. Unlike a single
        // upload, success turns true once progress reaches 100.
        double p = (double) progress * 0.01d;
        resultMap.pushDouble("progress", p);
        resultMap.pushBoolean("success", progress >= 100);
        resultMap.pushString("error", "");
        resultMap.pushString("storage", "");
        Logger.logDebug("progress:"+p);
        if (progressEventEnabled) {
          getOnProgressEvent().send(UploadView.this, resultMap);
        }
      }
    });
  }
}
