/*
 * Preview info view that also exposes the image view used for the preview.
 */
package preview.image;

import androidx.appcompat.widget.AppCompatImageView;

import com.oplus.filemanager.preview.core.PreviewInfoView;

public interface ImagePreviewHolder extends PreviewInfoView {
    AppCompatImageView getImageView();
}
