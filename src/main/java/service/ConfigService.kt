package service

import com.heytap.nearx.tangramconfig.observable.Observable
import com.heytap.nearx.track.internal.cloudctrl.dao.WhiteListEntity

/** The config client's service for a module's visual white list. */
interface ConfigService {
    fun queryAll(params: Map<String, String>): Observable<List<WhiteListEntity>>
}
