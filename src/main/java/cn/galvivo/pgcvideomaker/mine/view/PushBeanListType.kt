/*
 * Captures the generic type List<PushBean> so Gson can rebuild the cached push list.
 */
package cn.galvivo.pgcvideomaker.mine.view

import cn.galvivo.pgcvideomaker.bean.PushBean
import com.google.gson.reflect.TypeToken

class PushBeanListType:TypeToken<List<PushBean>>(){

}
