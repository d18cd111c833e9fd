/*
 * Carries server-sent realtime settings: domains, CDN URLs, server time and several string lists.
 */
package cn.galvivo.pgcvideomaker.module_data.bean;

import java.util.ArrayList;

import app.util.JsonUtils;

public class RealtimeSettingBean {
    public String cdn_url;
    public String cdn_bj_url;
    public String colorv_domain = "";
    public String web_domain = "";
    public long server_time;

    public volatile ArrayList<String> colorv_domains;
    public volatile ArrayList<String> encrypt_uri_list;
    public volatile ArrayList<String> trace_white_event;
    public EvvivoConfig evvivo_config;

    @Override
    public String toString() {
        // Renders the whole object as JSON through JsonUtils rather than listing fields by hand.
        return JsonUtils.toJson(this);
    }
}
