/*
 * Holds a located point (coordinates plus administrative address parts) that can be passed between
 * Android components as a Parcel. Instances come either from LocationBuilder.build(), which first
 * composes the full address text from the parts and then hands the builder to the private
 * constructor, or from the Parcel constructor via CREATOR. The private constructor copies each
 * field through the builder's static getters, so lastUpdateTime and sdk keep their field defaults
 * on built instances. writeToParcel and the Parcel constructor share a fixed field order that acts
 * as the wire format.
 */
package cn.galvivo.location;

import android.os.Parcel;
import android.os.Parcelable;

public class Location implements Parcelable {
    public double lat;
    public double lng;
    public String country;
    public String countryCode;
    public String province;
    public String city;
    public String cityCode;
    public String district;
    public String street;
    public String streetNumber;
    public String address;
    public String adcode;
    public String town;
    /**
     * Neither the builder nor the private constructor assigns this, so it stays 0 unless set
     * directly or restored from a parcel.
     */
    public long lastUpdateTime = 0;

    /**
     * Not written to or read from the parcel, so an unparceled copy always carries this initial
     * value.
     */
    public String sdk = "amap";

    @Override
    public String toString() {
        // Labels lat and lng as latitude and longitude, and leaves out sdk.
        return "Location{" +
                "latitude=" + lat +
                ", longitude=" + lng +
                ", country='" + country + '\'' +
                ", countryCode='" + countryCode + '\'' +
                ", province='" + province + '\'' +
                ", city='" + city + '\'' +
                ", cityCode='" + cityCode + '\'' +
                ", district='" + district + '\'' +
                ", street='" + street + '\'' +
                ", streetNumber='" + streetNumber + '\'' +
                ", address='" + address + '\'' +
                ", adcode='" + adcode + '\'' +
                ", town='" + town + '\'' +
                ", lastUpdateTime=" + lastUpdateTime +
                '}';
    }

    @Override
    public int describeContents() {
        // Returns 0 because the flattened fields are only primitives and strings, with no file
        // descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcels are read back by position, not by name, so this order must match the Parcel
        // constructor exactly; swapping two writeString lines would silently swap those values on
        // the other side.
        dest.writeDouble(lat);
        dest.writeDouble(lng);
        dest.writeString(country);
        dest.writeString(countryCode);
        dest.writeString(province);
        dest.writeString(city);
        dest.writeString(cityCode);
        dest.writeString(district);
        dest.writeString(street);
        dest.writeString(streetNumber);
        dest.writeString(address);
        dest.writeString(adcode);
        dest.writeString(town);
        dest.writeLong(lastUpdateTime);
    }

    /**
     * The Parcelable mechanism looks up this static field to rebuild instances; each one is
     * delegated to the Parcel constructor.
     */
    public static final Creator<Location> CREATOR = new Creator<Location>() {
        @Override
        public Location createFromParcel(Parcel in) {
            return new Location(in);
        }

        @Override
        public Location[] newArray(int size) {
            // The array's elements start as null; the framework fills them.
            return new Location[size];
        }
    };

    /**
     * Reached only from build(), which has already composed the address field before this copy
     * runs.
     */
    private Location(LocationBuilder builder) {
        lat = builder.getLat(builder);
        lng = builder.getLng(builder);
        country = builder.getCountry(builder);
        countryCode = builder.getCountryCode(builder);
        province = builder.getProvince(builder);
        city = builder.getCity(builder);
        cityCode = builder.getCityCode(builder);
        district = builder.getDistrict(builder);
        street = builder.getStreet(builder);
        streetNumber = builder.getStreetNumber(builder);
        address = builder.getAddress(builder);
        adcode = builder.getAdcode(builder);
        town = builder.getTown(builder);
    }

    /**
     * Must be handed a parcel positioned at the start of a record written by writeToParcel, since
     * it consumes the fields in that same order, ending with lastUpdateTime.
     */
    public Location(Parcel in) {
        lat = in.readDouble();
        lng = in.readDouble();
        country = in.readString();
        countryCode = in.readString();
        province = in.readString();
        city = in.readString();
        cityCode = in.readString();
        district = in.readString();
        street = in.readString();
        streetNumber = in.readString();
        address = in.readString();
        adcode = in.readString();
        town = in.readString();
        lastUpdateTime = in.readLong();
    }

