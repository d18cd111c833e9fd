/*
 * Describes one file to upload: its remote path, its local source, its type and target service,
 * its progress, and optional per-file storage and key fields. The Tencent adapter reads path and
 * localPath, and its batch upload writes progress as a weighted share rather than a plain 0 to 100
 * value. toString renders the object as JSON through JsonUtils.
 */
package cn.galvivo.upload;

import androidx.annotation.NonNull;

import app.util.JsonUtils;

public class UploadFile {
    /**
     文件的类型
     */
    public FILE_TYPE type;

    /**
     文件的相对路径
     */
    public String path;

    public String showMsg;

    public String url;

    public String md5;

    public String sha1;

    public String etag;

    /**
     文件长度
     */
    public Long length = 0L;

    /**
     0-100
     */
    public float progress;

    /**
     要上传的本地路径
     */
    public String localPath = "";

    /**
     * Defaults to the Tencent service unless it is set otherwise.
     */
    public TERMINAL terminal = TERMINAL.TENCENT_COS; //默认腾讯云

    public float base;

    /**
     是否开启了gzip
     */
    public boolean gzip = false;

    public String bucket;

    public String region;

    public String secret_id;

    public String secret_key;

    public String sign;

    public String token;

    /**
     * Each constant carries the service name string; TENCENT_COS carries "qcloud", the tag the
     * Tencent adapter passes to its callbacks.
     */
    public enum TERMINAL {
        ALI ("oss"), TENCENT_COS("qcloud");
        private String value;

        TERMINAL(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        ;
    }

    public enum FILE_TYPE {
        fmtp,
        sp,
        spm,
        drama,
        scbg,
        scconfig,
        sclogo,
        zp,
        zplogo,

        song,
        song15,

        sb,

        pz
    }

    public UploadFile() {
    }

    public UploadFile(String path) {
        this.path = path;
    }

    /**
     * The only constructor here that sets localPath; the other constructors leave it as an empty
     * string.
     */
    public UploadFile(String path, String localPath) {
        this.path = path;
        this.localPath = localPath;
    }

    public UploadFile(String showMsg, String path, FILE_TYPE type) {
        this.showMsg = showMsg;
        this.path = path;
        this.type = type;
    }

    public UploadFile(String showMsg, String path, FILE_TYPE type, boolean gzip) {
        this.showMsg = showMsg;
        this.path = path;
        this.type = type;
        this.gzip = gzip;
    }

    @NonNull
    @Override
    public String toString() {
        return JsonUtils.toJson(this);
    }
}
