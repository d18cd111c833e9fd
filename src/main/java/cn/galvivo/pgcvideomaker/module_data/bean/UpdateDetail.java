/*
 * Describes an available app update, with a default title and description that hold until
 * overwritten.
 */
package cn.galvivo.pgcvideomaker.module_data.bean;

public class UpdateDetail {
    public String title = "新版本升级";//标题
    public String info = "已在wifi下为您下载新版本安装包";//描述

    public String intro;
    public String apk_path;
    public String detail;
    public String upgrade;
    public String upgrade_url;
    public String version;
    public String apk_md5;
}
