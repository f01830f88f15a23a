/*
 * Fills KeyDataBean records for a file by running configured regular expressions over view text,
 * while subclasses supply the actual value extractors. processAllDataBean is the entry point: when
 * the bean has no file name, it first pulls candidate names out of the text with a suffix-based
 * regex, then runs processDataBean once per bean. processDataBean copies the bean and looks up the
 * parse items and activity item for the current third-app config. It then clears or defaults
 * fields from that activity item and parses each still-missing field through processFieldByType.
 * Each parse item gets a top-level regex with the file name substituted and cuts a slice from its
 * match. That slice goes to the abstract ...FromRegItem methods or, when second-level regexes
 * exist, to the ...FromRegList methods, all writing into the one copied bean.
 */
package app.regex

import android.util.Log
import app.intent.KeyDataResolver
import com.coloros.filemanager.appswitch.AppSwitchManager
import com.coloros.filemanager.appswitch.bean.ThirdAppListenConfigParam
import com.coloros.filemanager.appswitch.util.FileSuffixUtil

/**
 * 处理正则的基类.
 */
abstract class BaseRegexProcessor {
    /**
     * Subclass hook for the filename target type on a top-level slice. processTopLevelField stores
     * the result only when it is non-empty, so returning an empty string leaves the bean's name as
     * it was.
     */
    abstract fun getFileNameFromRegItem(
        inputString: String,
        parseRegItem: ThirdAppListenConfigParam.ParseRegItem,
    ): String

    /**
     * List form of the filename hook, called from processSecondLevelField with the slice a
     * top-level match produced. An empty result again leaves the bean unchanged.
     */
    abstract fun getFileNameFromRegList(
        inputString: String,
        regexList: List<ThirdAppListenConfigParam.SecondLevelRegItem>,
    ): String

    /**
     * Routes one top-level slice to the extractor for targetType and writes into inputDataBean
     * only a valid result: a non-empty string for names, a value other than -1 for sourceType, and
     * non-null for size and time values. A target type outside the seven handled names falls
     * through every branch and changes nothing.
     */
    fun processTopLevelField(
        topLevelInputString: String,
        topLevelReg: ThirdAppListenConfigParam.ParseRegItem,
        targetType: String,
        inputDataBean: KeyDataResolver.KeyDataBean,
        checkActivityItem: ThirdAppListenConfigParam.CheckActivityItem,
    ) {
        Log.i(
            TAG,
            "processTopLevelField topLevelInputString $topLevelInputString, targetType $targetType, " +
                "inputDataBean $inputDataBean"
        )
        // sourcename and sourcetype are compared ignoring case, the other types only in exact
        // lowercase. processDataBean passes lowercase literals, so every branch is reachable from
        // there.
        if (targetType.equals("sourcename", ignoreCase = true)) {
            val sourceName = getSourceNameFromRegItem(topLevelInputString, topLevelReg)
            if (sourceName.isNotEmpty()) {
                inputDataBean.sourceName = sourceName
            }

            Log.i(TAG, "processTopLevelField sourceName $sourceName")
        } else if (targetType.equals("sourcetype", ignoreCase = true)) {
            val sourceType =
                getSourceTypeFromRegItem(topLevelInputString, topLevelReg, checkActivityItem)
            // -1 stands for no source type here. A failed extraction leaves any earlier value,
            // from the intent or the activity defaults, in place.
            if (sourceType != -1) {
                inputDataBean.sourceType = sourceType
            }

            Log.i(TAG, "processTopLevelField sourceType $sourceType")
        } else if (targetType.contentEquals("time")) {
            val fileTime = getTimeFromRegItem(topLevelInputString, topLevelReg)
            if (null != fileTime) {
                inputDataBean.fileTime = fileTime
            }

            Log.i(TAG, "processTopLevelField fileTime $fileTime")
        } else if (targetType.contentEquals("filename")) {
            val fileName = getFileNameFromRegItem(topLevelInputString, topLevelReg)
            if (fileName.isNotEmpty()) {
                inputDataBean.fileName = fileName
            }

            Log.i(TAG, "processTopLevelField fileName $fileName")
        } else if (targetType.contentEquals("size")) {
            val fileSize = getSizeFromRegItem(topLevelInputString, topLevelReg)
            if (null != fileSize) {
                inputDataBean.fileSize = fileSize
            }

            Log.i(TAG, "processTopLevelField fileSize $fileSize")
        } else if (targetType.contentEquals("basetime")) {
            // Unlike time and size, the basetime and deltatime item extractors also receive the
            // activity item.
            val baseTime =
                getBaseTimeFromRegItem(topLevelInputString, topLevelReg, checkActivityItem)
            if (null != baseTime) {
                inputDataBean.baseFileTime = baseTime
            }

            Log.i(TAG, "processTopLevelField baseTime $baseTime")
        } else if (targetType.contentEquals("deltatime")) {
            val deltaTime =
                getDeltaTimeFromRegItem(topLevelInputString, topLevelReg, checkActivityItem)
            if (null != deltaTime) {
                inputDataBean.deltaTime = deltaTime
            }

            Log.i(TAG, "processTopLevelField deltaTime $deltaTime")
        }
    }

