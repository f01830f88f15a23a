/*
 * Serves questionnaires and anti-fatigue strategies as cold flows that first emit what the local
 * database holds, then may refresh through a_2.a and emit again. A refresh runs only when the
 * relevant timestamp read by h_2.h is older than its interval and b_2.b(context) also returns
 * true. Questionnaire results pass through the mapper, and c_2.a.d on the first mapped item
 * decides whether a Failure replaces the Success.
 */
package com.oplus.questionnaire.data.repository

import android.content.Context
import cl.b_2
import cl.c_2
import cl.g_2
import cl.h_2
import com.oplus.questionnaire.data.entity.Questionnaire
import com.oplus.questionnaire.data.entity.QuestionnaireUiDataWithServiceId
import com.oplus.questionnaire.data.entity.operatestrategy.AntiFatigueStrategy
import com.oplus.questionnaire.data.entity.operatestrategy.AntiFatigueStrategyDao
import com.oplus.questionnaire.data.local.AppDatabase
import com.oplus.questionnaire.data.local.QuestionnaireDao
import com.oplus.questionnaire.data.mapper.Mapper
import com.oplus.questionnaire.data.remote.QuestionnaireResult
import com.oplus.questionnaire.data.remote.QuestionnaireService
import dl.a_2
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow
import kotlin.math.abs

class QuestionnaireRepositoryImpl(
    val context: Context,
    private val api: QuestionnaireService,
    val db: AppDatabase,
    private val mapper2QuestionnaireUiData: Mapper<List<Questionnaire>, List<QuestionnaireUiDataWithServiceId>>,
    val appId: String, private val appSecret: String
) : Repository {

    companion object {
        /**
         * Collectors can tell this rejection from a real error only by the Throwable's message.
         */
        private const val SATISFY_FATIGUE_STRATEGY_FAIL_MSG = "Satisfy Fatigue Strategy, ignore this"
        private const val TAG = "QuestionnaireRepositoryImpl"
    }
    /**
     * Both timestamps come from h_2.h under different keys, and this class never writes them.
     */
    private fun getLastSyncTimestamp(context: Context): Long {
        return h_2.h(context, key = "lastSyncTimestamp")
    }

    private fun getLastSyncStrategyTimestamp(context: Context): Long {
        return h_2.h(context, key = "lastSyncStrategyTimestamp")
    }

    /**
     * Emits up to two values, local then remote. An exception from reading, mapping or syncing is
     * logged and emitted as a Failure, possibly after a Success has already gone out.
     */
    override fun getQuestionnaires(): Flow<QuestionnaireResult<List<QuestionnaireUiDataWithServiceId>>> =
        flow {
            try {
                val dao = db.questionnaireDao()
                // read from local first
                val questionnaires = dao.getQuestionnaireNeedToShow()
                val questionnaireUis = mapper2QuestionnaireUiData.map(questionnaires)
                // Only the first mapped item is checked. An empty list skips c_2.a.d and is
                // emitted as an empty Success.
                if (questionnaireUis.isNotEmpty() && c_2.a.d(
                        context,
                        questionnaireUis[0]
                    )
                ) {
                    emit(
                        QuestionnaireResult.Failure(
                            Throwable(
                                SATISFY_FATIGUE_STRATEGY_FAIL_MSG
                            )
                        )
                    )
                } else {
                    emit(QuestionnaireResult.Success(questionnaireUis))
                }
                // Runs after the local emit, so collectors get local data before any refresh
                // happens.
                getQuestionnaireFromServerIfNeed(this, dao)
            } catch (e: Exception) {
                g_2.a.d(TAG, "getQuestionnaires Exception " + e.message)
                emit(QuestionnaireResult.Failure(e))
            }
        }

    /**
     * An empty or failing local read emits nothing. The server step sits outside the try, so its
     * exceptions reach the collector.
     */
    override fun getStrategy(): Flow<QuestionnaireResult<List<AntiFatigueStrategy>>> =
        flow {
            val dao = db.antiFatigueStrategyDao()
            try {
                val questionnaires = dao.getAllAntiFatigueStrategy()
                if (questionnaires.isNotEmpty()) {
                    emit(QuestionnaireResult.Success(questionnaires))
                }
            } catch (e: Exception) {
                g_2.a.d(TAG, "getStrategy Exception " + e.message)
            }
            getStrategyFromServerIfNeed(this, dao)
        }

    private suspend fun getQuestionnaireFromServerIfNeed(
        collector: FlowCollector<QuestionnaireResult<List<QuestionnaireUiDataWithServiceId>>>,
        dao: QuestionnaireDao
    ) {
        if (isNeedSyncManual(context) && b_2.b(context)) {
            a_2.a.l(
                context,
                api,
                appId,
                appSecret
            )
            // Re-reads through the same dao after a_2.a.l and applies the same mapping and c_2.a.d
            // rule as the local path.
            val questionnaires = dao.getQuestionnaireNeedToShow()
            val questionnaireUis = mapper2QuestionnaireUiData.map(questionnaires)
            if (questionnaireUis.isNotEmpty() && c_2.a.d(
                    context,
                    questionnaireUis[0]
                )
            ) {
                collector.emit(
                    QuestionnaireResult.Failure(
                        Throwable(
                            SATISFY_FATIGUE_STRATEGY_FAIL_MSG
                        )
                    )
                )
            } else {
                collector.emit(QuestionnaireResult.Success(questionnaireUis))
            }
        }
    }

    private suspend fun getStrategyFromServerIfNeed(
        collector: FlowCollector<QuestionnaireResult<List<AntiFatigueStrategy>>>,
        dao: AntiFatigueStrategyDao
    ) {
        if (isNeedSyncStrategyManual(context) && b_2.b(context)) {
            val questionnaires =
                a_2.a.m(
                    context,
                    dao,
                    api,
                    appId,
                    appSecret
                )
            // A null or empty result from a_2.a.m emits nothing, so the local emission may be the
            // only value.
            questionnaires?.let {
                if (questionnaires.isNotEmpty()) {
                    collector.emit(QuestionnaireResult.Success(questionnaires))
                }
            }
        }
    }

    private fun isNeedSyncManual(context: Context): Boolean {
        // The threshold is 30*60*1000 = 1,800,000 ms, which fits in Int. Because of abs, a stored
        // time 2,000,000 ms ahead of the clock also triggers a sync.
        return abs(System.currentTimeMillis() - getLastSyncTimestamp(context)) > 30 * 60 * 1000
    }

    private fun isNeedSyncStrategyManual(context: Context): Boolean {
        // The threshold is 24*60*60*1000 = 86,400,000 ms, one day, which still fits in Int.
        return abs(System.currentTimeMillis() - getLastSyncStrategyTimestamp(context)) > 24 * 60 * 60 * 1000
    }
}
