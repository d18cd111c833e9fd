/*
 * Holds one tracked event for upload: its id and trigger time, a free-form data map, and the app
 * id, package name and channel it came from.
 */
package cn.galvivo.pgcvideomaker.module_data.bean;

import java.util.Map;

public class DataBean {
    /*
     * 关键事件Id
     */
    private String event_id;
    /*
     * 埋点触发时间
     */
    private Long event_time;

    /**
     * Raw Map, so keys and values may be of any type; the getter hands back this same map, not a
     * copy.
     */
    private Map event_data;


    /*
     * 应用id
     */
    private String app_id;
    /*
     * 包名
     */
    private String app_name;
    /*
     * 产品渠道
     */
    private String channel;

    /**
     * Stores each argument as given, with no null checks, so the caller's map stays shared with
     * this object.
     */
    public DataBean(String event_id, Long event_time, Map event_data, String app_id, String app_name, String channel) {
        this.event_id = event_id;
        this.event_time = event_time;
        this.event_data = event_data;
        this.app_id = app_id;
        this.app_name = app_name;
        this.channel = channel;
    }

    public String getApp_id() {
        return app_id;
    }

    public String getApp_name() {
        return app_name;
    }

    public String getChannel() {
        return channel;
    }

    public Map getEvent_data() {
        return event_data;
    }

    public String getEvent_id() {
        return event_id;
    }

    /**
     * Boxed Long, so it may be null; unboxing a null into a long throws NullPointerException.
     */
    public Long getEvent_time() {
        return event_time;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setEvent_data(Map event_data) {
        this.event_data = event_data;
    }

    public void setEvent_id(String event_id) {
        this.event_id = event_id;
    }

    public void setEvent_time(Long event_time) {
        this.event_time = event_time;
    }
}
