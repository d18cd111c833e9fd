/*
 * Holds the settings for the page's top bar: whether it shows, whether it is translucent, two
 * background colors, the title color, and the buttons on each side. Each button is a Serializable
 * BtnItem that is compared by value.
 */
package cn.galvivo.pgcvideomaker.module_h5.bean;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.List;

/**
 * H5顶部标题栏设置项
 *
 */

public class H5TopBarSettingBean {
    public boolean show;//是否显示
    public boolean translucent;//是否透明
    public String background_color_1;//背景色1
    public String background_color_2;//背景色2
    public String title_color;//标题颜色
    public List<BtnItem> left_items;    //左侧按钮
    public List<BtnItem> right_items;   //右侧按钮

    public static class BtnItem implements Serializable {
        public String url;
        public String title;//title显示的内容
        public String color;//文字颜色
        public int width;//宽
        public int height;//高

        @Override
        public boolean equals(@Nullable Object obj) {
            if (obj instanceof BtnItem) {
                // Two buttons are equal only when all five fields match. TextUtils.equals treats
                // two null strings as equal, so two buttons with null url and title and the same
                // color and size count as equal. The instanceof test also accepts subclasses.
                if (TextUtils.equals(url, ((BtnItem) obj).url) && TextUtils.equals(title, ((BtnItem) obj).title) && TextUtils.equals(color, ((BtnItem) obj).color)
                        && width == ((BtnItem) obj).width && height == ((BtnItem) obj).height) {
                    return true;
                }
            }
            return false;
        }

    }

}
