/*
 * Stores and reads app settings as key/value pairs in a private SharedPreferences file named
 * "colorv_group_setting", reached through the single enum constant INSTANCE. Reads go straight to
 * the preferences, and every write goes through one shared editor and is committed at once.
 */
package cn.galvivo.pgcvideomaker.module_data.sp;

import android.content.Context;
import android.content.SharedPreferences;

import app.AppContext;

public enum SettingPreference {
    INSTANCE;

    public static final String IS_FIRST_LOAD = "is_first_load";

    public static final String OAID_CERT_PEM_CONFIG = "oaid_cert_pem_config";

    /**
     * Enum constants are built before the other static fields, so INSTANCE and its preferences
     * already exist here; the value is read once at class load and falls back to "oaid_cert.pem"
     * when the key is absent.
     */
    public static String oaidCertPemName = SettingPreference.INSTANCE.getAttributeString(OAID_CERT_PEM_CONFIG, "oaid_cert.pem");

    private SharedPreferences mPreferences = AppContext.INSTANCE.getAppContext().getSharedPreferences("colorv_group_setting", Context.MODE_PRIVATE);
    /**
     * One editor is shared by all setters; each setter puts a single value and calls commit, which
     * writes synchronously and returns only when the write has finished.
     */
    private SharedPreferences.Editor editor = mPreferences.edit();

    public boolean getAttributeBoolean(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    /**
     * The boxed default is unboxed for getFloat, so a null defValue throws NullPointerException;
     * the same holds for the Int and Long getters and for the boxed setter arguments.
     */
    public Float getAttributeFloat(String key, Float defValue) {
        return mPreferences.getFloat(key, defValue);
    }

    public Integer getAttributeInt(String key, Integer defValue) {
        return mPreferences.getInt(key, defValue);
    }

    public Long getAttributeLong(String key, Long defValue) {
        return mPreferences.getLong(key, defValue);
    }

    public String getAttributeString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public void setAttributeBoolean(String key, boolean attribute) {
        editor.putBoolean(key, attribute);
        editor.commit();
    }

    public void setAttributeFloat(String key, Float attribute) {
        editor.putFloat(key, attribute).commit();
    }

    public void setAttributeInt(String key, Integer attribute) {
        editor.putInt(key, attribute).commit();
    }

    public void setAttributeLong(String key, Long attribute) {
        editor.putLong(key, attribute).commit();
    }

    public void setAttributeString(String key, String attribute) {
        editor.putString(key, attribute).commit();
    }
}
