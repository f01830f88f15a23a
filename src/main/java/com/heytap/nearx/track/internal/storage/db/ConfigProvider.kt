/*
 * A content provider that turns update() calls into tracking-config operations: the Uri's first
 * path segment is a module id, the second names the operation, and the ContentValues carry the
 * arguments. Every operation except bindTrackContext first makes sure NearxTrackHelper is
 * initialized, then hands its work to a lazily obtained TrackConfigDbMainIo. Results come back
 * asynchronously: each callback builds a notification Uri and calls notifyChange so the caller can
 * observe it. query, insert, delete and getType only return null or 0.
 */
package com.heytap.nearx.track.internal.storage.db

import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import com.heytap.nearx.track.NearxTrackHelper
import com.heytap.nearx.track.internal.common.content.AppContext
import com.heytap.nearx.track.internal.storage.TrackDbManager
import com.heytap.nearx.track.internal.storage.data.ModuleConfig
import com.heytap.nearx.track.internal.utils.PathCodec
import com.heytap.nearx.track.internal.utils.TrackDataConverter
import com.heytap.nearx.track.internal.utils.log

class ConfigProvider : ContentProvider() {

    /**
     * Resolved on first use through MainIoFactory, so the config database is fetched only when an
     * operation needs it.
     */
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
        "ConfigProvider  update   Uri is $uri and value is $values ".log("ProcessData")
        // The Uri needs at least two path segments: for example, .../42/queryModuleConfig gives
        // moduleId "42" and methodName "queryModuleConfig".
        val path =uri.pathSegments
        val moduleId= path[0]
        val methodName=path[1]
        // Values are required by every operation, because the callbackID for the reply is read
        // from them.
        if (values == null) return 0
        when (methodName) {
            "bindTrackContext" -> {
                // The unlocked check skips the lock once init is done. The check repeated inside
                // the lock stops two concurrent binds from both calling init.
                if (NearxTrackHelper.hasInit) return 0
                synchronized(NearxTrackHelper.lock) {
                    if (!NearxTrackHelper.hasInit) {
                        if (context?.applicationContext != null) {
                            NearxTrackHelper.init(
                                context!!.applicationContext as Application,
                                TrackDataConverter.toTrackConfig(values)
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
        // The result is 0 for every path, including unknown method names. Replies arrive only
        // through notifyChange.
        return 0
    }

    /**
     * 确保埋点模块已初始化
     */
    private fun ensureTrackInit() {
        // Falls back to init without a track config when no bindTrackContext call has initialized
        // the helper yet.
        if (!NearxTrackHelper.hasInit && context != null) {
            NearxTrackHelper.init(context!!.applicationContext as Application)
        }
    }

    /**
     * 更新或者插入模块配置
     */
    private fun insertOrUpdateModuleConfig(moduleId: String,values: ContentValues) {
        val moduleConfig = TrackDataConverter.toModuleConfig(values)
        mainIo.insertOrUpdateModuleConfig(moduleConfig) {
            invokeCallBackInfo(moduleId,values,null,null,"insertOrUpdateModuleConfig")
        }

    }

    private fun invokeCallBackInfo(moduleId: String,values: ContentValues,
                                   type: String?,obj: Any?,methodName: String) {
        // For example, moduleId 42, queryModuleConfig, callbackID 7 and type ModuleConfig give
        // base/42/queryModuleConfig/7/ModuleConfig/, followed by the encoded result. A null type
        // becomes "unknown".
        val callBackUri = TrackProviderKey.ConfigProviderURI+"/"+moduleId+"/"+methodName+"/"+values.getAsString("callbackID")+
                "/"+(type ?: "unknown")+"/"

        // A Set result is written as its string form. A ModuleConfig goes through
        // TrackDataConverter, and a null config or any other type gives "unknown".
        val address = when(type){
            "Set" -> {
                "$obj"
            }
            "ModuleConfig" -> {
                if (obj !=null) TrackDataConverter.moduleConfigToString(obj as ModuleConfig) else "unknown"
            }
            else -> "unknown"
        }


        // The payload is PathCodec-encoded and appended as the last path segment. The change is
        // sent through the application context's resolver with no observer excluded.
        AppContext.instance.context().contentResolver.notifyChange(
            Uri.parse(
                "$callBackUri${PathCodec.encode(address)}"
            ), null

        )

    }

    /**
     * 更新或插入模块的用户数据
     */
    private fun insertOrUpdateModuleIdData(moduleId: String,values: ContentValues) {
        val moduleIdData=TrackDataConverter.toModuleIdData(values)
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
    /**
     * Serves as the lazy initializer for mainIo. The shared companion instance means every
     * provider passes the same function object.
     */
    private class MainIoFactory: Function0<TrackConfigDbMainIo> {
            companion object {
                val instance =  MainIoFactory()
            }
            override fun invoke(): TrackConfigDbMainIo {
                return TrackDbManager.instance.getMainConfigDb()
            }
    }

}
