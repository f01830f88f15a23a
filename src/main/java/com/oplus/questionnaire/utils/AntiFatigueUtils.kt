/*
 * Records user operations on questionnaire content and applies anti-fatigue limits to them.
 * insertUerOperation stores each operation in the app database and copies its operation type and
 * content type into the questionnaire_preferences store. For an ignore (operation type 0), it
 * looks up that content type's strategy and checks it with isReachMaxCloseSumTime and
 * isReachMaxCloseContinuousTime over the last 30 days of records. When a limit is reached, it
 * saves the operation's timestamp under a key built from the content type. Per-service exposure
 * counters are kept in the same preferences file.
 */
package com.oplus.questionnaire.utils

import android.content.Context
import com.oplus.questionnaire.data.AppDatabase
import com.oplus.questionnaire.data.entity.UserOperationEntity
import com.velvatra.common.utils.Logger2

object AntiFatigueUtils {
    private const val TAG = "StaticUtil"

    /**
     * 设置用户上一次操作类型
     */
    fun setLastUserOperation(context: Context, type: Int) {
        PreferenceUtils.putPreference(
            context,
            "questionnaire_preferences",
            "last_user_operation",
            type
        )
    }

    /**
     * 获取用户上一次操作类型
     * @return 用户上次操作类型
     */
    fun getLastUserOperation(context: Context): Int {
        // Returns -1 when no operation has been saved yet, and -1 never equals the ignore type 0.
        return PreferenceUtils.getInt(
            context,
            "questionnaire_preferences",
            "last_user_operation", -1
        )
    }

    /**
     * 用户上一条操作对应的内容类型
     */
    fun setLastContentTypeId(context: Context, typeId: Int) {
        PreferenceUtils.putPreference(
            context,
            "questionnaire_preferences",
            "last_operation_content_type_id",
            typeId
        )
    }

    /**
     * 获取用户上一条操作对应的内容类型
     */
    fun getLastContentTypeId(context: Context): Int {
        return PreferenceUtils.getInt(
            context,
            "questionnaire_preferences",
            "last_operation_content_type_id",
            -1
        )
    }

    /**
     * 将用户操作记录到数据库，并检查是否达到防疲劳累计关闭和连续关闭次数
     * @param appCode 服务类型码
     * @param contentTypeId 内容类型code
     */
    fun insertUerOperation(
        context: Context,
        appCode: Int,
        contentTypeId: Int,
        operationType: Int,
        lastOperationType: Int,
        lastOperationContentTypeId: Int,
        timeStamp: Long
    ) {
        // The record is inserted before the checks below, so the ignore being recorded counts in
        // both the cumulative query and the consecutive query. When no strategy exists for the
        // content type, run is skipped and no limit is checked.
        AppDatabase.db.userOperationDao().insertUserOperation(
            UserOperationEntity(
                id = null, serviceId = appCode, contentType = contentTypeId,
                operationType = operationType, timestamp = timeStamp,
                timestampReadable = DateFormatUtils.formatTime(timeStamp)
            )
        )
        //用户操作更新到SharedPreferences
        setLastUserOperation(context, operationType)
        // These writes replace the stored previous values, so callers must read
        // getLastUserOperation and getLastContentTypeId before this call and pass them in as
        // lastOperationType and lastOperationContentTypeId.
        setLastContentTypeId(context, contentTypeId)
        //操作类型0为忽略
        if (operationType == 0) {
            //根据内容类型code，从本地数据库查询防疲劳策略
            AppDatabase.db.antiFatigueStrategyDao()
                .getAntiFatigueStrategyByContentType(contentTypeId)?.run {
                    //如果已经达到防疲劳最大累计关闭次数，记录达到最大关闭的时间到sp
                    if (isReachMaxCloseSumTime(contentTypeId, closeSumTimeLimit)) {
                        Logger2.debug(
                            TAG,
                            "insertUerOperation -> ${contentTypeId}已达到最大累计关闭次数:$closeSumTimeLimit"
                        )
                        // Key example: content type 7 writes "7_sumCloseInvisibleTime". With a
                        // limit of 3 and two earlier ignores within 30 days, this third ignore
                        // reaches the limit and its timestamp is stored.
                        PreferenceUtils.putPreference(
                            context,
                            "questionnaire_preferences",
                            "${contentTypeId}_sumCloseInvisibleTime",
                            timeStamp
                        )
                    }
                    //上次类型也是忽略,且跟上次的内容类型一样,才需要判断防疲劳连续关闭策略
                    if (lastOperationType != 0) {
                        Logger2.debug(
                            TAG,
                            "insertUerOperation -> previousOperationType is not IGNORE"
                        )
                        // run is inline, so this return leaves insertUerOperation itself and the
                        // final debug log below is skipped. The same applies to the return for a
                        // different content type.
                        return
                    } else if (lastOperationContentTypeId != contentTypeId) {
                        Logger2.debug(
                            TAG,
                            "insertUerOperation -> preOperationContentTypeId is different "
                        )
                        return
                    } else if (isReachMaxCloseContinuousTime(
                            contentTypeId,
                            closeContinueTimeLimit
                        )
                    ) {
                        Logger2.debug(
                            TAG,
                            "insertUerOperation -> ${contentTypeId}最大连续关闭次数:$closeContinueTimeLimit"
                        )
                        // Written only when the previous operation was also an ignore of the same
                        // content type, for example a limit of 3 with the last three records all
                        // ignores.
                        PreferenceUtils.putPreference(
                            context,
                            "questionnaire_preferences",
                            "${contentTypeId}_continuousCloseInvisibleTime",
                            timeStamp
                        )
                    }
                }
        }
        // Reached when the operation is not an ignore, when no strategy exists, or when both
        // checks ran.
        Logger2.debug(
            TAG,
            "insertUerOperation serviceId=$appCode, contentTypeId=$contentTypeId, operationType=$operationType"
        )
    }

