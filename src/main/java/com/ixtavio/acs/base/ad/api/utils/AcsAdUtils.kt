/*
 * Helpers for ad entities: picking the URL an ad opens, reducing a mixed ad response to at most
 * one usable ad, checking that a splash image is large enough for the screen, and checking that an
 * ad has the fields its type code needs for a click. The methods are stateless and static. Results
 * come back as return values, and parseInnerMixResponse also writes error details into the
 * caller's RetEntity.
 */
package com.ixtavio.acs.base.ad.api.utils

import android.content.Context
import android.text.TextUtils
import com.ixtavio.acs.base.core.entity.RetEntity
import com.ixtavio.acs.base.core.utils.AdEntityUtils
import com.ixtavio.ad.overseas.base.utils.ImageUtils
import com.ixtavio.overseas.ad.api.IAdEntity
import com.ixtavio.overseas.ad.api.utils.AdLogUtils
import com.ixtavio.overseas.ad.biz.mix.interapi.entity.AdData
import com.ixtavio.overseas.ad.biz.mix.interapi.interdata.InnerMixAdResponse
import com.ixtavio.overseas.ad.cmn.base.AdError
import display.DensityUtils

/**
 * Description : acs工具类
 */
object AcsAdUtils {
    private const val TAG = "AcsAdUtils"

    /**
     * Chooses the URL from the type code: type "10" always yields onelinkUrl, and every other type
     * yields dplUrl when it is non-empty, else targetUrl. Null URL fields are read as empty
     * strings, so the result is never null, and a null entity gives "". Example: typeCode "1" with
     * dplUrl null and targetUrl "t" gives "t"; typeCode "10" with onelinkUrl null gives "".
     */
    @JvmStatic
    fun getAdUrl(iAdEntity: IAdEntity?): String? {
        var adUrl = ""
        if (iAdEntity == null) {
            return adUrl
        }
        val dplUrl = iAdEntity.dplUrl ?: ""
        val onelinkUrl = iAdEntity.onelinkUrl ?: ""
        val tagetUrl = iAdEntity.targetUrl ?: ""
        when (iAdEntity.typeCode) {
            "3" -> adUrl = if (!TextUtils.isEmpty(dplUrl)) {
                dplUrl
            } else {
                tagetUrl
            }
            "1" -> adUrl = if (!TextUtils.isEmpty(dplUrl)) {
                dplUrl
            } else {
                tagetUrl
            }
            "10" -> {
                // Type "10" never falls back to the other URLs, even when onelinkUrl is empty.
                adUrl = onelinkUrl
            }
            else -> {
                adUrl = if (!TextUtils.isEmpty(dplUrl)) {
                    dplUrl
                } else {
                    tagetUrl
                }
            }
        }
        return adUrl
    }

    /**
     * 解析混合响应中的广告数据
     *
     * @param context 上下文
     * @param posId 点位id
     * @param innerMixResp 混合响应数据
     * @param retEntity 返回实体（出参，用于传递错误信息）
     *
     * @return 解析出的广告数据列表（理论上最多只会有一个广告元素的列表）
     */
    @JvmStatic
    fun parseInnerMixResponse(context: Context?, posId: String?, mixPosId: String?, innerMixResp: InnerMixAdResponse?, retEntity: RetEntity?): List<AdData?>? {
        // The ad list is looked up by mixPosId, and posId appears only in log lines. Every failure
        // path ends at the single null return below, with retEntity, when non-null, holding the
        // error code and message.
        if (innerMixResp == null) {
            retEntity?.run {
                ret = 1107
                extMsg = "ad resp is null!"
            }
        } else {
            if (innerMixResp.ret == 0) {
                val mixAdData = innerMixResp.mixAdData
                // A null mixAdData, a missing key or a null ads list all give a null list here and
                // take the 1107 branch.
                val adList: List<AdData>? = mixAdData?.posMap?.get(mixPosId)?.ads
                if (adList.isNullOrEmpty()) {
                    retEntity?.run {
                        ret = 1107
                        extMsg = "ad resp is null!"
                    }
                } else {
                    // Expired ads are dropped before choosing, and if all are expired the error is
                    // 1104 rather than 1107.
                    val newAdList = adList.filter { !it.isAdExpired }
                    if (newAdList.isNotEmpty()) {
                        // Only the first remaining ad is considered, and later ones are not tried
                        // even if it fails validation.
                        var adData: AdData? = newAdList[0]
                        // 检查广告数据的合法性
                        if (!AdEntityUtils.isValidAdEntity(context, adData, retEntity)) {
                            // A failing ad still returns a one-element list holding null, not a
                            // null list, so callers must check the element.
                            adData = null
                        }
                        AdLogUtils.d(TAG, "parseInnerMixResponse...posId=$posId, adData=$adData")
                        return listOf(adData)
                    } else {
                        retEntity?.run {
                            ret = 1104
                            extMsg = "invalid ad!"
                        }
                    }
                }
            } else {
                retEntity?.run {
                    // A non-zero server ret becomes the error code unchanged, with the server's
                    // message.
                    ret = innerMixResp.ret
                    extMsg = innerMixResp.msg
                }
            }
        }

        AdLogUtils.d(TAG, "parseInnerMixResponse...posId=$posId, adData=null!")
        return null
    }

