/*
 * Holds two strings with getters and setters. Both stay null until set, and the class is
 * Serializable, so a card can travel in an Intent or a Bundle.
 */
package cn.galvivo.module_chat.bean;

import java.io.Serializable;

/** A link card of a custom message: its text and the page it opens. */
public class UrlMessage implements Serializable {
    private String content;
    private String page;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }
}
