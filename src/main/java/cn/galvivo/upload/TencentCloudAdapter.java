/*
 * Uploads local files to Tencent Cloud COS through one enum instance, either one file at a time or
 * as a batch with a combined progress value. setmTencentCosEntity has to run first, because every
 * upload call rebuilds the CosXmlService from that entity's domain and region, and the credential
 * provider reads its temporary keys. Each started task is kept in taskMap until its own success or
 * failure listener removes it, so cancelUpload can reach running tasks from single and batch
 * uploads alike. Results go back through CloudAdapter callbacks tagged "qcloud".
 */
package cn.galvivo.upload;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.CosXmlServiceConfig;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.model.object.PutObjectRequest;
import com.tencent.cos.xml.transfer.COSXMLUploadTask;
import com.tencent.cos.xml.transfer.TransferConfig;
import com.tencent.cos.xml.transfer.TransferManager;
import com.tencent.cos.xml.transfer.TransferState;
import com.tencent.qcloud.core.auth.BasicLifecycleCredentialProvider;
import com.tencent.qcloud.core.auth.QCloudLifecycleCredentials;
import com.tencent.qcloud.core.auth.SessionQCloudCredentials;
import com.tencent.qcloud.core.common.QCloudClientException;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import app.AppContext;
import com.blankj.utilcode.util.CollectionUtils;
import app.util.DensityUtils;
import app.util.HashUtil;
import app.util.Logger;

/**
 * 腾讯云actor
 */
public enum TencentCloudAdapter {
    INSTANCE;
    /**
     * Holds the bucket, domain, region and temporary key set for uploads. It stays null until
     * setmTencentCosEntity runs, and upload or batchUpload then stop with a NullPointerException
     * when they read it.
     */
    private TencentCosEntity mTencentCosEntity;
    /**
     * Replaced by initService at the start of every upload and batchUpload call.
     */
    private CosXmlService cosXmlService;
    private static final String TAG = "TencentCloudAdapter";
    /**
     * Holds only the task of the latest single upload call; batch tasks are not stored here.
     */
    private COSXMLUploadTask cosxmlUploadTask;

    //进行中的上传任务，以任务的 hashCode 为键
    protected ConcurrentHashMap<Integer, COSXMLUploadTask> taskMap = new ConcurrentHashMap<>();


