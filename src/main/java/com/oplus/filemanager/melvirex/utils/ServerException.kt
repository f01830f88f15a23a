package com.oplus.filemanager.melvirex.utils

/**
 * 功能描述: 服务异常
 */
class ServerException(val code: Int = -1,message: String) : Exception(message)
