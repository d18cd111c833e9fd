package cn.galvivo.pgcvideomaker.module_data.bean

//统计 stats
data class Stats(
  var count: Int = 10,
  var interval: Int = 10,
  var url: String? = ""
)
