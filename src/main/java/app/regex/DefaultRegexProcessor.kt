/*
 * Extracts size, time and source values from text by running lists of configured regex items, and
 * resolves a source name and source type from a top-level regex item. Each list-based path
 * compiles the patterns in order, skips any that fail to compile or do not match, and builds its
 * result from the first match. Group indices taken from configuration count from zero over the
 * capture groups, so every lookup adds one to skip group 0. Bad patterns, groups that are out of
 * range and text that is not numeric are logged and turned into null, "" or -1 instead of being
 * thrown.
 */
package app.regex

import android.util.Log
import app.intent.KeyDataResolver.SizeValues
import app.intent.KeyDataResolver.TimeValues
import com.coloros.filemanager.appswitch.bean.ThirdAppListenConfigParam

class DefaultRegexProcessor : BaseRegexProcessor() {

    override fun getSizeFromRegItem(
        topLevelInputString: String,
        topLevelReg: ThirdAppListenConfigParam.ParseRegItem
    ): SizeValues? {
        return null
    }

    override fun getSizeFromRegList(
        secondLevelInputString: String,
        regexList: List<ThirdAppListenConfigParam.SecondLevelRegItem>
    ): SizeValues? {
        // An empty list or empty input returns null before any pattern is compiled, so callers
        // cannot tell this case apart from "nothing matched".
        if (regexList.isEmpty() || secondLevelInputString.isEmpty()) {
            Log.e(
                TAG,
                "processSecondLevelFileSize secondLevelInputString $secondLevelInputString or regexList empty, return default"
            )
            return null
        }

        // List order sets the priority: the first item that both compiles and matches wins, and
        // later items are never tried.
        for (regItem in regexList) {
            // Regex construction throws for an invalid pattern. runCatching logs the error, and
            // continue moves on to the next item instead of ending the whole lookup.
            val regex = runCatching { Regex(regItem.regex) }
                .onFailure { error ->
                    Log.e(
                        TAG,
                        "processField regex constuctor error, IllegalArgumentException ${regItem.regex} ",
                        error
                    )
                }
                .getOrNull() ?: continue
            // find searches for the first occurrence anywhere in the input, so the pattern does
            // not have to cover the whole string.
            val match = regex.find(secondLevelInputString) ?: continue
            return createSizeResult(match, regItem)
        }

        return null
    }

    override fun getTimeFromRegItem(
        topLevelInputString: String,
        topLevelReg: ThirdAppListenConfigParam.ParseRegItem
    ): TimeValues? {
        return null
    }

    override fun getTimeFromRegList(
        secondLevelInputString: String,
        regexList: List<ThirdAppListenConfigParam.SecondLevelRegItem>
    ): TimeValues? {
        return matchSecondLevelTime(regexList, secondLevelInputString)
    }

    override fun getFileNameFromRegItem(
        topLevelInputString: String,
        topLevelReg: ThirdAppListenConfigParam.ParseRegItem
    ): String {
        return ""
    }

    override fun getFileNameFromRegList(
        secondLevelInputString: String,
        regexList: List<ThirdAppListenConfigParam.SecondLevelRegItem>
    ): String {
        return ""
    }

    override fun getSourceNameFromRegItem(
        topLevelInputString: String,
        topLevelReg: ThirdAppListenConfigParam.ParseRegItem
    ): String {
        val topLevelProcessedRegString = topLevelReg.processedTopLevelReg
        Log.i(
            TAG,
            "processTopLevelSourceName topLevelInputString $topLevelInputString, topLevelProcessedRegString $topLevelProcessedRegString"
        )

        // Once both strings are non-empty, the input is returned unchanged. The processed pattern
        // is only logged and checked for emptiness; it is never applied to the input.
        if (topLevelInputString.isEmpty() || topLevelProcessedRegString.isEmpty()) {
            Log.e(
                TAG,
                "processTopLevelSourceName topLevelInputString $topLevelInputString or topLevelProcessedRegString $topLevelProcessedRegString empty"
            )
            return ""
        }
        return topLevelInputString
    }


    override fun getSourceNameFromRegList(
        secondLevelInputString: String,
        regexList: List<ThirdAppListenConfigParam.SecondLevelRegItem>
    ): String {
        return matchSecondLevelRegex(regexList, secondLevelInputString)
    }

