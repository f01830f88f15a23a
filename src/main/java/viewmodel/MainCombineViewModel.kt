package viewmodel

import androidx.lifecycle.MutableLiveData
import app.base.BaseViewModel

/**
 * Activity-scoped state of the main combined page: which label dialog is open, so a recreated
 * page shows it again.
 */
class MainCombineViewModel : BaseViewModel() {
    val showCreateLabelDialogState = MutableLiveData<Boolean>()
    val showDeleteLabelDialogState = MutableLiveData<Long?>()
}
