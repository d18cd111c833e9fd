/*
 * Declares a memberless marker interface that types can implement as a shared supertype.
 */
package cn.galvivo.message.bean

interface FlyBean