    override fun getSourceTypeFromRegItem(
        topLevelInputString: String,
        topLevelReg: ThirdAppListenConfigParam.ParseRegItem,
        checkActivityItem: ThirdAppListenConfigParam.CheckActivityItem
    ): Int {
        // -1 means "not set"; fall back to the activity's type, then its default type
        var source = topLevelReg.regMatchSourceType ?: -1
        // The rule treats an explicit -1 the same as null. For example, a regMatchSourceType of
        // null with an activity sourceType of 3 gives 3. If all three values are null or -1, the
        // result is -1.
        if (source == -1) {
            source = checkActivityItem.sourceType ?: -1
        }
        if (source == -1) {
            source = checkActivityItem.defaultSourceType ?: -1
        }
        Log.i(
            TAG,
            "processTopLevelSourceType topLevelInputString $topLevelInputString, topLevelReg $topLevelReg, result $source"
        )
        return source
    }

    override fun getSourceTypeFromRegList(
        secondLevelInputString: String,
        regexList: List<ThirdAppListenConfigParam.SecondLevelRegItem>,
        checkActivityItem: ThirdAppListenConfigParam.CheckActivityItem
    ): Int {
        return -1
    }

    override fun getDeltaTimeFromRegItem(
        topLevelInputString: String,
        topLevelReg: ThirdAppListenConfigParam.ParseRegItem,
        checkActivityItem: ThirdAppListenConfigParam.CheckActivityItem
    ): TimeValues? {
        return null
    }

    override fun getBaseTimeFromRegItem(
        topLevelInputString: String,
        topLevelReg: ThirdAppListenConfigParam.ParseRegItem,
        checkActivityItem: ThirdAppListenConfigParam.CheckActivityItem
    ): TimeValues? {
        return null
    }

    override fun getDeltaTimeFromRegList(
        secondLevelInputString: String,
        regexList: List<ThirdAppListenConfigParam.SecondLevelRegItem>
    ): TimeValues? {
        return matchSecondLevelTime(regexList, secondLevelInputString)
    }

    override fun getBaseTimeFromRegList(
        secondLevelInputString: String,
        regexList: List<ThirdAppListenConfigParam.SecondLevelRegItem>
    ): TimeValues? {
        return matchSecondLevelTime(regexList, secondLevelInputString)
    }

    /**
     * The time, delta-time and base-time list lookups all use this one routine, so they differ
     * only in which list and input the caller passes. The loop keeps going past items that fail to
     * compile or do not match, and returns null when no item matches.
     */
    fun matchSecondLevelTime(
        regexList: List<ThirdAppListenConfigParam.SecondLevelRegItem>,
        secondLevelInputString: String
    ): TimeValues? {
        if (regexList.isEmpty() || secondLevelInputString.isEmpty()) {
            Log.e(
                TAG,
                "processSecondLevelFileTime secondLevelInputString $secondLevelInputString or regexList empty, return default"
            )
            return null
        }

        for (regItem in regexList) {
            val regex = runCatching { Regex(regItem.regex) }
                .onFailure { error ->
                    Log.e(
                        TAG,
                        "processField regex constuctor error, IllegalArgumentException ${regItem.regex} ",
                        error
                    )
                }
                .getOrNull() ?: continue
            val match = regex.find(secondLevelInputString)
            if (match != null) {
                return createTimeResult(match, regItem)
            } else {
                Log.i(
                    TAG,
                    "processSecondLevelFileTime secondLevelInputString $secondLevelInputString, regex ${regItem.regex} not matched, next"
                )
            }
        }

        return null
    }

    fun matchSecondLevelRegex(
        regexList: List<ThirdAppListenConfigParam.SecondLevelRegItem>,
        secondLevelInputString: String
    ): String {
        if (regexList.isEmpty() || secondLevelInputString.isEmpty()) {
            Log.e(
                TAG,
                "processSecondLevelRegexString secondLevelInputString $secondLevelInputString or regexList empty, return default"
            )
            return ""
        }

        var targetOutput = ""

        for (regItem in regexList) {
            val regex = runCatching { Regex(regItem.regex) }
                .onFailure { error ->
                    Log.e(
                        TAG,
                        "processSecondLevelRegexString regex constuctor error, IllegalArgumentException ${regItem.regex} ",
                        error
                    )
                }
                .getOrNull() ?: continue
            // An indexType of 0 selects a capture group. Any other value, including null, selects
            // a character offset into the whole match.
            val isGroup = regItem.indexType == 0
            val match = regex.find(secondLevelInputString)
            Log.i(
                TAG,
                "processSecondLevelRegexString preRegex ${regItem.regex}, regex result $match, isGroup $isGroup"
            )
            if (match == null) {
                Log.e(
                    TAG,
                    "processSecondLevelRegexString secondLevelInputString $secondLevelInputString, regex ${regItem.regex} not matched, next"
                )
                continue
            }

            // The value is extracted only from the first item that matches.
            targetOutput = if (isGroup) {
                extractGroupString(match, regItem)
            } else {
                extractIndexString(match, regItem)
            }
            // A match whose extraction is empty does not stop the loop, so a later item can still
            // supply a value. If no item gives a non-empty string, the result is "".
            if (targetOutput.isNotEmpty()) {
                break
            }
        }

        return targetOutput
    }

