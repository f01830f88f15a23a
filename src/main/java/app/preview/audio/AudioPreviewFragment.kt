/*
 * Previews audio files through AudioPreviewViewModel. onPreviewViewCreated builds a presenter from
 * the view model, binds it to the play card and an AudioPreviewContainer, and adds it as an
 * observer. The presenter is added again in onStart and removed in onStop, then released and
 * dropped when the view is destroyed. unregisterFilePathListener releases the view model's player
 * and recycles its cover. canOpenFile accepts only files that FileTypeChecker reports as audio.
 */
package app.preview.audio

import android.content.Context
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import app.base.BaseFileBean
import com.oplus.filemanager.preview.audio.AudioPreviewViewModel
import com.oplus.filemanager.preview.core.BasePreviewFragment
import com.oplus.filemanager.preview.core.PreviewViewModel
import com.oplus.filemanager.preview.widget.PreviewAudioCard
import com.oplus.filemanager.preview.widget.PreviewFilePathItem
import filepreview.FileTypeChecker
import preview2.DimenRes
import preview2.IdRes
import preview2.LayoutRes

class AudioPreviewFragment : BasePreviewFragment(LayoutRes.fragment_preview_audio) {

    private val logTag = "AudioPreviewFragment"
    private val hostFragment: Fragment get() = this
    private val previewClass = AudioPreviewViewModel::class.java
    private val operationsBarId = IdRes.preview_operations_bar
    private var presenter: AudioPreviewPresenter? = null

    fun bindViewModel(view: View, viewModel: AudioPreviewViewModel) {
        presenter = createPresenter(view, viewModel)
    }

    fun createPresenter(view: View, viewModel: AudioPreviewViewModel): AudioPreviewPresenter {
        val playCard = view.findViewById<PreviewAudioCard>(IdRes.preview_audio_play_card)
        val basicInfo = AudioPreviewContainer(view)
        return AudioPreviewPresenter.create(view.context, viewLifecycleOwner, viewModel).also {
            // Requires the play card in the inflated layout; the !! throws when it is absent.
            it.bindCard(playCard!!, basicInfo)
            // Added here at creation and again in every onStart; it is removed only in onStop.
            addObserver(it)
        }
    }

    override fun unregisterFilePathListener() {
        // Only a null view model skips the release; a non-null one must be an
        // AudioPreviewViewModel for the cast to pass.
        val previewModel = viewModel as AudioPreviewViewModel? ?: return
        previewModel.releasePlayer()
        previewModel.recycleCover()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Release comes after the base teardown, and the null lets onStart and onStop skip the
        // presenter until a new view binds one.
        presenter?.release()
        presenter = null
    }

    override fun onStart() {
        super.onStart()
        presenter?.let { addObserver(it) }
    }

    override fun onStop() {
        super.onStop()
        presenter?.let { removeObserver(it) }
    }

    override fun getFragment(): Fragment = hostFragment

    override fun getLogTag(): String = logTag

    override fun getOperationsBarId(): Int = operationsBarId

    override fun getViewModelClass(): Class<out PreviewViewModel> = previewClass

    override fun canOpenFile(context: Context, fileBean: BaseFileBean): Boolean {
        return FileTypeChecker(context).isAudioFile(fileBean, logTag)
    }

    override fun createFilePathItem(view: View): PreviewFilePathItem {
        return view.findViewById<PreviewFilePathItem>(IdRes.preview_remote_location_info).apply {
            applyEndLayout()
        }
    }

    override fun onPreviewViewCreated(view: View, previewModel: PreviewViewModel) {
        bindViewModel(view, previewModel as AudioPreviewViewModel)
    }

    override fun onConfigListApplied(configList: Collection<*>) {
        // Returns silently when the view is gone or the card lacks constraint params; the width
        // rule matches AudioPreviewContainer.onItemsChanged.
        val playCard = view?.findViewById<PreviewAudioCard>(IdRes.preview_audio_play_card) ?: return
        val layoutParams = playCard.layoutParams as? ConstraintLayout.LayoutParams ?: return
        layoutParams.matchConstraintMaxWidth = requireContext().resources.getDimensionPixelOffset(DimenRes.preview_audio_max_width)
        playCard.layoutParams = layoutParams
    }
}
