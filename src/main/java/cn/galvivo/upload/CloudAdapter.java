/*
 * Front door for uploads: asks the server for upload signatures, then hands the files to the OSS
 * or COS adapter that the response names. getSign measures each file's length and MD5, posts them
 * with the storage and place, and on the main thread joins the returned file entries to local
 * paths by matching etag to MD5. The storage field of the response, not the one requested, picks
 * the backend, and COS credentials are copied into a TencentCosEntity before delegating. The
 * callback interfaces carry results back, and cancelUpload fans out to both adapters.
 */
package cn.galvivo.upload;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import api.ApiClient;

import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.upload.bean.UploadSignatureBean;
import cn.galvivo.upload.bean.UploadSignatureBody;
import cn.galvivo.upload.bean.UploadSignatureBodyFile;
import cn.galvivo.upload.bean.UploadSignatureToken;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.blankj.utilcode.util.CollectionUtils;
import app.util.HashUtil;
import app.util.Logger;

public enum  CloudAdapter {
    INSTANCE;

    private static final String TAG = "CloudAdapter";
    /**
     * Storage names sent in the request and compared with the response; "oss" routes to the Aliyun
     * adapter and any other value to the Tencent adapter.
     */
    public static final String UPLOAD_STORAGE_QCLOUD = "qcloud";
    public static final String UPLOAD_STORAGE_ALI = "oss";

    /**
     * Values for the request's place field.
     */
    public static final String UPLOAD_PLACE_USER_ICON = "user_icon";
    public static final String UPLOAD_PLACE_USER_PHOTO = "user_photo";
    public static final String UPLOAD_PLACE_GROUP_ICON = "group_icon";
    public static final String UPLOAD_PLACE_GROUP_PHOTO = "group_photo";
    public static final String UPLOAD_PLACE_GROUP_MATERIAL = "group_material";
    public static final String UPLOAD_PLACE_FEEDBACK = "feedback";

    /**
     * Requests qcloud storage with no listener.
     */
    public void batchUpload(List<UploadFile> filesData, String storage) {
        batchUpload(filesData, UPLOAD_STORAGE_QCLOUD, null);
    }

    /**
     * Forwards qcloud as the storage and this method's second argument as the place.
     */
    public void batchUpload(List<UploadFile> filesData, String storage, BatchUploadCallback listener) {
        batchUpload(filesData, UPLOAD_STORAGE_QCLOUD, storage, listener);
    }

    public void batchUpload(List<UploadFile> filesData, String storage, String place, BatchUploadCallback listener) {
        // The upload starts only from the signature callback, so nothing is sent before the server
        // answers.
        getSign(filesData, storage, place, new SignatureCallback() {
            @Override
            public void onSuccess(UploadSignatureBean data) {
                if (UPLOAD_STORAGE_ALI.equals(data.getStorage())) {
                    batchUploadToALi(data, listener);
                } else {
                    batchUploadToQCloud(data, listener);
                }
            }

            @Override
            public void onFailure(String msg) {
                Logger.logWithTag(TAG, msg);
                if (listener != null) {
                    // On signature failure the batch listener gets onFileFailure with the error
                    // message instead of a path, and onBatchComplete is not called.
                    listener.onFileFailure(msg);
                }
            }
        });
    }

    public void upload(UploadFile uploadFile, String storage) {
        // Forwards qcloud as the storage and this method's second argument as the place, with no
        // listener.
        upload(uploadFile, UPLOAD_STORAGE_QCLOUD, storage);
    }

    public void upload(UploadFile uploadFile, String storage, UploadCallback listener) {
        upload(uploadFile, UPLOAD_STORAGE_QCLOUD, storage, listener);
    }

    public void upload(UploadFile uploadFile, String storage, String place) {
        upload(uploadFile, storage, place, null);
    }

    /**
     * Wraps the file in a one-element signature request; only the first returned file is uploaded.
     */
    public void upload(UploadFile uploadFile, String storage, String place, UploadCallback listener) {
        getSign(uploadFile, storage, place, new SignatureCallback() {
            @Override
            public void onSuccess(UploadSignatureBean data) {
                if (UPLOAD_STORAGE_ALI.equals(data.getStorage())) {
                    uploadToALi(data, listener);
                } else {
                    uploadToQCloud(data, listener);
                }
            }

            @Override
            public void onFailure(String msg) {
                Logger.logWithTag(TAG, msg);
                if (listener != null) {
                    listener.onFailure(msg);
                }
            }
        });
    }

