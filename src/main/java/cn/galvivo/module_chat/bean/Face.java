/*
 * Keeps three strings with plain getters and setters, and all three are null until set. Being
 * Serializable, a sticker can be put into an Intent extra or a Bundle.
 */
package cn.galvivo.module_chat.bean;

import java.io.Serializable;

/** A sticker of the chat's face panel: its name, the still cover and the animated image. */
public class Face implements Serializable {
    private String name;
    private String coverPath;
    private String path;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
