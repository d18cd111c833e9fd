/*
 * Plain serializable holder for a named place: coordinates kept as strings, alongside its address
 * parts and identifiers.
 */
package cn.galvivo.module_chat.bean;

import java.io.Serializable;

public class LocationBean implements Serializable {
    public String name;
    public String latitude;
    public String longitude;
    public String city;
    public String province;
    public String country;
    public String adcode;
    public String district;
    public String poi_id;
}