    /**
     * 已达到防疲劳关闭策略：0-30天内关闭累计次数达到最大累计关闭展示次数，认为用户已关闭该内容
     * @param contentTypeId 内容类型code
     * @param maxCloseSumTimeLimit 最大累计关闭展示次数
     */
    fun isReachMaxCloseSumTime(contentTypeId: Int, maxCloseSumTimeLimit: Int): Boolean {
        //查0-30天内指定卡片的忽略操作，如果忽略的次数>=最大累计关闭展示次数，return true
        val entitiesInThirtyDays = AppDatabase.db.userOperationDao()
            .querySpecificOperationInSpecificTimeAgo(
                contentTypeId,
                0,
                System.currentTimeMillis() - 2592000000L
            )
        // The cutoff 2592000000 ms is 30 × 86,400,000 ms, so 30 days before now. A null result
        // counts as zero records, so a limit of 0 or less is always reached: limit 0 with null
        // gives 0 >= 0, which is true.
        val isReach =
            if ((entitiesInThirtyDays?.size ?: 0) >= maxCloseSumTimeLimit) true else false
        Logger2.debug(TAG, "isReachMaxCloseSumTime = $isReach")
        return isReach
    }

    /**
     * 已达到防疲劳关闭策略：最后连续N次用户都没有任何交互操作，认为用户已关闭卡片
     * @param contentTypeId 内容类型code
     * @param maxCloseContinueTimeLimit 最大连续关闭展示次数
     */
    fun isReachMaxCloseContinuousTime(
        contentTypeId: Int,
        maxCloseContinueTimeLimit: Int
    ): Boolean {
        //查0-30天内指定卡片的所有操作
        val entitiesInThirtyDays = AppDatabase.db.userOperationDao()
            .queryAllOperationInSpecificTimeAgo(
                contentTypeId,
                System.currentTimeMillis() - 2592000000L
            )
        //最后连续N条操作都是忽略，相当于判断所有操作列表的后N条
        if (entitiesInThirtyDays != null) {
            // The run checked is the last N entries in the order the query returns them. A limit
            // of 0 or less leaves nothing to check and yields true.
            val start = entitiesInThirtyDays.size - maxCloseContinueTimeLimit
            val end = entitiesInThirtyDays.size
            // With fewer records than the limit, start is negative and the run of N cannot be
            // complete, so false is returned.
            if (start < 0) {
                Logger2.debug(TAG, "isReachMaxCloseSumTime = false, fewer operations than limit")
                return false
            }
            // Example: 5 records with a limit of 3 give start 2 and check indices 2, 3 and 4. Any
            // non-ignore among them returns false.
            for (i in start until end) {
                if (i >= 0) {
                    val entity = entitiesInThirtyDays[i]
                    if (entity.operationType != 0) {
                        Logger2.debug(
                            TAG,
                            "isReachMaxCloseSumTime = false,find 第${i}次操作$entity is not ignore"
                        )
                        return false
                    }
                }
            }
            Logger2.debug(TAG, "isReachMaxCloseSumTime = true, all is ignore")
            return true
        }
        // Reached only when the query returns null. An empty list takes the branch above and
        // returns false for any positive limit.
        Logger2.debug(TAG, "isReachMaxCloseSumTime = false,allOperations is null or empty")
        return false
    }

    /**
     * 该serviceId的累计展示次数+1
     */
    fun incrementExposureSumTime(context: Context, serviceId: Int?) {
        // A null serviceId leaves the counter untouched.
        serviceId?.run {
            // The stored default is 0, so the first call for a service writes 1 under
            // "${serviceId}_exposureSumTime".
            val exposureSumTime = getExposureSumTime(context, this) + 1
            PreferenceUtils.putPreference(
                context,
                "questionnaire_preferences",
                "${this}_exposureSumTime",
                exposureSumTime
            )
            Logger2.debug(TAG, "serviceId = $serviceId exposureSumTime set to $exposureSumTime")
        }
    }

    /**
     * Returns 0 for a service that was never incremented.
     */
    fun getExposureSumTime(context: Context, serviceId: Int): Int {
        val exposureSumTime =
            PreferenceUtils.getInt(
                context,
                "questionnaire_preferences",
                "${serviceId}_exposureSumTime",
                0
            )
        return exposureSumTime
    }
}
