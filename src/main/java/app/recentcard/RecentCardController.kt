/*
 * Drives a recent-files card through its seedling lifecycle callbacks. It keeps one cached
 * RecentCard record per card key in RecentCardUtils. onCardUpdated creates that record when it is
 * missing, and copies type and name from an older record whose id is read from a Settings.Secure
 * entry keyed "<cardKey>&1". Clicks and card actions run refreshCardData, which checks privacy
 * agreement, the personal-service requirement and storage permission in that order, then loads
 * preview items on the IO dispatcher. The result is pushed to the card through
 * SeedlingTool.updateData as one of four page ids. onCardRemoved deletes the cached record.
 */
package app.recentcard

import android.content.Context
import android.os.Bundle
import android.provider.Settings
import app.cardwidget.CardKeyUtils
import app.cardwidget.RecentCardUtils
import app.compat2.FeatureCompat
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.controller.PersonalizedServiceController
import com.velvatra.common.controller.PrivacyPolicyController
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.PermissionUtils
import com.velvatra.common.utils.ResourceUtils2
import com.velvatra.common.utils.StatisticsUtils
import com.oplus.filemanager.cardwidget.recent.data.RecentCard
import com.oplus.filemanager.cardwidget.recent.usecase.RecentPreviewItemsUseCase
import com.oplus.pantanal.seedling.bean.SeedlingCard
import com.oplus.pantanal.seedling.bean.SeedlingCardSizeEnum
import com.oplus.pantanal.seedling.update.SeedlingCardOptions
import com.oplus.pantanal.seedling.util.SeedlingTool
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import labelcard.LabelCardScope
import org.json.JSONObject
import recentcard.controller.RecentCardDataController

class RecentCardController : SeedlingCardListener {

    /**
     * Lazy, so it is only created the first time refreshCardData asks it, and only when the
     * personal-service feature is supported.
     */
    private val controller by lazy {
        PersonalizedServiceController()
    }

    override fun onCardAdded(context: Context, card: SeedlingCard) {
        FileLogger.debugWithTag(TAG, "hide -> card = $card")
    }

    override fun onCardRemoved(context: Context, card: SeedlingCard) {
        FileLogger.debugWithTag(TAG, "unSubscribed -> card = $card")
        // 删除该卡片时删除对应的缓存数据
        RecentCardUtils.instance.apply {
            deleteCardById(CardKeyUtils.getCardKey(card))
        }
    }

    override fun onCardUpdated(context: Context, card: SeedlingCard) {
        FileLogger.debugWithTag(TAG, "subscribed -> card = $card")
        // The add statistic is reported on every call, before the check below for an already
        // cached record.
        val cardSize = card.size.sizeCode
        trackCardAdd(cardSize, context)
        val cacheLists = RecentCardUtils.instance.getCacheLists()
        // Returning on the first cached record with the same key means an existing record is never
        // replaced or re-saved here.
        cacheLists.forEach {
            if (it.cardId == CardKeyUtils.getCardKey(card)) {
                return@onCardUpdated
            }
        }
        //新建缓存数据
        val cardData = RecentCard(CardKeyUtils.getCardKey(card), cardSize)
        FileLogger.debugWithTag(TAG, "subscribed -> cardData = $cardData")
        // Yields null when no secure setting exists for "<cardId>&1"; the null and empty checks
        // below then skip the copy entirely.
        val oldCard = getOldCardDataId(context,cardData.cardId)
        if(oldCard != null && oldCard.isNotEmpty()){
            FileLogger.debugWithTag(TAG, "oldCard=$oldCard")
            // Values of two characters or fewer are skipped, so substring never gets a negative
            // end; for example "42&1" (length 4) gives the id "42".
            if(oldCard.length > 2){
                //去掉oldCard末尾的字符"&1"，获取cardId
                val cardId = oldCard.substring(0,oldCard.length - 2)
                //用cardId获取数据库中的recentCard类型，获取其余无法判断的信息，并重新对当前recentCard补充后保存至数据库
                val currentCard = RecentCardUtils.instance.getCardById(cardId)
                // When no record exists for the old id, the new record keeps RecentCard's default
                // type and name.
                if (currentCard != null) {
                    cardData.type = currentCard.type
                    cardData.name = currentCard.name
                    FileLogger.debugWithTag(TAG, "oldCard=$oldCard type=${currentCard.type}")
                }
            }
        }
        // Saved whether or not old data was found, so the next refreshCardData finds a cached
        // record for this key.
        RecentCardUtils.instance.saveCard(cardData)
    }

