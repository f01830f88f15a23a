/*
 * Maintains the "third_app_file" index through the client's IndexProxy: it builds the index
 * schema, brings the stored config in line with it, and adds, updates or deletes one document per
 * SearchIndexBean. The proxy is cached in a volatile field that fetchIndexProxy overwrites on
 * every call. checkIndexState and initIndex always refetch it, while the document operations reuse
 * the cached one through getIndexProxy. checkIndexState reads the index state and, for states that
 * need a reset, runs initIndex, which compares the old config with a freshly built one and clears
 * the index, sets the config, or both. Each document operation returns an IndexOperationResult
 * holding 10002 when no proxy is available, the first SDK error code on failure, or 0 when the SDK
 * reports success.
 */
package search3

import android.util.Log

import app.search.result.IndexOperationResult

import com.velvatra.common.bean.SearchIndexBean
import com.oplus.dmp.sdk.analyzer.tokenizer.Normalizer
import com.oplus.dmp.sdk.analyzer.tokenizer.Segmenter
import com.oplus.dmp.sdk.index.Document
import com.oplus.dmp.sdk.index.IndexError
import com.oplus.dmp.sdk.index.IndexProxy
import com.oplus.dmp.sdk.index.IndexState
import com.oplus.dmp.sdk.index.config.ConfigException
import com.oplus.dmp.sdk.index.config.DataType
import com.oplus.dmp.sdk.index.config.FieldConfig
import com.oplus.dmp.sdk.index.config.IndexConfig

object IndexProcessor {
    private const val TAG: String = "IndexProcessor"

    @Volatile
    private var indexProxy: IndexProxy? = null

    /**
     * Stored so it can be returned with hits, and searched after lowercasing, conversion to
     * simplified Chinese and index segmentation.
     */
    private fun buildNameField(): FieldConfig {
        return FieldConfig.Builder()
        .setName("name")
            .setType(DataType.DATA_TYPE_STRING)
            .setStored()
            .setSearched(
                listOf(
                    Normalizer.TO_LOWER,
                    Normalizer.TO_SIMPLIFIED_CHINESE,
                    Segmenter.CUT_FOR_INDEX
                )
            )
            .build()
    }


    /**
     * Receives the same file name as name in buildDocument but is segmented into pinyin; it is not
     * stored, so it serves matching only.
     */
    private fun buildNamePinyinField(): FieldConfig {
        return FieldConfig.Builder()
            .setName("name_pingyin")
            .setType(DataType.DATA_TYPE_STRING)
            .setSearched(
                listOf(
                    Normalizer.TO_LOWER,
                    Normalizer.TO_SIMPLIFIED_CHINESE,
                    Segmenter.CUT_FOR_INDEX_PINYIN
                )
            )
            .build()
    }

    private fun buildFileTimeField(): FieldConfig {
        return FieldConfig.Builder()
            .setName("file_time")
            .setType(DataType.DATA_TYPE_LONG)
            .setStored()
            .build()
    }

    /**
     * Of the three long fields, only this one also keeps a doc value besides the stored value.
     */
    private fun buildDetectTimeField(): FieldConfig {
        return FieldConfig.Builder()
            .setName("detect_time")
            .setType(DataType.DATA_TYPE_LONG)
            .setStored() // 构建从存储字段中获取排序值的配置
            .setStoreDocValue()
            .build()
    }
    private fun buildSizeField(): FieldConfig {
        return FieldConfig.Builder()
            .setName("size")
            .setType(DataType.DATA_TYPE_LONG)
            .setStored()
            .build()
    }

    private fun buildPackageField(): FieldConfig {
        return FieldConfig.Builder()
            .setName("package")
            .setType(DataType.DATA_TYPE_STRING)
            .setStored()
            .build()
    }

    /**
     * Searched the same way as name, but declared nullable, which name is not.
     */
    private fun buildSourceNameField(): FieldConfig {
        return FieldConfig.Builder()
            .setName("source_name")
            .setType(DataType.DATA_TYPE_STRING)
            .setStored()
            .setSearched(
                listOf(
                    Normalizer.TO_LOWER,
                    Normalizer.TO_SIMPLIFIED_CHINESE,
                    Segmenter.CUT_FOR_INDEX
                )
            )
            .setNullable()
            .build()
    }

