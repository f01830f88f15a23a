/*
 * Holds the state for a screen that picks what a recent card shows. loadRecentCard must run first:
 * it fills cardId, cardType and cardName from RecentCardUtils and sets the starting selection.
 * loadRecentList then posts the item list and a title found by matching cardType and cardName.
 * selectRecentItem changes the selection and the title. saveRecentCardMapping compares the
 * selection with the stored cardType and cardName and calls switchCategory only when they differ.
 */
package app.recentcard.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.base.BaseViewModel
import app.cardwidget.RecentCardUtils
import app.cardwidget.RecentPreviewFinder
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.utils.Logger2
import com.velvatra.common.utils.ResourceUtils2
import com.oplus.filemanager.cardwidget.recent.data.RecentPreviewItem
import com.oplus.filemanager.cardwidget.recent.usecase.RecentPreviewItemsUseCase

class RecentCardSettingViewModel:BaseViewModel() {
    companion object {
        const val TAG = "RecentCardSettingViewModel"
    }

    /**
     * The stored mapping keeps -1, "" and "" until loadRecentCard succeeds, and
     * saveRecentCardMapping compares against these values.
     */
    var cardType = -1
    var cardName = ""
    var cardId = ""

    /**
     * Starts as a placeholder item (-1, "") so that .value is never null before a card is loaded.
     */
    private val _selectedPreviewItem = MutableLiveData(RecentPreviewItem(-1, ""))
    val selectedPreviewItemLiveData: LiveData<RecentPreviewItem> = _selectedPreviewItem

    private val _recentList = MutableLiveData<List<RecentPreviewItem>>()
    val recentListLiveData: LiveData<List<RecentPreviewItem>> = _recentList

    private val _titleData = MutableLiveData<String>()
    val titleLiveData: LiveData<String> = _titleData

    /**
     * Uses postValue, so it can run off the main thread. It must follow loadRecentCard, because
     * findPreviewItem reads cardType and cardName.
     */
    fun loadRecentList() {
        val list = RecentPreviewItemsUseCase().getPreviewItems()
        _recentList.postValue(list)
        val recentFileInfo = RecentPreviewFinder.findPreviewItem(cardType, cardName, list)
        _titleData.postValue(recentFileInfo.name)
    }

    fun saveRecentCardMapping() {
        val type = selectedPreviewItemLiveData.value?.type ?: -1
        val name = selectedPreviewItemLiveData.value?.name ?: ""
        // For types other than 512 only the type is compared. For example, stored type 5 and
        // selected type 5 with another name is not saved. For type 512 the name must match too
        // before the save is skipped.
        if (type != 512) {
            if (cardType == type) {
                Logger2.debugWithTag(TAG, "saveRecentCardMapping -> no need to save")
                return
            }
        } else {
            // A matching type and name means nothing changed, so the switch below is skipped.
            if (cardType == type && cardName == name) {
                Logger2.debugWithTag(TAG, "saveRecentCardMapping -> same selected item")
                return
            }
        }
        // cardId is "" here if loadRecentCard never set it.
        RecentCardUtils.instance.switchCategory(cardId, type, name)
    }

    /**
     * An item with the same type and name as the current one is ignored. Otherwise the title
     * becomes the add-recent-file label for type 1003, and the item's name for any other type.
     */
    fun selectRecentItem(date: RecentPreviewItem) {
        val current = _selectedPreviewItem.value
        Logger2.debugWithTag(TAG, "selectRecentItem -> date = $date ; current = $current")
        if (current != null && date.type == current.type && date.name == current.name) {
            Logger2.debugWithTag(TAG, "selectRecentItem -> same item")
        } else {
            // postValue applies the change later on the main thread, so
            // selectedPreviewItemLiveData.value shows the new item only after that has run.
            _selectedPreviewItem.postValue(date)
            _titleData.postValue(
                if (date.type == 1003) ResourceUtils2.getStringRes(FileManagerStringIds.label_add_recent_file_title) else date.name
            )
        }

    }

    /**
     * A null id leaves all state unchanged. An unknown id gives type -1 and name "". This method
     * uses setValue, so it must be called on the main thread.
     */
    fun loadRecentCard(cardId: String?) {
        if (cardId == null) return
        this.cardId = cardId
        val info = RecentCardUtils.instance.getCardById(cardId)
        cardType = info?.type ?: -1
        cardName = info?.name ?: ""
        _selectedPreviewItem.value = RecentPreviewItem(cardType, info?.name ?: "")
    }

}
