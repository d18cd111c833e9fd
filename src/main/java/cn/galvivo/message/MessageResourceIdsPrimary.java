/*
 * Holds two fixed integer resource IDs used by the message package.
 */
package cn.galvivo.message;

/**
 * 资源ID列表
 */
public final class MessageResourceIdsPrimary {

    public static final int firstResId = 2131099950;

    public static final int secondResId = 2131099962;

}
