/*
 * A second pair of fixed integer resource IDs, kept apart from the first.
 */
package cn.galvivo.message;

/**
 * 资源ID列表2
 */
public final class MessageResourceIdsSecondary {

    public static final int firstResId = 2131820920;

    public static final int secondResId = 2131820923;

}
