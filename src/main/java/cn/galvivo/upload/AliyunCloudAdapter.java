/*
 * Uploads files to an OSS bucket through one shared client, either singly with its own callback or
 * as a batch that runs strictly one file after another. Each entry point first rebuilds the client
 * from the supplied STS credentials through initOSS, which also stores the entity whose bucket
 * every request then uses. Files of 8 MiB or more go through resumable multipart upload and
 * smaller ones through a plain put. Either way the returned task is kept in taskMap, keyed by the
 * request's hash code, until its completion callback removes it, so cancelUpload can reach
 * whatever is still in flight. Progress is reported to the listener as an integer percentage.
 */
package cn.galvivo.upload;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;

import app.AppContext;

import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ClientConfiguration;

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;

import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;

import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;
import com.alibaba.sdk.android.oss.model.ResumableUploadResult;

import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;

import app.util.Logger;
import app.util.StringUtils;
import util.ToastUtils2;

/**
 * Single-instance enum, so every caller shares the client, the entity, the task map and the
 * progress fields below.
 */
public enum AliyunCloudAdapter {
    INSTANCE;

    private String TAG = "AliyunCloudAdapter";

    private OSSClient mOss;
    /**
     * Tasks keyed by request.hashCode(), added after each async call returns and removed in its
     * success or failure callback; a ConcurrentHashMap lets cancelUpload iterate while callbacks
     * remove entries without a ConcurrentModificationException.
     */
    protected ConcurrentHashMap<Integer, OSSAsyncTask> taskMap = new ConcurrentHashMap<>();
    private double mTotalTime;
    private long mStartTime = 0;
    private long mSuccessTime = 0;
    private double mAverageSpeed = 0;
    /**
     * Highest single-file percentage reported so far; each entry point resets it to 0 so the max()
     * in the progress callbacks starts fresh.
     */
    private float mProgress = 0.0f;
    /**
     * Written only by initOSS; every request takes its bucket name from here.
     */
    private AliyunOssEntity mAliyunOssEntity;

    /**
     * Checks the list, builds the client, then starts the chain at index 0, which reports the
     * outcome through onBatchComplete. An empty list only shows a toast and never calls the
     * listener.
     */
    public void batchUpload(AliyunOssEntity aliyunOssEntity, List<UploadFile> filesData, CloudAdapter.BatchUploadCallback listener) {
        if (StringUtils.isEmptyCollection(filesData)) {
            ToastUtils2.showShort("\u6587\u4ef6\u4fe1\u606f\u5f02\u5e38\uff0c\u8bf7\u540e\u9000\u91cd\u8bd5");
            return;
        }
        mProgress = 0.0f;
        initOSS(aliyunOssEntity, AppContext.INSTANCE.getAppContext());
        // initOSS returns without touching either field when the entity is null, so this check
        // fails only if no client was ever built; otherwise the client and bucket from an earlier
        // call are reused.
        if (mOss == null || mAliyunOssEntity == null) {
            ToastUtils2.showShortWithContext(AppContext.INSTANCE.getAppContext(), "\u963f\u91cc\u4e91\u521d\u59cb\u5316\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5");
            if (listener != null) {
                listener.onBatchComplete(CloudAdapter.UPLOAD_STORAGE_ALI, filesData, false);
            }
            return;
        }
        upload(0, filesData, listener);
    }

    /**
     * Cancels each task still in the map but does not remove it; entries are removed only in the
     * completion callbacks.
     */
    public void cancelUpload() {
        Set<Integer> taskSet = taskMap.keySet();
        Iterator<Integer> iterator = taskSet.iterator();
        while (iterator.hasNext()) {
            int key = iterator.next();
            OSSAsyncTask taskItem = taskMap.get(key);
            if (taskItem != null) {
                taskItem.cancel();
            }
        }
    }

    /**
     * 初始化阿里云oss配置
     */
    @SuppressLint("CheckResult")
    public void initOSS(AliyunOssEntity aliyunOssEntity, Context context) {

        // A null entity leaves mOss and mAliyunOssEntity exactly as they were.
        if (aliyunOssEntity == null) {
            return;
        }
        // Key id, secret and session token come from the signature response; a new client is built
        // on every call, so each upload uses the latest token.
        OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(
                aliyunOssEntity.getAccess_key_id(), aliyunOssEntity.getAccess_key_secret(), aliyunOssEntity.getToken());
        ClientConfiguration configuration = new ClientConfiguration();
        configuration.setConnectionTimeout(60 * 1000); // 连接超时
        configuration.setSocketTimeout(60 * 1000); // socket超时
        configuration.setMaxConcurrentRequest(5); // 最大并发请求数
        configuration.setMaxErrorRetry(2); // 失败后最大重试次数

        mAliyunOssEntity = aliyunOssEntity;
        // The entity's domain is the endpoint the client sends requests to.
        mOss = new OSSClient(context, aliyunOssEntity.getDomain(), credentialProvider, configuration);
    }