    override fun onCardAction(context: Context, card: SeedlingCard, data: Bundle) {
        FileLogger.debugWithTag(TAG, "updateData -> card = $card ; data = $data")
        // Actions and clicks share one refresh path, so both re-run the privacy and permission
        // checks.
        refreshCardData(context, card)
    }

    override fun onCardShown(context: Context, card: SeedlingCard) {
        // Only logs the card key and its old id mapping; nothing is stored or shown.
        val oldCard = getOldCardDataId(context,CardKeyUtils.getCardKey(card))
        FileLogger.debugWithTag(TAG, "cardCreate -> cid=${card.cardId} cindex=${card.cardIndex} catdataid=${CardKeyUtils.getCardKey(card)} oldCard=$oldCard")
    }

    override fun onCardHidden(context: Context, card: SeedlingCard) {
        FileLogger.debugWithTag(TAG, "destroy -> card = $card")
    }

    override fun onCardClicked(context: Context, card: SeedlingCard) {
        FileLogger.debugWithTag(TAG, "show -> card = $card")
        refreshCardData(context, card)
    }

    override fun onCardsChanged(context: Context, cards: MutableList<SeedlingCard>) {
        FileLogger.debugWithTag(TAG, "cardObserve -> cards = $cards")
        // Only logs each card's key and old id; the cache is not touched here.
        cards.forEach {
            val oldCardId = getOldCardDataId(context, CardKeyUtils.getCardKey(it))
            FileLogger.debugWithTag(
                TAG,
                "cardObserve -> cid=${it.cardId} cindex=${it.cardIndex} catdataid=${CardKeyUtils.getCardKey(it)} oldCard=$oldCardId"
            )
        }
    }

    /**
     * The setting name is the card key followed by "&1"; a null key produces the name "null&1".
     */
    private fun getOldCardDataId(context:Context,cardId:String?):String?{
        return Settings.Secure.getString(context.contentResolver, "${cardId}&1")
    }

    private fun refreshCardData(context: Context, card: SeedlingCard) {
        FileLogger.debugWithTag(TAG, "refreshCardData -> card = $card")
        //判断卡片id
        val cardId = CardKeyUtils.getCardKey(card)
        //本地数据库
        val cache = RecentCardUtils.instance.getCacheCardDataByCardId(context, cardId) ?: run {
            FileLogger.debugWithTag(TAG, "refreshCardData -> cache data is null, save initial data.")
            val cardData = RecentCard(cardId, card.size.sizeCode)
            RecentCardUtils.instance.saveCard(cardData)
            cardData
        }

        // Privacy is checked before permission, so a card lacking both shows the privacy page, not
        // the permission page.
        val hasAgreePrivacy = PrivacyPolicyController.hasAgreedIn(context)
        // When the feature is unsupported, the personal-service requirement counts as false and
        // only the privacy agreement decides.
        val isNeedAgreePersonalService =
            if (FeatureCompat.isPersonalServiceSupported()) controller.needAgreePersonalService(context) else false
        FileLogger.debugWithTag(TAG, "refreshCard -> hasAgreePrivacy = $hasAgreePrivacy, " +
                "isNeedAgreeAdPersonalService = $isNeedAgreePersonalService")

        if (!hasAgreePrivacy || isNeedAgreePersonalService) {
            showNotAgreePrivacyCard(card)
            return
        }

        val permissionGranted = PermissionUtils.hasStoragePermission(context)
        FileLogger.debugWithTag(TAG, "refreshCard -> permissionGranted = $permissionGranted")
        if (!permissionGranted) {
            showNoPermissionCard(card)
            return
        }

        FileLogger.debugWithTag(TAG, "refreshCard -> cache = $cache")
        if (cache == null) {
            FileLogger.debugWithTag(TAG, "refreshCard -> cache is null")
            return
        }

        // 加载最近文件
        LabelCardScope.scope().launch(Dispatchers.IO) {
            val previewFileList = RecentPreviewItemsUseCase().getPreviewItems()
            // The loader is sized from the cached record; when the pair's first flag is true the
            // no-files page is shown, otherwise the data page, and the pair's JSON is sent in both
            // cases.
            val loadData = RecentCardDataController(cache.size).loadCardData(
                cache,
                previewFileList
            )
            FileLogger.debugWithTag(TAG, "refreshCardData -> loadData is $loadData")
            if (loadData.first) {
                showNoFilesCard(card, loadData.second)
            } else {
                updateRecentCardData(card, loadData.second)
            }
        }
    }

