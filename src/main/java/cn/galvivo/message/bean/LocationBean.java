package cn.galvivo.message.bean;

import java.io.Serializable;

/**
 * 数据类：地理位置信息
 */

public class LocationBean implements Serializable {

    /**
     * 地图位置的省
     */
    public String province;
    /**
     * 地图名称name(北京市昌平区北七家镇亚热带植物中心)
     */
    public String name;
    /**
     * 经度
     */
    public String longitude;
    /**
     * 纬度
     */
    public String latitude;
    /**
     * 国家(中国)
     */
    public String country;
    /**
     * 区(昌平区)
     */
    public String adcode;
    /**
     * 城市(北京市)
     */
    public String city;
    /**
     * 街道(北七家)
     */
    public String district;
    /**
     * 地图返回的唯一id
     */
    public String poi_id;

}
