/*
 * EventBus message carrying a photo position; pos stays -1 until set.
 */
package cn.galvivo.module_chat.event;

public class RemovePhotoEvent extends EventBusMessage {

    public int pos = -1;

    public RemovePhotoEvent(String msg) {
        super(msg);
    }

}
