package dbio

import bean.TrackBean
import com.heytap.nearx.track.internal.storage.data.TrackAccountData

/** The event store of one tracking module: its events by level and its upload accounts. */
interface ITrackDataDbIo {
    fun <T : TrackBean> queryBeansAsync(fromId: Long, limit: Int, clz: Class<T>, callBack: (List<T>?) -> Unit)

    fun insertBeans(beanList: List<TrackBean>, callBack: ((Int) -> Unit)?)

    fun deleteBeans(beanList: List<TrackBean>, callBack: ((Int) -> Unit)?)

    fun updateUploadTryCount(beanList: List<TrackBean>, callBack: ((Int) -> Unit)?)

    fun mergeAccountData(trackAccountData: TrackAccountData)

    fun takeoutAccountToUpload(limit: Int, callBack: (List<TrackAccountData>?) -> Unit)

    fun clearOverdueNotCoreData(overdueTime: Long, callBack: ((Int) -> Unit)?)

    fun clearOverdueData(overdueTime: Long, callBack: ((Int) -> Unit)?)
}