    /**
     * Null means no size was found, and both field dispatchers then leave fileSize untouched.
     */
    abstract fun getSizeFromRegItem(
        inputString: String,
        parseRegItem: ThirdAppListenConfigParam.ParseRegItem,
    ): KeyDataResolver.SizeValues?

    abstract fun getTimeFromRegItem(
        inputString: String,
        parseRegItem: ThirdAppListenConfigParam.ParseRegItem,
    ): KeyDataResolver.TimeValues?

    abstract fun getSourceNameFromRegItem(
        inputString: String,
        parseRegItem: ThirdAppListenConfigParam.ParseRegItem,
    ): String

    /**
     * A return of -1 is ignored by the dispatcher, so an extractor that finds nothing must return
     * -1 to keep the current value.
     */
    abstract fun getSourceTypeFromRegItem(
        inputString: String,
        parseRegItem: ThirdAppListenConfigParam.ParseRegItem,
        checkActivityItem: ThirdAppListenConfigParam.CheckActivityItem,
    ): Int

    /**
     * The ...FromRegList hooks mirror the item hooks but take the second-level regex list. Among
     * them, only getSourceTypeFromRegList receives the activity item.
     */
    abstract fun getSizeFromRegList(
        inputString: String,
        regexList: List<ThirdAppListenConfigParam.SecondLevelRegItem>,
    ): KeyDataResolver.SizeValues?

    abstract fun getTimeFromRegList(
        inputString: String,
        regexList: List<ThirdAppListenConfigParam.SecondLevelRegItem>,
    ): KeyDataResolver.TimeValues?

    abstract fun getSourceNameFromRegList(
        inputString: String,
        regexList: List<ThirdAppListenConfigParam.SecondLevelRegItem>,
    ): String

    abstract fun getSourceTypeFromRegList(
        inputString: String,
        regexList: List<ThirdAppListenConfigParam.SecondLevelRegItem>,
        checkActivityItem: ThirdAppListenConfigParam.CheckActivityItem,
    ): Int

    abstract fun getBaseTimeFromRegItem(
        inputString: String,
        parseRegItem: ThirdAppListenConfigParam.ParseRegItem,
        checkActivityItem: ThirdAppListenConfigParam.CheckActivityItem,
    ): KeyDataResolver.TimeValues?

    abstract fun getBaseTimeFromRegList(
        inputString: String,
        regexList: List<ThirdAppListenConfigParam.SecondLevelRegItem>,
    ): KeyDataResolver.TimeValues?

    abstract fun getDeltaTimeFromRegItem(
        inputString: String,
        parseRegItem: ThirdAppListenConfigParam.ParseRegItem,
        checkActivityItem: ThirdAppListenConfigParam.CheckActivityItem,
    ): KeyDataResolver.TimeValues?

    abstract fun getDeltaTimeFromRegList(
        inputString: String,
        regexList: List<ThirdAppListenConfigParam.SecondLevelRegItem>,
    ): KeyDataResolver.TimeValues?

    fun processSecondLevelField(
        secondLevelInputString: String,
        regexList: List<ThirdAppListenConfigParam.SecondLevelRegItem>,
        targetType: String,
        inputDataBean: KeyDataResolver.KeyDataBean,
        checkActivityItem: ThirdAppListenConfigParam.CheckActivityItem,
    ) {
        // Second-level counterpart of processTopLevelField with the same validity rules per field.
        // Here every target type, sourcename and sourcetype included, is compared exactly, so only
        // lowercase names reach a branch.
        Log.i(
            TAG,
            "processSecondLevelField secondLevelInputString " + secondLevelInputString +
                ", targetType " + targetType + ", regexList " + regexList
        )
        if (targetType.contentEquals("sourcename")) {
            val sourceName = getSourceNameFromRegList(secondLevelInputString, regexList)
            if (sourceName.isNotEmpty()) {
                inputDataBean.sourceName = sourceName
            }
            Log.i(TAG, "processSecondLevelField sourceName $sourceName")
        } else if (targetType.contentEquals("sourcetype")) {
            val sourceType =
                getSourceTypeFromRegList(secondLevelInputString, regexList, checkActivityItem)
            if (sourceType != -1) {
                inputDataBean.sourceType = sourceType
            }
            Log.i(TAG, "processSecondLevelField sourceType $sourceType")
        } else if (targetType.contentEquals("time")) {
            val fileTime = getTimeFromRegList(secondLevelInputString, regexList)
            if (null != fileTime) {
                inputDataBean.fileTime = fileTime
            }
            Log.i(TAG, "processSecondLevelField time $fileTime")
        } else if (targetType.contentEquals("filename")) {
            val fileName = getFileNameFromRegList(secondLevelInputString, regexList)
            if (fileName.isNotEmpty()) {
                inputDataBean.fileName = fileName
            }
            Log.i(TAG, "processSecondLevelField fileName $fileName")
        } else if (targetType.contentEquals("size")) {
            val fileSize = getSizeFromRegList(secondLevelInputString, regexList)
            if (null != fileSize) {
                inputDataBean.fileSize = fileSize
            }
            Log.i(TAG, "processSecondLevelField fileSize $fileSize")
        } else if (targetType.contentEquals("basetime")) {
            val baseTime = getBaseTimeFromRegList(secondLevelInputString, regexList)
            if (null != baseTime) {
                inputDataBean.baseFileTime = baseTime
            }
            Log.i(TAG, "processSecondLevelField baseTime $baseTime")
        } else if (targetType.contentEquals("deltatime")) {
            val deltaTime = getDeltaTimeFromRegList(secondLevelInputString, regexList)
            if (null != deltaTime) {
                inputDataBean.deltaTime = deltaTime
            }
            Log.i(TAG, "processSecondLevelField deltaTime $deltaTime")
        }
    }

