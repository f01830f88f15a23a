package com.heytap.nearx.track.internal.storage.db

import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import convert.TrackDataConverters
import convert.UriEncoder
import trackinit.TrackInitializer
import config.ConfigManager
import logging.Logger
import registry.ModuleRegistry

class ConfigProvider : ContentProvider() {

    private val mainIo  by lazy(MainIoFactory.instance)

    override fun onCreate(): Boolean {
        return true
    }


    override fun query(
        p0: Uri, p1: Array<out String>?, p2: String?,
        p3: Array<out String>?, p4: String?
    ): Cursor? {
        return null
    }

    override fun getType(p0: Uri): String? {
        return null
    }


    override fun insert(p0: Uri, p1: ContentValues?): Uri? {
        return null
    }

    override fun delete(p0: Uri, p1: String?, p2: Array<out String>?): Int {
        return 0
    }

    override fun update(
        uri: Uri, values: ContentValues?, selection: String?,
        selectionArgs: Array<out String>?
    ): Int {
        Logger.log("ConfigProvider  update   Uri is $uri and value is $values ", "ProcessData")
        val path =uri.pathSegments
        val moduleId= path[0]
        val methodName=path[1]
        if (values == null) return 0
        when (methodName) {
            "bindTrackContext" -> {
                if (TrackInitializer.isInitialized()) return 0
                synchronized(TrackInitializer) {
                    if (!TrackInitializer.isInitialized()) {
                        if (context?.applicationContext != null) {
                            TrackInitializer.init(
                                context!!.applicationContext as Application,
                                TrackDataConverters.instance.toConfig(values)
                            )
                        }
                    }
                }
            }
            "insertOrUpdateModuleConfig" -> {
                ensureTrackInit()
                insertOrUpdateModuleConfig(moduleId,values)
            }
            "insertOrUpdateModuleIdData" -> {
                ensureTrackInit()
                insertOrUpdateModuleIdData(moduleId,values)
            }
            "queryModuleIds" -> {
                ensureTrackInit()
                queryModuleIds(moduleId,values)
            }
            "queryModuleConfig" ->{
                ensureTrackInit()
                queryModuleConfig(moduleId,values)
            }

        }
        return 0
    }

    /**
     * 确保埋点模块已初始化
     */
    private fun ensureTrackInit() {
        if (!TrackInitializer.isInitialized() && context != null) {
            TrackInitializer.init((context as Application))
        }
    }

    /**
     * 更新或者插入模块配置
     */
    private fun insertOrUpdateModuleConfig(moduleId: String,values: ContentValues) {
        val moduleConfig = TrackDataConverters.instance.toModuleConfig(values)
        mainIo.insertOrUpdateModuleConfig(moduleConfig) {
            invokeCallBackInfo(moduleId,values,null,null,"insertOrUpdateModuleConfig")
        }

    }

    private fun invokeCallBackInfo(moduleId: String,values: ContentValues,
                                   type: String?,obj: Any?,methodName: String) {
        val callBackUri = UriConfig.instance.baseUri()+"/"+moduleId+"/"+methodName+"/"+values.getAsString("callbackID")+
                "/"+(type ?: "unknown")+"/"

        val address = when(type){
            "Set" -> {
                "$obj"
            }
            "ModuleConfig" -> {
                if (obj !=null) TrackDataConverters.instance.serialize(obj) ?: "unknown" else "unknown"
            }
            else -> "unknown"
        }


        ConfigManager.instance.context.contentResolver?.notifyChange(
            Uri.parse(
                "$callBackUri${UriEncoder.instance.encode(address)}"
            ), null

        )

    }

    /**
     * 更新或插入模块的用户数据
     */
    private fun insertOrUpdateModuleIdData(moduleId: String,values: ContentValues) {
        val moduleIdData=TrackDataConverters.instance.toModuleIdData(values)
        mainIo.insertOrUpdateModuleIdData(moduleIdData) {
            invokeCallBackInfo(moduleId,values,null,null,"insertOrUpdateModuleIdData")
        }
    }
    /**
     * 查询模块列表信息
     */
    private fun queryModuleIds(moduleId: String,values: ContentValues) {
        mainIo.queryModuleIds(

        ) {
            invokeCallBackInfo(moduleId,values,"Set",it,"queryModuleIds")
        }
    }

    /**
     * 查询事件的模块配置信息
     */
    private fun queryModuleConfig(moduleId: String,values: ContentValues) {
        mainIo.queryModuleConfig(
            moduleId.toLong()
        ) {
            invokeCallBackInfo(moduleId,values,"ModuleConfig",it,"queryModuleConfig")
        }
    }
    private class MainIoFactory: Function0<TrackConfigDbMainIo> {
            companion object {
                val instance =  MainIoFactory()
            }
            override fun invoke(): TrackConfigDbMainIo {
                return ModuleRegistry.provider().trackDbMainIo()
            }
    }

}
