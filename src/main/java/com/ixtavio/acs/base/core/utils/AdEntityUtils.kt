package com.ixtavio.acs.base.core.utils

import android.content.Context
import com.ixtavio.acs.base.ad.api.utils.AcsAdUtils
import com.ixtavio.acs.base.core.entity.RetEntity
import com.ixtavio.overseas.ad.api.IAdData
import com.ixtavio.overseas.ad.api.utils.AdLogUtils

/**
 * Checks an ad parsed from a mix response before it is handed on; a failed check leaves its code and
 * message in [RetEntity].
 */
object AdEntityUtils {
    private const val TAG = "AdEntityUtils"

    @JvmStatic
    fun isValidAdEntity(context: Context?, adData: IAdData?, retEntity: RetEntity?): Boolean {
        if (adData == null || !adData.isAdValid) {
            retEntity?.run {
                ret = 1104
                extMsg = "invalid ad!"
                adId = adData?.id ?: ""
            }
            AdLogUtils.d(TAG, "isValidAdEntity...invalid ad, adData=$adData")
            return false
        }
        val err = AcsAdUtils.checkClickAble(adData)
        if (err != null && err.getErrCode() != 0) {
            retEntity?.run {
                ret = err.getErrCode()
                extMsg = err.getErrMsg()
                adId = adData.id ?: ""
            }
            return false
        }
        return true
    }
}
