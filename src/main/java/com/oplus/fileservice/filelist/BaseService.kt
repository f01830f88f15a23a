/*
 * The base class for the file-list services. It holds the request parameters that subclasses fill
 * from bind extras through protected setters, a Gson limited to @Expose fields, and an external SD
 * path that is resolved lazily.
 */
package com.oplus.fileservice.filelist

import android.app.Service
import com.velvatra.common.MyApplication
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import app.animation.VolumeEnvironment

/**
 * 文件列表服务基类
 */
abstract class BaseService : Service() {

    companion object {
    }

    var selectedPath: String? = null
        protected set
    @Volatile
    private var mStoragePath: String? = null
    protected val gson: Gson = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
    var pageNo = 1
        protected set

    var pageSize = 50
        protected set
    var sortOrder = 0
        protected set

    var needThumbnail = true
        protected set

    fun getStoragePath(): String? {
        mStoragePath?.let { return it } ?: run {
            mStoragePath = VolumeEnvironment.resolveExternalSdDir(MyApplication.getAppContext())
        }
        return mStoragePath
    }

}