    /**
     * 返回值为空代表图片符合尺寸规则
     */
    @JvmStatic
    fun checkSplashImageSize(context: Context?, iAdEntity: IAdEntity): RetEntity? {
        // Returns null when ImageUtils.isBitmapSizeValid accepts the decoded image against two
        // thirds of the screen size in each dimension. Otherwise it returns a RetEntity with code
        // 1125, the bitmap size and the entity id, or "" when the id is null.
        var retEntity: RetEntity? = null
        var screenWidth = 0
        var screenHeight = 0

        // With a null context both screen sizes stay 0, so both minimums become 0.
        context?.let {
            screenWidth = DensityUtils.getScreenWidth(context)
            screenHeight = DensityUtils.getScreenHeight(context)
        }

        val bitmap = ImageUtils.decodeBitmap(iAdEntity.storeUri)
        val pictureProportion = 0.6666667f

        // Example: a 1080x2400 screen gives minWidth (1080*0.6666667).toInt() = 720 and minHeight
        // 1600, truncated toward zero.
        val minWidth = (screenWidth * pictureProportion).toInt()
        val minHeight = (screenHeight * pictureProportion).toInt()
        val checkLocalImageSizeOK = ImageUtils.isBitmapSizeValid(bitmap, minWidth, minHeight)

        AdLogUtils.d("SplashAdCheckHelper", "checkInterstitialPicture ===> posId:" + iAdEntity.posId + "  checkLocalImageSizeOK:" + checkLocalImageSizeOK
                + " \npictureProportion：" + pictureProportion + "  bitmap.height：" + bitmap?.height + " bitmap.width：" + bitmap?.width
                + " \nScreenWidth：" + screenWidth + "  ScreenHeight：" + screenHeight + "  minWidth：" + minWidth + "  minHeight：" + minHeight)

        if (!checkLocalImageSizeOK) {
            retEntity = RetEntity(1125, "ad image size error , bitmap width:" + bitmap?.width + " bitmap height:" + bitmap?.height, iAdEntity.id
                    ?: "")

            return retEntity
        }
        return retEntity
    }

    /**
     * Checks that the fields needed to act on a click exist for the ad's type code. It never
     * returns null: success is AdError(0, "no err"), so callers must test the code. Each failing
     * case logs an error and sets one AdError, and unknown type codes get 1115.
     */
    @JvmStatic
    fun checkClickAble(ad: IAdEntity): AdError? {
        var err: AdError? = AdError(0, "no err")
        when (ad.typeCode) {
            "1" -> {
                if (TextUtils.isEmpty(ad.targetUrl)) {
                    AdLogUtils.e("AcsAdUtils", " isAdValid: false ==> TYPE_LINK ad targetUrl is empty " + " adData:" + ad)
                    err = AdError(112601, "TYPE_LINK ad targetUrl is empty")
                }
            }
            "2" -> {
                if (TextUtils.isEmpty(ad.pkg)) {
                    AdLogUtils.e("AcsAdUtils", " isAdValid: false ==> TYPE_APP ad pkg is empty " + " adData:" + ad)
                    err = AdError(1127, "TYPE_APP ad pkg is empty")
                } else {
                    // storeType 2 also requires edlUrl; other store types pass with only pkg set.
                    if (2 == ad.storeType) {
                        if (TextUtils.isEmpty(ad.edlUrl)) {
                            AdLogUtils.e("AcsAdUtils", " isAdValid: false ==> TYPE_APP ad edlUrl is empty " + " adData:" + ad)
                            err = AdError(112701, "TYPE_APP ad edlUrl is empty")
                        }
                    }
                }
            }
            "3" -> {
                // Deep-link ads need both dplUrl and targetUrl. dplUrl is checked first, so when
                // both are empty its error is the one returned.
                if (TextUtils.isEmpty(ad.dplUrl)) {
                    AdLogUtils.e("AcsAdUtils", " isAdValid: false ==> TYPE_DEEPLINK ad dpUrl is empty " + " adData:" + ad)
                    err = AdError(112602, "TYPE_DEEPLINK ad dpUrl is empty")
                } else {
                    if (TextUtils.isEmpty(ad.targetUrl)) {
                        AdLogUtils.e("AcsAdUtils", " isAdValid: false ==> TYPE_DEEPLINK ad target is empty " + " adData:" + ad)
                        err = AdError(112602, "TYPE_DEEPLINK ad target is empty")
                    }
                }
            }
            "10" -> {
                if (TextUtils.isEmpty(ad.onelinkUrl)) {
                    AdLogUtils.e("AcsAdUtils", " isAdValid: false ==> TYPE_ONE_LINK ad oneLink Url is empty " + " adData:" + ad)
                    err = AdError(112603, "TYPE_ONE_LINK ad oneLink Url is empty")
                }
            }
            else -> {
                val errMsg = "unkonwn splash ad, style is: ${ad.styleCode}"
                AdLogUtils.e("AcsAdUtils", " isAdValid: false ==> $errMsg" + " " + " adData:" + ad)
                err = AdError(1115, errMsg)
            }
        }
        return err
    }
}
