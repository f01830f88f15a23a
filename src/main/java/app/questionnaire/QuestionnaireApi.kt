/*
 * Supplies a banner view backed by CdpSdk. initialize sets the SDK up with fixed credentials and
 * channel, and createView inflates the layout. bindView refreshes the view from a newly fetched
 * cache, and recycleView releases it.
 */
package app.questionnaire

import android.app.Application
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.banner.BannerViewProvider
import com.velvatra.common.utils.FileLogger
import com.oplus.questionnaire.CdpSdk
import com.oplus.questionnaire.CdpView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object QuestionnaireApi : BannerViewProvider {

    private const val TAG = "QuestionnaireApi"

    private const val APP_ID = "YOUR_APP_ID"
    private const val APP_KEY = "YOUR_APP_KEY"
    private const val APP_CHANEL = "20016"

    override fun initialize(context: Application) {
        FileLogger.d(TAG, "initSDK  :$context  ")
        CdpSdk.init(context, APP_ID, APP_KEY, APP_CHANEL)
    }

    override fun createView(context: Context, container: ViewGroup): View {
        FileLogger.d(TAG, "getCdpView  :$container  ")
        // attachToRoot is false, so the container only supplies layout params and the caller must
        // add the view.
        return LayoutInflater.from(context).inflate(R.layout.view_cdp_view, container, false)
    }

    override fun bindView(scope: CoroutineScope, cdpView: View) {
        FileLogger.d(TAG, "updateSpace :$cdpView ")
        // Skip updates requested within 100 ms of the previous one
        if (cdpView is CdpView && (System.currentTimeMillis() - lastUpdateTime > 100)) {
            // The window counts from the request, not the refresh: calls at 1000 and 1050 ms give
            // one fetch, and one at 1150 ms starts another.
            lastUpdateTime = System.currentTimeMillis()
            FileLogger.d(TAG, "updateSpace $lastUpdateTime")

            // Cancelling scope during the 500 ms delay drops both the fetch and the update; only
            // the update runs on the main thread.
            scope.launch(
                Dispatchers.Default
            ) {
                delay(500)
                withContext(Dispatchers.IO) {
                    CdpSdk.fetchSpaceDataToCache()
                }
                withContext(Dispatchers.Main) {
                    cdpView.updateSpaceByCacheData()
                }
            }
        }

    }

    override fun recycleView(cdpView: View) {
        FileLogger.d(TAG, "releaseSpace  :$cdpView  ")
        if (cdpView is CdpView) {
            cdpView.releaseSpace()
        }
    }

    override fun isReady(): Boolean {
        return true
    }

    /**
     * The object is a singleton, so all views share this value, and binding one view suppresses
     * another bound within 100 ms.
     */
    private var lastUpdateTime: Long = 0
}
