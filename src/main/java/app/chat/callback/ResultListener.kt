/*
 * Callback that receives the AudioRecorder when a recording result is ready.
 */
package app.chat.callback

import cn.galvivo.module_chat.util.AudioRecorder

interface ResultListener {
    fun onResult(r: AudioRecorder)
}