    /**
     * Pinyin twin of source_name: also nullable and also not stored.
     */
    private fun buildSourceNamePinyinField(): FieldConfig {
        return FieldConfig.Builder()
            .setName("source_name_pingyin")
            .setType(DataType.DATA_TYPE_STRING)
            .setSearched(
                listOf(
                    Normalizer.TO_LOWER,
                    Normalizer.TO_SIMPLIFIED_CHINESE,
                    Segmenter.CUT_FOR_INDEX_PINYIN
                )
            )
            .setNullable()
            .build()
    }

    private fun buildSourceTypeField(): FieldConfig {
        return FieldConfig.Builder()
            .setName("source_type")
            .setType(DataType.DATA_TYPE_INT)
            .setStored()
            .build()
    }

    /**
     * The field list below is what compareConfigs compares through getFieldConfigs(); the storage
     * cap works out to 500 * 1024 * 1024 = 524,288,000 bytes.
     */
    @Throws(ConfigException::class)
    private fun buildIndexConfig(): IndexConfig {
        return IndexConfig.Builder()
            .setVersion(1) // set storage size aboot index
            .setMaxStorageSize(500L * 1024 * 1024)
            .setMaxDocumentCount(200000)
            .addField(buildNameField())
            .addField(buildNamePinyinField())
            .addField(buildSourceNameField())
            .addField(buildSourceNamePinyinField())
            .addField(buildPackageField())
            .addField(buildFileTimeField())
            .addField(buildDetectTimeField())
            .addField(buildSizeField())
            .addField(buildSourceTypeField())
            .build()
    }

    /**
     * 检查 Index 状态, INDEX_STATE_OK 和 INDEX_STATE_INDEX_CORRUPTED 会直接返回true
     * 检查 Config 是否一致，不一致时重置
     */
    fun checkIndexState(): Boolean {
        // The proxy is always refetched here, so a client that becomes available after resetProxy
        // is picked up.
        val indexProxy = fetchIndexProxy() ?: run {
            Log.i(TAG, "checkAndProcessIndexState indexProxy is null, return false")
            return false
        }
        val indexState: IndexState? = indexProxy.getState()
        Log.i(TAG, "checkAndProcessIndexState indexState $indexState")
        // A null state is treated as failure, and nothing else is attempted.
        if (indexState == null) {
            return false
        }
        // INDEX_STATE_INDEX_CORRUPTED also returns true here, the same as OK, and no repair is
        // started.
        if (isIndexStateOk(indexState)) {
            return true
        }
        // The result of initIndex only reaches the log; true is returned even when
        // reinitialisation fails.
        if (needsClearAndReinit(indexState)) {
            // 需要设置最新config
            Log.e(TAG, "checkAndProcessIndexState clear and reinit index, init result ${initIndex()}")
            return true
        }
        // Any remaining state, for example INDEX_STATE_NO_PERMISSION, ends with false.
        Log.e(TAG, "checkAndProcessIndexState indexState $indexState, return false")
        return false
    }


    /**
     * 是否需要清理重置, 仅包含
     * - INDEX_STATE_CLIENT_NOT_MATCH_INDEX
     * - INDEX_STATE_INDEX_STRUCTURE_CHANGED
     */
    private fun needsClearAndReinit(indexState: IndexState): Boolean {
        // compareConfigs also uses this check when the index has no config yet.
        val result = when (indexState) {
            IndexState.INDEX_STATE_CLIENT_NOT_MATCH_INDEX,
            IndexState.INDEX_STATE_INDEX_STRUCTURE_CHANGED -> true

            else -> false
        }
        Log.i(TAG, "checkIndexStateNeedClearAndReinit indexState $indexState result $result")
        return result
    }

    /**
     * 过滤index异常状态，出现以下异常状态不需要执行后续
     * - IndexState.INDEX_STATE_INDEX_CORRUPTED
     * - IndexState.INDEX_STATE_OK
     */
    private fun isIndexStateOk(indexState: IndexState): Boolean {
        val result = when (indexState) {
            IndexState.INDEX_STATE_OK,
            IndexState.INDEX_STATE_INDEX_CORRUPTED -> true

            else -> false
        }
        Log.i(TAG, "checkIndexStateOk indexState $indexState result $result")
        return result
    }