    private fun trackCardAdd(cardSize: Int, context: Context) {
        // Only the FourXFour size code counts as the big card; every other size reports the
        // mid-card event.
        StatisticsUtils.reportSimpleEvent(
            context,
            if (cardSize == SeedlingCardSizeEnum.FourXFour.sizeCode) {
                "recent_file_big_card_add"
            } else {
                "recent_file_mid_card_add"
            }
        )
    }

    /**
     * Adds tip and summary strings onto the loader's JSON, so the no-files page receives the
     * loader's fields plus these two keys.
     */
    private fun showNoFilesCard(card: SeedlingCard, jsonObject: JSONObject) {
        val empty_file_tip =
            ResourceUtils2.getStringRes(FileManagerStringIds.empty_file)
        val empty_file_summary =
            ResourceUtils2.getStringRes(FileManagerStringIds.display_file_in_recent_thirty_days)
        jsonObject.put(CARD_TIP_KEY, empty_file_tip)
        jsonObject.put(CARD_SUMMARY_KEY, empty_file_summary)
        val option = SeedlingCardOptions().apply {
            this.pageId = PAGE_NO_FILES
        }
        SeedlingTool.updateData(card, jsonObject, option)
    }

    /**
     * Starts from an empty JSON object holding only a tip and a button label; the page id selects
     * which card page displays them.
     */
    private fun showNotAgreePrivacyCard(card: SeedlingCard) {
        val jsonObject = JSONObject()
        val permission_tip = ResourceUtils2.getStringRes(FileManagerStringIds.card_agree_privacy)
        val empty_btn = ResourceUtils2.getStringRes(FileManagerStringIds.card_view)
        jsonObject.put(CARD_TIP_KEY, permission_tip)
        jsonObject.put(CARD_BUTTON_KEY, empty_btn)
        val option = SeedlingCardOptions().apply {
            this.pageId = PAGE_NOT_AGREE_PRIVACY
        }
        SeedlingTool.updateData(card, jsonObject, option)
    }

    /**
     * Same payload shape as the privacy page, with the file-permission title and a settings button
     * label.
     */
    private fun showNoPermissionCard(card: SeedlingCard) {
        val jsonObject = JSONObject()
        val permission_tip =
            ResourceUtils2.getStringRes(FileManagerStringIds.manage_files_permission_title)
        val empty_btn = ResourceUtils2.getStringRes(FileManagerStringIds.set_button_text)
        jsonObject.put(CARD_TIP_KEY, permission_tip)
        jsonObject.put(CARD_BUTTON_KEY, empty_btn)
        val option = SeedlingCardOptions().apply {
            this.pageId = PAGE_NO_PERMISSION
        }
        SeedlingTool.updateData(card, jsonObject, option)
    }

    /**
     * Sends the loader's JSON unchanged, with the page id of the data page.
     */
    private fun updateRecentCardData(card: SeedlingCard, jsonObject: JSONObject) {
        FileLogger.debugWithTag(TAG, "updateRecentCardData -> jsonObject = $jsonObject")
        val cardDataPageOptions = SeedlingCardOptions().apply {
            this.pageId = PAGE_RECENT
        }
        SeedlingTool.updateData(card, jsonObject, cardDataPageOptions)
    }

    /**
     * The key names are written into the card JSON and the page paths are passed as
     * SeedlingCardOptions.pageId.
     */
    companion object {
        private const val TAG = "RecentCardController"
        private const val CARD_TIP_KEY = "tips"
        private const val CARD_SUMMARY_KEY = "summary"
        private const val CARD_BUTTON_KEY = "btnText"
        private const val PAGE_NO_FILES = "pages/no_files"
        private const val PAGE_NOT_AGREE_PRIVACY = "pages/not_agree_privacy"
        private const val PAGE_NO_PERMISSION = "pages/no_permission"
        private const val PAGE_RECENT = "pages/data"
    }
}
