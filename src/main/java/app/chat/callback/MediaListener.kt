/*
 * Callback that receives the list of media items the user selected.
 */
package app.chat.callback

import cn.galvivo.module_chat.bean.MediaInfo

interface MediaListener {
    fun onMediaSelected(mList: List<MediaInfo>)
}