    /**
     * Seven target types can be parsed per field. Any other name, including emptyfilename, which
     * is used only for name discovery, counts as unsupported. The name is lowercased first, so
     * Size is accepted.
     */
    fun isUnsupportedTargetType(targetType: String): Boolean {
        val supportTypes = arrayOf(
            "sourcename",
            "filename",
            "size",
            "time",
            "sourcetype",
            "basetime",
            "deltatime"
        )
        return !supportTypes.contains(targetType.lowercase())
    }

    /**
     * Fills every {suffix} placeholder of the item's top-level regex with an alternation of the
     * configured detect suffixes, inserted without escaping. For suffixes pdf and doc the
     * placeholder becomes (pdf|doc). A regex without the placeholder is returned as it is.
     */
    fun getEmptyNameRegexFromRegItem(parseRegItem: ThirdAppListenConfigParam.ParseRegItem): String {
        // The suffix list is read from the current third-app config on each call. With no config
        // or an empty list, an empty string is returned and getNameFromViewExtractString falls
        // back to getEmptyNameRegexString.
        val suffixList = AppSwitchManager.getCurrentThirdAppConfig()?.detectSuffix
        if (suffixList.isNullOrEmpty()) {
            Log.i(TAG, "getEmptyNameRegexFromRegItem suffixList empty, return")
            return ""
        }

        val suffixBuilder = StringBuilder("(")
        val lastIndex = suffixList.size - 1
        suffixList.forEachIndexed { index, s ->
            suffixBuilder.append(s)
            if (index != lastIndex) {
                suffixBuilder.append("|")
            }
        }
        suffixBuilder.append(")")

        var result = parseRegItem.originalTopLevelReg
        if (result.contains("{suffix}")) {
            result = result.replace("{suffix}", suffixBuilder.toString())
        }

        Log.i(TAG, "getEmptyNameRegexFromRegItem parseRegItem " + parseRegItem + ", result " + result)
        return result
    }

    /**
     * Builds the default name-finding regex from the detect suffixes. With pdf and doc it yields
     * \n*([\S| ]+(pdf|doc))\n: a run of non-whitespace characters, pipes or spaces that ends in a
     * suffix and is followed by a line break. A tab or other whitespace ends the run, so such a
     * name is matched only from after that character.
     */
    fun getEmptyNameRegexString(): String {
        val suffixList = AppSwitchManager.getCurrentThirdAppConfig()?.detectSuffix
        if (suffixList.isNullOrEmpty()) {
            Log.i(TAG, "getEmptyNameRegexString suffixList empty, return")
            return ""
        }

        val resultBuilder = StringBuilder()
        resultBuilder.append("\\n*([\\S| ]+(")

        val lastIndex = suffixList.size - 1
        for (suffixIndex in suffixList.indices) {
            resultBuilder.append(suffixList[suffixIndex])
            if (suffixIndex != lastIndex) {
                resultBuilder.append("|")
            }
        }

        resultBuilder.append("))\\n")

        Log.i(TAG, "getEmptyNameRegexString reslut: $resultBuilder")
        return resultBuilder.toString()
    }

    /**
     * Looks up the parse items for the activity, preview activity and package version in the
     * current config. It uses only the first item whose target type is emptyfilename in any case,
     * so later such items are ignored. An empty return means no config regex applies.
     */
    fun getEmptyNameRegexStringFromConfig(viewExactInfo: KeyDataResolver.ViewExactInfo): String {
        val parseRegList = AppSwitchManager.getCurrentThirdAppConfig()?.getParseRegListForCheckActivity(
            viewExactInfo.viewExactActivity,
            viewExactInfo.previewActivity,
            viewExactInfo.packageVersion
        )
        if (null == parseRegList) {
            Log.w(
                TAG,
                "getEmptyNameRegexStringFromConfig no reg for target activity " + viewExactInfo.viewExactActivity + ", use input bean"
            )
            return ""
        }

        val emptyParseRegList = parseRegList
            .filter { it.targetType.equals("emptyfilename", ignoreCase = true) }
            .toList()

        if (emptyParseRegList.isEmpty()) {
            Log.i(
                TAG, "getEmptyNameRegexStringFromConfig end no targetType empty-filename found in regex " +
                    "$emptyParseRegList, return"
            )
            return ""
        }

        val emptyNameRegex = getEmptyNameRegexFromRegItem(emptyParseRegList.first())
        Log.i(
            TAG, "getEmptyNameRegexStringFromConfig $emptyNameRegex"
        )
        return emptyNameRegex
    }

