/*
 * Empty final class with no members; being final, it cannot be extended.
 */
package cn.galvivo.module_chat.bean;

public final class BeanUtils {
}
