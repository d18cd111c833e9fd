/*
 * Serializable record of one device media file, with plain getters and setters and no checks.
 * Every field keeps the Java default, 0 or null, until set.
 */
package cn.galvivo.module_chat.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * A media file found on the device: its media-store id, path, file name, the folder ("bucket") it
 * is in and when it was taken.
 */
public class LocalMediaInfo implements Serializable {
    private long id;
    /**
     * The Date is shared by reference: the getter and setter hand out the same instance, so
     * changing that object elsewhere changes this record.
     */
    private Date createTime;
    private String path;
    private String name;
    private String bucket;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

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