    fun extractGroupString(
        match: MatchResult,
        regItem: ThirdAppListenConfigParam.SecondLevelRegItem
    ): String {
        val groups = match.groups
        val groupSize = groups.size
        var finalOutput = ""

        // run is inline, so this return leaves extractGroupString itself and yields "" when the
        // item has no index.
        val index = regItem.index ?: run {
            Log.i(TAG, "getTargetResultStringForGroup no index for this reg, return ")
            return ""
        }
        var secondGroup: MatchGroup? = null

        // Configured indices skip group 0 (the whole match)
        runCatching {
            // Here, configured index 1 reads group 2. For example, "(\d+)-(\d+)" against "12-34"
            // gives "34". An index past the last group throws, and the exception is caught and
            // leaves "". An optional group that did not take part in the match is null, which also
            // gives "".
            secondGroup = groups[index + 1]
            finalOutput = secondGroup?.value ?: ""
        }.onFailure {
            Log.e(TAG, "getTargetInputStringForGroup error", it)
        }

        Log.i(
            TAG,
            "getTargetResultStringForGroup groupSize $groupSize, secondGroup $secondGroup, index $index, output $finalOutput"
        )
        return finalOutput
    }

    fun extractIndexString(
        match: MatchResult,
        regItem: ThirdAppListenConfigParam.SecondLevelRegItem
    ): String {
        val filteredInputData = match.value
        // An item with no index returns "" straight away, through the same inline-run return as in
        // extractGroupString.
        val index = regItem.index ?: run {
            Log.i(TAG, "getTargetResultStringForGroup no index for this reg, return ")
            return ""
        }
        // Drops the first index characters of the whole match, then trims. For example, the match
        // "Size: 12 MB" with index 5 gives " 12 MB", which becomes "12 MB". An index outside
        // the match gives "".
        val targetOutput = runCatching { filteredInputData.substring(index) }.getOrDefault("").trim()
        Log.i(
            TAG,
            "getTargetInputStringForIndex value $filteredInputData, currentLevelIndex $index, targetOutput $targetOutput"
        )
        return targetOutput
    }

    fun createTimeResult(
        match: MatchResult,
        regItem: ThirdAppListenConfigParam.SecondLevelRegItem
    ): TimeValues {
        // Each field is -1 when its index is null, its group is absent or its text is not an
        // integer. So a pattern with no seconds group still yields a TimeValues, with second set
        // to -1.
        val year = getIntValue(match, regItem.yearIndex)
        val month = getIntValue(match, regItem.monthIndex)
        val day = getIntValue(match, regItem.dayIndex)
        // A fixed dayAdjust in the configuration takes precedence over the captured one. When
        // dayAdjust comes from a group, its fallback is 0 rather than -1.
        val dayAdjust = regItem.dayAdjust ?: getIntValue(match, regItem.dayAdjustIndex, 0)
        val hour = getIntValue(match, regItem.hourIndex)
        val minute = getIntValue(match, regItem.minuteIndex)
        val second = getIntValue(match, regItem.secondIndex)
        return TimeValues(year, month, day, dayAdjust, hour, minute, second)
    }

    fun createSizeResult(
        match: MatchResult,
        regItem: ThirdAppListenConfigParam.SecondLevelRegItem
    ): SizeValues {
        // The integer and decimal parts come from separate groups. For "1.05" with groups "1" and
        // "05", intValue is 1, decimalValue is 5 and decimalLength is 2. The length is taken from
        // the raw text, so the leading zero survives parsing.
        val intValue = getIntValue(match, regItem.unitIntIndex)
        val decimalValue = getIntValue(match, regItem.unitDecimalIndex)
        val decimalLength = regItem.unitDecimalIndex
            ?.let { decimalIndex -> match.groups[decimalIndex + 1]?.value?.length }
            ?: 0
        // A missing unit defaults to 1.
        val unitValue = regItem.unit ?: 1
        return SizeValues(unitValue, intValue.toLong(), decimalValue, decimalLength)
    }

    /**
     * The default value is returned for a null index, a missing or unmatched group, or text that
     * toInt rejects. Rejected text includes surrounding spaces, separators such as "1,024" and
     * values outside the Int range.
     */
    fun getIntValue(match: MatchResult, index: Int?, defaultValue: Int = -1): Int {
        return runCatching {
            (index?.let { match.groups[it + 1]?.value }?.toInt() ?: defaultValue)
        }.onFailure {
            Log.w(TAG, "getValues error", it)
        }.getOrDefault(defaultValue)
    }

    companion object {
        private const val TAG = "DefaultRegexProcessor"
    }
}
