/*
 * Holds a list of rectangle items given as int left, top, right and bottom. The right edge starts
 * at 2000 when it is not set.
 */
package cn.galvivo.pgcvideomaker.module_h5.handler;

import java.util.List;

/**
 * H5 的滚动区域
 *
 */

public class WebHorizonScrollerAreaInfo {
    public List<WebHorizonScrollerAreaItem> list;

    public static class WebHorizonScrollerAreaItem {
        public int left;
        public int top;
        public int right = 2000;
        public int bottom;
    }
}
