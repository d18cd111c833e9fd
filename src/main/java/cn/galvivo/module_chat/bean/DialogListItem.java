/*
 * One row of a dialog list: an id, display text and a boxed color that starts as Color.BLACK.
 */
package cn.galvivo.module_chat.bean;

import android.graphics.Color;

/**
 * 对话框列表项目
 */
public class DialogListItem {
    public String id;
    public String text;
    public Integer color = Color.BLACK;

    /**
     * Stores color as given, so passing null replaces the black default with null.
     */
    public DialogListItem(String id, String text, Integer color) {
        this.id = id;
        this.text = text;
        this.color = color;
    }

    /**
     * Leaves color at its Color.BLACK default.
     */
    public DialogListItem(String id, String text) {
        this.id = id;
        this.text = text;
    }
}