    //---------------------------------------------------------------------------------
    //=========================== Builder ====================================
    //---------------------------------------------------------------------------------

    public static class LocationBuilder{
        /**
         * Left at 0.0 when setLat or setLng is never called.
         */
        public double latitude;
        public double longitude;
        /**
         * Each part defaults to an empty string, so an unset part adds nothing to the composed
         * address; a part is null only if null is passed in or assigned.
         */
        public String country = "";
        public String countryCode = "";
        public String province = "";
        public String city = "";
        public String cityCode = "";
        public String district = "";
        public String street = "";
        public String streetNumber = "";
        public String address = "";
        public String adcode = "";
        public String town = "";

        public LocationBuilder(){ }

        /**
         * Static, taking the builder explicitly; the Location constructor calls them through the
         * builder instance.
         */
        public static double getLat(LocationBuilder builder){
            return builder.latitude;
        }

        public static double getLng(LocationBuilder builder){
            return builder.longitude;
        }

        public static String getAddress(LocationBuilder builder){
            return builder.address;
        }

        public static String getAdcode(LocationBuilder builder){
            return builder.adcode;
        }

        public static String getTown(LocationBuilder builder){
            return builder.town;
        }

        public static String getCountry(LocationBuilder builder){
            return builder.country;
        }

        public static String getCountryCode(LocationBuilder builder){
            return builder.countryCode;
        }

        public static String getProvince(LocationBuilder builder){
            return builder.province;
        }

        public static String getCity(LocationBuilder builder){
            return builder.city;
        }

        public static String getCityCode(LocationBuilder builder){
            return builder.cityCode;
        }

        public static String getDistrict(LocationBuilder builder){
            return builder.district;
        }

        public static String getStreet(LocationBuilder builder){
            return builder.street;
        }

        public static String getStreetNumber(LocationBuilder builder){
            return builder.streetNumber;
        }

        /**
         * Each setter returns this for chaining; countryCode, street, streetNumber, town and
         * address have no setter and are set by assigning the public field.
         */
        public LocationBuilder setLat(double latitude) {
            this.latitude = latitude;
            return this;
        }

        public LocationBuilder setLng(double longitude) {
            this.longitude = longitude;
            return this;
        }

        public LocationBuilder setCountry(String country) {
            this.country = country;
            return this;
        }

        public LocationBuilder setProvince(String province) {
            this.province = province;
            return this;
        }

        public LocationBuilder setCity(String city) {
            this.city = city;
            return this;
        }

        public LocationBuilder setCityCode(String cityCode) {
            this.cityCode = cityCode;
            return this;
        }

        public LocationBuilder setDistrict(String district) {
            this.district = district;
            return this;
        }

        public LocationBuilder setAdcode(String adcode) {
            this.adcode = adcode;
            return this;
        }

        public Location build(){
            // Compose the address from the parts, skipping a city or district that repeats the level above
            StringBuffer sb = new StringBuffer();
            if (country != null) {
                sb.append(country);
            }
            if (province != null) {
                sb.append(province);
            }
            // A city equal to its province is skipped, e.g. province "北京市" with city "北京市" adds
            // only one "北京市"; when province is null the city is never appended.
            if (province != null && city != null && !province.equals(city)) {
                sb.append(city);
            }
            // The district is checked against the city only when a city exists; with a null city
            // it is always appended.
            if (district != null) {
                if (city != null) {
                    if (!city.equals(district)) {
                        sb.append(district);
                    }
                } else {
                    sb.append(district);
                }
            }
            if (town != null) {
                sb.append(town);
            }
            if (street != null) {
                sb.append(street);
            }
            if (streetNumber != null) {
                sb.append(streetNumber);
            }
            // A non-empty composition replaces any address assigned directly; only when every part
            // is empty or null does that assigned value survive. Example: country "中国", province
            // "广东省", city "深圳市", district "南山区", rest empty gives "中国广东省深圳市南山区".
            if (sb.length() > 0) {
                address = sb.toString();
            }
            return new Location(this);
        }

    }

}
