/*
 * Holds one row for a multi-type list adapter; getItemType returns itemType, so the adapter picks
 * the header or switch layout. Each constructor fills only its own kind's fields, leaving the
 * others null or 0.
 */
package cn.galvivo.pgcvideomaker.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * One row of the push settings list: type 1 is a group header (name, key), type 2 a switch (key,
 * title, group, val 1 on / 0 off).
 */
public class PushBean implements MultiItemEntity {
    public int itemType;
    public String name;
    public String key;
    public String title;
    public String group;
    public int val;

    public PushBean(int itemType, String name, String key) {
        this.itemType = itemType;
        this.name = name;
        this.key = key;
    }

    public PushBean(int itemType, String key, String title, String group, int val) {
        this.itemType = itemType;
        this.key = key;
        this.title = title;
        this.group = group;
        this.val = val;
    }

    @Override
    public int getItemType() {
        return itemType;
    }
}