    /**
     * Single-file upload whose results go only to listener; a null file shows a toast and does not
     * call the listener.
     */
    public void upload(AliyunOssEntity aliyunOssEntity, UploadFile uploadFile, CloudAdapter.UploadCallback listener) {
        if (uploadFile == null) {
            ToastUtils2.showShort("\u6587\u4ef6\u4fe1\u606f\u5f02\u5e38\uff0c\u8bf7\u540e\u9000\u91cd\u8bd5");
            return;
        }
        mProgress = 0.0f;
        initOSS(aliyunOssEntity, AppContext.INSTANCE.getAppContext());
        if (mOss == null || mAliyunOssEntity == null) {
            if (listener != null) {
                listener.onFailure("\u963f\u91cc\u4e91\u521d\u59cb\u5316\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5");
            }
            return;
        }
        // 8MB及以上的文件分片续传
        if (uploadFile.length >= 8 * 1024 * 1024) {
            // The threshold is 8 * 1024 * 1024 = 8,388,608 bytes; with 1 MiB parts a 20 MiB file
            // is sent as 20 parts.
            ResumableUploadRequest request = new ResumableUploadRequest(mAliyunOssEntity.getBucket(), uploadFile.path, uploadFile.localPath);
            request.setPartSize(1 * 1024 * 1024);
            request.setProgressCallback(new OSSProgressCallback<ResumableUploadRequest>() {
                @Override
                public void onProgress(ResumableUploadRequest request, long currentSize, long totalSize) {
                    if (listener != null) {
                        // E.g. 3 MiB of 12 MiB gives 25.0; max() keeps the value from going
                        // backwards if a later callback reports less, and the int cast turns 25.9
                        // into 25.
                        Float progressFloat = currentSize * 1.0f / totalSize * 100;
                        mProgress = Math.max(mProgress, progressFloat);
                        int progress = (int) mProgress;
                        listener.onProgress(progress);
                        Log.d(TAG, "progress:" + mProgress);
                    }
                }
            });

            mStartTime = System.currentTimeMillis();
            OSSAsyncTask task = mOss.asyncResumableUpload(request,
                    new OSSCompletedCallback<ResumableUploadRequest, ResumableUploadResult>() {
                        @Override
                        public void onSuccess(ResumableUploadRequest completedRequest, ResumableUploadResult result) {
                            if (listener != null) {
                                // Both success paths report storage "oss", since
                                // UPLOAD_STORAGE_ALI and the literal used below are the same
                                // string.
                                listener.onSuccess2(CloudAdapter.UPLOAD_STORAGE_ALI, uploadFile);
                            }
                            // Uses the request built in this method, the same object whose hash
                            // keyed the entry.
                            taskMap.remove(request.hashCode());
                        }

                        @Override
                        public void onFailure(ResumableUploadRequest failedRequest, ClientException clientExcepion, ServiceException serviceException) {
                            if (listener != null) {
                                // The failure may come with only clientExcepion set, so the error
                                // code is read only when serviceException is present.
                                listener.onFailure("\u4e0a\u4f20\u5931\u8d25 " + (serviceException != null ? serviceException.getErrorCode() : ""));
                            }
                            taskMap.remove(request.hashCode());
                        }
                    });
            // putIfAbsent keeps an existing entry if another request already occupies the same
            // hash key.
            taskMap.putIfAbsent(request.hashCode(), task);
        } else {
            // Files under 8 MiB go up as one PutObject request with the same bucket, object key
            // and local file.
            PutObjectRequest request = new PutObjectRequest(mAliyunOssEntity.getBucket(), uploadFile.path, uploadFile.localPath);
            request.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
                @Override
                public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                    if (listener != null) {
                        Float progressFloat = currentSize * 1.0f / totalSize * 100;
                        mProgress = Math.max(mProgress, progressFloat);
                        int progress = (int) mProgress;
                        listener.onProgress(progress);
                        Log.d(TAG, "progress:" + mProgress);
                    }
                }
            });

            mStartTime = System.currentTimeMillis();
            OSSAsyncTask task = mOss.asyncPutObject(request, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onSuccess(PutObjectRequest completedRequest, PutObjectResult result) {
                    if (listener != null) {
                        listener.onSuccess2("oss", uploadFile);
                    }
                    taskMap.remove(request.hashCode());
                }

                @Override
                public void onFailure(PutObjectRequest failedRequest, ClientException clientExcepion, ServiceException serviceException) {
                    if (listener != null) {
                        listener.onFailure("\u4e0a\u4f20\u5931\u8d25 " + (serviceException != null ? serviceException.getErrorCode() : ""));
                    }
                    taskMap.remove(request.hashCode());
                }
            });
            taskMap.putIfAbsent(request.hashCode(), task);
        }
    }

    /**
     * One step of the batch chain: uploads the file at index and, only on success, calls itself
     * with index + 1 from the completion callback, so files go one at a time in list order. Past
     * the end it reports the whole list as successful; a missing object key or any failure ends
     * the chain with result false.
     */
    private void upload(int index, List<UploadFile> uploadFiles, CloudAdapter.BatchUploadCallback listener) {
        if (index >= uploadFiles.size()) {
            listener.onBatchComplete(CloudAdapter.UPLOAD_STORAGE_ALI, uploadFiles, true);
            return;
        }
        UploadFile sliceBeanItem = uploadFiles.get(index);
        // A file without an object key ends the batch at once; earlier files stay uploaded and
        // later ones are not tried.
        if (sliceBeanItem.path == null) {
            listener.onBatchComplete(CloudAdapter.UPLOAD_STORAGE_ALI, uploadFiles, false);
            return;
        }
        if (sliceBeanItem.length >= 8 * 1024 * 1024) {
            ResumableUploadRequest request = new ResumableUploadRequest(mAliyunOssEntity.getBucket(), sliceBeanItem.path, sliceBeanItem.localPath);
            request.setPartSize(1 * 1024 * 1024);

            request.setProgressCallback(new OSSProgressCallback<ResumableUploadRequest>() {
                @Override
                public void onProgress(ResumableUploadRequest request, long currentSize, long totalSize) {
                    if (listener != null) {
                        // sliceBeanItem.progress holds this file's fraction 0..1 and earlier files
                        // count as whole: index 1 of 4 files at 0.5 gives (1 + 0.5) / 4 * 100 =
                        // 37.5, reported as 37; the cap holds the value at 100.
                        sliceBeanItem.progress = currentSize * 1.0f / totalSize;
                        Float progressFloat = (index + sliceBeanItem.progress) * 1.0f / uploadFiles.size() * 100;
                        progressFloat = progressFloat > 100 ? 100 : progressFloat;
                        int progress = progressFloat.intValue();
                        listener.onProgress(progress);
                        Logger.logWithTag(TAG, "progress:" + progressFloat);
                    }
                }
            });

            mStartTime = System.currentTimeMillis();
            OSSAsyncTask task = mOss.asyncResumableUpload(request, new OSSCompletedCallback<ResumableUploadRequest, ResumableUploadResult>() {
                @Override
                public void onSuccess(ResumableUploadRequest completedRequest, ResumableUploadResult result) {
                    if (listener != null) {
                        listener.onFileSuccess(sliceBeanItem.path);
                    }
                    taskMap.remove(request.hashCode());
                    // The next file starts only after this one succeeded, from inside the SDK
                    // callback.
                    upload(index + 1, uploadFiles, listener);
                }

                @Override
                public void onFailure(ResumableUploadRequest request, ClientException clientExcepion, ServiceException serviceException) {
                    if (listener != null) {
                        listener.onFileFailure(sliceBeanItem.path);
                        // The failed file is reported first, then the batch closes as failed and
                        // no further index is uploaded.
                        listener.onBatchComplete(CloudAdapter.UPLOAD_STORAGE_ALI, uploadFiles, false);
                    }
                    taskMap.remove(request.hashCode());
                }
            });
            taskMap.putIfAbsent(request.hashCode(), task);
        } else {
            // Same chain step for files under 8 MiB, using a single PutObject request.
            PutObjectRequest request = new PutObjectRequest(mAliyunOssEntity.getBucket(), sliceBeanItem.path, sliceBeanItem.localPath);
            request.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
                @Override
                public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                    if (listener != null) {
                        sliceBeanItem.progress = currentSize * 1.0f / totalSize;
                        Float progressFloat = (index + sliceBeanItem.progress) * 1.0f / uploadFiles.size() * 100;
                        progressFloat = progressFloat > 100 ? 100 : progressFloat;
                        int progress = progressFloat.intValue();
                        listener.onProgress(progress);
                        Logger.logWithTag(TAG, "progress:" + progressFloat);
                    }
                }
            });

            mStartTime = System.currentTimeMillis();
            OSSAsyncTask task = mOss.asyncPutObject(request, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onSuccess(PutObjectRequest completedRequest, PutObjectResult result) {
                    if (listener != null) {
                        listener.onFileSuccess(sliceBeanItem.path);
                    }
                    taskMap.remove(request.hashCode());
                    // Advances the chain exactly as the resumable branch does.
                    upload(index + 1, uploadFiles, listener);
                }

                @Override
                public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                    if (listener != null) {
                        listener.onFileFailure(sliceBeanItem.path);
                        listener.onBatchComplete(CloudAdapter.UPLOAD_STORAGE_ALI, uploadFiles, false);
                    }
                    taskMap.remove(request.hashCode());
                }
            });
            taskMap.putIfAbsent(request.hashCode(), task);
        }
    }
}
