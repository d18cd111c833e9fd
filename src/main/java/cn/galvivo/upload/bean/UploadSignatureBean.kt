/*
 * Upload signature data; storage and qcloud have defaults, but files and oss must be passed in.
 */
package cn.galvivo.upload.bean

import cn.galvivo.upload.AliyunOssEntity
import cn.galvivo.upload.UploadFile


data class  UploadSignatureBean (var storage:String = "",
                                 var qcloud: UploadSignatureToken = UploadSignatureToken(),
                                 var files: List<UploadFile>,
                                var  oss:AliyunOssEntity

){
    /**
     * Output labels qcloud as token and leaves oss out.
     */
    override fun toString(): String {
        return "UploadSignatureBean(storage='$storage', token=$qcloud,files=$files)"
    }
}
