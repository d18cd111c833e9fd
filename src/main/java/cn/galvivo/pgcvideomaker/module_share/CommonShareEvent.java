/*
 * Event wrapping a JSONObject payload, stored by reference.
 */
package cn.galvivo.pgcvideomaker.module_share;

import org.json.JSONObject;

public class CommonShareEvent {
    public JSONObject msg;
    public CommonShareEvent(JSONObject msg){
        this.msg=msg;
    }
}
