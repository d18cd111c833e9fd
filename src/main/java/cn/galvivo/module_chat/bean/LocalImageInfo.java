/*
 * Marks a local media item as an image, adding no state to LocalMediaInfo.
 */
package cn.galvivo.module_chat.bean;

public class LocalImageInfo extends LocalMediaInfo{

    private static final long serialVersionUID = -1L;

}
