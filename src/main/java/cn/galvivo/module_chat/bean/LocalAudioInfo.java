/*
 * Adds only the length to the shared media fields. It is 0 until set, and the class stays
 * Serializable through its parent.
 */
package cn.galvivo.module_chat.bean;

/** An audio file found on the device, with its length in seconds. */
public class LocalAudioInfo extends LocalMediaInfo {
    private int length;

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }
}