    /**
     * Returns the file names listed in the view text, preferring the config's emptyfilename regex
     * and falling back to the suffix-built regex. Empty view text gives an empty list before the
     * config is consulted.
     */
    fun getNameFromViewExtractString(viewExactInfo: KeyDataResolver.ViewExactInfo): List<String> {
        val nameStringList = mutableListOf<String>()
        Log.i(
            TAG, "getNameFromViewExtractString, viewExtractInfo $viewExactInfo"
        )
        val viewExtraString = viewExactInfo.viewExtraString
        if (viewExtraString.isEmpty()) {
            Log.i(
                TAG, "getNameFromViewExtractString end because viewExtraString empty"
            )
            return nameStringList
        }

        var preRegString = getEmptyNameRegexStringFromConfig(viewExactInfo)
        if (preRegString.isEmpty()) {
            preRegString = getEmptyNameRegexString()
        }

        return findNamesByRegex(viewExtraString, preRegString)
    }

    /**
     * Each whole match, not a capture group, becomes one name after trimming, so surrounding line
     * breaks drop off. With the default regex and pdf/doc suffixes, the text Files\nreport.pdf\n
     * yields the match \nreport.pdf\n and the name report.pdf. A pattern that fails to compile
     * gives an empty list.
     */
    fun findNamesByRegex(viewExtraString: String, preRegString: String): MutableList<String> {
        val nameStringList = mutableListOf<String>()
        val regex = try {
            Regex(preRegString)
        } catch (exception: IllegalArgumentException) {
            Log.e(
                TAG, "processEmptyFileNameRegex regex constuctor error, IllegalArgumentException " + preRegString,
                exception
            )
            return nameStringList
        }

        val sequenceList = regex.findAll(viewExtraString, 0)
        sequenceList.forEach {
            // The Kotlin literal "\\n" is a backslash followed by n, so this removes that
            // two-character text. Real line breaks are removed only at the ends, by trim.
            val item = it.value.trim().replace("\\n", "")
            nameStringList.add(item)
        }

        Log.i(
            TAG, "processEmptyFileNameRegex result $nameStringList"
        )
        return nameStringList
    }

    /**
     * Expects a name already passed through escapeSpecialChars. It searches for a backslash
     * followed by a dot and cuts everything from the first such pair on. For a.b.pdf, escaped as
     * a\.b\.pdf, the result is a, and a name without a dot comes back unchanged.
     */
    fun getNoSuffixFileName(fileName: String): String {
        val noSuffixNameBuilder = StringBuilder(fileName)
        if (noSuffixNameBuilder.contains("\\.")) {
            val start = noSuffixNameBuilder.indexOf("\\.")
            noSuffixNameBuilder.replace(start, noSuffixNameBuilder.length, "")

            Log.i(
                TAG,
                "getNoSuffixFileName replaced \\.," +
                    " index " + start +
                    ", result " + noSuffixNameBuilder
            )
        }

        Log.i(TAG, "getNoSuffixFileName input $fileName, output $noSuffixNameBuilder")
        return noSuffixNameBuilder.toString()
    }

