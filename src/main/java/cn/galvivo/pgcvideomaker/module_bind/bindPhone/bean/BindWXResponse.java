/*
 * Carries four public response fields and has no logic of its own.
 */
package cn.galvivo.pgcvideomaker.module_bind.bindPhone.bean;

public class BindWXResponse {
    public String msg;
    public String atk;
    public int style;
    public String id;
}
