/*
 * Counts finished and successful uploads of one batch and maps each task's hash code to its file,
 * so listeners can report per-file results and completion.
 */
package cn.galvivo.upload;

import android.util.ArrayMap;

import app.util.DensityUtils;

public class UploadBatch {
    public int successCount = 0; //成功数
    public int finishedCount = 0; //完成数，包括失败+成功
    //batch的id
    public String batchId = DensityUtils.generateId();
    //用于返回任务id和对象的映射
    public ArrayMap<Integer, UploadFile> filesByTaskId = new ArrayMap<>();

    public void recordResult(boolean success) {
        finishedCount++;
        if (success) {
            successCount++;
        }
    }
}
