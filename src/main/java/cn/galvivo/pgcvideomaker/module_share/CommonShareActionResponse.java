/*
 * Response holder; msg starts empty and result stays null unless set.
 */
package cn.galvivo.pgcvideomaker.module_share;

public class CommonShareActionResponse {
    public String msg = "";
    public Result result;

    public static class Result {
        public String picture_url;
    }
}
