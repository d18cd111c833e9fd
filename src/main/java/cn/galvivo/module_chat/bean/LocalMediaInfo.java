package cn.galvivo.module_chat.bean;

import java.io.Serializable;

/** A media file found on the device: its path, file name and the folder ("bucket") it is in. */
public class LocalMediaInfo implements Serializable {
    private String path;
    private String name;
    private String bucket;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBucket() {
        return bucket;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }
}
