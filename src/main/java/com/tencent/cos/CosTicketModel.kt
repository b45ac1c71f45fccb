/*
 * Mutable data holder whose string and long fields all default to empty or zero, marked @Keep so
 * code shrinking does not remove or rename it.
 */
package com.tencent.cos

import androidx.annotation.Keep

@Keep
data class CosTicketModel (
     var bucket: String = "",
     var expiration: String = "",
     var expiredTime: Long = 0,
     var region: String = "",
     var sessionToken: String = "",
     var startTime: Long = 0,
     var tmpDir: String = "",
     var tmpSecretId: String = "",
     var tmpSecretKey: String = "",

    /**
     * 代表要上传文件的绝对地址
     */
     var filePath: String = "",

    /**
     * 代表要上传COS路径的 **key**，
     * 比如 `/images/po/123.png`
     */
     var cosPathKey: String = ""

)
