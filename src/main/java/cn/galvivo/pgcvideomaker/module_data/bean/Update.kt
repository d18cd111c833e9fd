package cn.galvivo.pgcvideomaker.module_data.bean

//更新 update
data class Update(
  var intro: String = "",
  var upgrade: String = "",
  var upgrade_url: String = ""
)
