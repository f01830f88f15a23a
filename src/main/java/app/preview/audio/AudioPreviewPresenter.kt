/*
 * Declares the audio preview presenter as an ItemCollector that binds a play card and an info view
 * and is released at teardown. create always returns AudioFilePreviewImpl built from the given
 * context, lifecycle owner and view model.
 */
package app.preview.audio

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.oplus.filemanager.preview.audio.AudioFilePreviewImpl
import com.oplus.filemanager.preview.audio.AudioPreviewViewModel
import com.oplus.filemanager.preview.core.ItemCollector
import com.oplus.filemanager.preview.core.PreviewInfoView
import com.oplus.filemanager.preview.widget.PreviewAudioCard

interface AudioPreviewPresenter : ItemCollector {

    fun bindCard(playCard: PreviewAudioCard, basicInfo: PreviewInfoView)
    fun release()

    companion object {
        fun create(context: Context, lifecycleOwner: LifecycleOwner, previewModel: AudioPreviewViewModel): AudioPreviewPresenter {
            return AudioFilePreviewImpl(context, lifecycleOwner, previewModel)
        }
    }
}