    /**
     * Maps one bean to one document. name and name_pingyin both get fileName, and source_name and
     * source_name_pingyin both get sourceName, so each text is indexed once plainly and once as
     * pinyin. identification is the same value processOperation passes to deleteDocument.
     */
    private fun buildDocument(
        indexBean: SearchIndexBean
    ): Document {
        return Document()
            .add("identification", indexBean.identification)
            .add("checksum", indexBean.checkSum)
            .add("name", indexBean.searchDataBean.fileName)
            .add("name_pingyin", indexBean.searchDataBean.fileName)
            .add("package", indexBean.searchDataBean.sourcePackage)
            .add("source_name", indexBean.searchDataBean.sourceName)
            .add("source_name_pingyin", indexBean.searchDataBean.sourceName)
            .add("file_time", indexBean.searchDataBean.fileTime)
            .add("detect_time", indexBean.searchDataBean.detectTime)
            .add("size", indexBean.searchDataBean.fileSize)
            .add("source_type", indexBean.searchDataBean.sourceType)
    }

    /**
     * 新增单个文件的索引
     */
    fun add2(indexBean: SearchIndexBean): IndexOperationResult {
        // Codes 1, 2 and 3 are the operationType values processOperation dispatches on, and they
        // are copied into the result.
        return processOperation(indexBean, 1)
    }

    /**
     * 更新单个文件的索引
     */
    fun update(indexBean: SearchIndexBean): IndexOperationResult {
        return processOperation(indexBean, 2)
    }

    /**
     * 删除单个文件的索引
     */
    fun delete(indexBean: SearchIndexBean): IndexOperationResult {
        return processOperation(indexBean, 3)
    }


    /**
     * 获取 indexProxy
     * 如果还未获取过，再获取
     */
    fun getIndexProxy(): IndexProxy? {
        // Fetches only when nothing is cached; a failed fetch leaves the field null, so the next
        // call tries again.
        if (indexProxy == null) {
            fetchIndexProxy()
        }
        return indexProxy
    }

    /**
     * 重置indexProxy
     */
    fun resetProxy() {
        Log.i(TAG, "resetProxy")
        // Afterwards the next getIndexProxy call fetches a new proxy; checkIndexState and
        // initIndex refetch in any case.
        indexProxy = null
    }

    /**
     * 获取 indexProxy
     */
    private fun fetchIndexProxy(): IndexProxy? {
        // Overwrites the cache even with null, so a failed lookup also drops a proxy held earlier.
        indexProxy = SearchManagerUtil.getClientByName("third_app_file")?.indexProxy
        return indexProxy
    }

    /**
     * 初始化索引
     * @return 是否成功
     */
    fun initIndex(): Boolean {
        val indexProxy = fetchIndexProxy() ?: run {
            Log.i(TAG, "initIndexProxy indexProxy is null, return false")
            return false
        }
        // A null old config is handled by compareConfigs as an index that has never been
        // configured.
        val oldConfig: IndexConfig? = indexProxy.getConfig()
        val newConfig: IndexConfig
        // A ConfigException from the builder returns false before anything on the index is
        // touched.
        try {
            newConfig = buildIndexConfig()
        } catch (e: ConfigException) {
            Log.e(TAG, "initIndexProxy newIndexConfig error", e)
            return false
        }
        // Example: identical field configs, a config that otherwise differs, and no rebuild
        // required give (false, true), so only setConfig runs and the documents stay in place.
        val (needClearOld, needSetNew) = compareConfigs(oldConfig, newConfig, indexProxy)
        // Every clear is followed by setting the config, also when the config itself is unchanged,
        // so the emptied index is left configured.
        return if (needClearOld) {
            // 清除、重设config
            val clearResult  = indexProxy.clear()
            Log.i(TAG, "initIndexProxy clear old and setNew $clearResult")
            // The boolean from setConfig becomes the method's result; clearResult is only logged.
            indexProxy.setConfig(newConfig)
        } else if (needSetNew) {
            // 重设config
            Log.i(TAG, "initIndexProxy only setNew $newConfig")
            indexProxy.setConfig(newConfig)
        } else {
            // 什么都不需要做, 认为是成功
            Log.i(TAG, "initIndexProxy no update and no clear old")
            true
        }.apply {
            Log.i(TAG, "initIndexProxy result $this")
        }
    }