    public void upload(UploadFile uploadFile, final CloudAdapter.UploadCallback uploadCallback) {
        final UploadFile file = uploadFile;
        Logger.logWithTag(TAG, "writeFile:" + file);
        // Rebuilding the service from the current entity before each upload makes a changed domain
        // or region take effect on the next call.
        initService(AppContext.INSTANCE.getAppContext(), mTencentCosEntity.getDomain(), mTencentCosEntity.getRegion());
        TransferConfig transferConfig = new TransferConfig.Builder().build();
        TransferManager transferManager = new TransferManager(cosXmlService, transferConfig);
        // The object key is file.path inside the entity's bucket, and the file at localPath is the
        // source. An MD5 of that local file is attached as custom metadata before the task starts.
        PutObjectRequest putObjectRequest = new PutObjectRequest(mTencentCosEntity.getBucket(),
                file.path, file.localPath);
        //设置自定义属性
        putObjectRequest.setXCOSMeta("x-cos-meta-md5", HashUtil.fileMd5(file.localPath));
        // cosxmlUploadTask is a shared field that a later upload call can replace before an
        // earlier one finishes, so the listeners below work on this call's own task.
        final COSXMLUploadTask uploadTask = transferManager.upload(putObjectRequest, null);
        cosxmlUploadTask = uploadTask;
        // A fresh id that only tags this call's failure log line.
        final String uploadId = DensityUtils.generateId();
        // Keyed by the task's hash code so that this call's listeners and cancelUpload can find
        // the task. putIfAbsent leaves an existing entry with the same key in place.
        taskMap.putIfAbsent(uploadTask.hashCode(), uploadTask);
        //上传的进度回调
        uploadTask.setCosXmlProgressListener(new CosXmlProgressListener() {
            @Override
            public void onProgress(long complete, long target) {
                if (uploadCallback != null) {
                    // Percentage as a float, truncated by intValue: 512 of 2048 bytes gives 25.0
                    // and reports 25.
                    Float progress = (Float.valueOf((complete * 1.0F / target)) * 100);
                    uploadCallback.onProgress(progress.intValue());
                    Logger.logWithTag(TAG, "progress:" + progress);
                }
            }
        });

        //上传结果回调
        uploadTask.setCosXmlResultListener(new CosXmlResultListener() {
            @Override
            public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                Logger.logWithTag(TAG, "UploadSuccess");
                if (uploadCallback != null) {
                    // "qcloud" is the same string as UploadFile.TERMINAL.TENCENT_COS, naming the
                    // service the file went to.
                    uploadCallback.onSuccess2("qcloud", file);
                }
                // Removal also happens when there is no callback, so cancelUpload no longer sees a
                // finished task.
                taskMap.remove(uploadTask.hashCode());
            }

            @Override
            public void onFail(CosXmlRequest request, CosXmlClientException clientException,
                               CosXmlServiceException serviceException) {
                if (uploadCallback != null) {
                    // Failure is reported with an empty message, and neither exception is passed
                    // on.
                    uploadCallback.onFailure("");
                }
                taskMap.remove(uploadTask.hashCode());
                Logger.logWithTag(TAG, "onFail: " + uploadId);
            }
        });
    }

    /**
     * Turns a bare domain into an endpoint suffix with the SDK's ${region} placeholder: a domain d
     * becomes cos.${region}.d. A domain that already starts with cos., or an empty or null domain,
     * is used as given.
     */
    private void initService(Context context, String mDomain, String mRegion) {
        String endpointSuffix = mDomain;
        if (!TextUtils.isEmpty(mDomain) && !mDomain.startsWith("cos.")) {
            endpointSuffix = "cos.${region}." + mDomain;
        }
        CosXmlServiceConfig cosXmlServiceConfig = new CosXmlServiceConfig.Builder()
                .setRegion(mRegion)
                .isHttps(true) // 使用 HTTPS 请求
                .setBucketInPath(false) // bucket 不在末端，则指定 false
                .setEndpointSuffix(endpointSuffix) // server 地址中 region 填充符为 ${region}
                .builder();
        //秘钥信息设置地方
        cosXmlService = new CosXmlService(context, cosXmlServiceConfig, new EntityCredentialProvider());
    }

    /**
     * Builds session credentials from the entity's key pair, token, start time and expiration. The
     * entity field is read when the SDK asks for new credentials, so an entity set later is used
     * from that point on.
     */
    public class EntityCredentialProvider extends BasicLifecycleCredentialProvider {

        //使用当前实体中的临时密钥
        @Override
        public QCloudLifecycleCredentials fetchNewCredentials() throws QCloudClientException {
            return new SessionQCloudCredentials(mTencentCosEntity.getSecret_id(),
                    mTencentCosEntity.getSecret_key(),
                    mTencentCosEntity.getToken(),
                    mTencentCosEntity.getStart_data(),
                    mTencentCosEntity.getExpiration());
        }

    }

    public void release() {
    }

    //打包服务器会及时更新，可每次上传前更新
    public void setmTencentCosEntity(TencentCosEntity mTencentCosEntity) {
        Logger.logWithTag(TAG, "setmTencentCosEntity");
        // Only stores the reference; the service is rebuilt from it on the next upload or
        // batchUpload call.
        this.mTencentCosEntity = mTencentCosEntity;
    }

    /**
     * Walks every tracked task and cancels those not already in the CANCELED state. The null check
     * covers an entry that a finishing listener removes between keySet iteration and get. Entries
     * are not removed here.
     */
    public void cancelUpload() {
        for (int taskId : taskMap.keySet()) {
            COSXMLUploadTask task = taskMap.get(taskId);
            if ((task != null) && (task.getTaskState() != TransferState.CANCELED)) {
                task.cancel();
            }
        }
    }

    /**
     * Starts one task per file on a shared TransferManager and folds their progress into one
     * percentage. A null or empty list returns at once without any callback. onBatchComplete fires
     * when the finished count reaches the list size, with true only if every file succeeded.
     */
    public void batchUpload(final List<UploadFile> uploadFiles, final CloudAdapter.BatchUploadCallback batchUploadCallback) {
        Logger.logWithTag(TAG, "batchUpload:" + uploadFiles);
        if (CollectionUtils.isEmpty(uploadFiles)) {
            return;
        }
        final UploadBatch uploadBatch = new UploadBatch();
        initService(AppContext.INSTANCE.getAppContext(), mTencentCosEntity.getDomain(), mTencentCosEntity.getRegion());
        TransferConfig transferConfig = new TransferConfig.Builder().build();
        TransferManager transferManager = new TransferManager(cosXmlService, transferConfig);
        // Each file's share of 100: with 4 files, each one counts for at most 25.
        float progressWeight = 1.0F / uploadFiles.size();
        for (final UploadFile uploadFile : uploadFiles) {
            final COSXMLUploadTask task = transferManager.upload(mTencentCosEntity.getBucket(), uploadFile.path, uploadFile.localPath, null);
            //直接保存对象，较为轻量，后续根据id进行调取即可
            uploadBatch.filesByTaskId.put(task.hashCode(), uploadFile);
            taskMap.putIfAbsent(task.hashCode(), task);
            //上传的进度回调
            task.setCosXmlProgressListener(new CosXmlProgressListener() {
                @Override
                public void onProgress(long complete, long target) {
                    if (batchUploadCallback != null) {
                        // The weighted percentage is stored on the caller's UploadFile itself. For
                        // example, a file at 50% in a batch of 4 stores 12.5.
                        Float progress = (Float.valueOf((complete * 1.0F / target)) * 100) * progressWeight;
                        uploadBatch.filesByTaskId.get(task.hashCode()).progress = progress;
                        Float totalProgress = 0f;
                        // Sums the shares of all files in the batch: 12.5 + 25 + 0 + 0 gives 37.5,
                        // which is reported as 37.
                        for (UploadFile f : uploadBatch.filesByTaskId.values()) {
                            totalProgress += f.progress;
                        }
                        // The sum is clamped to 100 before it is reported.
                        if (totalProgress > 100) {
                            totalProgress = 100f;
                        }
                        batchUploadCallback.onProgress(totalProgress.intValue());
                        Logger.logWithTag(TAG, "progress:" + totalProgress);
                    }
                }
            });

            //上传结果回调
            task.setCosXmlResultListener(new CosXmlResultListener() {
                @Override
                public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                    // The result is counted before the completion check so this file is included.
                    // Counting also happens when there is no callback.
                    uploadBatch.recordResult(true);
                    if (batchUploadCallback != null) {
                        UploadFile savedUploadFile = uploadBatch.filesByTaskId.get(task.hashCode());
                        if (savedUploadFile != null) {
                            batchUploadCallback.onFileSuccess(savedUploadFile.path);
                        }
                        // The listener that finishes last closes the batch. A single failed file
                        // makes the flag false.
                        if (uploadBatch.finishedCount == uploadFiles.size()) {
                            batchUploadCallback.onBatchComplete("qcloud", uploadFiles, uploadBatch.successCount == uploadFiles.size());
                        }
                    }
                    taskMap.remove(task.hashCode());
                }

                @Override
                public void onFail(CosXmlRequest request, @Nullable CosXmlClientException clientException, @Nullable CosXmlServiceException serviceException) {
                    // Failures count toward finishedCount too, so a batch that has failed files
                    // still completes.
                    uploadBatch.recordResult(false);
                    if (batchUploadCallback != null) {
                        UploadFile savedUploadFile = uploadBatch.filesByTaskId.get(task.hashCode());
                        batchUploadCallback.onFileFailure(savedUploadFile.path);
                        if (uploadBatch.finishedCount == uploadFiles.size()) {
                            batchUploadCallback.onBatchComplete("qcloud", uploadFiles, uploadBatch.successCount == uploadFiles.size());
                        }
                    }
                    taskMap.remove(task.hashCode());
                }
            });
        }
    }
}
