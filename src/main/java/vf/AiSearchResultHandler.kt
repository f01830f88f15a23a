package vf

import android.os.Bundle

/** Receives the answers of the DMP AI search calls (DoAiSearchCallback, DownloadModelCallback). */
interface AiSearchResultHandler {
    fun onDoAiSearchResult(result: String?, extra: Bundle?)

    fun onDownloadModelResult(result: String?, extra: Bundle?)
}