    /**
     * @return Pair<Boolean, Boolean> 是否需要清理旧状态, 是否需要重设新config
     * ture, ture 清理旧状态后setting新config
     * ture, false 清理旧状态后重设config (config 未变)
     * false true 只setting新config
     * false false 不需要任何修改
     */
    private fun compareConfigs(
        oldConfig: IndexConfig?,
        newConfig: IndexConfig,
        indexProxy: IndexProxy
    ): Pair<Boolean, Boolean> {
        val needClearOld: Boolean
        val needSetNew: Boolean
        // The state decides clearing here: only CLIENT_NOT_MATCH_INDEX or STRUCTURE_CHANGED clear,
        // and a new config is always set; because of !!, getState() must be non-null at this
        // point.
        if (oldConfig == null) {
            // 老的为空，说明没有旧的清除旧记录
            needClearOld = needsClearAndReinit(indexProxy.getState()!!)
            needSetNew = true
        } else {
            // 比较config 是否相同
            val configEqual = oldConfig == newConfig
            // fieldEqual and the rebuild flag decide the clear, and configEqual decides setConfig.
            // A field change or a rebuild-required index therefore wipes documents, while any
            // other config difference only resets the config.
            val fieldEqual =
                oldConfig.getFieldConfigs().equals(newConfig.getFieldConfigs())
            val indexNeedClear = indexProxy.isRebuildRequired()
            // 如果不相同或者，或者 index 需要清除，则置位清除 Old
            needClearOld = !fieldEqual || indexNeedClear
            needSetNew = !configEqual
            Log.i(
                TAG, "compareConfigs, configEqual $configEqual, "
                        + "fieldEqual $fieldEqual, indexNeedClear $indexNeedClear"
            )
        }
        Log.i(
            TAG, "compareConfigs needSetNew $needSetNew, needClearOld $needClearOld, oldConfig $oldConfig, "
                    + "newCofig $newConfig"
        )
        return Pair(needClearOld, needSetNew)
    }


    /**
     * 处理增删改的动作
     * 其中增删改的动作会返回 indexError
     */
    private fun processOperation(
        indexBean: SearchIndexBean, operationType: Int
    ): IndexOperationResult {
        // Reuses the cached proxy and fetches only when none is cached.
        val indexProxy = getIndexProxy()
        val result = IndexOperationResult(
            indexBean = indexBean,
            operationType = operationType
        )
        if (indexProxy == null) {
            // index not available
            Log.i(TAG, "processSingleOperation indexProxy null, return")
            // No index call is made, and the caller gets 10002 as the error code.
            result.errorCode = 10002
            return result
        }

        // Add and update send a newly built document, while delete needs only identification. For
        // any other operationType the value is null, and the result keeps the error code it was
        // constructed with.
        var indexError: IndexError? =  when (operationType) {
            1 ->
                indexProxy.addDocument(buildDocument(indexBean))

            2 ->
                indexProxy.updateDocument(buildDocument(indexBean))

            3 ->
                indexProxy.deleteDocument(indexBean.identification)

            else -> null
        }

        if (indexError != null) {
            Log.i(TAG, "processSingleOperation result.isSuccess ${indexError.isSuccess}" +
                ", indexError.errorSize ${indexError.errors.size}, operationType : $operationType")
            // On failure only the first entry of errors is reported, even when the SDK returns
            // several.
            if (!indexError.isSuccess) {
                val errorCode = indexError.errors[0].errorCode
                result.errorCode = errorCode
                Log.i(TAG, "processSingleOperation , indexError.firstError.ErrorCode $errorCode")
            } else {
               result.errorCode = 0
            }
        }
        Log.i(TAG, "processSingleOperation input $indexBean, output $result")
        return result
    }

}
