/*
 * Empty interface: implementing it adds a type but requires no methods.
 */
package cn.galvivo.message.bean;

public interface Works {
}