    private void batchUploadToALi(UploadSignatureBean uploadSignatureBean, BatchUploadCallback listener) {
        // The returned file entries carry the localPath that getSign filled in by MD5 match.
        AliyunCloudAdapter.INSTANCE.batchUpload(uploadSignatureBean.getOss(), uploadSignatureBean.getFiles(), listener);
    }

    private void batchUploadToQCloud(UploadSignatureBean uploadSignatureBean, BatchUploadCallback listener) {
        if (uploadSignatureBean == null) {
            Logger.logWithTag(TAG, "uploadToQCloud uploadSignatureBean is null");
            return;
        }
        // Without a qcloud token in the response, the Tencent adapter keeps whatever entity it was
        // given earlier.
        UploadSignatureToken dataBean = uploadSignatureBean.getQcloud();
        if (dataBean != null) {
            TencentCosEntity tencentCosEntity = new TencentCosEntity();
            tencentCosEntity.setRegion(dataBean.getRegion());
            tencentCosEntity.setBucket(dataBean.getBucket());
            tencentCosEntity.setSecret_id(dataBean.getSecret_id());
            tencentCosEntity.setSecret_key(dataBean.getSecret_key());
            tencentCosEntity.setToken(dataBean.getToken());
            tencentCosEntity.setStart_data(dataBean.getStart_date());
            tencentCosEntity.setExpiration(dataBean.getExpiration_date());
            TencentCloudAdapter.INSTANCE.setmTencentCosEntity(tencentCosEntity);
        }
        TencentCloudAdapter.INSTANCE.batchUpload(uploadSignatureBean.getFiles(), listener);
    }

    private void uploadToALi(UploadSignatureBean uploadSignatureBean, UploadCallback listener) {
        // Returns without calling the listener when there is nothing to upload.
        if (uploadSignatureBean == null || CollectionUtils.isEmpty(uploadSignatureBean.getFiles())) {
            return;
        }
        AliyunCloudAdapter.INSTANCE.upload(uploadSignatureBean.getOss(), uploadSignatureBean.getFiles().get(0), listener);
    }

    private void uploadToQCloud(UploadSignatureBean uploadSignatureBean, UploadCallback listener) {
        if (uploadSignatureBean == null) {
            Logger.logWithTag(TAG, "uploadToQCloud uploadSignatureBean is null");
            return;
        }
        UploadSignatureToken dataBean = uploadSignatureBean.getQcloud();
        if (dataBean != null) {
            TencentCosEntity tencentCosEntity = new TencentCosEntity();
            tencentCosEntity.setRegion(dataBean.getRegion());
            tencentCosEntity.setBucket(dataBean.getBucket());
            tencentCosEntity.setSecret_id(dataBean.getSecret_id());
            tencentCosEntity.setSecret_key(dataBean.getSecret_key());
            tencentCosEntity.setToken(dataBean.getToken());
            tencentCosEntity.setStart_data(dataBean.getStart_date());
            tencentCosEntity.setExpiration(dataBean.getExpiration_date());
            TencentCloudAdapter.INSTANCE.setmTencentCosEntity(tencentCosEntity);
        }
        // Only the first returned file is uploaded.
        TencentCloudAdapter.INSTANCE.upload(uploadSignatureBean.getFiles().get(0), listener);
    }

    public void cancelUpload() {
        TencentCloudAdapter.INSTANCE.cancelUpload();
        AliyunCloudAdapter.INSTANCE.cancelUpload();
    }

    /**
     * Single-file form: wraps the file in a new list and reuses the batch request.
     */
    public static void getSign(UploadFile uploadFile, String storage, String place, SignatureCallback listener) {
        List<UploadFile> tmp = new ArrayList<>();
        tmp.add(uploadFile);
        getSign(tmp, storage, place, listener);
    }