    /**
     * Runs every parse item whose target type equals targetType, ignoring case, in list order
     * against the view text. Each item writes into the same bean whenever it yields a valid value,
     * so a later matching item overrides an earlier one. Nothing runs when the list or the text is
     * empty or the type is unsupported.
     */
    fun processFieldByType(
        viewExtraString: String,
        fileName: String,
        targetType: String,
        parseRegList: List<ThirdAppListenConfigParam.ParseRegItem>,
        inputDataBean: KeyDataResolver.KeyDataBean,
        checkActivityItem: ThirdAppListenConfigParam.CheckActivityItem,
    ) {
        Log.i(
            TAG,
            "processField start targetType $targetType, fileName $fileName, viewExtraString $viewExtraString, " +
                "inputDataBean $inputDataBean"
        )
        if (parseRegList.isEmpty() || viewExtraString.isEmpty() || isUnsupportedTargetType(targetType)) {
            Log.i(
                TAG, "processField end because reglist empty " +
                    "${parseRegList.size}, or $viewExtraString is empty, or $targetType not Supported"
            )
            return
        }

        val targetTypeParseRegItemList =
            parseRegList.filter { it.targetType.equals(targetType, true) }.toList()
        if (targetTypeParseRegItemList.isEmpty()) {
            Log.i(
                TAG, "processField end no targetType " +
                    "$targetType found in regex $targetTypeParseRegItemList, return"
            )
            return
        }

        Log.i(
            TAG, "processField before foreach, targetTypeParseRegItemList ${
                targetTypeParseRegItemList.size
            }"
        )
        targetTypeParseRegItemList.forEach {
            processSingleRegItem(fileName, it, viewExtraString, targetType, inputDataBean, checkActivityItem)
        }
    }

    /**
     * A bean with a name is processed once. A bean without a name is not used: it is replaced by
     * fresh beans, one per name found in the view text. In that case none of its other fields
     * carry over, and the result can be empty.
     */
    fun processAllDataBean(
        viewExactInfo: KeyDataResolver.ViewExactInfo,
        inputDataBean: KeyDataResolver.KeyDataBean
    ): List<KeyDataResolver.KeyDataBean> {
        val dataBeanList = mutableListOf<KeyDataResolver.KeyDataBean>()
        if (inputDataBean.fileName.isEmpty()) {
            val emptyNameDataBeanList = processEmptyFileName(viewExactInfo)
            emptyNameDataBeanList.forEach {
                dataBeanList.add(processDataBean(viewExactInfo, it))
            }
        } else {
            dataBeanList.add(processDataBean(viewExactInfo, inputDataBean))
        }

        Log.i(TAG, "processAllDataBean result $dataBeanList")
        return dataBeanList
    }

    /**
     * Works on a copy() of the input and returns it. The copy comes back unparsed when the config
     * has no parse list or activity item for this activity, preview and version. The same happens
     * when the file name fails the suffix check against detectSuffix.
     */
    fun processDataBean(viewExactInfo: KeyDataResolver.ViewExactInfo, inputDataBean: KeyDataResolver.KeyDataBean): KeyDataResolver.KeyDataBean {
        val viewExactActivity = viewExactInfo.viewExactActivity
        val previewActivity = viewExactInfo.previewActivity
        val viewExtraString = viewExactInfo.viewExtraString
        val packageVersion = viewExactInfo.packageVersion

        val resultBean = inputDataBean.copy()
        val prop = AppSwitchManager.getCurrentThirdAppConfig()
        val parseRegList = prop?.getParseRegListForCheckActivity(
            viewExactActivity,
            previewActivity,
            packageVersion
        )
        val checkActivityItem = prop?.getCheckActivityItem(
            viewExactActivity,
            previewActivity,
            packageVersion
        )
        if (null == parseRegList || checkActivityItem == null) {
            Log.w(
                TAG, "processDataBean no reg for target activity " + viewExactActivity + ", use input bean"
            )
            return resultBean
        }

        val fileName = inputDataBean.fileName
        val suffixList = AppSwitchManager.getCurrentThirdAppConfig()?.detectSuffix
        if (!FileSuffixUtil.isFileNameSuffixMatch(fileName, suffixList, true)) {
            Log.w(
                TAG,
                "processDataBean fileName $fileName not meet suffix, use input been"
            )
            return resultBean
        }

        // This must run before parsing. It clears the field named by noParseFromIntent and applies
        // the activity defaults, and the null, empty and -1 checks below then decide from that
        // result which fields still get parsed.
        preProcessDataBean(resultBean, checkActivityItem)

        // The copy keeps the input name, so this branch runs only when that name was empty and
        // still passed the suffix check.
        if (resultBean.fileName.isEmpty()) {
            processFieldByType(
                viewExtraString,
                fileName,
                "filename",
                parseRegList,
                resultBean,
                checkActivityItem
            )
        }

        if (resultBean.fileSize == null) {
            processFieldByType(
                viewExtraString,
                fileName,
                "size",
                parseRegList,
                resultBean,
                checkActivityItem
            )
        }

        if (resultBean.fileTime == null) {
            processFieldByType(
                viewExtraString,
                fileName,
                "time",
                parseRegList,
                resultBean,
                checkActivityItem
            )
        }

        if (resultBean.baseFileTime == null) {
            processFieldByType(
                viewExtraString,
                fileName,
                "basetime",
                parseRegList,
                resultBean,
                checkActivityItem
            )
        }

        if (resultBean.deltaTime == null) {
            processFieldByType(
                viewExtraString,
                fileName,
                "deltatime",
                parseRegList,
                resultBean,
                checkActivityItem
            )
        }

        // sourceName is parsed only if neither the intent nor applyActivityDefaults set it.
        if (resultBean.sourceName.isEmpty()) {
            processFieldByType(
                viewExtraString,
                fileName,
                "sourcename",
                parseRegList,
                resultBean,
                checkActivityItem
            )
        }

        // sourceType gets parsing followed by two fallbacks from the activity item.
        if (resultBean.sourceType == -1) {
            processFieldByType(
                viewExtraString,
                fileName,
                "sourcetype",
                parseRegList,
                resultBean,
                checkActivityItem
            )

            // Runs only inside this branch, so a sourceType already set by the intent or by
            // applyActivityDefaults is never replaced by the configured defaults.
            postProcessSourceTypeFromActivity(checkActivityItem, resultBean)
        }

        return resultBean
    }

    /**
     * Fallback chain for a sourceType still at -1 after parsing: first the activity's sourceType,
     * then its defaultSourceType, each used only when set and not -1. processDataBean returns
     * early on a null activity item, so the null check here guards only direct nullable input.
     */
    private fun postProcessSourceTypeFromActivity(
        checkActivityItem: ThirdAppListenConfigParam.CheckActivityItem?,
        inputDataBean: KeyDataResolver.KeyDataBean,
    ) {
        Log.i(
            TAG, "postProcessSourceTypeFromActivity targetActivity ${checkActivityItem?.activity}, inputDataBean $inputDataBean"
        )
        if (checkActivityItem == null) {
            Log.i(TAG, "postProcessSourceTypeFromActivity checkActivityItem null, return")
            return
        }

        // 如果解析不出有效值SOURCE_TYPE_INVALID, 尝试从配置文件获得
        if (inputDataBean.sourceType == -1) {
            val activitySourceType = checkActivityItem.sourceType
            if (activitySourceType != null && activitySourceType != -1) {
                inputDataBean.sourceType = activitySourceType
            }

            Log.i(
                TAG,
                "postProcessSourceTypeFromActivity setSourceType: $activitySourceType"
            )
        }

        // 默认读取config, 如果所有方式无法解析索引, 则使用该默认索引
        if (inputDataBean.sourceType == -1) {
            val defaultSourceType = checkActivityItem.defaultSourceType
            if (defaultSourceType != null && defaultSourceType != -1) {
                inputDataBean.sourceType = defaultSourceType
            }

            Log.i(
                TAG,
                "postProcessSourceTypeFromActivity setSourceType: $defaultSourceType"
            )
        }
    }

    /**
     * Order matters here: the intent field is cleared first, so a sourceType or sourceName
     * configured on the activity is still applied after the clearing.
     */
    private fun preProcessDataBean(
        inputDataBean: KeyDataResolver.KeyDataBean,
        checkActivityItem: ThirdAppListenConfigParam.CheckActivityItem,
    ) {
        preprocessNoParseFromIntent(inputDataBean, checkActivityItem)
        applyActivityDefaults(inputDataBean, checkActivityItem)
    }

    /**
     * Discards one intent-supplied field so that it is parsed from the view text instead. The
     * value filetime clears the file time, base time and delta time together. The name is compared
     * ignoring case, only one field can be named, and an unknown value clears nothing.
     */
    private fun preprocessNoParseFromIntent(
        resultBean: KeyDataResolver.KeyDataBean,
        checkActivityItem: ThirdAppListenConfigParam.CheckActivityItem
    ) {
        val noParse = checkActivityItem.noParseFromIntent
        if (null != noParse) {
            if (noParse.equals("sourcetype", true)) {
                resultBean.sourceType = -1
            } else if (noParse.equals("sourcename", true)) {
                resultBean.sourceName = ""
            } else if (noParse.equals("filetime", true)) { // 时间
                resultBean.fileTime = null
                resultBean.deltaTime = null
                resultBean.baseFileTime = null
            } else if (noParse.equals("filesize", true)) { // 大小
                resultBean.fileSize = null
            }
        }

        Log.i(TAG, "preprocessNoParseFromIntent $noParse, dataBean $resultBean")
    }

    /**
     * Configured activity values override the intent's. A non-null sourceType is written even when
     * it is -1, which then sends sourceType to parsing, while sourceName is written only when it
     * is non-empty.
     */
    private fun applyActivityDefaults(
        resultBean: KeyDataResolver.KeyDataBean,
        checkActivityItem: ThirdAppListenConfigParam.CheckActivityItem,
    ) {
        val defaultSourceType = checkActivityItem.sourceType
        if (null != defaultSourceType) {
            resultBean.sourceType = defaultSourceType
        }

        val defaultSourceName = checkActivityItem.sourceName
        if (null != defaultSourceName && defaultSourceName.isNotEmpty()) {
            resultBean.sourceName = defaultSourceName
        }

        Log.i(
            TAG,
            "preProcessDataBean sourceType $defaultSourceType, sourceName $defaultSourceName, " +
                "dataBean $resultBean"
        )
    }

    /**
     * Each found name becomes a fresh bean with only fileName set. All other fields start at the
     * KeyDataBean defaults and are left to processDataBean.
     */
    private fun processEmptyFileName(viewExactInfo: KeyDataResolver.ViewExactInfo): List<KeyDataResolver.KeyDataBean> {
        val nameStringList = getNameFromViewExtractString(viewExactInfo)
        val result = if (nameStringList.isEmpty()) {
            emptyList()
        } else {
            nameStringList.map {
                KeyDataResolver.KeyDataBean().apply {
                    fileName = it
                }
            }.toList()
        }

        Log.i(TAG, "processEmptyFileName nameStringList $nameStringList, result $result")
        return result
    }

    /**
     * Substitutes the file name into the item's top-level regex. {filename} takes the fully
     * escaped name, and only when that placeholder is absent does {rawfilename} take the escaped
     * name cut at its first dot. For a(1).pdf these are a\(1\)\.pdf and a\(1\). The result is also
     * stored in parseRegItem.processedTopLevelReg, so the config item holds the pattern of the
     * last file processed.
     */
    fun buildRegexFromFileName(
        fileName: String,
        parseRegItem: ThirdAppListenConfigParam.ParseRegItem,
    ): String {
        val inputFileName = escapeSpecialChars(fileName)
        val noSuffixFileName = getNoSuffixFileName(inputFileName)

        var preRegExString = parseRegItem.originalTopLevelReg
        if (preRegExString.contains("{filename}")) {
            preRegExString = preRegExString.replace("{filename}", inputFileName)
        } else if (preRegExString.contains("{rawfilename}")) {
            preRegExString = preRegExString.replace("{rawfilename}", noSuffixFileName)
        }

        parseRegItem.processedTopLevelReg = preRegExString
        return preRegExString
    }

    /**
     * Used only for logging: writes each group's range and value, with null for groups that took
     * no part in the match.
     */
    private fun logTopLevelGroups(
        groups: MatchGroupCollection,
        groupSize: Int,
        currentLevelIndex: Int
    ) {
        val logStringBuilder = StringBuilder()
        logStringBuilder.append(
            "processField top Level groups $groups groupSize $groupSize, currentLevel " +
                "$currentLevelIndex, " + "\n"
        )
        groups.forEach {
            val itemRange = it?.range
            val itemValue = it?.value
            logStringBuilder.append(
                "itemRange $itemRange, " + "itemValue $itemValue" + " \n"
            )
        }

        Log.i(TAG, logStringBuilder.toString())
    }

    /**
     * Returns the capture group one past topLevelRegIndex, because group 0 is the whole match:
     * index 0 selects group 1. An index beyond the group count throws inside the try and yields an
     * empty string, as does a group that did not participate.
     */
    fun getTargetInputStringForGroup(
        result: MatchResult,
        parseRegItem: ThirdAppListenConfigParam.ParseRegItem,
    ): String {
        var targetInputString = ""
        var secondGroup: MatchGroup? = null

        val groups = result.groups
        val groupSize = groups.size
        val currentLevelIndex: Int = parseRegItem.topLevelRegIndex

        logTopLevelGroups(groups, groupSize, currentLevelIndex)
        try {
            secondGroup = groups[currentLevelIndex + 1]
            secondGroup?.value?.let { targetInputString = it }
        } catch (exception: Throwable) {
            Log.e(TAG, "getTargetInputStringForGroup error", exception)
        }

        Log.i(
            TAG, "getTargetInputStringForGroup groupSize $groupSize, secondGroup $secondGroup, " +
                "index $currentLevelIndex, targetInput $targetInputString"
        )
        return targetInputString
    }

    /**
     * Drops the first topLevelRegIndex characters of the whole match and trims the rest. For the
     * match Size: 12 MB and index 5, the result is 12 MB.
     */
    fun getTargetInputStringForIndex(
        result: MatchResult,
        parseRegItem: ThirdAppListenConfigParam.ParseRegItem,
    ): String {
        val value = result.value
        val currentLevelIndex: Int = parseRegItem.topLevelRegIndex
        val targetInputString = value.substring(currentLevelIndex).trim()
        Log.i(
            TAG,
            "getTargetInputStringForIndex value $value, currentLevelIndex $currentLevelIndex, " +
                "targetInput $targetInputString"
        )
        return targetInputString
    }

    /**
     * Prefixes each listed regex metacharacter with a backslash so the file name matches literally
     * inside a pattern: a(1).pdf becomes a\(1\)\.pdf. The replacement comes from a lambda, whose
     * result Regex.replace inserts literally, so the backslash survives. Backslash is not in the
     * list, so inserted backslashes are not escaped again.
     */
    private fun escapeSpecialChars(fileName: String): String {
        val specialChars = arrayOf("$", "(", ")", "*", "+", ".", "[", "]", "?", "^", "{", "}", "|")

        var inputFileName = fileName
        for (specialCharIndex in specialChars.indices) {
            val item = specialChars[specialCharIndex]
            if (inputFileName.contains(item)) {
                val regString = "\\" + item
                val regex = Regex(regString)

                val replacedFileName = regex.replace(inputFileName) { "\\" + item }
                Log.i(
                    TAG,
                    "processFileNameWithSpecialCharater regexString " + regString +
                        " replaced $item" +
                        ", input " + inputFileName +
                        ", result $replacedFileName"
                )
                inputFileName = replacedFileName
            }
        }

        Log.i(
            TAG,
            "processFileNameWithSpecialCharater inputFileName: $fileName, outputFileName $inputFileName"
        )
        return inputFileName
    }

    /**
     * Chooses the matching mode per item. When isRegMatchModeOne() holds, the pattern must match
     * exactly once in the whole text; otherwise only its first match is used. The method is open,
     * so a subclass can replace this choice.
     */
    open fun processSingleRegItem(
        fileName: String,
        parseRegItem: ThirdAppListenConfigParam.ParseRegItem,
        viewExtraString: String,
        targetType: String,
        inputDataBean: KeyDataResolver.KeyDataBean,
        checkActivityItem: ThirdAppListenConfigParam.CheckActivityItem
    ) {
        Log.i(
            TAG, "processSingleRegItem fileName $fileName, parseRegItem $parseRegItem"
        )

        if (parseRegItem.isRegMatchModeOne()) {
            processMultiMatchRegItem(
                fileName,
                parseRegItem,
                viewExtraString,
                targetType,
                inputDataBean,
                checkActivityItem
            )
        } else {
            processField(
                fileName,
                parseRegItem,
                viewExtraString,
                targetType,
                inputDataBean,
                checkActivityItem
            )
        }
    }

    /**
     * Single-match path: builds the item's pattern, then cuts a slice from the first match by
     * group or by offset, depending on isTopLevelIndexTypeZero(). The slice goes to the
     * second-level list when the item has one, and otherwise to the top-level extractors. No
     * match, or a pattern that does not compile, leaves the bean unchanged.
     */
    private fun processField(
        fileName: String,
        parseRegItem: ThirdAppListenConfigParam.ParseRegItem,
        viewExtraString: String,
        targetType: String,
        inputDataBean: KeyDataResolver.KeyDataBean,
        checkActivityItem: ThirdAppListenConfigParam.CheckActivityItem,
    ) {
        val preRegExString = buildRegexFromFileName(fileName, parseRegItem)
        val regex = try {
            Regex(preRegExString)
        } catch (exception: IllegalArgumentException) {
            Log.e(
                TAG, "processField regex constuctor error, IllegalArgumentException " + preRegExString,
                exception
            )
            return
        }

        // find starts at offset 0 and returns only the earliest match, so later occurrences of the
        // pattern are ignored.
        val result = regex.find(viewExtraString, 0)
        val isTopLevelIndexTypeZero = parseRegItem.isTopLevelIndexTypeZero()
        val hasSecondLevelRegs = parseRegItem.hasSecondLevelRegs()
        Log.i(
            TAG, "processField preRegex $preRegExString, result $result, isGroup $isTopLevelIndexTypeZero, " +
                "hasSecond $hasSecondLevelRegs"
        )

        if (null != result) {
            val targetInputString = if (isTopLevelIndexTypeZero) {
                getTargetInputStringForGroup(result, parseRegItem)
            } else {
                getTargetInputStringForIndex(result, parseRegItem)
            }

            // An item that reports second-level regexes but holds a null list is skipped; it does
            // not fall back to the top-level extractor.
            if (hasSecondLevelRegs) {
                val secondLevelItems = parseRegItem.secondLevelRegs
                if (null != secondLevelItems) {
                    processSecondLevelField(
                        targetInputString,
                        secondLevelItems,
                        targetType,
                        inputDataBean,
                        checkActivityItem
                    )
                } else {
                    Log.e(
                        TAG, "processField $parseRegItem has secondLevel but secondLevelItems is null, next"
                    )
                }
            } else {
                processTopLevelField(
                    targetInputString,
                    parseRegItem,
                    targetType,
                    inputDataBean,
                    checkActivityItem
                )
            }
        } else {
            Log.w(
                TAG, "processField no match parseRegItem $parseRegItem, targetType " + targetType + ", ,next"
            )
        }
    }

    /**
     * Works like processField, but all matches are collected and the item is applied only when
     * there is exactly one. With zero matches, or with a pattern that occurs more than once in the
     * text, the bean stays unchanged.
     */
    private fun processMultiMatchRegItem(
        fileName: String,
        parseRegItem: ThirdAppListenConfigParam.ParseRegItem,
        viewExtraString: String,
        targetType: String,
        inputDataBean: KeyDataResolver.KeyDataBean,
        checkActivityItem: ThirdAppListenConfigParam.CheckActivityItem,
    ) {
        val preRegExString = buildRegexFromFileName(fileName, parseRegItem)
        val regex = try {
            Regex(preRegExString)
        } catch (exception: IllegalArgumentException) {
            Log.e(
                TAG, "processMultiAbandonRegItem regex constuctor error, IllegalArgumentException " + preRegExString,
                exception
            )
            return
        }

        val sequence = regex.findAll(viewExtraString, 0)
        val isTopLevelIndexTypeZero = parseRegItem.isTopLevelIndexTypeZero()
        val hasSecondLevelRegs = parseRegItem.hasSecondLevelRegs()

        val sequenceList = sequence.toList()
        // toList() runs the whole match sequence, so the count covers the entire view text before
        // anything is extracted.
        if (sequenceList.size != 1) {
            Log.w(
                TAG, "processMultiAbandonRegItem sequenceListsize " + sequenceList.size + " != 1, return"
            )
            return
        }
        val result = sequenceList[0]

        Log.i(
            TAG, "processMultiAbandonRegItem preRegex $preRegExString, result $result, isGroup $isTopLevelIndexTypeZero, " +
                "hasSecond $hasSecondLevelRegs"
        )

        val targetInputString = if (isTopLevelIndexTypeZero) {
            getTargetInputStringForGroup(result, parseRegItem)
        } else {
            getTargetInputStringForIndex(result, parseRegItem)
        }

        if (hasSecondLevelRegs) {
            val secondLevelItems = parseRegItem.secondLevelRegs
            if (null != secondLevelItems) {
                processSecondLevelField(
                    targetInputString,
                    secondLevelItems,
                    targetType,
                    inputDataBean,
                    checkActivityItem
                )
            } else {
                Log.e(
                    TAG,
                    "processMultiAbandonRegItem $parseRegItem has secondLevel but secondLevelItems is null, next"
                )
            }
        } else {
            processTopLevelField(
                targetInputString,
                parseRegItem,
                targetType,
                inputDataBean,
                checkActivityItem
            )
        }
    }

    companion object {
        private const val TAG = "BaseRegexProcessor"
    }
}
