/*
 * Carries a set of code settings (phone number, signature name, template id, code length, expiry
 * time and keyword) and lets them pass between Android components as a Parcelable. Instances come
 * from the no-arg constructor with its defaults, from Builder.build(), or from a Parcel through
 * CREATOR. Builder collects values in its own public fields, and build() pushes them into a fresh
 * CodeConfig through the static apply* helpers, which call the final setters.
 */
package tech.obnelor.authcode;

import android.os.Parcel;
import android.os.Parcelable;

public class CodeConfig implements Parcelable {

    public String phoneNumber;
    public String signName; //签名名称
    public long expireTime;
    public int templateId = 1069; // 模板ID
    /**
     * The default of 4, like templateId's 1069, holds only for the no-arg constructor; the Parcel
     * constructor and Builder.build() overwrite both fields.
     */
    public int codeLength = 4;
    public String keyword; // a word the message must contain

    public CodeConfig(){

    }

    public int getCodeLength() {
        return codeLength;
    }

    public String getSignName() {
        return signName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public int getTemplateId() {
        return templateId;
    }

    public String getKeyword() {
        return keyword;
    }

    /**
     * The setters are final, so a subclass cannot change what the apply* helpers and build() end
     * up assigning.
     */
    public final void setCodeLength(int codeLength) {
        this.codeLength = codeLength;
    }

    public final void setSignName(String signName) {
        this.signName = signName;
    }

    public final void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public final void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public final void setTemplateId(int templateId) {
        this.templateId = templateId;
    }

    /**
     * Each apply* helper only forwards to the matching setter; keyword has no setter or helper, so
     * build() assigns that field directly.
     */
    public static void applyExpireTime(CodeConfig config,long expireTime){
        config.setExpireTime(expireTime);
    }

    public static void applyTemplateId(CodeConfig config,int templateId){
        config.setTemplateId(templateId);
    }

    public static void applyCodeLength(CodeConfig config,int codeLength){
        config.setCodeLength(codeLength);
    }

    public static void applyPhoneNumber(CodeConfig config,String phoneNumber){
        config.setPhoneNumber(phoneNumber);
    }

    public static void applySignName(CodeConfig config,String signName){
        config.setSignName(signName);
    }

    public static class Builder{

        public int codeLength;
        public String signName;
        public String phoneNumber;
        /**
         * No with method sets this field, so it stays 0 in the built config unless a caller
         * assigns the public field before calling build().
         */
        public long expireTime;
        public int templateId;
        public String keyword;

        /**
         * All six fields are copied unconditionally, so any not set on the builder become 0 or
         * null. For example, templateId becomes 0 instead of 1069, and codeLength becomes 0
         * instead of 4.
         */
        public CodeConfig build(){
            CodeConfig config = new CodeConfig();
            applyExpireTime(config,expireTime);
            applyTemplateId(config,templateId);
            applyCodeLength(config,codeLength);
            applyPhoneNumber(config,phoneNumber);
            applySignName(config,signName);
            config.keyword = keyword;
            return config;
        }

        public Builder withCodeLength(int codeLength){
            this.codeLength = codeLength;
            return this;
        }

        public Builder withPhoneNumber(String phoneNumber){
            this.phoneNumber = phoneNumber;
            return this;
        }

        public Builder withSignName(String signName){
            this.signName = signName;
            return this;
        }

        public Builder withTemplateId(int templateId){
            this.templateId = templateId;
            return this;
        }

        public Builder withKeyword(String keyword){
            this.keyword = keyword;
            return this;
        }

    }

    @Override
    public int describeContents() {
        // Zero means the parcelled data holds no file descriptors; every field is a primitive or a
        // String.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order must match the read order in CodeConfig(Parcel): codeLength,
        // phoneNumber, signName, expireTime, templateId, keyword. Reordering either side mixes up the
        // values.
        parcel.writeInt(this.codeLength);
        parcel.writeString(this.phoneNumber);
        parcel.writeString(this.signName);
        parcel.writeLong(this.expireTime);
        parcel.writeInt(this.templateId);
        parcel.writeString(this.keyword);
    }

    /**
     * Rebuilds a config from a Parcel written by writeToParcel; the String fields come back null
     * if they were null when written.
     */
    public CodeConfig(Parcel in) {
        this.codeLength = in.readInt();
        this.phoneNumber = in.readString();
        this.signName = in.readString();
        this.expireTime = in.readLong();
        this.templateId = in.readInt();
        this.keyword = in.readString();
    }

    /**
     * Android uses this static field to recreate CodeConfig instances from a Parcel; newArray
     * returns an array whose slots are all null.
     */
    public static final Creator<CodeConfig> CREATOR = new Creator<CodeConfig>() {
        @Override
        public CodeConfig createFromParcel(Parcel source) {
            return new CodeConfig(source);
        }

        @Override
        public CodeConfig[] newArray(int size) {
            return new CodeConfig[size];
        }
    };
}