    public static void getSign(List<UploadFile> filesData, String storage, String place, SignatureCallback listener) {
        // A null or empty list fails at once with a fixed message and makes no request.
        if (filesData == null || filesData.size() == 0) {
            if (listener != null) {
                listener.onFailure("\u7a7a\u6587\u4ef6");
            }
            return;
        }
        UploadSignatureBody body = new UploadSignatureBody();
        List<UploadSignatureBodyFile> signatureBodyFiles = new ArrayList<>();
        for (UploadFile uploadFile : filesData) {
            // Length and MD5 are computed on the calling thread and written back into the caller's
            // UploadFile objects; the MD5 is sent as each file's etag, which the mapping below
            // relies on.
            uploadFile.length = new File(uploadFile.localPath).length();
            uploadFile.md5 = HashUtil.fileMd5(uploadFile.localPath);
            UploadSignatureBodyFile bodyFile = new UploadSignatureBodyFile();
            bodyFile.setPath(uploadFile.path);
            bodyFile.setLength(uploadFile.length);
            bodyFile.setEtag(uploadFile.md5);
            signatureBodyFiles.add(bodyFile);
        }
        // Empty storage falls back to qcloud; a null place is sent as an empty string.
        body.setStorage(TextUtils.isEmpty(storage)? UPLOAD_STORAGE_QCLOUD : storage);
        body.setFiles(signatureBodyFiles);
        body.setPlace(place == null ? "" : place);
        UploadSignatureApi api = ApiClient.INSTANCE.create(UploadSignatureApi.class);
        // The request runs on the io scheduler and every callback below runs on the Android main
        // thread.
        api.requestUploadSignature(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<BaseResponse<UploadSignatureBean>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable disposable) {

                    }

                    @Override
                    public void onSuccess(@NonNull BaseResponse<UploadSignatureBean> res) {
                        Logger.logWithTag(TAG, "getSign onSuccess, res.data = " + res.data);
                        // Only state 200 with non-null data counts as success.
                        if (res.data == null || res.state != 200) {
                            if (listener != null) {
                                listener.onFailure("response error");
                            }
                            return;
                        }
                        if (CollectionUtils.isEmpty(res.data.getFiles())) {
                            if (listener != null) {
                                listener.onFailure("response files error");
                            }
                            return;
                        }
                        // 建立上传文件和本地文件的映射
                        for (int i = 0; i < res.data.getFiles().size(); i++) {
                            // Each returned file takes the localPath of the first input with the
                            // same MD5, so two inputs with identical content both map to the first
                            // one's path; a returned entry with no match is left unchanged.
                            for (int j = 0; j < filesData.size(); j++) {
                                if (TextUtils.equals(res.data.getFiles().get(i).etag, filesData.get(j).md5)) {
                                    res.data.getFiles().get(i).localPath = filesData.get(j).localPath;
                                    break;
                                }
                            }
                        }
                        if (listener != null) {
                            listener.onSuccess(res.data);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        Logger.logWithTag(TAG, "getSign onError, e = " + e);
                        if (listener != null) {
                            // Network and parse errors reach the listener as the throwable's
                            // localized message.
                            listener.onFailure(e.getLocalizedMessage());
                        }
                    }
                });
    }

    /**
     * onFileSuccess and onFileFailure receive an object key, or an error message when signing
     * fails; onProgress carries whole percentages from 0 to 100.
     */
    public interface BatchUploadCallback {
        void onFileSuccess(String src);         // 一个文件上传成功回调
        void onFileFailure(String src);         // 一个文件上传失败回调
        void onBatchComplete(String storage, List<UploadFile> filesData, boolean result);               // 批量上传完成回调
        void onProgress(int progress);
    }

    /**
     * onSuccess2 receives the storage name and the uploaded file; in the Aliyun adapter the
     * onProgress values never decrease within one upload.
     */
    public interface UploadCallback {
        void onSuccess2(String storage, UploadFile uploadFile);
        void onFailure(String msg);
        void onProgress(int progress);
    }

    /**
     * Delivers the signature response with local paths already attached, or a failure message.
     */
    public interface SignatureCallback {
        void onSuccess(UploadSignatureBean body);
        void onFailure(String msg);
    }
}
